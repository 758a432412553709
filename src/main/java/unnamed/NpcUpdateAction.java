/*
 * Reads an int, an NPC id byte, then hp and maxHp ints from the packet and applies them to that
 * NPC. The first int becomes team, and also facing when below 10; -1 sets state 2, and 1 sets
 * state 0.
 */
package unnamed;

final class NpcUpdateAction implements Action {
    private DataPacket packet;

    public NpcUpdateAction(GameNetworkHandler handler, DataPacket packet) {
        this.packet = packet;
    }

    public final void run() {
        try {
            int timer = this.packet.getDataIn().readInt();
            byte npcId = this.packet.getDataIn().readByte();
            GameActor npc = MapScreen.findNpcById(npcId);
            npc.team=timer;
            if (npc.team < 10) {
                npc.facing = (byte) npc.team;
            }
            if (npc.team == -1) {
                npc.state = 2;
            } else if (npc.team == 1) {
                npc.state = 0;
            }
            npc.hp=this.packet.getDataIn().readInt();
            npc.maxHp=this.packet.getDataIn().readInt();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
