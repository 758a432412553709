package main;

import static org.junit.Assert.*;

import org.junit.Test;

import unnamed.BigImageCache;
import unnamed.MapScreen;
import unnamed.ItemData;
import unnamed.ItemStats;

/** "Hành trang" shows the equipment and the bag (-119/-110 per page), and an item's details (-119/-87). */
public class BagTest extends ItemsHarness {
	@Test
	public void theEquipmentAndTheBagShowTheirItemsAndAnItemsStats() throws Exception {
		startGame();
		enterTown("bagman");
		openBag();
		// the equipment: the five parts, the ammunition and the grenades, each with its name and its icon
		String[] worn = { "Áo lính", "Quần lính", "Găng tay", "Súng trường", "Dao găm", "Đạn súng trường", "Lựu đạn cầm tay" };
		// Item ids in the same order as the names above, so 13 is the ammunition and 14 the
		// grenades.
		int[] ids = { 1, 2, 3, 4, 5, 13, 14 };
		for (int k = 0; k < ids.length; k++) {
			ItemData cell = (ItemData) cells(EQUIP).elementAt(cellOf(EQUIP, ids[k]));
			assertEquals(worn[k], String.join(" ", cell.nameLines));
			ItemStats template = MapScreen.findItemStats(ids[k]);
			assertNotNull("icon region of " + worn[k], BigImageCache.spriteRegions[template.iconId]);
		}
		assertEquals("Số lượng: 300", ((ItemData) cells(EQUIP).elementAt(cellOf(EQUIP, 13))).caption);
		// the bag: the first-aid kits and grenades with their counts, then the empty open slots and one locked cell
		assertEquals("Số lượng: 3", ((ItemData) cells(BAG).elementAt(cellOf(BAG, 10))).caption);
		assertEquals("Số lượng: 5", ((ItemData) cells(BAG).elementAt(cellOf(BAG, 11))).caption);
		assertEquals(1 + MapScreen.unlockedSlots + 1, cells(BAG).size());
		// selecting the shirt asks for its details: armour 5, level 1
		select(EQUIP, cellOf(EQUIP, 1));
		// The details arrive later; primaryKeys stays null until the reply is applied.
		waitFor("the shirt's details", () -> owned(EQUIP, 1).primaryKeys != null);
		ItemStats shirt = owned(EQUIP, 1);
		// Key 4 holds the armour value and key 8 the level.
		assertEquals(5, shirt.findPrimaryValue(4));
		assertEquals(1, shirt.findPrimaryValue(8));
		// the bag's grenades: attack 30
		select(BAG, cellOf(BAG, 11));
		waitFor("the grenades' details", () -> owned(BAG, 11).primaryKeys != null);
		assertEquals(30, owned(BAG, 11).findPrimaryValue(0));
		// a short swipe to the right in the middle of the bag: it glides back a little and stops there
		select(BAG, 4);
		waitFor("the bag scrolled", () -> (Integer) get(null, "secondRowScrollPos") > 0
				&& get(null, "secondRowScrollPos").equals(get(null, "secondRowScrollTarget")));
		// 30 pixels into the second row, where the swipe is made.
		int y = (Short) get(screen(), "secondRowY") + 30;
		GameScreen.instance.onPress(100, y);
		pause(200);
		GameScreen.instance.onDrag(125, y);
		GameScreen.instance.onRelease(125, y);
		waitFor("the glide", () -> (Integer) get(screen(), "secondRowFlingSpeed") != 0);
		// Longer timeout, since the glide slows down over many frames.
		waitFor("the glide's end", () -> (Integer) get(screen(), "secondRowFlingSpeed") == 0, 15000);
		assertTrue("stopped in the middle", (Integer) get(null, "secondRowScrollPos") > 0);
		close();
	}
}
