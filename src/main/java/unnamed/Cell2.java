package unnamed;

public final class Cell2 {
    public short imageId;
    public byte offsetX;
    public byte offsetY;
}
