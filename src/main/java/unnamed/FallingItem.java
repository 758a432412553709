package unnamed;

public final class FallingItem extends Effect2 {
    private byte speed;
    private int restY;
    private Lightning landing;
    private PlayerActor owner2;

    public FallingItem(short typeId, int destX, int destY, PlayerActor owner2) {
        this.x = destX;
        this.y = destY;
        this.restY = destY - 100;
        this.speed = 2;
        this.kind4 = 48;
        this.kind = 5;
        this.owner2 = owner2;
    }

    public final void update() {
        if (this.animation == null || this.animation.image == null) {
            this.animation = ImageLoader.load(this.kind4);
            return;
        }

        if (this.y > this.restY) {
            this.y -= this.speed;
            this.speed += 2;
            if (this.y <= this.restY) {
                this.y = this.restY;
                this.landing = new Lightning();
                if (this.owner2.shadowList.size() > 0) {
                    this.landing.start(this.x, this.y, this.owner2, this.owner2.shadowList, false,
                            true);
                } else {
                    this.landing.finished = true;
                }

                this.owner2.shadowList = null;
            }
        }

        ++this.frameIndex;
        if (this.frameIndex >= this.animation.frames.length) {
            this.frameIndex = 0;
        }

        if (this.landing != null && this.landing.finished) {
            Effect.sharedPool.removeElement(this);
        }

    }
}
