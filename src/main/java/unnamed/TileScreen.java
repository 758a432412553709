package unnamed;

import main.GameScreen;

public class TileScreen extends BattleMenu {

    public static byte primaryCooldown;
    public static byte secondaryCooldown;
    public static byte tertiaryCooldown;
    public static byte[] slotCooldowns;

    public void enter() {
        GameScreen.clearPressedKeys();
        GameScreen.clearHeldKeys();
        GameScreen.currentScreen = this;
    }

    public void render(ScaledGraphics g) {
        if (!ChatDialog.getInstance().active) {
            super.render(g);
        }
    }

    public static void tickCooldowns() {
        if (primaryCooldown > 0) {
            primaryCooldown--;
        }
        if (secondaryCooldown > 0) {
            secondaryCooldown--;
        }
        if (tertiaryCooldown > 0) {
            tertiaryCooldown--;
        }
        for (int i = 0; i < 2; i++) {
            if (slotCooldowns[i] > 0) {
                slotCooldowns[i]--;
            }
        }
    }

    public static void drawBackground(ScaledGraphics g) {
        for (int i = 0; i < GameScreen.screenWidth / 44 + 1; i++) {
            for (int j = 0; j < GameScreen.screenHeight / 46 + 1; j++) {
                g.drawImage(GameImages.tileImages[0], i * 44, j * 46, 0);
            }
        }
    }

    static {
        slotCooldowns = new byte[2];
    }
}
