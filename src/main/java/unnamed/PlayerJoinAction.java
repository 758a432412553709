/*
 * Builds a player from a join packet by reading team, then id, then the rest via updatePlayer; the
 * player is added only if that returns true, and any exception is printed.
 */
package unnamed;

final class PlayerJoinAction implements Action {

    private DataPacket packet;

    public PlayerJoinAction(GameNetworkHandler gnh, DataPacket ps) {
        packet = ps;
    }

    public final void run() {
        PlayerActor player = new PlayerActor();
        try {
            player.team = packet.getDataIn().readInt();
            player.id = packet.getDataIn().readInt();
            if (GameNetworkHandler.updatePlayer(player, packet)) {
                MapScreen.players.addElement(player);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
