package unnamed;

final class DelayedAction implements Action {

    private int playerId;
    private byte level;

    public DelayedAction(GameScreen2 caller, int playerId, byte level) {
        this.playerId = playerId;
        this.level = 1;
    }

    public final void run() {
        PacketSender.getInstance().sendFriendInvite((byte) 1, playerId, level);
        GameScreen2.showDialog((String[]) null);
    }
}
