/*
 * Menu action that sends an accepting answer for the given player's invite, shows a message and
 * closes the dialog.
 */
package unnamed;

final class InviteAcceptAction implements Action {
	private int playerId;

	public InviteAcceptAction(MapScreen parent, int playerId) {
		this.playerId = playerId;
	}

	public final void run() {
		PacketSender.getInstance().sendInviteAnswer((byte)1, this.playerId);
		main.GameScreen.addMessage("Anh đã chấp nhận lời mời");
		MapScreen.showDialog(null);
	}
}
