package main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;

import unnamed.MapScreen;
import unnamed.LuckyResultPopup;
import unnamed.Mob;

public class HostageTest extends MissionHarness {
	/** "Làng chài" holds a hostage among its three mobs (a mob of the client's hostage kind, on the players' side).
	 * When the last of the mobs falls with the hostage alive, -118/-77 {-2} saves it: it walks to the truck, the map's
	 * sixth point, and says "Cảm ơn"; the stage is won. */
	@Test
	public void clearingTheStageWithTheHostageAliveSavesIt() {
		openWorldMap("medic");
		toVillage();
		assertEquals("3 Lính địch, 1 con tin", stage(3).taskTexts[0][1]);
		startMission(0);
		// Three enemies plus the hostage, which is a mob too, with id 3.
		assertEquals(4, MapScreen.mobs.size());
		Mob hostage = mob(3);
		assertEquals("Con tin", hostage.name);
		assertEquals(3, hostage.sheet.kind);
		assertEquals(3, hostage.mobKind);
		// The truck is NPC 5, the map's sixth point; it must be in before the rescue, as the
		// hostage's final x is measured from it.
		waitFor("the truck", () -> MapScreen.findNpcById(5) != null);

		for (int id = 0; id < 3; id++) {
			Mob mob = mob(id);
			approach(mob, 250);
			fireUntil("mob " + id + " down", () -> mob.hp == 0);
		}
		waitFor("the hostage saved", () -> hostage.rescueState == -2);
		waitFor("its thanks at the truck", () -> hostage.actionState == 12 && hostage.bubble != null);
		assertEquals("Cảm ơn", ((String[]) field(hostage.bubble, "lines"))[0]);
		// The hostage stops 60 pixels right of the truck.
		assertEquals(MapScreen.findNpcById(5).x + 60, hostage.x);
		waitFor("the result", () -> GameScreen.popup instanceof LuckyResultPopup);
		assertEquals(20, field(GameScreen.popup, "row2LeftTarget")); // the bonus of a won stage
	}
}
