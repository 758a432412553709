package main;

import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.microemu.app.Headless;

import stubs.StandInServer;

/** Runs the game in MicroEmulator's headless mode, in this JVM, against the stand-in server on loopback. */
public abstract class GameHarness {
	public static final int LEFT_SOFT = -6, RIGHT_SOFT = -7, FIRE = -5, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4;
	protected static StandInServer server;

	/** Starts the stand-in server on a free port and the MIDlet pointed at it by the Game-Server setting. */
	protected static void startGame() throws Exception {
		server = new StandInServer(0);
		server.start();
		startClient(server.getPort());
	}

	protected static void startClient(int port) throws Exception {
		File jad = File.createTempFile("game", ".jad");
		jad.deleteOnExit();
		Files.writeString(jad.toPath(), String.join("\n", "MIDlet-Name: Game", "MIDlet-Version: 1.0",
				"MIDlet-Vendor: Game", "MIDlet-1: Game,,main.GameMidlet", "MicroEdition-Profile: MIDP-2.0",
				"MicroEdition-Configuration: CLDC-1.1", "Game-Server: 127.0.0.1:" + port, ""));
		Thread t = new Thread(() -> Headless.main(new String[] { "--appclassloader", "system", "--rms", "memory",
				"--propertiesjad", jad.getPath(), "main.GameMidlet" }));
		t.setDaemon(true);
		t.start();
	}

	protected static void waitFor(String what, BooleanSupplier done) {
		waitFor(what, done, 20000);
	}

	protected static void waitFor(String what, BooleanSupplier done, long millis) {
		long end = System.currentTimeMillis() + millis;
		while (true) {
			try {
				if (done.getAsBoolean())
					return;
			} catch (RuntimeException e) {
				// state still being built by the game thread
			}
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out waiting for " + what);
			pause(50);
		}
	}

	protected static void pause(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}

	/** Presses and releases a key through the game's own key handling. */
	protected static void press(int keyCode) {
		GameScreen.instance.keyPressed(keyCode);
		pause(120);
		GameScreen.instance.keyReleased(keyCode);
		pause(120);
	}

	protected static void tap(int x, int y) {
		GameScreen.instance.onPress(x, y);
		pause(120);
		GameScreen.instance.onRelease(x, y);
		pause(120);
	}
}
