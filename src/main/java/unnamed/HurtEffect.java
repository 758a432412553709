package unnamed;

public final class HurtEffect extends Effect {
    // Short three-frame effect drawn beside a unit
    private Unit owner;        // Unit the effect follows
    private byte age;          // Effect age ticks
    private byte transform = 1;  // Draw transform of the image
    private byte frame;        //Animation frame (0-2)

    public HurtEffect(Unit owner, int direction) {
        this.owner = owner;
        if (direction == 1) {
            this.transform = 0;  // unmirrored, moves right
        } else {
            this.transform = 2;  // mirrored, moves left
        }
        // Sets age 1 and the position before the first paint.
        update();  // Initial update
    }

    
    public final void paint(ScaledGraphics g) {
        if (this.finished) {
             return;
        }
         // Draw effect image 
        g.drawRegion(GameImages.spImage, 0, this.frame * 30, 30, 30, 
                     this.transform, this.x, this.y, 3);
    }

    public final void update() {
        this.age += 1;
        // Ages 1-2 show frame 0, 3-5 frame 1, and 6-8 frame 2.
        this.frame = (byte)(this.age / 3);
        if (this.frame > 2) {
             this.frame = 2;  // the latest animation frame
        }

        if (this.age >= 9) {
             this.finished = true;  // End after 9 ticks 
        }

        // Moves 2 units per tick away from the owner's x2, reaching 18 at age 9.
        this.x = this.owner.x2 + (this.age << 1) * (this.transform == 0 ? 1 : -1);  // drift sideways
        this.y = this.owner.getY() - this.owner.height / 2;  // middle of the owner's height
    }
}
