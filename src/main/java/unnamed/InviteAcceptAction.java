package unnamed;

final class InviteAcceptAction implements Action {
	private int playerId;

	public InviteAcceptAction(GameScreen2 parent, int playerId) {
		this.playerId = playerId;
	}

	public final void run() {
		PacketSender.getInstance().sendInviteAnswer((byte)1, this.playerId);
		main.GameScreen.addMessage("Anh đã chấp nhận lời mời");
		GameScreen2.showDialog(null);
	}
}
