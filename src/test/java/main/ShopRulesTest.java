package main;

import static org.junit.Assert.*;

import org.junit.Test;

import unnamed.ItemData;
import unnamed.TileScreen;

/** The shop's rules: a gun is sold with its ammunition (99 rounds a time, stacking in the bag); an item
 * above the player's level is not bought (the level blinks, nothing is charged). */
public class ShopRulesTest extends ItemsHarness {
	@Test
	public void gunsComeWithTheirAmmunitionAndLevelsLockItems() throws Exception {
		startGame();
		enterTown("gunner");
		openShop("Súng");
		assertEquals("SÚNG", get(null, "title"));
		// The ammunition items 15 and 16 have no cell of their own in the shop; they are bought
		// from the gun's button.
		assertTrue("the ammunition is not a cell of its own", cellOf(2, 15) < 0 && cellOf(2, 16) < 0);
		select(2, cellOf(2, 8));
		// The "#" before a price marks it as more than the player holds, here 30 gold against 20.
		waitFor("the grenade launcher's buttons", () -> buttons().startsWith("Đạn 99viên 2 lượng | Súng #30 lượng"));
		select(2, cellOf(2, 7));
		waitFor("the shotgun's buttons", () -> buttons().startsWith("Đạn 99viên 50 xu | Súng 600 xu"));
		for (int k = 1; k <= 2; k++) {
			button("Đạn");
			// Each "Đạn" press adds 99 rounds to the same bag stack: 99, then 198.
			int rounds = 99 * k;
			waitFor(rounds + " rounds in one stack", () -> owned(BAG, 15) != null && owned(BAG, 15).quantity == rounds);
		}
		// Two boxes at 50 coins each take the starting 1000 coins down to 900.
		assertEquals(900, coins());
		// the shotgun needs level 2: the level blinks and nothing is bought
		button("Súng");
		assertTrue("the level blinks", TileScreen.pointsBlinkTimer > 0);
		pause(1000);
		assertEquals(900, coins());
		assertTrue(cellOf(BAG, 7) < 0);
		close();
	}
}
