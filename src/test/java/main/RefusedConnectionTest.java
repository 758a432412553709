package main;

import static org.junit.Assert.assertEquals;

import java.net.ServerSocket;

import org.junit.Test;

import stubs.StandInServer;
import unnamed.DialogScreen;
import unnamed.LoginScreen;

public class RefusedConnectionTest extends GameHarness {
	/** Nothing listens on the server's port: "Không thể kết nối." and the login screen's "Kết nối"; once the server
	 * is up, "Kết nối" reaches the login menu. */
	@Test
	public void refusedConnectionShowsTheMessageThenConnectWorks() throws Exception {
		int port;
		// Binding port 0 yields a free port. Closing the socket straight away leaves nothing
		// listening there.
		try (ServerSocket free = new ServerSocket(0)) {
			port = free.getLocalPort();
		}
		startClient(port);
		waitFor("\"Không thể kết nối.\"", () -> toastShown("Không thể kết nối."));
		waitFor("the login screen", () -> GameScreen.currentScreen == LoginScreen.getInstance()
				&& label(DialogScreen.getInstance().options.elementAt(0)).equals("Kết nối"));

		// The server is started later on that same port, so "Kết nối" reaches it.
		server = new StandInServer(port);
		server.start();
		choose("Kết nối");
		waitFor("the login menu", () -> label(DialogScreen.getInstance().options.elementAt(0)).equals("Chơi mới"));
		assertEquals(LoginScreen.getInstance(), GameScreen.currentScreen);
	}
}
