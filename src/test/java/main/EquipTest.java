package main;

import static org.junit.Assert.*;

import org.junit.Test;

import unnamed.MapScreen;
import unnamed.PlayerActor;

/** Equip, take off (-119/-108), use (-118/-62) and delete (-119/-113) in the bag screen. */
public class EquipTest extends ItemsHarness {
	@Test
	public void itemsMoveBetweenBagAndEquipmentAreUsedUpAndDeleted() throws Exception {
		startGame();
		enterTown("equipper");
		openBag();
		// equip: the bag's grenades take the grenade place; the grenades worn before go to the bag
		select(BAG, cellOf(BAG, 11));
		button("Sử dụng");
		waitFor("the question", () -> question().startsWith("Anh muốn lấy ra"));
		button("Có");
		// The grenades from the bag now have an equipment cell, the ones worn before sit in the
		// bag as 14, and bag cell 11 is gone.
		waitFor("the grenades worn", () -> cellOf(EQUIP, 11) > 0 && cellOf(BAG, 14) > 0 && cellOf(BAG, 11) < 0);
		assertEquals(5, PlayerActor.grenades); // the HUD counts the worn grenades
		// take off: the ammunition goes into the bag with its count
		select(EQUIP, cellOf(EQUIP, 13));
		button("Cất vào");
		waitFor("the question", () -> question().startsWith("Anh muốn bỏ vào rương"));
		button("Có");
		waitFor("the ammunition in the bag", () -> cellOf(EQUIP, 13) < 0 && owned(BAG, 13) != null);
		assertEquals(300, owned(BAG, 13).quantity);
		// use: the first-aid kits are taken out, then "Dùng" three times: 3, 2, 1, gone
		select(BAG, cellOf(BAG, 10));
		button("Sử dụng");
		button("Có");
		waitFor("the kits carried", () -> owned(EQUIP, 10) != null);
		// left runs 2, 1, 0: the kits remaining after each "Dùng".
		for (int left = 2; left >= 0; left--) {
			select(EQUIP, cellOf(EQUIP, 10));
			button("Dùng");
			waitFor("the question", () -> question().startsWith("Anh muốn dùng"));
			button("Có");
			waitFor("the screen closed", () -> !open());
			// The count is copied into an effectively final local so the lambdas can read it.
			int n = left;
			waitFor(n + " kits left", () -> n == 0 ? MapScreen.findOwnedItem(7, 0) == null
					: MapScreen.findOwnedItem(7, 0).quantity == n);
			// Using a kit closes the screen, so the bag is opened again before each check.
			openBag();
			// The equipment cell goes away only with the last kit.
			assertEquals(n == 0, cellOf(EQUIP, 10) < 0);
		}
		// delete: the grenades from the bag
		select(BAG, cellOf(BAG, 14));
		button("Xóa");
		waitFor("the question", () -> question().startsWith("Anh muốn x"));
		button("Có");
		waitFor("the grenades gone", () -> cellOf(BAG, 14) < 0);
		close();
	}
}
