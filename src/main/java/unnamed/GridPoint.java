/*
 * Mutable point record of coordinates and public fields; ownerId, linkId and index start at -1,
 * and kind is set by the three-argument constructor.
 */
package unnamed;

public final class GridPoint {
    public int x;
    public int y;
    public int ownerId = -1;
    public int linkId = -1;
    public int value;
    public byte kind;
    public byte flags = 0;
    public byte state;
    public short index = -1;

    public GridPoint(int px, int py) {
        this.x = px;
        this.y = py;
    }

    public GridPoint(int px, int py, int kind) {
        this.x = px;
        this.y = py;
        this.kind = (byte) kind;
    }

    public GridPoint() {
    }
}
