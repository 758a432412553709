package main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import unnamed.MapScreen;
import unnamed.PlayerActor;
import unnamed.SelectionMenu;
import unnamed.TeamMenu;

public class SocialRulesTest extends GameHarness {
	/** The invited side of the party lobby: "Không" on the invitation (-118/-68) leaves the player in the town and
	 * tells the inviter; "Có" puts him in the inviter's lobby, in "Đội 2". A squad without a name is not sent:
	 * "Tạo" with the field empty says "Chưa nhập tên" and keeps the form; "Đóng" closes it. */
	@Test
	public void invitationDeclinedThenAcceptedAndASquadNeedsAName() throws Exception {
		startGame();
		enterTown("guest");
		PlayerActor me = PlayerActor.getLocalPlayer();
		try (WireClient host = WireClient.player(server.getPort(), "host")) {
			// -79 with 1 and 2 is the host's "Phòng chờ". The await below makes sure his lobby
			// exists before any invitation.
			host.out(-79).b(1).b(2).send(); // the commander's "Phòng chờ"
			host.await(-118, -72);

			host.out(-119, -84).b(0).i(me.id).send();
			choose("Không");
			// The refusal reaches the host as a -117 message carrying the player's name.
			WireClient.Message told = host.await(m -> m.type == -117, 5000);
			assertEquals("guest từ chối lời mời", told.in.readUTF());
			assertEquals(MapScreen.getInstance(), GameScreen.currentScreen);
			assertNull(GameScreen.overlay);

			host.out(-119, -84).b(0).i(me.id).send();
			choose("Có");
			waitFor("the host's lobby", () -> GameScreen.currentScreen == TeamMenu.getInstance()
					&& TeamMenu.getInstance().members.size() == 2);
			// The host is in team 1 ("Đội 1") and the invited player in team -1 ("Đội 2").
			assertEquals(1, TeamMenu.getInstance().findMember(host.id).team);
			assertEquals(-1, TeamMenu.getInstance().findMember(me.id).team);
			// The host's roster message is consumed before the player leaves the lobby.
			host.await(-118, -72); // the host sees him come in
			press(LEFT_SOFT);
			chooseInMapMenu("Thoát");
			waitForTown("guest");
		}

		gameMenu("Tiểu đội");
		chooseInMapMenu("Tạo đội");
		waitFor("the emblems", () -> GameScreen.subScene == unnamed.TeamScreen.getInstance());
		press(FIRE);
		waitFor("the name form", () -> GameScreen.popup == SelectionMenu.getInstance());
		choose("Tạo");
		waitFor("no name", () -> toastShown("Chưa nhập tên"));
		assertEquals(SelectionMenu.getInstance(), GameScreen.popup);
		// The emblem stays at -1, the value with no squad.
		assertEquals(-1, me.badgeId);
		choose("Đóng");
		waitFor("the form closed", () -> GameScreen.popup == null);
	}
}
