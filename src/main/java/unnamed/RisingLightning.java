/*
 * Effect that climbs 100 px from its destination with growing speed, then fires a Lightning at the
 * caster's shadowList targets and removes itself from Effect.sharedPool once that lightning
 * finishes.
 */
package unnamed;

public final class RisingLightning extends AnimatedEffect {
    private byte speed;
    private int restY;
    private Lightning lightning;
    private PlayerActor caster;

    public RisingLightning(short typeId, int destX, int destY, PlayerActor caster) {
        this.x = destX;
        this.y = destY;
        this.restY = destY - 100;
        this.speed = 2;
        this.effectId = 48;
        this.kind = 5;
        this.caster = caster;
    }

    public final void update() {
        // The first update only loads the animation, so motion starts on the next call.
        if (this.animation == null || this.animation.image == null) {
            this.animation = EffectTemplate.load(this.effectId);
            return;
        }

        // Speed grows by 2 per step, so the climb totals 2, 6, 12, ... 90 px, and the tenth step
        // overshoots and is clamped to restY.
        if (this.y > this.restY) {
            this.y -= this.speed;
            this.speed += 2;
            if (this.y <= this.restY) {
                this.y = this.restY;
                this.lightning = new Lightning();
                if (this.caster.shadowList.size() > 0) {
                    this.lightning.start(this.x, this.y, this.caster, this.caster.shadowList, false,
                            true);
                } else {
                    this.lightning.finished = true;
                }

                // This branch runs only once, because y then stays at restY and the outer test
                // fails from then on.
                this.caster.shadowList = null;
            }
        }

        ++this.frameIndex;
        if (this.frameIndex >= this.animation.frames.length) {
            this.frameIndex = 0;
        }

        // lightning stays null until arrival, so the effect cannot be removed before it fires.
        if (this.lightning != null && this.lightning.finished) {
            Effect.sharedPool.removeElement(this);
        }

    }
}
