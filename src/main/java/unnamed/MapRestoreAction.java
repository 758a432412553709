/*
 * Deferred action that reads a mode byte from a received packet, then passes the packet to
 * MapLoader.restore.
 */
package unnamed;

final class MapRestoreAction implements Action {
    private DataPacket packet;

    public MapRestoreAction(GameNetworkHandler handler, DataPacket pkt) {
        this.packet = pkt;
    }

    public final void run() {
        try {
            MapLoader.modeNormal = this.packet.getDataIn().readByte();
            MapLoader.restore(packet);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
