package unnamed;

public final class ObjectData {
    public short parentId;
    public int y;
    public int height;
    public String label;
    public int x;
    public int width;
    public byte kind;
    public int count;
    public short level;

    public ObjectData() {
        parentId = -1;
    }
}
