package main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import org.junit.Test;

import unnamed.DialogScreen;
import unnamed.LoginScreen;
import unnamed.SaveListStore;

public class SavedLoginTest extends GameHarness {
	/** After a new game the account is in the record store "avlogin"; the server drops the connection: "Mất kết
	 * nối" and the login screen; "Kết nối", then "Chơi tiếp" logs in with the saved account and enters the town. */
	@Test
	public void droppedConnectionThenChoiTiepLogsInWithTheSavedAccount() throws Exception {
		startGame();
		enterTown("hawk");
		DataInputStream saved = new DataInputStream(new ByteArrayInputStream(SaveListStore.readRecord("avlogin")));
		// The first two strings of the record are skipped. The third and fourth are the account's
		// user and password.
		saved.readUTF();
		saved.readUTF();
		String user = saved.readUTF(), pass = saved.readUTF();
		// A new game's account name starts with "guest".
		assertTrue(user, user.startsWith("guest"));
		assertTrue(pass.length() > 0);

		// The server closes every connection, which the client reports as "Mất kết nối".
		server.dropClients();
		waitFor("\"Mất kết nối\"", () -> toastShown("Mất kết nối"));
		waitFor("the login screen", () -> GameScreen.currentScreen == LoginScreen.getInstance()
				&& label(DialogScreen.getInstance().options.elementAt(0)).equals("Kết nối"));
		choose("Kết nối");
		choose("Chơi tiếp");
		waitForTown("hawk");
	}
}
