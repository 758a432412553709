/*
 * Positioned image entry; isOnScreen is true when a loaded image overlaps horizontally the
 * screen-wide span that starts at cameraX.
 */
package unnamed;

import main.GameScreen;

public final class SpriteEntry {
    public FrameInfo image;
    public short x;
    public short y;
    public short imageId;
    public boolean bundled;

    public final boolean isOnScreen(int cameraX) {
        return this.image != null && this.image.image != null && this.x <= cameraX + GameScreen.screenWidth
                && this.x + this.image.image.getWidth() >= cameraX;
    }
}
