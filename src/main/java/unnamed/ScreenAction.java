package unnamed;

import main.GameScreen;

final class ScreenAction implements Action {
    private byte kind;
    private byte param;

    public ScreenAction(GameNetworkHandler handler, int kind, byte param) {
        this.kind = (byte)kind;
        this.param = param;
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
    	PacketSender.getInstance().sendLoadMap((byte) 2, param, (byte) 0);
    }
}
