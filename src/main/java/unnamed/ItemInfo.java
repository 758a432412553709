package unnamed;

final class ItemInfo
{
    public String name = "";
    public String[] lines;
    public boolean isMessage;
    public int level;
    public int exp;
    public int playerId;

    public ItemInfo(RoomChatScreen m)
    {
    }
}
