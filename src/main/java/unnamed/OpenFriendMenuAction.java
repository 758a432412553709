/*
 * Action that forwards button code 1005 to the friend screen singleton.
 */
package unnamed;

final class OpenFriendMenuAction implements Action {
	OpenFriendMenuAction(FriendScreen screen) {
	}

	public final void run() {
		FriendScreen.getInstance().onButton(1005);
	}
}
