package main;

import java.util.function.BooleanSupplier;

import unnamed.DialogScreen;
import unnamed.GameActor;
import unnamed.MapScreen;
import unnamed.MapLoader;
import java.util.Vector;
import unnamed.Stage;
import unnamed.Mob;
import unnamed.PlayerActor;
import unnamed.WorldMapScreen;

/** The way to the world map and into a mission, and moving about on a battle map, for the mission tests. */
public abstract class MissionHarness extends GameHarness {
	/** The battle map's kind (MapLoader.mapType) as the stand-in sends it. */
	static final int BATTLE = 0;

	/** Starts the game, makes the character and opens "NHIỆM VỤ" through the commander's "Nhiệm vụ"; returns once the
	 * first stage is focused and its details (-119/-96 mode 1) are in. */
	static void openWorldMap(String name) {
		// startGame throws checked exceptions; wrapped so the tests need not declare them.
		try {
			startGame();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		enterTown(name);
		toWorldMap();
	}

	/** From the town, as openWorldMap. */
	static void toWorldMap() {
		// The commander is the town's second NPC; the first is the merchant.
		GameActor commander = (GameActor) MapScreen.npcs.elementAt(1);
		// A tap before the commander's sheet is in could miss him.
		waitFor("the commander drawn", () -> commander.sheet != null);
		tapActor(commander);
		choose("Nhiệm vụ");
		waitFor("the world map", () -> GameScreen.currentScreen == WorldMapScreen.instance && stages() != null
				&& stage(0).taskTexts != null);
	}

	/** In the town: a second player, over the wire, makes the squad "Eagles"; the local player asks to join it ("Đội",
	 * "Vào đội") and is taken in. */
	static WireClient squadMate(String name) throws java.io.IOException {
		WireClient mate = WireClient.player(server.getPort(), name);
		mate.out(-119, -72).b(4).u("Eagles").s(2).send();
		mate.await(-119, -72);
		gameMenu("Đội");
		soft("Vào đội");
		mate.await(-119, -57);
		soft("Đóng");
		mate.out(-119, -59).i(PlayerActor.getLocalPlayer().id).send();
		// Badge 2 marks him taken in; subScene null means the squad screen has closed.
		waitFor("in the squad", () -> PlayerActor.getLocalPlayer().badgeId == 2 && GameScreen.subScene == null);
		return mate;
	}

	/** From the world map, first stage focused: to "Làng chài", the stage with a hostage, and its details. */
	static void toVillage() {
		// A fixed walk from the first stage to the village; the wait below fails if the map's
		// layout changes.
		for (int i = 0; i < 7; i++)
			press(RIGHT);
		for (int i = 0; i < 4; i++)
			press(UP);
		waitFor("the village's details", () -> stage(3).taskTexts != null && shownTitle().startsWith("Làng chài"));
	}

	/** The names of the group WorldMapScreen draws (-119/-63), or null. */
	static String[] group() {
		return (String[]) field(WorldMapScreen.instance, "inviteNames");
	}

	/** The stages WorldMapScreen shows (its cells, from -119/-96 mode 0). */
	static Vector stages() {
		return (Vector) field(WorldMapScreen.instance, "cells");
	}

	static Stage stage(int i) {
		return (Stage) stages().elementAt(i);
	}

	/** The title under the world map: the focused stage's name, and its progress or what it needs. */
	static String shownTitle() {
		return DialogScreen.getInstance().text;
	}

	/** From the world map, first stage focused: "Chọn", LEFT to the difficulty (0 "Sơ cấp" .. 2 "Cao cấp"),
	 * "Bắt đầu"; waits for the battle map with its mobs drawn and the player standing. */
	static void startMission(int difficulty) {
		press(FIRE);
		waitFor("\"Bắt đầu\"", () -> WorldMapScreen.instance.middleButton != null
				&& "Bắt đầu".equals(WorldMapScreen.instance.middleButton.label));
		// The difficulty opens on the hardest (2), so two LEFT presses reach 0; six bounds the
		// loop.
		for (int i = 0; i < 6 && WorldMapScreen.selectedIndex != difficulty; i++)
			press(LEFT);
		waitFor("the difficulty " + difficulty, () -> WorldMapScreen.selectedIndex == difficulty);
		press(FIRE);
		waitForBattle();
	}

	/** The result (LuckyResultPopup): FIRE opens a box, then FIRE on its OK goes back to town. */
	static void closeResult() {
		Object result = GameScreen.popup;
		press(FIRE); // a box
		waitFor("the box opened", () -> ((Number) field(result, "chosenBox")).intValue() != -1);
		press(FIRE); // OK
	}

	static void waitForBattle() {
		PlayerActor me = PlayerActor.getLocalPlayer();
		// transition null means the load has ended; the player in his lane's layer means he is
		// placed on the map.
		waitFor("the battle map", () -> GameScreen.currentScreen == MapScreen.getInstance() && GameScreen.transition == null
				&& MapLoader.mapType == BATTLE && MapScreen.mobs.size() > 0 && MapScreen.layers[me.getLane()].contains(me));
		waitFor("the mobs drawn", () -> {
			for (int i = 0; i < MapScreen.mobs.size(); i++)
				if (((Mob) MapScreen.mobs.elementAt(i)).sheet == null)
					return false;
			return true;
		});
		// actionState 0 or 7 is the player standing; 10 seconds as the landing follows the load.
		waitFor("the player landed", () -> landed(me) && (me.actionState == 0 || me.actionState == 7), 10000);
	}

	static Mob mob(int id) {
		return MapScreen.findMobById(id);
	}

	/** To the mob's row, then dist pixels left of it, facing it. */
	static void approach(Mob mob, int dist) {
		PlayerActor me = PlayerActor.getLocalPlayer();
		// At most eight row steps, so a row that never matches does not loop forever.
		for (int k = 0; k < 8 && me.getRow() != mob.getRow(); k++) {
			press(me.getRow() < mob.getRow() ? DOWN : UP);
			pause(200);
		}
		// Too close or past the spot: walk left 30 pixels beyond it, so the walk right below turns
		// him to face the mob. Mob at 1000, dist 250: left if x > 760, until x <= 720, then right
		// until x >= 750.
		if (me.x > mob.x - dist + 10)
			walk(LEFT, () -> me.x <= mob.x - dist - 30);
		// Within 10 pixels of the spot and facing right (1), no walk is needed.
		if (me.x < mob.x - dist - 10 || me.getFacing() != 1)
			walk(RIGHT, () -> me.x >= mob.x - dist);
		waitFor("standing", () -> me.actionState == 0 || me.actionState == 7);
	}

	/** Holds the key until done (at most 8 s). */
	static void walk(int key, BooleanSupplier done) {
		GameScreen.instance.keyPressed(key);
		try {
			waitFor("walking", done, 8000);
		} finally {
			GameScreen.instance.keyReleased(key);
		}
		pause(150);
	}

	/** FIRE until the condition holds (shots come every PlayerActor.hitDelay). */
	static void fireUntil(String what, BooleanSupplier done) {
		// 15 seconds at most, pressing FIRE every 150 ms.
		long end = System.currentTimeMillis() + 15000;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out shooting for " + what);
			press(FIRE);
			pause(150);
		}
	}
}
