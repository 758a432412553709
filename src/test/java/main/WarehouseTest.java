package main;

import static org.junit.Assert.*;

import org.junit.Test;

import unnamed.MapScreen;

/** The merchant's "Kho" (-119/-110 mode 10): "Bỏ vào kho" moves a bag item in (-119/-108 {10, slot}), "Chuyển" moves it
 * back (-119/-108 {20, slot}), and "Mở" opens more of its slots for gold (-119/-112). */
public class WarehouseTest extends ItemsHarness {
	@Test
	public void anItemGoesInAndOutAndMoreSlotsOpen() throws Exception {
		startGame();
		enterTown("keeper");
		openTab("Kho", 10);
		assertEquals(5, MapScreen.shopUnlockedSlots);
		assertEquals(1 + 5 + 1, cells(10).size()); // its title cell, the open slots, the locked one
		select(BAG, cellOf(BAG, 11));
		button("Bỏ vào kho");
		waitFor("the grenades in the warehouse", () -> cellOf(10, 11) > 0 && cellOf(BAG, 11) < 0);
		select(10, cellOf(10, 11));
		button("Chuyển");
		waitFor("the question", () -> question().startsWith("Anh muốn chuyển vào rương"));
		button("Có");
		waitFor("the grenades back in the bag", () -> cellOf(10, 11) < 0 && owned(BAG, 11) != null
				&& owned(BAG, 11).quantity == 5);
		// The last cell is the locked slot; "Mở" on it asks to open more.
		select(10, cells(10).size() - 1);
		button("Mở");
		waitFor("the server's question", () -> "Mở thêm 5 ô kho với giá 5 lượng?".equals(question()));
		button("Nâng cấp");
		// 1 title cell + 10 open slots + 1 locked cell = 12 cells.
		waitFor("five more slots", () -> MapScreen.shopUnlockedSlots == 10 && cells(10).size() == 1 + 10 + 1);
		// The 5 gold named in the question is taken, leaving 15.
		assertEquals(15, gold());
		close();
	}
}
