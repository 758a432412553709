package main;

import static org.junit.Assert.*;

import org.junit.Test;

/** The merchant's "Tiếp tế" (-119/-110 mode 6): the supplies kept for the player; "Dùng" takes one out into the bag
 * (-119/-108 {6, slot}) and the lists come back. */
public class SupplyTest extends ItemsHarness {
	@Test
	public void aSupplyIsTakenOutIntoTheBag() throws Exception {
		startGame();
		enterTown("supplier");
		openTab("Tiếp tế", 6);
		// Slot 12 is checked before and after, so taking out the supply in slot 10 must leave the
		// other one where it is.
		assertTrue(cellOf(6, 12) > 0);
		select(6, cellOf(6, 10));
		button("Dùng");
		waitFor("the question", () -> question().startsWith("Anh muốn lấy ra"));
		button("Có");
		// The bag gets a stack of five from the one supply taken out.
		waitFor("the kits in the bag", () -> open() && screen().tab == 6 && cellOf(6, 10) < 0
				&& owned(BAG, 10) != null && owned(BAG, 10).quantity == 5);
		assertTrue(cellOf(6, 12) > 0);
		close();
	}
}
