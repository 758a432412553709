package unnamed;

final class DelayedAction implements Action {

    private int slotIndex;
    private byte level;

    public DelayedAction(GameScreen2 caller, int slot, byte level) {
        this.slotIndex = slot;
        this.level = 1;
    }

    public final void run() {
        PacketSender.getInstance().sendOptionalByte((byte) 1, slotIndex, level);
        GameScreen2.showDialog((String[]) null);
    }
}
