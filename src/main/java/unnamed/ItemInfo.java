package unnamed;

public final class ItemInfo {
    public byte kind;
    public String name;
    public int id;
}
