/*
 * Popup screen that does nothing, because update and handleInput are empty. getInstance creates
 * one shared instance on its first call.
 */
package unnamed;

public final class NullScreen extends PopupScreen {
    private static NullScreen instance;

    public static NullScreen getInstance() {
        if (instance == null) {
            instance = new NullScreen();
            return instance;
        }
        return instance;
    }

    public final void update() {
    }

    public final void handleInput() {
    }
}
