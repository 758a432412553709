package unnamed;

public final class Cell2 {
    public short tileId;
    public byte tileX;
    public byte tileY;
}
