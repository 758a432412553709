package main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import unnamed.MapScreen;
import unnamed.LuckyResultPopup;
import unnamed.Mob;
import unnamed.PlayerActor;

public class MissionRulesTest extends MissionHarness {
	/** On the beach's hardest difficulty ("Cao cấp", mobs that hit for 15) the player stands on a mob's row with his
	 * back to it. His five grenades go (key 3), each drawing the mob's fire; with the last one the server's equipment
	 * list has none left, and key 3 then only says "Hết lựu đạn." and starts no throw. His shots away from the mob
	 * draw its fire until he falls (-118/-125 {3}): the result is a loss, without the bonuses of a won stage, and "OK"
	 * takes him back to the town on his feet. */
	@Test
	public void outOfGrenadesSaysSoAndTheMobsCanKillThePlayer() {
		openWorldMap("rookie");
		startMission(2);
		PlayerActor me = PlayerActor.getLocalPlayer();
		Mob shooter = mob(1);
		approach(shooter, 300);
		// Walks only until he turns, so he stands with his back to the mob and his shots miss it.
		walk(LEFT, () -> me.getFacing() == -1);
		for (int left = 4; left >= 0; left--) {
			int after = left;
			// Bar 1 at 9 or more means the grenade is ready; state 4 is a throw still running.
			waitFor("the grenade's cool-down", () -> MapScreen.cooldownBars[1] >= 9 && me.actionState != 4);
			press('3');
			waitFor("grenades " + after, () -> PlayerActor.grenades == after);
		}
		// The mob fired back during the throws.
		assertTrue(me.hp < me.maxHp);
		waitFor("the grenade's cool-down", () -> MapScreen.cooldownBars[1] >= 9 && me.actionState != 4);
		// With none left, key 3 only shows the message.
		press('3');
		assertTrue(toastShown("Hết lựu đạn."));
		// No throw was started.
		assertNotEquals(4, me.actionState);

		// Shots away from the mob draw its fire; state 3 is his fall.
		fireUntil("his fall", () -> me.actionState == 3);
		waitFor("the last shot in", () -> me.hp == 0);
		waitFor("the result", () -> GameScreen.popup instanceof LuckyResultPopup);
		LuckyResultPopup result = (LuckyResultPopup) GameScreen.popup;
		assertEquals(0, field(result, "row2LeftTarget"));  // no bonus experience
		assertEquals(0, field(result, "row3LeftTarget"));  // no bonus gold
		assertEquals((short) -1, field(result, "rewardItemId"));
		closeResult();
		waitForTown("rookie");
		// Back in the town at full HP.
		assertEquals(me.maxHp, me.hp);
		waitFor("on his feet", () -> me.actionState == 0 || me.actionState == 7);
	}
}
