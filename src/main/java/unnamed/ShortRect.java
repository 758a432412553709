/*
 * Holds a rectangle as four short edge coordinates: left, top, right and bottom.
 */
package unnamed;

public final class ShortRect
{
    public short left;
    public short top;
    public short right;
    public short bottom;
}
