package main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

import unnamed.MapScreen;
import unnamed.PlayerActor;
import unnamed.WorldMapScreen;

public class MissionGroupRulesTest extends MissionHarness {
	/** A squad mate's invitation on the world map (-119/-63) puts the player in the mate's group: the mate owns it and
	 * the player's "Chọn" starts nothing. "Thoát" (-119/-62) takes him out, and the mate is told he owns the group.
	 * Invited again, the player stays a member until the mate leaves: -119/-62 hands him the group, and his "Chọn",
	 * "Bắt đầu" then start the stage. */
	@Test
	public void onlyTheGroupsOwnerStartsAndLeavingHandsTheGroupOn() throws Exception {
		startGame();
		enterTown("delta");
		PlayerActor me = PlayerActor.getLocalPlayer();
		try (WireClient mate = squadMate("echo")) {
			toWorldMap();
			// The invitation names the local player by id.
			mate.out(-119, -63).i(me.id).send();
			waitFor("in echo's group", () -> group() != null && group().length == 2);
			assertEquals(mate.id, field(WorldMapScreen.instance, "ownerId"));
			press(FIRE);
			// Gives a start time to show; focus mode still off means a member's "Chọn" did
			// nothing.
			pause(500);
			assertFalse((Boolean) field(WorldMapScreen.instance, "inFocusMode"));

			soft("Thoát");
			WireClient.Message left = mate.await(-119, -62);
			// The mate hears the owner's id first, then the id of the one who left.
			assertEquals(mate.id, left.in.readInt());
			assertEquals(me.id, left.in.readInt());
			waitFor("the town", () -> GameScreen.currentScreen == MapScreen.getInstance() && GameScreen.overlay == null);

			toWorldMap();
			mate.out(-119, -63).i(me.id).send();
			waitFor("in echo's group again", () -> group() != null && group().length == 2);
			// The mate leaves: the group is left with the local player alone, and he owns it.
			mate.out(-119, -62).send();
			waitFor("the group handed on", () -> group().length == 1 && (Integer) field(WorldMapScreen.instance, "ownerId") == me.id);
			assertEquals("delta", group()[0]);
			// Now the owner, his "Chọn" and "Bắt đầu" load the stage.
			startMission(0);
		}
	}
}
