/*
 * A plain data record for one room chat entry; the screen argument is ignored.
 */
package unnamed;

final class RoomChatEntry
{
    public String name = "";
    public String[] lines;
    public boolean isMessage;
    public int level;
    public int exp;
    public int playerId;

    public RoomChatEntry(RoomChatScreen m)
    {
    }
}
