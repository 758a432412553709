package main;

import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.microemu.app.Headless;

import stubs.StandInServer;

/** Runs the game in MicroEmulator's headless mode, in this JVM, against the stand-in server on loopback. */
public abstract class GameHarness {
	/**
	 * Negative codes for the soft keys, FIRE and the directions; type() sends characters under
	 * their own codes.
	 */
	public static final int LEFT_SOFT = -6, RIGHT_SOFT = -7, FIRE = -5, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4;
	protected static StandInServer server;

	/** Starts the stand-in server on a free port and the MIDlet pointed at it by the Game-Server setting. */
	protected static void startGame() throws Exception {
		// Port 0 lets the system pick a free port, which getPort then reports.
		server = new StandInServer(0);
		server.start();
		startClient(server.getPort());
	}

	protected static void startClient(int port) throws Exception {
		// A temporary JAD carries the MIDlet's settings, with Game-Server pointing at the loopback
		// port.
		File jad = File.createTempFile("game", ".jad");
		jad.deleteOnExit();
		Files.writeString(jad.toPath(), String.join("\n", "MIDlet-Name: Game", "MIDlet-Version: 1.0",
				"MIDlet-Vendor: Game", "MIDlet-1: Game,,main.GameMidlet", "MicroEdition-Profile: MIDP-2.0",
				"MicroEdition-Configuration: CLDC-1.1", "Game-Server: 127.0.0.1:" + port, ""));
		// The system class loader puts the game's classes in the same statics the tests read; an
		// in-memory record store makes every run start empty.
		Thread t = new Thread(() -> Headless.main(new String[] { "--appclassloader", "system", "--rms", "memory",
				"--propertiesjad", jad.getPath(), "main.GameMidlet" }));
		// A daemon thread lets the JVM exit when the tests end, even while the emulator still
		// runs.
		t.setDaemon(true);
		t.start();
	}

	protected static void waitFor(String what, BooleanSupplier done) {
		waitFor(what, done, 20000);
	}

	protected static void waitFor(String what, BooleanSupplier done, long millis) {
		long end = System.currentTimeMillis() + millis;
		while (true) {
			// An exception while reading state that is only partly built counts as not yet, not as
			// failure.
			try {
				if (done.getAsBoolean())
					return;
			} catch (RuntimeException e) {
				// state still being built by the game thread
			}
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out waiting for " + what);
			// Polls every 50 ms until done or the deadline passes.
			pause(50);
		}
	}

