package main;

import static org.junit.Assert.*;

import org.junit.Test;

import unnamed.GameImages;
import unnamed.ItemData;
import unnamed.PlayerActor;

/** The merchant's "Thời trang" (-119/-98 kind 8) sells clothes as the other shops do; "Tóc" (kind 100) sells hairs for
 * days, and one with days left is put on with "Dùng" (-119/-100): the player's look wears it. */
public class FashionAndHairTest extends ItemsHarness {
	@Test
	public void fashionIsBoughtAndABoughtHairIsWorn() throws Exception {
		startGame();
		enterTown("stylist");
		openShop("Thời trang");
		assertEquals("THỜI TRANG", get(null, "title"));
		// Item 6 has no cell in this shop.
		assertTrue("the fashion shop sells fashion", cellOf(2, 6) < 0);
		buy(17);
		waitFor("the leather jacket in the bag", () -> gold() == 10 && owned(BAG, 17) != null);
		close();
		openShop("Tóc");
		assertEquals("TÓC", get(null, "title"));
		// A hair that is not owned shows -1 days; after buying it shows 7.
		assertEquals(-1, ((ItemData) cells(2).elementAt(cellOf(2, 19))).daysLeft);
		assertNotNull("the lock drawn on a hair not owned", GameImages.khoaTocImage);
		buy(19);
		// Buying a hair closes the shop, so it is opened again to read the days.
		waitFor("the hair bought", () -> coins() == 900 && !open());
		openShop("Tóc");
		assertEquals(7, ((ItemData) cells(2).elementAt(cellOf(2, 19))).daysLeft);
		select(2, cellOf(2, 19));
		button("Dùng");
		waitFor("the hair worn", () -> PlayerActor.getLocalPlayer().torsoPart == 19 && !open());
		// Wearing the hair costs nothing: coins stay at 900.
		assertEquals(900, coins());
		// the bag opens as it did before the hair shop, its own row first
		openBag();
		// Cell 0 is the bag's own row, with id -4.
		assertEquals(-4, ((ItemData) cells(BAG).elementAt(0)).id);
		close();
	}
}
