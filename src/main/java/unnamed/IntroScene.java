package unnamed;

import main.GameScreen;

/** Blank screen that, once updated more than five times, refreshes the layout and loads and shows the login screen. */
public final class IntroScene extends TileScreen {

    public static int frameCount;    // number of update cycles so far

    public final void update() {
        // Checked before the increment, so the login screen first loads on the seventh update and
        // again on every later one, as the count never resets.
        if (frameCount > 5) {
            GameScreen.instance.refreshLayout();
            LoginScreen.getInstance().loadImages();
            LoginScreen.getInstance().onShow(true);
        }
        ++frameCount;
    }

    public final void render(ScaledGraphics graphics) {
        graphics.setColor(0);
        graphics.fillRect(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
    }
}
