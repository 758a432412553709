package unnamed;

final class OpenRoomChatMenuAction implements Action {
	OpenRoomChatMenuAction(RoomChatScreen screen) {
	}

	public final void execute() {
		RoomChatScreen.getInstance().onButton(1005);
	}
}
