/*
 * Action that shows the world map focus menu if the world map is the current screen, and clears
 * the overlay otherwise. Unless kind is 1, it then asks the server to load mapId.
 */
package unnamed;

import main.GameScreen;

final class ScreenAction implements Action {
    private byte kind;
    private byte mapId;

    public ScreenAction(GameNetworkHandler handler, int kind, byte mapId) {
        this.kind = (byte)kind;
        this.mapId = mapId;
    }

    public final void run() {
        if (GameScreen.currentScreen == WorldMapScreen.instance) {
            WorldMapScreen.getInstance().showFocusMenu();
        } else {
            GameScreen.overlay = null;
        }
        if (kind == 1) {
            return;
        }
    	PacketSender.getInstance().sendLoadMap((byte) 2, mapId, (byte) 0);
    }
}
