package main;

import java.lang.reflect.Field;

import unnamed.DialogScreen;
import unnamed.GameActor;
import unnamed.MapScreen;
import unnamed.InventoryScreen;
import unnamed.ItemData;
import unnamed.ItemStats;
import unnamed.MenuButton;
import java.util.Vector;
import unnamed.PlayerActor;

/** Helpers for the bag, equipment and shop tests: the screen's lists and the merchant. */
public abstract class ItemsHarness extends GameHarness {
	/**
	 * Indexes into itemLists and selectedIndex, and the bag screen's tab values: equipment 0, bag
	 * 1.
	 */
	static final int EQUIP = 0, BAG = 1;

	static InventoryScreen screen() {
		return InventoryScreen.getInstance();
	}

	static boolean open() {
		return GameScreen.subScene == screen();
	}

	/** The cells the screen shows for a list (0 equipment, 1 bag, 2 shop, 3 upgrade, 5 dismantle). */
	static Vector cells(int list) {
		return ((Vector[]) get(screen(), "itemLists"))[list];
	}

	static int selected(int list) {
		// selectedIndex is a static field of InventoryScreen, so it is read with no owner.
		return ((int[]) get(null, "selectedIndex"))[list];
	}

	/**
	 * Reads a private InventoryScreen field, with a null owner for a static one; reflective
	 * failures become unchecked so the helpers work inside lambdas.
	 */
	static Object get(Object owner, String name) {
		try {
			Field f = InventoryScreen.class.getDeclaredField(name);
			f.setAccessible(true);
			return f.get(owner);
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}

	/** The index of the first cell of a list holding the item template id, or -1. */
	static int cellOf(int list, int id) {
		Vector c = cells(list);
		// A list the screen has not filled yet is null and counts as empty.
		for (int i = 0; c != null && i < c.size(); i++)
			if (((ItemData) c.elementAt(i)).id == id)
				return i;
		return -1;
	}

	/** The owned item (the -119/-110 entry) the list's cell with the template id stands for, or null. */
	static ItemStats owned(int list, int id) {
		int i = cellOf(list, id);
		if (i < 0)
			return null;
		ItemData d = (ItemData) cells(list).elementAt(i);
		// The cell is found by template id, the owned item by slot and group, so of two items with
		// one template only the first cell's is returned.
		return MapScreen.findOwnedItem(d.slot, d.group);
	}

	static int coins() {
		return PlayerActor.getLocalPlayer().money;
	}

	static int gold() {
		return PlayerActor.getLocalPlayer().gold;
	}

	/** "Menu", then "Hành trang": the equipment and the bag. */
	static void openBag() {
		gameMenu("Hành trang");
		waitFor("the bag", () -> open() && screen().tab == EQUIP && cells(BAG) != null && cells(EQUIP) != null);
	}

	/** Moves the selection with LEFT / RIGHT to the cell of a list (0 or 1 in the bag screen, else the screen's tab). */
	static void select(int list, int index) {
		// In the bag screen DOWN switches between its two lists; focusSecond true means the bag.
		// Lists above BAG are the tab's only list and need no switch.
		if (list <= BAG && (list == BAG) != (Boolean) get(screen(), "focusSecond"))
			press(DOWN);
		waitFor("list " + list + " focused", () -> list > BAG || (list == BAG) == (Boolean) get(screen(), "focusSecond"));
		// Bounded by the list's size so a cell that never gets selected cannot loop forever; the
		// wait below then fails instead.
		for (int i = 0; i < cells(list).size() && selected(list) != index; i++)
			press(selected(list) < index ? RIGHT : LEFT);
		waitFor("cell " + index + " of list " + list, () -> selected(list) == index);
	}

	/** The screen's buttons, as DialogScreen shows them. */
	static String buttons() {
		StringBuilder b = new StringBuilder();
		Vector o = DialogScreen.getInstance().options;
		for (int i = 0; o != null && i < o.size(); i++)
			b.append(i > 0 ? " | " : "").append(label(o.elementAt(i)));
		return b.toString();
	}

	/** Waits for a button whose label starts with the text and presses the key that InventoryScreen binds to it
	 * (FIRE its fireCommand, LEFT_SOFT its leftSoftCommand, RIGHT_SOFT its rightSoftCommand). */
	static void button(String text) {
		// The shown buttons are captured when the wait starts, for the failure message.
		waitFor("a button \"" + text + "\" (shown: " + buttons() + ")", () -> key(text) != 0);
		press(key(text));
	}

	private static int key(String text) {
		// Key codes as strings so the table is one array; parsed back below.
		String[][] fields = { { "fireCommand", "" + FIRE }, { "leftSoftCommand", "" + LEFT_SOFT }, { "rightSoftCommand", "" + RIGHT_SOFT } };
		for (String[] f : fields) {
			MenuButton b = (MenuButton) get(screen(), f[0]);
			// A button of style 2 is never matched, whatever its label.
			if (b != null && b.style != 2 && label(b).startsWith(text))
				return Integer.parseInt(f[1]);
		}
		return 0;
	}

	/** The text over the buttons (a question, the server's or the screen's own). */
	static String question() {
		return DialogScreen.getInstance().text;
	}

	/** True once the game has shown (or queued) a message containing the text. */
	static boolean messageShown(String text) {
		Vector q = GameScreen.messageQueue;
		for (int i = 0; q != null && i < q.size(); i++)
			if (((unnamed.QueuedMessage) q.elementAt(i)).text.contains(text))
				return true;
		// Besides the queue, the lines on screen now.
		return GameScreen.messageLines != null && String.join(" ", GameScreen.messageLines).contains(text);
	}

	/** The merchant's shop of a kind ("Quần áo", "Súng", "Vật phẩm"), opened on the screen's shop tab. */
	static void openShop(String kind) {
		talkToMerchant();
		choose(kind);
		waitFor("the shop " + kind, () -> open() && screen().tab == 2 && cells(2) != null);
	}

	/** In the open shop: selects the item and presses its buy button ("Mua", a gun's "Súng"). */
	static void buy(int id) {
		select(2, cellOf(2, id));
		// Category 3 items carry "Súng" where others carry "Mua".
		button(MapScreen.findItemStats(id).category == 3 ? "Súng" : "Mua");
	}

	/** The merchant's option that opens a tab of the bag screen (4 improve, 6 supplies, 10 the warehouse). */
	static void openTab(String option, int tab) {
		talkToMerchant();
		choose(option);
		waitFor("the tab " + option, () -> open() && screen().tab == tab && cells(tab) != null);
	}

	/** The rentals of the item in the bags the stand-in holds end now, as if their days had gone by. */
	static void runOut(int id) throws ReflectiveOperationException {
		// Holds the server's monitor while its heroes' bags are changed.
		synchronized (server) {
			for (Object hero : ((java.util.Map<?, ?>) field(server, "heroes")).values())
				for (Object it : (Object[]) field(hero, "bag"))
					if (it != null && (int) field(it, "id") == id) {
						Field until = it.getClass().getDeclaredField("until");
						until.setAccessible(true);
						// until is a time in milliseconds; setting it to now ends the rental at
						// once.
						until.setLong(it, System.currentTimeMillis());
					}
		}
	}

	static void close() {
		button("Đóng");
		waitFor("the screen closed", () -> !open());
	}

	/** Taps the merchant (the first NPC of the town): the player walks up to him and he asks what is wanted. */
	static void talkToMerchant() {
		waitFor("the merchant", () -> MapScreen.npcs.size() > 0);
		GameActor npc = (GameActor) MapScreen.npcs.elementAt(0);
		// Screen coordinates: map position less the camera, 10 pixels above the NPC's y.
		tap(npc.x - MapScreen.cameraX, npc.y - 10 - MapScreen.cameraY);
		// 20 seconds, as the player walks up to the merchant first.
		waitFor("the merchant's options", () -> GameScreen.overlay == DialogScreen.getInstance() && buttons().contains("Quần áo"), 20000);
	}
}
