package main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import unnamed.MapScreen;
import unnamed.MapLoader;
import unnamed.Mob;
import unnamed.PlayerActor;
import unnamed.WorldMapScreen;

public class MissionStartTest extends MissionHarness {
	/** "Chọn" on the beach, LEFT twice to its easiest difficulty ("Sơ cấp"), "Bắt đầu": the server's battle map loads
	 * (-119/-88, its images by -97, the join -119/-94 and -116) with the stage's three mobs, their templates and
	 * images fetched (-110, -93), and the player at the map's left edge, with the gun's ammunition and grenades. */
	@Test
	public void startingAStageLoadsItsBattleMapWithItsMobs() {
		openWorldMap("ranger");
		press(FIRE);
		waitFor("\"Bắt đầu\"", () -> "Bắt đầu".equals(WorldMapScreen.instance.middleButton.label));
		// The difficulty opens on the hardest, index 2; LEFT steps down.
		assertEquals(2, WorldMapScreen.selectedIndex);
		for (int i = 0; i < 6 && WorldMapScreen.selectedIndex != 0; i++)
			press(LEFT);
		waitFor("the first difficulty", () -> WorldMapScreen.selectedIndex == 0);
		press(FIRE);
		waitForBattle();
		assertEquals(BATTLE, MapLoader.mapType);
		// The beach's battle map: id 21, 1920 pixels wide.
		assertEquals(21, MapLoader.mapId);
		assertEquals(1920, MapLoader.mapWidth);
		assertTrue(MapLoader.isAllImagesLoaded());
		assertEquals(3, MapScreen.mobs.size());
		for (int id = 0; id < 3; id++) {
			Mob mob = mob(id);
			assertNotNull(mob);
			assertEquals("Lính địch", mob.name);
			assertEquals(70, mob.hp);
			assertEquals(70, mob.maxHp);
			assertNotNull(mob.sheet.image);
		}
		// A battle map has no NPCs, only the mobs.
		assertEquals(0, MapScreen.npcs.size());
		PlayerActor me = PlayerActor.getLocalPlayer();
		// The player starts at x 120, the map's left edge.
		assertEquals(120, me.x);
		assertEquals(300, PlayerActor.bullets);
		assertEquals(5, PlayerActor.grenades);
		assertEquals(400, me.sightRange);
	}
}
