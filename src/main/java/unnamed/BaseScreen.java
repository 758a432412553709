/*
 * Base for screens whose subclasses override update, onKey and render. handleInput polls three key
 * flags on GameScreen and activates the OK, cancel or extra button. setActive installs the screen
 * as GameScreen.subScene.
 */
package unnamed;

import main.GameScreen;

public class BaseScreen {
	public static int rowSpacing = 20;
	public byte padding = 0;
	public byte spacing = 0;
	public byte anchor = 0;
	public MenuButton extraButton;
	public MenuButton okButton;
	public MenuButton cancelButton;

	public BaseScreen() {
	}

	public void update() {
	}

	public void onKey(int key) {
	}

	public void handleInput() {
		// Poll for hardware key events
		if (GameScreen.keyDown[5]) {
			// Clearing the key flag and pointer state 0 stops the same press from being handled
			// again on the next poll.
			GameScreen.keyDown[5] = false;
            GameScreen.pointerDown[0] = false;
            GameScreen.pointerUp[0] = false;
			// A null button means this key does nothing on this screen.
			if (this.okButton != null) {
				this.okButton.activate();
			}
		}
		if (GameScreen.keyDown[12]) {
			GameScreen.keyDown[12] = false;
			GameScreen.pointerDown[0] = false;
			GameScreen.pointerUp[0] = false;
			if (this.cancelButton != null) {
				this.cancelButton.activate();
			}
		}
		if (GameScreen.keyDown[13]) {
			GameScreen.keyDown[13] = false;
            GameScreen.pointerDown[0] = false;
            GameScreen.pointerUp[0] = false;
			if (this.extraButton != null) {
				this.extraButton.activate();
			}
		}
	}

	public void render(ScaledGraphics g) {
	}

	// Set this screen as the active sub-scene
	public final void setActive() {
		GameScreen.subScene = this;
	}
}
