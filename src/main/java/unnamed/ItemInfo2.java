package unnamed;

public final class ItemInfo2
{
    public byte style;
    public String text;
}
