package unnamed;

final class ItemInfo
{
    public String text = "";
    public String[] lines;
    public boolean selected;
    public int maxCount;
    public int limit;
    public int index;

    public ItemInfo(RoomChatScreen m)
    {
    }
}
