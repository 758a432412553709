package main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import unnamed.DialogScreen;
import unnamed.FriendScreen;
import unnamed.MapScreen;
import unnamed.FriendEntry;
import unnamed.PlayerActor;

public class FriendsTest extends GameHarness {
	/** A tap on another player in the town and "Kết bạn" asks him (-119/-84); once he says yes both are friends.
	 * "Bạn bè" lists him online (-119/-93); his message while away shows as a notice and in the chat's history,
	 * "Nhắn tin" sends one back (-119/-92); gone offline he is listed so, and "Xóa", "Có" removes him (-119/-90):
	 * back online, he lists her no more. */
	@Test
	public void befriendListMessageBothWaysAndRemove() throws Exception {
		startGame();
		enterTown("anna");
		PlayerActor me = PlayerActor.getLocalPlayer();
		// pal is a second logged-in client on the same server; try-with-resources closes it at the
		// end.
		try (WireClient pal = WireClient.player(server.getPort(), "pal")) {
			waitFor("pal on the map", () -> MapScreen.findPlayerById(pal.id) != null);
			PlayerActor palActor = MapScreen.findPlayerById(pal.id);
			// Moving pal 100 pixels right keeps the tap on him and off the local player.
			pal.out(-118, -127).s(me.x + 100).send();
			waitFor("pal apart", () -> palActor.x == me.x + 100);

			tapActor(palActor);
			chooseInMapMenu("Kết bạn");
			WireClient.Message asked = pal.await(-119, -84);
			// The request: a 0 byte, then the id of the one asking.
			assertEquals(0, asked.in.readByte());
			assertEquals(me.id, asked.in.readInt());
			pal.out(-119, -84).b(1).i(me.id).b(1).send(); // his "Có"
			waitFor("pal in the friend list", () -> FriendScreen.getInstance().findById(pal.id) != null);

			// A 1 byte, the text and the receiver's id: pal's message to her.
			pal.out(-119, -92).b(1).u("are you there").i(me.id).send();
			waitFor("the notice", () -> toastShown("pal: are you there"));
			assertTrue(FriendScreen.getInstance().findById(pal.id).unread); // the unread mark

			gameMenu("Bạn bè");
			waitFor("the friend list", () -> GameScreen.currentScreen == FriendScreen.getInstance());
			FriendEntry entry = FriendScreen.getInstance().findById(pal.id); // the list is new, the history kept
			assertTrue(entry.unread);
			assertEquals("pal", entry.name);
			assertTrue(entry.online); // online
			soft("Nhắn tin");
			waitFor("the text field", () -> DialogScreen.inputField != null);
			// Opening the chat clears the unread mark; messages[0] holds the newest line.
			assertEquals("pal: are you there", entry.messages[0]);
			assertTrue(!entry.unread);
			type("hello");
			press(FIRE);
			WireClient.Message msg = pal.await(-119, -92);
			assertEquals(1, msg.in.readByte());
			assertEquals(me.id, msg.in.readInt());
			assertEquals("anna", msg.in.readUTF());
			assertEquals("hello", msg.in.readUTF());
			// Her own line is added at the front too, prefixed with her name.
			assertEquals("anna: hello", entry.messages[0]);
			// The field is cleared once the message is sent.
			assertEquals("", DialogScreen.inputField.getText());

			pal.out(-119, -92).b(1).u("hi back").i(me.id).send();
			waitFor("his answer in the chat", () -> "pal: hi back".equals(entry.messages[0]));

			press(RIGHT); // off the text field, back to the friend's options
			soft("Đóng");
			waitFor("back on the map", () -> GameScreen.currentScreen == MapScreen.getInstance());
			// A second friend makes the list two long, so the choice of the second one can be
			// tested.
			try (WireClient bob = WireClient.player(server.getPort(), "bob")) { // a second friend, chosen, drops her
				bob.out(-119, -84).b(1).i(me.id).b(1).send();
				bob.await(-119, -93);
				gameMenu("Bạn bè");
				waitFor("two friends", () -> GameScreen.currentScreen == FriendScreen.getInstance()
						&& FriendScreen.getInstance().friends.size() == 2);
				press(RIGHT);
				// RIGHT moves the choice from the first friend to the second.
				waitFor("the second chosen", () -> (Integer) field(FriendScreen.getInstance(), "selectedIndex") == 1);
				soft("Đóng");
				waitFor("back on the map", () -> GameScreen.currentScreen == MapScreen.getInstance());
				// bob removes her; awaiting his next list confirms the server has handled it.
				bob.out(-119, -90).i(me.id).send();
				bob.await(-119, -93);
			}
			gameMenu("Bạn bè"); // one friend left: the list opens with him chosen
			waitFor("the list of one", () -> GameScreen.currentScreen == FriendScreen.getInstance()
					&& FriendScreen.getInstance().friends.size() == 1);
			soft("Đóng");
			waitFor("back on the map", () -> GameScreen.currentScreen == MapScreen.getInstance());
			pal.close(); // he goes offline: listed so, and nothing to send him
			waitFor("pal gone from the map", () -> MapScreen.findPlayerById(pal.id) == null);
			gameMenu("Bạn bè");
			waitFor("pal offline", () -> GameScreen.currentScreen == FriendScreen.getInstance()
					&& !FriendScreen.getInstance().findById(pal.id).online);
			// An offline friend shows level 0.
			assertEquals(0, FriendScreen.getInstance().findById(pal.id).level);
			assertEquals("Xóa", DialogScreen.getInstance().middleButton.label); // "Xóa", "Đóng": no "Nhắn tin"
			// Offline means two options only.
			assertEquals(2, DialogScreen.getInstance().options.size());
			soft("Xóa");
			soft("Có");
			waitFor("the list without pal", () -> FriendScreen.getInstance().friends.size() == 0);
			assertNull(FriendScreen.getInstance().findById(pal.id));
			soft("Đóng");
			waitFor("back on the map", () -> GameScreen.currentScreen == MapScreen.getInstance());
			// Closing the list leaves no overlay on the map.
			assertSame(null, GameScreen.overlay);
			// A raw client logs in with pal's name and password (-120/-120) and asks for his
			// friend list.
			try (WireClient back = new WireClient(server.getPort())) { // pal back: anna is gone from his list too
				back.out(-120, -120).u(pal.user).u(pal.pass).send();
				back.out(-119, -93).send();
				WireClient.Message list = back.await(-119, -93);
				// The first byte is skipped; the second is the number of friends, now 0.
				list.in.readByte();
				assertEquals(0, list.in.readByte());
			}
		}
	}
}
