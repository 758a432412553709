package main;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;

import org.junit.Test;

import unnamed.ChatDialog;
import unnamed.GameActor;
import unnamed.MapScreen;
import unnamed.PlayerActor;

public class ChatTest extends GameHarness {
	/** "Chat": the typed text goes to everyone on the map and shows in a bubble over the sender, on both sides;
	 * closing the box with nothing typed sends nothing. */
	@Test
	public void chatShowsInABubbleForEveryoneOnTheMap() throws Exception {
		startGame();
		enterTown("talker");
		PlayerActor me = PlayerActor.getLocalPlayer();
		try (WireClient other = WireClient.player(server.getPort(), "listener")) {
			// Waits until this client has the listener on its map before chatting.
			waitFor("the listener on the map", () -> MapScreen.findPlayerById(other.id) != null);

			press(RIGHT_SOFT); // "Chat" with nothing typed, then OK
			waitFor("the chat box", () -> ChatDialog.getInstance().active);
			press(LEFT_SOFT);
			pause(1100); // the box takes one text a second

			press(RIGHT_SOFT);
			waitFor("the chat box", () -> ChatDialog.getInstance().active);
			type("xin chao");
			press(LEFT_SOFT);
			WireClient.Message said = other.await(m -> m.is(-118, -91), 5000); // the first one: the empty box sent nothing
			assertEquals(me.id, said.in.readInt());
			assertEquals("xin chao", said.in.readUTF());
			assertEquals("xin chao", bubble(me));

			// The listener's text, sent from the other client, must show over the listener here.
			other.out(-118, -91).u("chao ban").send();
			PlayerActor listener = MapScreen.findPlayerById(other.id);
			waitFor("the listener's bubble", () -> "chao ban".equals(bubble(listener)));
		}
	}

	/**
	 * Reads the bubble's private lines by reflection and joins them with spaces. Returns null when
	 * no bubble is showing. A missing field fails the test.
	 */
	static String bubble(GameActor actor) {
		if (actor.bubble == null)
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
