package unnamed;

import main.GameScreen;

/** Menu action that dismisses the current popup and overlay. */
final class ResetAction implements Action {

    /**
     * The owner argument is ignored; run changes only static GameScreen fields.
     */
    ResetAction(TeamScreen owner) {
    }

    public final void run() {
        GameScreen.popup = null;
        GameScreen.overlay = null;
    }
}
