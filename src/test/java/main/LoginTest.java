package main;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import unnamed.DialogScreen;
import unnamed.LoginScreen;
import unnamed.PlayerActor;

public class LoginTest extends GameHarness {
	/** "Tài khoản", the form, "Chọn", "Chơi tiếp": a wrong password shows the server's message and the form again;
	 * the right one enters the town with the account's character. The account is another player's, with its email
	 * and password set from the town. */
	@Test
	public void theFormLogsInWithAKnownAccount() throws Exception {
		startGame();
		try (WireClient other = WireClient.player(server.getPort(), "wolf")) {
			// Sets the email and password on wolf's account; the connection closes after the
			// reply, so the local client can then log in as wolf.
			other.out(-119, -83).u("wolf@mail").u("secret").send();
			other.await(-119, -83);
		}
		choose("Tài khoản");
		waitFor("the login form", () -> label(DialogScreen.getInstance().options.elementAt(0)).equals("Quên mật khẩu"));
		type("wolf@mail");
		press(DOWN);
		// The form opens on the email; one DOWN reaches the password.
		waitFor("the password field", () -> (Integer) NpcDialogTest.field(LoginScreen.getInstance(), "fieldIndex") == 1);
		type("wrong");
		choose("Chọn");
		choose("Chơi tiếp");
		waitFor("the server's message", () -> toastShown("Sai tài khoản hoặc mật khẩu."));
		waitFor("the form again", () -> label(DialogScreen.getInstance().options.elementAt(0)).equals("Quên mật khẩu"));
		// A wrong password keeps the login screen; the town is not entered.
		assertEquals(LoginScreen.getInstance(), GameScreen.currentScreen);
		// the form comes back with the email field focused but its field index on the password: two steps down
		press(DOWN);
		waitFor("the field index on the email", () -> (Integer) NpcDialogTest.field(LoginScreen.getInstance(), "fieldIndex") == 0);
		press(DOWN);
		waitFor("the password field", () -> (Integer) NpcDialogTest.field(LoginScreen.getInstance(), "fieldIndex") == 1);
		// Key 8 five times, one per letter of "wrong", empties the field before the right
		// password.
		for (int i = 0; i < 5; i++)
			press(8);
		type("secret");
		choose("Chọn");
		choose("Chơi tiếp");
		waitForTown("wolf");
		assertEquals("wolf", PlayerActor.getLocalPlayer().name);
	}
}
