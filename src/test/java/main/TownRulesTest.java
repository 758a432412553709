package main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import org.junit.BeforeClass;
import org.junit.Test;

import unnamed.ZoneNumberPopup;
import unnamed.DialogScreen;
import unnamed.MapScreen;
import unnamed.AccountInfoPopup;
import unnamed.SaveListStore;
import unnamed.ZoneSelector;

/** The refusals behind "Đổi khu" and "Cập nhật thông tin" (one game, each test starts and ends in the town). */
public class TownRulesTest extends GameHarness {
	/**
	 * All the tests share one game, started once, so each has to end back in the town for the next
	 * to reach the game menu.
	 */
	@BeforeClass
	public static void inTown() throws Exception {
		startGame();
		enterTown("ruler");
	}

	/** The number field closed empty brings the zone list's buttons back; a zone past the list or the zone he is in
	 * gets the server's word and leaves him where he is. */
	@Test
	public void zonesOutsideTheListOrTheSameZoneAreRefused() {
		gameMenu("Đổi khu");
		ZoneSelector zones = ZoneSelector.getInstance();
		// A set personCounts means the server's counts have arrived, not only that the screen is
		// up.
		waitFor("the zone list", () -> GameScreen.currentScreen == zones && NpcDialogTest.field(zones, "personCounts") != null);
		press(LEFT_SOFT); // "Số khu"
		waitFor("the number field", () -> GameScreen.popup == ZoneNumberPopup.instance);
		press(RIGHT_SOFT); // "Đóng": nothing typed
		waitFor("the list's buttons again", () -> GameScreen.popup == null && GameScreen.overlay == DialogScreen.getInstance()
				&& label(DialogScreen.getInstance().options.elementAt(0)).equals("Số khu"));

		press(LEFT_SOFT);
		waitFor("the number field", () -> GameScreen.popup == ZoneNumberPopup.instance);
		type("42");
		press(LEFT_SOFT); // "Chọn"
		// 42 is past the zones 0 to 9, so the server refuses it and the list stays.
		waitFor("the server's word", () -> toastShown("Chỉ có khu 0 đến 9"));
		waitFor("the list's buttons again", () -> GameScreen.popup == null && GameScreen.overlay == DialogScreen.getInstance());
		press(FIRE); // "Chọn" on the list: zone 0, where he is
		waitFor("the server's word", () -> toastShown("Anh đang ở khu 0"));
		assertSame(zones, GameScreen.currentScreen);
		assertEquals(0, MapScreen.roomId);
		press(RIGHT_SOFT); // "Đóng"
		waitFor("back in the town", () -> GameScreen.currentScreen == MapScreen.getInstance() && GameScreen.overlay == null);
	}

	/** Without a password the form stays; a short password or an account someone else has gets the server's word, and
	 * the saved login stays the quick-play one. */
	@Test
	public void badAccountDetailsAreRefusedAndTheLoginKept() throws Exception {
		// Read before anything changes, so the saved login can be compared after both refusals.
		byte[] login = SaveListStore.readRecord("avlogin");
		// The other player takes the account first, so the update below meets one that is already
		// in use.
		try (WireClient other = WireClient.player(server.getPort(), "owner")) {
			other.out(-119, -83).u("taken@mail.vn").u("secret").send();
			other.await(-119, -83);
		}
		gameMenu("Cập nhật thông tin");
		waitFor("the account form", () -> GameScreen.popup instanceof AccountInfoPopup);
		type("taken@mail.vn");
		choose("Cập nhật"); // no password: nothing goes out
		// With nothing sent there is no reply to wait for; the pause gives a wrongly sent request
		// time to change the popup.
		pause(300);
		assertSame(AccountInfoPopup.class, GameScreen.popup.getClass());
		passwordField();
		type("secret");
		choose("Cập nhật");
		waitFor("the server's word", () -> toastShown("Tài khoản taken@mail.vn đã có người dùng"));

		gameMenu("Cập nhật thông tin");
		waitFor("the account form", () -> GameScreen.popup instanceof AccountInfoPopup);
		type("mine@mail.vn");
		passwordField();
		type("12");
		choose("Cập nhật");
		waitFor("the server's word", () -> toastShown("Tài khoản và mật khẩu phải dài từ 3 ký tự"));
		// Only the leading UTF string of each record is compared.
		assertEquals(new DataInputStream(new ByteArrayInputStream(login)).readUTF(),
				new DataInputStream(new ByteArrayInputStream(SaveListStore.readRecord("avlogin"))).readUTF());
		waitFor("back in the town", () -> GameScreen.popup == null && GameScreen.overlay == null);
	}

	/** DOWN on the account form (AccountInfoPopup) moves the focus to the password field. */
	static void passwordField() {
		press(DOWN);
		waitFor("the password field", () -> ((unnamed.InputField) NpcDialogTest.field(GameScreen.popup, "passwordField")).focused);
	}
}
