package unnamed;

public final class ItemInfo2
{
    public byte kind;
    public String name;
}