	protected static void pause(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			// Rethrown unchecked so waits can run inside lambdas.
			throw new RuntimeException(e);
		}
	}

	/** Presses and releases a key through the game's own key handling, between two frames, so that the next frame
	 * takes it (a key pressed while a frame runs can be cleared at its end before any screen has read it). */
	protected static void press(int keyCode) {
		betweenFrames();
		GameScreen.instance.keyPressed(keyCode);
		// The key stays held for 120 ms before its release, and the same again after it.
		pause(120);
		GameScreen.instance.keyReleased(keyCode);
		pause(120);
	}

	protected static void tap(int x, int y) {
		betweenFrames();
		GameScreen.instance.onPress(x, y);
		pause(120);
		GameScreen.instance.onRelease(x, y);
		pause(120);
	}

	/** Waits for the next frame to start (GameScreen counts them in frameCount), then for its work to be done. */
	private static void betweenFrames() {
		int frame = GameScreen.frameCount;
		long end = System.currentTimeMillis() + 1000;
		// Waits at most 1 s for frameCount to move, then goes on regardless.
		while (GameScreen.frameCount == frame && System.currentTimeMillis() < end)
			pause(1);
		// 15 ms for the new frame's work to finish.
		pause(15);
	}

	/** The label of a menu button as one line ("Chơi\nmới" -> "Chơi mới"). */
	protected static String label(Object button) {
		return ((unnamed.MenuButton) button).label.replace('\n', ' ');
	}

	/** Waits for the bottom menu (DialogScreen) to offer a button whose label starts with the text, moves the
	 * selection to it with LEFT/RIGHT and presses FIRE. */
	protected static void choose(String text) {
		unnamed.DialogScreen d = unnamed.DialogScreen.getInstance();
		// The menu must be the overlay and take keys; a press before that would be lost.
		waitFor("a menu button \"" + text + "\"", () -> GameScreen.overlay == d && d.keysEnabled
				&& indexOf(d, text) >= 0);
		int want = indexOf(d, text);
		// Bounded by the option count, so a selection that never moves cannot loop for ever.
		for (int i = 0; i < d.options.size() && d.selectedIndex != want; i++)
			press(d.selectedIndex < want ? RIGHT : LEFT);
		waitFor("\"" + text + "\" selected", () -> d.selectedIndex == indexOf(d, text));
		press(FIRE);
	}

	private static int indexOf(unnamed.DialogScreen d, String text) {
		for (int i = 0; i < d.options.size(); i++)
			if (label(d.options.elementAt(i)).startsWith(text))
				return i;
		return -1;
	}

	/** True while the message (toast) is queued or shown; compared without white space (shown lines are wrapped). */
	protected static boolean toastShown(String text) {
		String want = text.replaceAll("\\s", "");
		StringBuilder all = new StringBuilder();
		String[] lines = GameScreen.messageLines;
		for (int i = 0; lines != null && i < lines.length; i++)
			all.append(lines[i]);
		// Shown lines are joined as one text, and '|' closes each message so a match cannot span
		// two of them.
		all.append('|');
		for (int i = 0; i < GameScreen.messageQueue.size(); i++)
			all.append(((unnamed.QueuedMessage) GameScreen.messageQueue.elementAt(i)).text).append('|');
		return all.toString().replaceAll("\\s", "").contains(want);
	}

	/** Option bars without a moving selection (FriendScreen, RoomChatScreen, TeamListMenu): the button is pressed
	 * with its key, FIRE for the middle one, the soft keys for the left and right ones. */
	protected static void soft(String text) {
		unnamed.DialogScreen d = unnamed.DialogScreen.getInstance();
		// With a text field open the keys would go into it, so the wait is for no field.
		waitFor("an option \"" + text + "\"", () -> GameScreen.overlay == d && unnamed.DialogScreen.inputField == null
				&& (isButton(d.middleButton, text) || isButton(d.leftButton, text) || isButton(d.rightButton, text)));
		press(isButton(d.middleButton, text) ? FIRE : isButton(d.leftButton, text) ? LEFT_SOFT : RIGHT_SOFT);
	}

	private static boolean isButton(unnamed.MenuButton b, String text) {
		return b != null && b.label != null && label(b).startsWith(text);
	}

	/** Taps a character on the map (a little above its feet). */
	protected static void tapActor(unnamed.GameActor a) {
		// The camera offset turns map coordinates into screen ones, and 20 pixels up lands on the
		// body rather than the feet.
		tap(a.x - unnamed.MapScreen.cameraX, a.y - 20 - unnamed.MapScreen.cameraY);
	}

	/** On the map: "Menu" (left soft key), then DOWN to the entry whose label starts with the text, and FIRE. */
	protected static void gameMenu(String text) {
		gameMenu();
		chooseInMapMenu(text);
	}

	/** On the map: "Menu" (left soft key), once the map takes keys; waits for the menu. */
	protected static void gameMenu() {
		// Any menu, overlay, popup, sub-scene or transition would take the soft key instead of the
		// map.
		waitFor("the map taking keys", () -> GameScreen.currentScreen == unnamed.MapScreen.getInstance()
				&& !unnamed.MapScreen.menuOpen && GameScreen.overlay == null && GameScreen.popup == null
				&& GameScreen.subScene == null && GameScreen.transition == null);
		press(LEFT_SOFT);
		waitFor("the map's menu", () -> unnamed.MapScreen.menuOpen);
	}

	/** Closes the open map menu (right soft key). */
	protected static void closeMenu() {
		press(RIGHT_SOFT);
		waitFor("the menu closed", () -> !unnamed.MapScreen.menuOpen);
	}

	/** In the open map menu (MapScreen.openMenu): DOWN to the entry whose label starts with the text, and FIRE. */
	protected static void chooseInMapMenu(String text) {
		waitFor("the map's menu", () -> unnamed.MapScreen.menuOpen);
		java.util.Vector items = unnamed.MapScreen.getInstance().currentMenu;
		int want = -1;
		// The first matching entry is the one chosen.
		for (int i = 0; i < items.size() && want < 0; i++)
			if (label(items.elementAt(i)).startsWith(text))
				want = i;
		if (want < 0)
			throw new AssertionError("no \"" + text + "\" in the game menu");
		// After each DOWN it waits for menuIndex to follow, so no press is lost or counted twice.
		for (int i = 1; i <= want; i++) {
			int next = i;
			press(DOWN);
			waitFor("the menu's entry " + next, () -> (Integer) field(unnamed.MapScreen.getInstance(), "menuIndex") == next);
		}
		press(FIRE);
	}

	/** Types text on a full keyboard, one key per character (the focused text field takes them). */
	protected static void type(String text) {
		// Each character is pressed as its own key code.
		for (int i = 0; i < text.length(); i++)
			press(text.charAt(i));
	}

	/** From startGame(): "Chơi mới" (a new account, logged in), the character's name, "Ok", "Có" to Stephen's
	 * question on the training map, and waits until the town is shown with the player in it. The name: 3 to 12
	 * letters (the field takes digits 2-9 as multi-tap keys). */
	protected static void enterTown(String name) {
		enterTraining(name);
		soft("Có");
		waitForTown(name);
	}

	/** From startGame(): "Chơi mới", the character's name and "Ok"; returns once Stephen asks on the training map. */
	protected static void enterTraining(String name) {
		waitFor("the login menu", () -> GameScreen.currentScreen == unnamed.LoginScreen.getInstance()
				&& indexOf(unnamed.DialogScreen.getInstance(), "Chơi mới") >= 0, 40000);
		choose("Chơi mới");
		waitFor("the character-name form", () -> indexOf(unnamed.DialogScreen.getInstance(), "Ok") >= 0);
		type(name);
		choose("Ok");
		// Map id 1 is the training map.
		waitFor("the training map", () -> GameScreen.currentScreen == unnamed.MapScreen.getInstance()
				&& GameScreen.transition == null && unnamed.MapLoader.mapId == 1);
	}

	/** Waits until the town (map type 6) is shown with the named local player on the map. */
	protected static void waitForTown(String name) {
		waitFor("the town with " + name + " in it", () -> {
			unnamed.PlayerActor me = unnamed.PlayerActor.getLocalPlayer();
			return GameScreen.currentScreen == unnamed.MapScreen.getInstance() && GameScreen.transition == null
					&& unnamed.MapLoader.mapType == unnamed.MapLoader.SAFE_MAP && me != null && name.equals(me.name)
					&& unnamed.MapScreen.layers[me.getLane()].contains(me) && landed(me);
		});
	}

	/** The plane that brings the player onto a new map has set him down. */
	protected static boolean landed(unnamed.PlayerActor me) {
		return (me.plane == null || me.plane.done) && me.actionState != 6;
	}

	/** A private field of a screen, for checking what it shows. */
	static Object field(Object owner, String name) {
		try {
			// Only fields declared on the object's own class are found, none inherited.
			java.lang.reflect.Field f = owner.getClass().getDeclaredField(name);
			f.setAccessible(true);
			return f.get(owner);
		} catch (ReflectiveOperationException e) {
			// Wrapped unchecked so it can be used inside waitFor's lambdas.
			throw new RuntimeException(e);
		}
	}
}
