/*
 * Sprite part reference: an image id plus byte x/y offsets limited to -128..127.
 */
package unnamed;

public final class PartCell {
    public short imageId;
    public byte offsetX;
    public byte offsetY;
}
