package main;

import static org.junit.Assert.assertEquals;

import java.io.IOException;
import java.util.Vector;

import org.junit.Test;

import unnamed.DialogScreen;
import unnamed.MapScreen;
import unnamed.PlayerActor;
import unnamed.RoomChatScreen;
import unnamed.SelectionMenu;
import unnamed.TeamScreen;

public class SquadTest extends GameHarness {
	/** The leader's side. "Tiểu đội", "Tạo đội": the emblems (TeamScreen, -119/-72 {3}), "Chọn", the name in
	 * SelectionMenu and "Tạo" (-119/-72 {4}) make the squad and put its emblem on the player. Another player asks to
	 * join (-119/-71); "Đội của tôi" (-119/-73) shows the squad with his request (-119/-57), which goes when he takes
	 * it back (-119/-60) and comes again when he asks again; "Chấp nhận" (-119/-59) takes him in; the squad's chat (-119/-66) goes both ways; "Đuổi" (-119/-61) puts him out. */
	@Test
	public void createAcceptChatAndKick() throws Exception {
		startGame();
		enterTown("lead");
		PlayerActor me = PlayerActor.getLocalPlayer();
		try (WireClient pal = WireClient.player(server.getPort(), "pal")) {
			gameMenu("Tiểu đội");
			chooseInMapMenu("Tạo đội");
			waitFor("the emblems", () -> GameScreen.subScene == TeamScreen.getInstance());
			press(RIGHT); // the second emblem
			press(FIRE); // "Chọn"
			waitFor("the name form", () -> GameScreen.popup == SelectionMenu.getInstance());
			type("Wolves");
			choose("Tạo");
			// The emblem chosen with one RIGHT is badge 1.
			waitFor("the squad made", () -> toastShown("Tạo đội thành công") && me.badgeId == 1);

			// The squad's id is looked up through pal's connection, the way another player sees
			// it.
			int squad = squadId(pal, "Wolves");
			pal.out(-119, -71).s(squad).send();
			waitFor("the leader told", () -> toastShown("pal xin vào tiểu đội"));

			openMySquad();
			assertEquals("WOLVES", field(RoomChatScreen.getInstance(), "title"));
			assertEquals(1, members().size());
			// New requests are appended, so lastElement is the newest.
			Object first = pending().lastElement();
			assertEquals("pal", field(first, "name"));
			assertEquals(Boolean.FALSE, field(first, "isMessage")); // a request, not a chat line
			pal.out(-119, -60).s(squad).send(); // he takes it back, and asks again
			waitFor("the request taken back", () -> pending().isEmpty());
			pal.out(-119, -71).s(squad).send();
			waitFor("his new request", () -> pending().size() == 1);
			// The request object is kept so the check below can tell that this exact request was
			// removed.
			Object request = pending().lastElement();
			press(DOWN); // to the requests
			soft("Chấp nhận");
			// A -115 message to pal is the sign that the acceptance went through.
			pal.await(m -> m.type == -115, 5000); // his emblem changed
			waitFor("the request answered", () -> !pending().contains(request));

			soft("Đóng");
			waitFor("the room closed", () -> GameScreen.subScene == null);
			openMySquad();
			assertEquals(2, members().size());
			press(RIGHT); // pal chosen, who leaves and asks again: the room opens with the leader alone, chosen
			waitFor("pal chosen", () -> (Integer) field(RoomChatScreen.getInstance(), "selectedIndex") == 1);
			soft("Đóng");
			waitFor("the room closed", () -> GameScreen.subScene == null);
			// Pal leaves, and his reply is awaited. The buffer is then cleared so that old
			// messages cannot satisfy later awaits.
			pal.out(-119, -70).send();
			pal.await(-119, -70);
			pal.clear();
			pal.out(-119, -71).s(squad).send();
			waitFor("his request once more", () -> pending().size() == 1);
			openMySquad();
			assertEquals(1, members().size());
			// With the leader alone in the room, the selection starts again at index 0, not at
			// pal's old index 1.
			assertEquals(0, field(RoomChatScreen.getInstance(), "selectedIndex"));
			press(DOWN);
			soft("Chấp nhận");
			pal.await(m -> m.type == -115, 5000);
			soft("Đóng");
			waitFor("the room closed", () -> GameScreen.subScene == null);
			openMySquad();
			assertEquals(2, members().size());
			pal.out(-119, -66).u("hello lead").send();
			waitFor("his line in the room", () -> pending().size() > 0 && "pal".equals(field(pending().lastElement(), "name"))
					&& "hello lead".equals(String.join(" ", (String[]) field(pending().lastElement(), "lines"))));
			soft("Chat");
			waitFor("the text field", () -> DialogScreen.inputField != null);
			type("hello");
			press(FIRE);
			// Only a line sent by the player counts, so pal's own "hello lead" coming back cannot
			// match.
			WireClient.Message said = pal.await(m -> m.is(-119, -66) && sender(m) == me.id, 5000);
			// The sender id is skipped so the text can be read.
			said.in.readInt();
			assertEquals("hello", said.in.readUTF());

			press(RIGHT); // pal in the member list
			soft("Đuổi");
			WireClient.Message out = pal.await(-119, -61);
			assertEquals(2, out.in.readByte()); // "Bạn bị đuổi ra khỏi đội"
			assertEquals(1, members().size());
			soft("Đóng");
			waitFor("the room closed", () -> GameScreen.subScene == null && GameScreen.overlay == null);
		}
	}

	/** -119/-68 as the other player sees it: the id of the squad with that name. */
	static int squadId(WireClient c, String name) throws IOException {
		// The list is a short count, then for each squad a short id, the name as UTF, and 4 + 2 +
		// 2 + 1 = 9 more bytes skipped. A missing name fails the test with AssertionError.
		c.out(-119, -68).send();
		WireClient.Message list = c.await(-119, -68);
		for (int n = list.in.readShort(); n > 0; n--) {
			int id = list.in.readShort();
			String found = list.in.readUTF();
			list.in.skipBytes(4 + 2 + 2 + 1);
			if (found.equals(name))
				return id;
		}
		throw new AssertionError("no squad " + name);
	}

	/** The int after the sub-command (the sender of a -119/-66 line). */
	static int sender(WireClient.Message m) {
		// Byte 0 of the payload is the sub-command, and bytes 1 to 4 hold the sender as a
		// big-endian int.
		return java.nio.ByteBuffer.wrap(m.payload, 1, 4).getInt();
	}

	/**
	 * Opens the player's own squad room. The room counts as open only once the dialog overlay with
	 * a middle button is up.
	 */
	static void openMySquad() {
		gameMenu("Tiểu đội");
		chooseInMapMenu("Đội của tôi");
		waitFor("the squad's room", () -> GameScreen.subScene == RoomChatScreen.getInstance()
				&& GameScreen.overlay == DialogScreen.getInstance() && DialogScreen.getInstance().middleButton != null);
	}

	static Vector<?> members() {
		return (Vector<?>) field(RoomChatScreen.getInstance(), "members");
	}

	/**
	 * This holds both join requests and chat lines, told apart by isMessage.
	 */
	static Vector<?> pending() {
		return (Vector<?>) field(RoomChatScreen.getInstance(), "pendingRequests");
	}

}
