package main;

import static org.junit.Assert.*;

import org.junit.Test;

import unnamed.InventoryScreen;
import unnamed.ItemData;
import unnamed.TileScreen;

/** The merchant's shops (-119/-98) with prices in coins and gold; buying (-119/-100) until the money runs out. */
public class ShopTest extends ItemsHarness {
	@Test
	public void theShopSellsForCoinsAndGoldUntilTheMoneyRunsOut() throws Exception {
		startGame();
		enterTown("shopper");
		assertEquals(1000, coins());
		assertEquals(20, gold());
		// the shop for items: the first-aid kit for 30 coins, the bag of coins for 1 gold
		openShop("Vật phẩm");
		assertEquals("VẬT PHẨM", get(null, "title"));
		// Items are looked up by id in tab 2, so their cell index does not matter.
		ItemData kit = (ItemData) cells(2).elementAt(cellOf(2, 10));
		assertEquals(30, kit.prices[0]);
		ItemData purse = (ItemData) cells(2).elementAt(cellOf(2, 12));
		assertEquals(1, purse.coinPrices[0]);
		buy(12);
		waitFor("a gold piece less", () -> gold() == 19 && owned(BAG, 12) != null);
		close();
		// the clothes: the armour for 300 coins, three times; the fourth is not bought
		openShop("Quần áo");
		assertEquals("QUẦN ÁO", get(null, "title"));
		select(2, cellOf(2, 6));
		waitFor("its price on the button", () -> buttons().startsWith("Mua 300 xu"));
		for (int k = 1; k <= 3; k++) {
			buy(6);
			// The copies are final for the lambda. For example, k = 3 leaves 1000 - 900 = 100
			// coins.
			int left = 1000 - 300 * k, n = k;
			waitFor(left + " coins and " + k + " armours", () -> coins() == left && count(6) == n);
		}
		// With 100 coins left, the 300-coin price is shown with "#" as too high.
		waitFor("the price shown as too high", () -> buttons().startsWith("Mua #300 xu"));
		buy(6);
		assertTrue("the coins blink", TileScreen.moneyBlinkTimer > 0);
		pause(1000);
		assertEquals(100, coins());
		assertEquals(3, count(6));
		close();
		// the unit shop (-119/-98 kind 7) opens on its header cell
		InventoryScreen.requestUnitShop();
		waitFor("the unit shop", () -> open() && screen().tab == 7 && buttons().endsWith("Đóng"));
		// The unit shop opens with its header cell selected, which has id -3.
		assertEquals(-3, ((ItemData) cells(7).elementAt(selected(7))).id);
		close();
	}

	// armours in the bag
	static int count(int id) {
		// Each bag cell with the id counts once, so the count is the number of cells and not a
		// quantity.
		int n = 0;
		for (int i = 0; i < cells(BAG).size(); i++)
			if (((ItemData) cells(BAG).elementAt(i)).id == id)
				n++;
		return n;
	}
}
