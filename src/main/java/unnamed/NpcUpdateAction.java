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
            GameActor npc = GameScreen2.findNpcById(npcId);
            npc.timer=timer;
            if (npc.timer < 10) {
                npc.level = (byte) npc.timer;
            }
            if (npc.timer == -1) {
                npc.state = 2;
            } else if (npc.timer == 1) {
                npc.state = 0;
            }
            npc.hp=this.packet.getDataIn().readInt();
            npc.maxHp=this.packet.getDataIn().readInt();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
