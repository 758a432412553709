package unnamed;

import main.GameScreen;

// Plane that flies in from the left to the target unit's position, releases the unit there,
// then flies off to the right and detaches itself from the unit.
public final class Bomber {
    /**
     * posY starts at 0, so the plane enters from the top of the map.
     */
    private int posX, posY;
    private int verticalSpeed = 2, horizontalSpeed = 2;
    private int timer;
    private Unit target;
    public boolean done, armed;
    private byte frame;

    /**
     * Starts 200 px left of the target with a fast horizontal speed that decays on approach. The
     * target stays hidden until the drop.
     */
    public Bomber(Unit target, boolean armed) {
        this.posX = target.x;
        this.target = target;
        this.posX -= 200;
        this.horizontalSpeed = 15;
        this.target.visible = false;
        this.armed = armed;
        this.timer = 7;
    }

    public final void update() {
        // For the local player's unit, when not armed, the camera follows the plane
        if (PlayerActor.getLocalPlayer().equals(this.target) && !this.armed) {
            MapScreen.targetCameraX = this.posX - MapScreen.halfScreenWidth + GameScreen.screenWidth / 3;
            // Vertically this keeps the plane 2/3 of the way down the screen.
            MapScreen.targetCameraY = this.posY - (GameScreen.screenHeight << 1) / 3;
        }
        if (this.armed) {
            if (this.posX < this.target.x && !this.done) {
                if (this.posX < this.target.x) {
                    this.posX += this.horizontalSpeed;
                }
                // Descends 2 or 3 px per tick, alternating with frame parity, and levels off 100
                // px above the target.
                if (this.posY < this.target.y - 100) {
                    this.posY = this.posY + GameScreen.frameCount % 2 + 2;
                }
                // Speed decays 15, 14, ... down to 2, so the first 14 ticks cover 119 px of the
                // 200 px gap.
                this.horizontalSpeed--;
                if (this.horizontalSpeed < 2) {
                    this.horizontalSpeed = 2;
                }
            } else if (!this.done) {
                // Over the target: set its state by kind, show it and start it from the plane's height
                if (this.target.kind == 3) {
                    this.target.actionState = 14;
                }
                else {
                    this.target.actionState = 6;
                }
                MapLoader.updateMap();
                // Offset from the unit's resting y to the plane's height, e.g. about -100 when the
                // plane levelled off 100 px above it.
                this.target.dropOffset = (short) -(this.target.y - this.posY);
                this.target.visible = true;
                this.done = true;
            }
        } else if (this.posY < this.target.y && !this.done) {
            // An unarmed plane only descends, by verticalSpeed minus 0 or 1, until it reaches the
            // unit's y. Then it hides the unit.
            this.posY += this.verticalSpeed - GameScreen.frameCount % 2;
        } else if (!this.done) {
            this.target.visible = false;
            this.done = true;
        }
        if (this.done) {
            // Hovers for 7 ticks after finishing before departing.
            if (this.timer > 0) {
                this.timer--;
            }
            else {
                // The pre-increment comes before the clamp, so the step settles at 11 px per tick
                // while posY climbs 1 or 2 px.
                this.posX += ++this.horizontalSpeed;
                this.posY -= 2 - GameScreen.frameCount % 2;
                if (this.horizontalSpeed > 10) {
                    this.horizontalSpeed = 10;
                }
                // Flew off the right edge (past map width, or past the camera when armed): unassign
                if (this.posX > MapLoader.mapWidth + 20 || (this.armed && this.posX > MapScreen.cameraX + GameScreen.screenWidth)) {
                    // Clearing the unit's plane reference is what detaches it; done alone does
                    // not.
                    this.target.plane = null;
                }
            }
        }
        // Every other tick, nudge verticalSpeed up (approaching) or down (departing), bounded
        if (GameScreen.frameCount % 2 == 0) {
            if (!this.done) {
                ++this.verticalSpeed;
                if (this.verticalSpeed > 10) {
                    this.verticalSpeed = 10;
                }
            }
            else {
                --this.verticalSpeed;
                if (this.verticalSpeed < 4) {
                    this.verticalSpeed = 4;
                }
            }
        }
        ++this.frame;
        if (this.frame >= 3) {
            this.frame = 0;
        }
    }

    public final void draw(final ScaledGraphics scaledGraphics) {
        // Animated 80x17 strip, frame cycles 0..2
        scaledGraphics.drawRegion(GameImages.planeImages[1], 0, 17 * this.frame, 80, 17, 0, this.posX - 10, this.posY - 55, 3);
        scaledGraphics.drawImage(GameImages.planeImages[0], this.posX - 20, this.posY, 33);
    }
}
