package unnamed;

final class UseItemAction implements Action {
    private ItemData target;

    public UseItemAction(GameScreen2 screen, ItemData target) {
        this.target = target;
    }

    public final void perform() {
        int i = 0;
        while (i < target.statIds.length) {
            if (target.statIds[i] <= 0) {
                i++;
                continue;
            }
            if (target.statIds[i] > PlayerActor.counter) {
                TileScreen.fireCooldown = 20;
                return;
            }
            break;
        }
        PacketSender.getInstance().sendShortCommandF((short) target.id);
    }
}
