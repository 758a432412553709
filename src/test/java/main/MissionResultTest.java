package main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import unnamed.MapScreen;
import unnamed.LuckyResultPopup;
import unnamed.MathUtil;
import unnamed.Mob;
import unnamed.PlayerActor;

public class MissionResultTest extends MissionHarness {
	/** The last mob falls: -118/-102 brings the result (LuckyResultPopup): the experience and gold of the mission and
	 * the bonuses of a won one, and a medical kit in a box. A box, then "OK" near the countdown's end: -118/-102 goes
	 * back and the server loads the town again. That second load works as the first did: a player who arrives in the
	 * town while it loads (his -113 comes before our -116, and waits in MapLoader.hooks as the load cleared
	 * MapLoader.ready) is there with the town's people once it is in. */
	@Test
	public void theLastKillBringsTheResultAndOkGoesBackToTownWithWhoCameMeanwhile() throws Exception {
		openWorldMap("victor");
		startMission(0);
		for (int id = 0; id < 3; id++) {
			Mob mob = mob(id);
			approach(mob, 250);
			fireUntil("mob " + id + " down", () -> mob.hp == 0);
		}
		waitFor("the result", () -> GameScreen.popup instanceof LuckyResultPopup);
		LuckyResultPopup result = (LuckyResultPopup) GameScreen.popup;
		assertEquals(30, field(result, "row1LeftTarget"));   // experience: 3 mobs x 10
		assertEquals(15, field(result, "row1RightTarget"));  // gold: 3 x 5
		assertEquals(20, field(result, "row2LeftTarget"));   // bonus experience of a won stage
		assertEquals(20, field(result, "row3LeftTarget"));   // bonus gold
		assertEquals(80, field(result, "row2RightTarget"));  // score
		assertEquals((short) 10, field(result, "rewardItemId"));

		// Connects now, before OK, so his arrival falls during our town load; join waits for it.
		WireClient late = WireClient.loading(server.getPort(), "late");
		// the middle box; it stays the one shown open as the countdown nears its end
		press(RIGHT);
		press(FIRE);
		waitFor("the middle box opened", () -> ((Number) field(result, "chosenBox")).intValue() == 1);
		// MathUtil's random is swapped so a random box pick during the countdown would be box 0,
		// unlike the chosen box 1; still seeing box 1 proves the player's choice is kept.
		java.lang.reflect.Field dice = MathUtil.class.getDeclaredField("random");
		dice.setAccessible(true);
		Object random = dice.get(null);
		dice.set(null, new java.util.Random() {
			public int nextInt(int bound) {
				return bound == 3 ? 0 : super.nextInt(bound); // a random box would be the first
			}
		});
		try {
			waitFor("the countdown at 2", () -> result.countdown <= 2, 15000);
		} finally {
			// Restored in finally so the rest of the run gets the real random.
			dice.set(null, random);
		}
		assertEquals(1, ((Number) field(result, "chosenBox")).intValue());
		press(FIRE); // OK
		// OK sends the result back and the town starts to load.
		waitFor("our town loading", () -> GameScreen.transition != null);
		late.join();
		// The load is still running when his arrival is done: the case under test.
		assertNotNull("he came while we loaded", GameScreen.transition);
		waitForTown("victor");
		assertNull(GameScreen.popup);
		assertEquals(3, MapScreen.npcs.size());
		assertEquals(0, MapScreen.mobs.size());
		waitFor("the one who came meanwhile", () -> MapScreen.findPlayerById(late.id) != null);
		// He must be listed once, not added a second time when the held -113 is replayed.
		int seen = 0;
		for (int i = 0; i < MapScreen.players.size(); i++)
			if (((PlayerActor) MapScreen.players.elementAt(i)).id == late.id)
				seen++;
		assertEquals(1, seen);
		// 1000 coins plus 15 gold of the kills and 20 of the bonus.
		assertEquals(1000 + 15 + 20, PlayerActor.getLocalPlayer().money);
		late.close();
	}
}
