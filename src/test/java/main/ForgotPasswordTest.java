package main;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import unnamed.DialogScreen;
import unnamed.LoginScreen;

public class ForgotPasswordTest extends GameHarness {
	/** "Tài khoản", then "Quên mật khẩu" in the form: the request goes out, the server's answer is shown and the
	 * login menu comes back. */
	@Test
	public void forgottenPasswordShowsTheServersAnswer() throws Exception {
		startGame();
		choose("Tài khoản");
		waitFor("the login form", () -> label(DialogScreen.getInstance().options.elementAt(0)).equals("Quên mật khẩu"));
		choose("Quên mật khẩu");
		// toastShown also matches a message still queued, so a short-lived one is not missed.
		waitFor("the server's answer", () -> toastShown("Anh hãy đăng nhập bằng email hoặc số điện thoại trước."));
		// After the answer the client is back on the login screen, with "Chơi mới" as its first
		// option.
		assertEquals(LoginScreen.getInstance(), GameScreen.currentScreen);
		assertEquals("Chơi mới", label(DialogScreen.getInstance().options.elementAt(0)));
	}
}
