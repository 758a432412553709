package main;

import static org.junit.Assert.*;

import org.junit.Test;

import unnamed.ItemData;
import unnamed.ItemStats;

/** The merchant's upgrade (-119/-86) and dismantle (-119/-85) of a bought item. */
public class UpgradeAndDismantleTest extends ItemsHarness {
	@Test
	public void aBoughtArmourIsUpgradedThenDismantled() throws Exception {
		startGame();
		enterTown("smith");
		openShop("Quần áo");
		buy(6);
		// The purchase leaves 700 coins, the base for the upgrade's charge below.
		waitFor("the armour in the bag", () -> coins() == 700 && owned(BAG, 6) != null);
		close();
		// upgrade: the list of the bag's gear; the armour's details give its armour now and after, and the price
		talkToMerchant();
		choose("Nâng cấp");
		waitFor("the upgrade list", () -> open() && screen().tab == 3 && cellOf(3, 6) > 0);
		select(3, cellOf(3, 6));
		waitFor("the armour's upgrade details", () -> owned(3, 6).secondaryValues != null);
		ItemStats armour = owned(3, 6);
		// Stat 4 goes from 20 now to 22 after the upgrade, which costs 50.
		assertEquals(20, armour.findPrimaryValue(4));
		assertEquals(22, armour.findSecondaryValue(4));
		assertEquals(50, armour.cost);
		button("Nâng cấp");
		waitFor("the question", () -> question().startsWith("Anh có muốn cải tiến"));
		button("Có");
		waitFor("the armour at +1", () -> owned(3, 6) != null && owned(3, 6).rarity == 1
				&& "+1".equals(((ItemData) cells(3).elementAt(cellOf(3, 6))).caption));
		// 700 - 50 = 650: the upgrade charged exactly the cost shown in the details.
		assertEquals(650, coins());
		close();
		// dismantle: one of four stacks of coin bags, at the chance the details name
		talkToMerchant();
		choose("Rã đồ");
		waitFor("the dismantle list", () -> open() && screen().tab == 5 && cellOf(5, 6) > 0);
		select(5, cellOf(5, 6));
		// Waiting on breakChance shows the details arrived before "Rã" is pressed.
		waitFor("the dismantle details", () -> owned(5, 6).breakChance == 10000);
		button("Rã");
		waitFor("the armour dismantled", () -> cellOf(5, 6) < 0 && messageShown("Đã rã Áo giáp"));
		// Item 12 is the coin bags; the dismantled armour (item 6) must be gone from the bag.
		waitFor("the coin bags in the bag", () -> owned(BAG, 12) != null);
		assertTrue(owned(BAG, 6) == null);
		close();
	}
}
