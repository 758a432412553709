package main;

import static org.junit.Assert.*;

import org.junit.Test;

import unnamed.MapScreen;
import unnamed.ItemData;
import unnamed.PlayerActor;

/** More bag slots (-119/-112): the server's question, then its answer. A rented item shows its days left and is
 * worn with "Sử dụng" like a bought one; once its days run out, "Gia hạn" renews it for its price (-119/-81). */
public class ExpandAndRenewTest extends ItemsHarness {
	@Test
	public void moreSlotsAndARenewalAreAskedThenApplied() throws Exception {
		startGame();
		enterTown("renter");
		// rent the camouflage shirt for 7 days, and upgrade it once (the client renews gear that carries an upgrade)
		openShop("Quần áo");
		buy(9);
		// Each coin total checks one charge: 850 after the rent, 800 after the upgrade (50), 650
		// after the renewal (150).
		waitFor("the rented shirt in the bag", () -> coins() == 850 && owned(BAG, 9) != null);
		close();
		openTab("Nâng cấp", 3);
		select(3, cellOf(3, 9));
		button("Nâng cấp");
		button("Có");
		waitFor("the shirt at +1", () -> coins() == 800 && owned(3, 9) != null && owned(3, 9).rarity == 1);
		close();
		openBag();
		// more slots: the locked cell after the open ones asks the server, which names its price
		int unlocked = MapScreen.unlockedSlots;
		select(BAG, 0);
		press(LEFT);
		// LEFT from cell 0 wraps round to the last cell, the locked one.
		waitFor("the locked cell", () -> selected(BAG) == cells(BAG).size() - 1);
		button("Mở");
		waitFor("the server's question", () -> "Mở thêm 5 ô hành trang với giá 5 lượng?".equals(question()));
		button("Nâng cấp");
		// One cell before the slots, the open slots, and the locked cell after them; 20 open slots
		// become 25, in 27 cells.
		waitFor("five more slots", () -> MapScreen.unlockedSlots == unlocked + 5 && cells(BAG).size() == 1 + unlocked + 5 + 1);
		// 15 gold remains after the price of 5 named in the question.
		assertEquals(15, gold());
		// the shirt shows its days, and "Sử dụng" as a bought item does (it has no wait to count down)
		assertEquals("HSD 7 ngày", ((ItemData) cells(BAG).elementAt(cellOf(BAG, 9))).caption);
		select(BAG, cellOf(BAG, 9));
		// The buttons are read only once the shirt's details have come in.
		waitFor("the shirt's details", () -> owned(BAG, 9).primaryKeys != null);
		waitFor("\"Sử dụng\"", () -> buttons().startsWith("Sử dụng"));
		close();
		// its days run out: "Hết hạn", and "Gia hạn" renews it for its price, for its 7 days
		runOut(9);
		openBag();
		waitFor("the rental over", () -> "Hết hạn".equals(((ItemData) cells(BAG).elementAt(cellOf(BAG, 9))).caption));
		select(BAG, cellOf(BAG, 9));
		button("Gia hạn");
		waitFor("7 days again", () -> owned(BAG, 9).daysLeft == 7 && coins() == 650);
		// and worn
		select(BAG, cellOf(BAG, 9));
		button("Sử dụng");
		waitFor("the question", () -> question().startsWith("Anh muốn lấy ra"));
		button("Có");
		waitFor("the shirt worn", () -> cellOf(EQUIP, 9) > 0 && PlayerActor.getLocalPlayer().torsoPart == 9);
		close();
	}
}
