/*
 * Action that forwards button code 1005 to the room chat singleton.
 */
package unnamed;

final class OpenRoomChatMenuAction implements Action {
	OpenRoomChatMenuAction(RoomChatScreen screen) {
	}

	public final void run() {
		RoomChatScreen.getInstance().onButton(1005);
	}
}
