package main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import unnamed.SoftKeyScreen;
import unnamed.DialogScreen;
import unnamed.MapScreen;
import unnamed.MapLoader;
import unnamed.Mob;
import unnamed.PlayerActor;

public class TrainingTest extends MissionHarness {
	/** A new character starts on the training map (id 1: MapLoader.mapDone stays false), where Stephen asks whether
	 * to go straight to the town: "Không" keeps him there. A hostage shot down is lost and "Cứu nhanh" walks him back
	 * to it; lost again, clearing the mobs saves it and takes the button away; Stephen asks again, and "Có" loads the
	 * town, where the training ends. */
	@Test
	public void trainingEndsInTheTownOnStephensYes() throws Exception {
		startGame();
		enterTraining("cadet");
		waitForBattle();
		assertFalse(MapLoader.mapDone);
		soft("Không");
		assertEquals("Stephen", DialogScreen.getInstance().speakerName);
		waitFor("the question closed", () -> GameScreen.overlay == null);
		// After the pause, still map 1 and no transition: "Không" must not start loading the town.
		pause(500);
		assertEquals(1, MapLoader.mapId);
		assertNull(GameScreen.transition);

		PlayerActor me = PlayerActor.getLocalPlayer();
		Mob hostage = mob(3);
		approach(hostage, 150);
		fireUntil("the hostage lost", () -> hostage.rescueState == -1);
		waitFor("\"Cứu nhanh\"", () -> MapScreen.getInstance().middleButton == MapScreen.getInstance().quickSaveButton
				&& "Cứu nhanh".equals(MapScreen.getInstance().quickSaveButton.label));
		// Moves far enough from the hostage for "Cứu nhanh" to have a walk to make.
		walk(LEFT, () -> me.x < hostage.x - 250);
		// The bottom centre of the screen, in the middle of the soft-key bar, where the middle
		// button is.
		tap(GameScreen.centerX, GameScreen.screenHeight - SoftKeyScreen.buttonHeight / 2);
		waitFor("walked back to the hostage", () -> Math.abs(me.x - hostage.x) < 30 && me.actionState == 0);
		assertNull(MapScreen.getInstance().quickSaveButton);

		approach(hostage, 150); // in training the lost hostage gets its hit points back: lost again, the button again
		fireUntil("the hostage lost again", () -> MapScreen.getInstance().quickSaveButton != null);
		for (int id = 0; id < 3; id++) { // with the button shown FIRE presses it: a tap on the mob shoots it
			Mob mob = mob(id);
			approach(mob, 250);
			tapActor(mob);
			// A mob can take a while to fall, hence the 15 s wait.
			waitFor("mob " + id + " down", () -> mob.hp == 0, 15000);
		}
		waitFor("the hostage saved", () -> hostage.rescueState == -2 && MapScreen.getInstance().quickSaveButton == null);
		soft("Có");
		waitForTown("cadet");
		assertTrue(MapLoader.mapDone);
	}
}
