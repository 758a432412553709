package unnamed;

final class ItemInfo3
{
    public String name = "";
    public String[] desc;
    public boolean selected;
    public int type;
    public int count;
    public int index;

    public ItemInfo3(ClanManager m)
    {
    }
}
