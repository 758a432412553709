package main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

import unnamed.MapScreen;
import unnamed.ItemStats;
import unnamed.LuckyDraw;
import java.util.Vector;
import unnamed.PlayerActor;

public class LuckyDrawTest extends MissionHarness {
	/** "Quà may mắn" in the town's menu opens the 3 x 3 board; a cell picked with the keys and "Mở" sends -119/-75
	 * {cell}. Without a won mission the draw costs 50 xu; the server's -119/-75 names the drawn item, which opens in
	 * that cell with the other eight around it, and the bag (-119/-110) holds one more of it. "Đóng" closes it. */
	@Test
	public void thePickedCellShowsTheDrawnRewardWhichIsInTheBag() throws Exception {
		startGame();
		enterTown("lucky");
		Map<Integer, Integer> before = bag();
		int coins = PlayerActor.getLocalPlayer().money;
		gameMenu("Quà may mắn");
		LuckyDraw draw = LuckyDraw.getInstance();
		waitFor("the board", () -> GameScreen.subScene == draw);
		// From no selection RIGHT picks cell 0; DOWN then moves one row of three, to cell 3.
		press(RIGHT);
		waitFor("the first cell", () -> (Integer) field(draw, "selected") == 0);
		press(DOWN);
		waitFor("the cell below it", () -> (Integer) field(draw, "selected") == 3);
		press(LEFT_SOFT); // "Mở"
		// State 2 is the reward shown; 8 seconds for the server's answer and the opening.
		waitFor("the reward shown", () -> (Byte) field(draw, "state") == 2, 8000);
		short reward = (Short) field(draw, "rewardId");
		assertNotNull(MapScreen.findItemStats(reward));
		// The eight other cells' rewards, the picked one not among them.
		assertEquals(8, ((short[]) field(draw, "rewardIds")).length);
		// 50 xu, as no mission has been won yet.
		assertEquals(coins - 50, PlayerActor.getLocalPlayer().money);
		// Compared by count, as the drawn item may already be in the bag.
		waitFor("the reward in the bag", () -> count(bag(), reward) == count(before, reward) + 1);
		press(RIGHT_SOFT); // "Đóng"
		waitFor("the board closed", () -> GameScreen.subScene == null);
	}

	/** The bag page of MapScreen (-119/-110 tab 1): item id -> how many (stacks counted by their quantity). */
	static Map<Integer, Integer> bag() {
		Vector page = ((Vector[]) field(MapScreen.getInstance(), "ownedItems"))[1];
		Map<Integer, Integer> all = new HashMap<>();
		for (int i = 0; page != null && i < page.size(); i++) {
			ItemStats item = (ItemStats) page.elementAt(i);
			// An item with quantity 0 still counts as one; a stack counts by its quantity.
			all.merge((int) item.id, Math.max(1, item.quantity), Integer::sum);
		}
		return all;
	}

	static int count(Map<Integer, Integer> bag, int id) {
		return bag.getOrDefault(id, 0);
	}
}
