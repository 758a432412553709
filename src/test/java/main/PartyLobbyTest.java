package main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

import unnamed.ChatDialog;
import unnamed.FriendScreen;
import unnamed.GameActor;
import unnamed.MapScreen;
import unnamed.Mob;
import unnamed.PlayerActor;
import unnamed.ScaledGraphics;
import unnamed.TeamMenu;

public class PartyLobbyTest extends GameHarness {
	/** The commander's "Phòng chờ" opens the party lobby (TeamMenu, -118/-72) with the player in "Đội 1", the two
	 * boats drawn with their names. "Menu", "Mời" lists the friends online (FriendScreen in its group mode, -119/-77);
	 * "Mời" invites one (-119/-84), who gets the invitation (-118/-68) and accepts: both are in the lobby. Chat bubbles
	 * go both ways (-118/-91); when the friend leaves (-119/-117 {11}) he is gone from the lobby, and "Thoát" takes the
	 * player back to the town. */
	@Test
	public void inviteAFriendChatAndLeave() throws Exception {
		startGame();
		enterTown("host");
		PlayerActor me = PlayerActor.getLocalPlayer();
		try (WireClient pal = WireClient.player(server.getPort(), "pal")) {
			// The friend request comes from pal, and the player's "Có" makes them friends before
			// the lobby opens.
			pal.out(-119, -84).b(0).i(me.id).send(); // he asks to be friends, "Có"
			choose("Có");
			waitFor("pal a friend", () -> FriendScreen.getInstance().findById(pal.id) != null);

			// The commander is the town's NPC at index 1.
			GameActor commander = (GameActor) MapScreen.npcs.elementAt(1);
			waitFor("the commander drawn", () -> commander.sheet != null);
			tapActor(commander);
			choose("Phòng chờ");
			waitFor("the lobby", () -> GameScreen.currentScreen == TeamMenu.getInstance());
			TeamMenu lobby = TeamMenu.getInstance();
			assertEquals(1, lobby.members.size());
			assertEquals(1, lobby.findMember(me.id).team); // "Đội 1"
			// The two boats sit in the lobby's private teams array, one for each team.
			Mob[] boats = (Mob[]) field(lobby, "teams");
			waitFor("the boats drawn", () -> boats[0].sheet.loaded && boats[1].sheet.loaded);
			assertTrue(textsDrawnBy(boats[0]).contains("Đội 1"));
			assertTrue(textsDrawnBy(boats[1]).contains("Đội 2"));

			press(LEFT_SOFT); // "Menu"
			chooseInMapMenu("Mời");
			waitFor("the friends to invite", () -> GameScreen.currentScreen == FriendScreen.getInstance()
					&& FriendScreen.getInstance().groupMode && FriendScreen.getInstance().findById(pal.id) != null);
			soft("Mời");
			WireClient.Message invite = pal.await(-118, -68);
			// The invitation is two bytes, both 1, then the inviter's id.
			assertEquals(1, invite.in.readByte());
			assertEquals(1, invite.in.readByte());
			assertEquals(me.id, invite.in.readInt());
			// His acceptance names the inviter, whose lobby he joins.
			pal.out(-118, -68).b(1).i(me.id).send(); // his "Có"
			WireClient.Message roster = pal.await(-118, -72);
			assertEquals(0, roster.in.readByte());
			assertEquals(2, roster.in.readByte());
			waitFor("pal in the lobby", () -> lobby.findMember(pal.id) != null);
			// Team -1 is shown as "Đội 2" and team 1 as "Đội 1".
			assertEquals(-1, lobby.findMember(pal.id).team); // "Đội 2"
			soft("Đóng");
			waitFor("back in the lobby", () -> GameScreen.currentScreen == lobby);

			pal.out(-118, -91).u("ready").send();
			// A bubble's wrapped lines are joined back with spaces before they are compared.
			waitFor("his bubble", () -> "ready".equals(bubble(lobby.findMember(pal.id))));
			press(LEFT_SOFT);
			chooseInMapMenu("Chat");
			waitFor("the chat box", () -> ChatDialog.getInstance().active);
			type("go");
			// The left soft key sends the typed line. It comes to pal as the sender's id, then the
			// text.
			press(LEFT_SOFT);
			WireClient.Message said = pal.await(-118, -91);
			assertEquals(me.id, said.in.readInt());
			assertEquals("go", said.in.readUTF());
			assertEquals("go", bubble(lobby.findMember(me.id)));

			// Sub-command 11 of -119/-117 is pal leaving. The lobby must drop back to the player
			// alone.
			pal.out(-119, -117).b(11).send();
			waitFor("pal gone from the lobby", () -> lobby.findMember(pal.id) == null && lobby.members.size() == 1);
			press(LEFT_SOFT);
			chooseInMapMenu("Thoát");
			waitForTown("host");
		}
	}

	/** The texts a sprite draws, through a Graphics that only takes them down. */
	static List<String> textsDrawnBy(Mob sprite) {
		List<String> texts = new ArrayList<>();
		// The wrapped Graphics overrides only the calls that drawSprite is expected to make. It
		// records every string and ignores images, fills, colours and fonts.
		ScaledGraphics g = new ScaledGraphics();
		g.graphics = new Graphics() {
			public void drawString(String s, int x, int y, int anchor) { texts.add(s); }
			public void drawRegion(Image i, int x, int y, int w, int h, int t, int dx, int dy, int anchor) {}
			public void drawImage(Image i, int x, int y, int anchor) {}
			public void fillRect(int x, int y, int w, int h) {}
			public void setColor(int c) {}
			public void setFont(Font f) {}
		};
		sprite.drawSprite(g);
		return texts;
	}

	/**
	 * Returns null for a missing actor or an actor with no bubble. Otherwise it reads the bubble's
	 * private lines, and any reflection failure is rethrown unchecked.
	 */
	static String bubble(GameActor actor) {
		if (actor == null || actor.bubble == null)
			return null;
		try {
			Field f = actor.bubble.getClass().getDeclaredField("lines");
			f.setAccessible(true);
			return String.join(" ", (String[]) f.get(actor.bubble));
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}
}
