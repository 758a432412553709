/*
 * Starts the game and waits for the login screen with a dialog of exactly two buttons, new game
 * first and account second.
 */
package main;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import unnamed.DialogScreen;
import unnamed.LoginScreen;
import unnamed.MenuButton;

public class StartTest extends GameHarness {
	@Test
	public void introHandsOverToTheLoginMenu() throws Exception {
		startGame();
		waitFor("the login menu", () -> GameScreen.currentScreen == LoginScreen.getInstance()
				&& GameScreen.overlay == DialogScreen.getInstance() && DialogScreen.getInstance().options.size() == 2);
		// Each label holds a newline, so the button text is drawn on two lines.
		assertEquals("Chơi\nmới", ((MenuButton) DialogScreen.getInstance().options.elementAt(0)).label);
		assertEquals("Tài\nkhoản", ((MenuButton) DialogScreen.getInstance().options.elementAt(1)).label);
	}
}
