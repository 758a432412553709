package main;

import static org.junit.Assert.*;

import org.junit.Test;

import unnamed.GameScreen2;
import unnamed.ItemData;

/** More bag slots (-119/-112) and renewing a rented item (-119/-74): the server's question, then its answer. */
public class ExpandAndRenewTest extends ItemsHarness {
	@Test
	public void moreSlotsAndARenewalAreAskedThenApplied() throws Exception {
		startGame();
		enterTown("renter");
		// rent the camouflage shirt for 7 days
		openShop("Quần áo");
		buy(9);
		waitFor("the rented shirt in the bag", () -> coins() == 850 && owned(BAG, 9) != null);
		close();
		openBag();
		// more slots: the locked cell after the open ones asks the server, which names its price
		int unlocked = GameScreen2.unlockedSlots;
		select(BAG, 0);
		press(LEFT);
		waitFor("the locked cell", () -> selected(BAG) == cells(BAG).size() - 1);
		button("Mở");
		waitFor("the server's question", () -> "Mở thêm 5 ô hành trang với giá 5 lượng?".equals(question()));
		button("Nâng cấp");
		waitFor("five more slots", () -> GameScreen2.unlockedSlots == unlocked + 5 && cells(BAG).size() == 1 + unlocked + 5 + 1);
		assertEquals(15, gold());
		// renew: the shirt shows its days and a button with its time left; the server asks, then renews
		ItemData shirt = (ItemData) cells(BAG).elementAt(cellOf(BAG, 9));
		assertEquals("HSD 7 ngày", shirt.caption);
		select(BAG, cellOf(BAG, 9));
		waitFor("the renewal button", () -> ((unnamed.MenuButton) get(screen(), "centerCommand")).index > 0);
		press(LEFT_SOFT);
		waitFor("the server's question", () -> "Gia hạn Áo rằn ri thêm 7 ngày với giá 150 xu?".equals(question()));
		button("Có");
		waitFor("the answer", () -> messageShown("Gia hạn thành công, còn 14 ngày"));
		waitFor("14 days left", () -> owned(BAG, 9).sellPrice == 14);
		assertEquals(700, coins());
		close();
	}
}
