/*
 * Carries one frame's index, mirroring flag and image as plain mutable fields.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class FrameInfo {
    public int index;
    public boolean flipped;
    public Image image;
}
