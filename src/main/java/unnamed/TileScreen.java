/*
 * Base for full-screen tiled screens. enter clears pressed and held keys and makes the screen
 * current; render draws the parent's soft keys only while the chat dialog is inactive. The static
 * blink timers count down by one per tickBlinkTimers call and stop at 0, and drawBackground fills
 * the whole screen with 44x46 tiles.
 */
package unnamed;

import main.GameScreen;

public class TileScreen extends SoftKeyScreen {

    public static byte goldBlinkTimer;
    public static byte moneyBlinkTimer;
    public static byte pointsBlinkTimer;
    public static byte[] ticketBlinkTimers;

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

    public static void tickBlinkTimers() {
        if (goldBlinkTimer > 0) {
            goldBlinkTimer--;
        }
        if (moneyBlinkTimer > 0) {
            moneyBlinkTimer--;
        }
        if (pointsBlinkTimer > 0) {
            pointsBlinkTimer--;
        }
        // Two ticket timers, matching the array size set in the static block.
        for (int i = 0; i < 2; i++) {
            if (ticketBlinkTimers[i] > 0) {
                ticketBlinkTimers[i]--;
            }
        }
    }

    public static void drawBackground(ScaledGraphics g) {
        // One extra column and row cover partial tiles: a 240-px width gives 240/44+1 = 6 columns,
        // or 264 px.
        for (int i = 0; i < GameScreen.screenWidth / 44 + 1; i++) {
            for (int j = 0; j < GameScreen.screenHeight / 46 + 1; j++) {
                g.drawImage(GameImages.tileImages[0], i * 44, j * 46, 0);
            }
        }
    }

    static {
        ticketBlinkTimers = new byte[2];
    }
}
