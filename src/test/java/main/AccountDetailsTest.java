package main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import org.junit.Test;

import unnamed.SaveListStore;

public class AccountDetailsTest extends GameHarness {
	/** "Cập nhật thông tin": a quick-play player gives an email and a password (-119/-83); the server keeps them, the
	 * game saves them as its login, and they log in from then on (the guest name no longer does). */
	@Test
	public void aQuickPlayPlayerSetsAnEmailAndPasswordThatLogIn() throws Exception {
		startGame();
		enterTown("guestly");
		// The quick-play name saved before the update, kept so that later it can be shown to no
		// longer log in.
		String guest = new DataInputStream(new ByteArrayInputStream(SaveListStore.readRecord("avlogin"))).readUTF();
		gameMenu("Cập nhật thông tin");
		waitFor("the account form", () -> GameScreen.popup instanceof unnamed.AccountInfoPopup);
		type("me@mail.vn");
		TownRulesTest.passwordField();
		type("secret");
		choose("Cập nhật");
		waitFor("the server's word", () -> toastShown("Cập nhật thành công"));
		DataInputStream saved = new DataInputStream(new ByteArrayInputStream(SaveListStore.readRecord("avlogin")));
		assertEquals("me@mail.vn", saved.readUTF());
		assertEquals("secret", saved.readUTF());
		assertEquals("", saved.readUTF()); // no quick-play login any more

		// A second connection checks the server side: the old guest name fails, and the new email
		// and password are accepted.
		try (WireClient other = new WireClient(server.getPort())) {
			other.out(-120, -120).u(guest).u("x").send();
			WireClient.Message old = other.await(m -> m.is(-120, -120), 5000);
			assertTrue(old.in.readBoolean()); // an error: that name is gone
			other.out(-120, -120).u("me@mail.vn").u("secret").send();
			// accepted: the account is playing here, so the server asks whether to drop that connection
			other.await(m -> m.is(-120, -118), 5000);
		}
	}
}
