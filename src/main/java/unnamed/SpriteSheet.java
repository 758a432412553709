/*
 * Holds one image with its frame size, origin, type metadata and a table of rectangular regions,
 * and draws it onto a ScaledGraphics either as a chosen region or as the whole image anchored at a
 * point. The static fields are shared by all instances, including the mobTemplates vector.
 */
package unnamed;

import javax.microedition.lcdui.Image;
import java.util.Vector;

public class SpriteSheet {
    public Image image;
    public short frameWidth = 20;
    public short frameHeight = 32;
    public short originX;
    public short originY;
    public short clipWidth;
    public short objectType;
    public byte kind;
    public byte level;
    public String label;
    public boolean bundled;
    public byte[] sprites3;
    public byte[] sprites2;
    public byte[] extra2;
    public byte[] sprites1;
    public byte[] extra;
    public byte[][] moves;
    public byte[][] moves2;
    public boolean loaded;
    public static short bossTypeId = 0x002E;
    public static short typeMount = 0x002F;
    public byte flags = 5;
    public static short untrackedKind = 0x00FF;
    public static short rotateSpeed = 0x002B;
    public static short nhan = 0x0026;
    public ShortRect[] templates;
    public FrameData[] frames;
    public short id = 0;
    public static Vector mobTemplates = new Vector();

    public void read(DataPacket message, int data) {
    }

    /**
     * Indexes templates directly, so an index outside the array, including a negative byte value,
     * throws instead of returning null.
     */
    public final ShortRect getRegion(byte index) {
        return templates[index];
    }

    public final void drawRegion(ScaledGraphics graphics, ShortRect region, int x, int y, int w, int h) {
        if (bundled) {
            graphics.drawRegion(image, region.left, region.top, region.right, region.bottom, x, y, w, h);
        } else {
            graphics.drawRegion(image, region.left, region.top, region.right, region.bottom, x, y, w, h);
        }
    }

    /**
     * Draws the same way as drawRegion, but returns without drawing when the image or the region
     * is null.
     */
    public final void drawRegionIfLoaded(ScaledGraphics graphics, ShortRect region, int x, int y, int w, int h) {
        if (image == null || region == null) return;
        if (bundled) {
            graphics.drawRegion(image, region.left, region.top, region.right, region.bottom, x, y, w, h);
        } else {
            graphics.drawRegion(image, region.left, region.top, region.right, region.bottom, x, y, w, h);
        }
    }

    public final void drawImageAt(ScaledGraphics graphics, int x, int y) {
        if (bundled) {
            // Subtracting half the frame width and the full frame height puts x,y at the frame's
            // bottom centre. With the default 20 by 32 frame, a point of (100, 200) draws from
            // (90, 168).
            graphics.drawImageAt(image, x - this.frameWidth / 2, y - this.frameHeight, 0, false);
        } else {
            // anchor 33 = HCENTER | BOTTOM
            graphics.drawImage(image, x, y, 33);
        }
    }
}
