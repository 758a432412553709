package main;

import static org.junit.Assert.*;

import org.junit.Test;

import unnamed.ItemStats;

/** The merchant's "Cải tiến" (-119/-110 mode 4): an item's details name the stat it gains (-119/-87 {4, 4, slot});
 * the improvement is paid in coins and runs for a wait, which "Cải tiến nhanh" ends at once for gold (-119/-86). */
public class ImproveTest extends ItemsHarness {
	@Test
	public void aBoughtArmourGainsAStatForCoinsAndAWaitCutShortForGold() throws Exception {
		startGame();
		enterTown("improver");
		openShop("Quần áo");
		buy(6);
		// The purchase is done once coins have dropped to 700 and the armour sits in the bag.
		waitFor("the armour in the bag", () -> coins() == 700 && owned(BAG, 6) != null);
		close();
		openTab("Cải tiến", 4);
		select(4, cellOf(4, 6));
		waitFor("the armour's details", () -> owned(4, 6).secondaryValues != null);
		ItemStats armour = owned(4, 6);
		// Before the improvement the stat is only offered in the secondary values: 5 to gain, 0
		// held.
		assertEquals(0, armour.findPrimaryValue(14));
		assertEquals(5, armour.findSecondaryValue(14)); // "Kháng bom"
		assertEquals(100, armour.cost);
		button("Cải tiến lên");
		waitFor("the question", () -> question().startsWith("Anh có muốn cải tiến"));
		button("Có");
		// The cost of 100 is paid at once; the wait is still long, so the stat is not gained yet.
		waitFor("the improvement under way", () -> coins() == 600 && armour.duration > 3500);
		assertEquals(0, armour.findPrimaryValue(14));
		button("Cải tiến nhanh");
		waitFor("the stat gained", () -> armour.duration == 0 && armour.findPrimaryValue(14) == 5);
		// The quick finish is paid in gold alone; coins stay at 600.
		assertEquals(15, gold());
		assertEquals(600, coins());
		close();
	}
}
