package main;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

import unnamed.MapScreen;
import unnamed.Mob;
import unnamed.PlayerActor;
import unnamed.TeamListMenu;
import unnamed.WorldMapScreen;

/**
 * The mate is a second connection driven by hand through WireClient. Every move of his is a raw
 * message, and every message to him is awaited and read in wire order.
 */
public class MissionTogetherTest extends MissionHarness {
	/** On the world map "Mời" (-119/-73) lists the squad mates ("MỜI"); "Mời" there (-119/-63) puts the mate in the
	 * player's group, which both are shown with the player as its owner. His "Bắt đầu" loads the stage for the mate
	 * too, onto the same map: each sees the other walk and shoot, the mobs that the mate hits lose their HP and fall,
	 * and the mob on his row shooting back hurts him. */
	@Test
	public void anInvitedSquadMatePlaysTheStageOnTheSameMap() throws Exception {
		startGame();
		enterTown("alpha");
		PlayerActor me = PlayerActor.getLocalPlayer();
		try (WireClient mate = squadMate("bravo")) {
			toWorldMap();
			soft("Mời");
			waitFor("the squad mates", () -> GameScreen.subScene == TeamListMenu.getInstance());
			soft("Mời");
			waitFor("the group drawn", () -> group() != null && group().length == 2);
			assertArrayEquals(new String[] { "alpha", "bravo" }, group());
			assertEquals(me.id, field(WorldMapScreen.instance, "ownerId"));
			WireClient.Message roster = mate.await(-119, -63);
			// The roster is read field by field in wire order: a leading byte 0, the owner's id,
			// then the member count, 2.
			assertEquals(0, roster.in.readByte());
			assertEquals(me.id, roster.in.readInt());
			assertEquals(2, roster.in.readByte());

			startMission(0);
			mate.await(-119, -88);
			// The mate joins only after he has received the stage load (-119/-88). The wait below
			// then checks that he is drawn on the battle map.
			mate.join();
			waitFor("bravo on the battle map", () -> MapScreen.findPlayerById(mate.id) != null);
			PlayerActor bravo = MapScreen.findPlayerById(mate.id);
			mate.out(-118, -127).s(330).send();
			waitFor("bravo walking to 330", () -> bravo.x == 330);
			Mob first = mob(0);
			mate.out(-118, -124).b(0).b(1).b(1).b(1).i(0).send();
			// Any HP under 70 counts as his first hit. The second shot must then remove the mob
			// altogether.
			waitFor("bravo's hit", () -> first.hp < 70);
			mate.out(-118, -124).b(0).b(1).b(1).b(1).i(0).send();
			waitFor("bravo's kill", () -> mob(0) == null);
			waitFor("the mob on his row shooting back at bravo", () -> bravo.hp < bravo.maxHp);

			approach(mob(1), 250);
			// Earlier messages to the mate are dropped, so the await below can only match the shot
			// from this press.
			mate.clear();
			press(FIRE);
			WireClient.Message shot = mate.await(m -> m.is(-118, -73), 5000);
			assertEquals(me.id, shot.in.readInt());
		}
	}
}
