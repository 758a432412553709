/*
 * Sends a friend-invite packet with code 1, the stored player id and level 1, then calls
 * MapScreen.showDialog with null.
 */
package unnamed;

final class FriendInviteAcceptAction implements Action {

    private int playerId;
    private byte level;

    public FriendInviteAcceptAction(MapScreen caller, int playerId, byte level) {
        this.playerId = playerId;
        this.level = 1;
    }

    public final void run() {
        PacketSender.getInstance().sendFriendInvite((byte) 1, playerId, level);
        MapScreen.showDialog((String[]) null);
    }
}
