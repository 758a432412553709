/*
 * Models an item thrown from a player, moving as a small state machine. State 0 moves it along a
 * ballistic arc with a frame counter cycling 0 to 15 until it falls below the thrower's feet.
 * State 3 then loops landing frames 16 to 25. reset counts down lifetime and moves it to state 4,
 * where it is removed from its lane once the destroy animation has played.
 */
package unnamed;

public final class ThrownItem extends DroppedItem {

    private int startX, startY;

    private byte gravity;

    private int angle;

    private byte speed;

    private int groundY;

    private byte frame;

    private int age = 0;

    public ThrownItem() {
        kind = 4;
    }

    /**
     * Starts half the target's height above its feet and lands back at foot level. The launch
     * angle is 50 for direction 1 and its mirror 130 otherwise.
     */
    public ThrownItem(PlayerActor target) {
        this();
        this.target = target;
        startX = target.x2;
        startY = target.y2 - target.height / 2;
        gravity = 2;
        speed = 10;
        direction = target.getFacing();
        if (direction == 1) {
            angle = 50;
        } else {
            angle = 130;
        }
        x = startX;
        y = startY;
        groundY = target.y2;
    }

    public final void reset() {
        // Only a positive lifetime counts down; reaching zero switches to the destroy state.
        if (lifetime > 0) {
            --lifetime;
            if (lifetime <= 0) {
                state = 4;
            }
        }
    }

    public final void update() {
        super.update();
        switch (state) {
            case 0://Normal (running)
                ++frame;
                if (frame >= 16) {
                    frame = 0;
                }
                ++age;
                // The position is start plus v·t horizontally and v·t − g·t²/2 vertically,
                // subtracted from startY because screen y grows downward; at age 5 the gravity
                // term is 2 * 25 / 2 = 25.
                int normalX = (MathUtil.getScaledCosine(angle) * speed * age) / 10000;
                int normalY = ((speed * MathUtil.getScaledSine(angle) * age) / 10000) - gravity * age * age / 2;

                x = startX + normalX;
                y = startY - normalY;
                // Clamps to groundY on landing and switches to the landing loop from frame 16.
                if (y > groundY) {
                    y = groundY;
                    state = 3;
                    frame = 16;
                    return;
                }
                break;
            case 3:
                ++frame;
                if (frame >= 26) {
                    frame = 16;
                    return;
                }
                break;
            case 4://Destroy (end)
                ++frame;
                EffectTemplate frames = EffectTemplate.load(32);
                // Removal waits until template 32's image is loaded and the frame counter has
                // passed its sequence length.
                if (frames.image != null && frame >= frames.sequence.length) {
                    MapScreen.layerItems[lane].removeElement(this);
                    return;
                }
        }
    }

    /**
     * Draws the first bongImages image at the item's position, then each part of the current
     * frame. Direction 1 uses orientation 0 and the other direction uses 2; nothing is drawn until
     * template 32's image has loaded.
     */
    public final void paint(ScaledGraphics g) {
        EffectTemplate imageData = EffectTemplate.load(32);
        if (imageData.image != null) {
            g.drawImage(GameImages.bongImages[0][0], x, y, 3);
            FrameData frame = imageData.frames[imageData.sequence[this.frame]];
            for (int i = 0; i < frame.xCoords.length; ++i) {
                imageData.drawRegion(g, imageData.getRegion(frame.flags[i]), direction == 1 ? 0 : 2, x + frame.xCoords[i], y + frame.yCoords[i] + 1, 20);
            }
        }
    }
}
