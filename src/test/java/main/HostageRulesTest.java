package main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import unnamed.MapScreen;
import unnamed.LuckyResultPopup;
import unnamed.Mob;

public class HostageRulesTest extends MissionHarness {
	/** The hostage is on the players' side, but a shot that names no target takes the first thing on the player's row,
	 * the hostage too: when its HP run out it is lost (-118/-77 {-1}: it falls; the "Cứu nhanh" button that walks back
	 * to it is the training's, before MapLoader.mapDone). Clearing the stage then saves nothing: the hostage stays
	 * where it was lost, and the stage is won all the same. */
	@Test
	public void theHostageShotDownIsLostAndNotSavedAtTheEnd() {
		openWorldMap("sniper");
		toVillage();
		startMission(0);
		Mob hostage = mob(3);
		approach(hostage, 150);
		fireUntil("the hostage lost", () -> hostage.rescueState == -1);
		// No "Cứu nhanh" button on a real stage: the walk back to a fallen hostage belongs to the
		// training alone.
		assertNull(MapScreen.getInstance().quickSaveButton);
		// Where it fell; clearing the stage must leave it there, as the check after the result
		// shows.
		int lostAt = hostage.x;

		for (int id = 0; id < 3; id++) {
			Mob mob = mob(id);
			approach(mob, 250);
			fireUntil("mob " + id + " down", () -> mob.hp == 0);
		}
		waitFor("the result", () -> GameScreen.popup instanceof LuckyResultPopup);
		// Gives a late rescue or move time to happen, so the checks below would catch one made
		// after the result.
		pause(500);
		assertEquals(-1, hostage.rescueState);
		assertTrue(MapScreen.mobs.contains(hostage));
		assertEquals(lostAt, hostage.x);
		assertEquals(20, field(GameScreen.popup, "row2LeftTarget")); // the bonus of a won stage
	}
}
