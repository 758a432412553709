/*
 * Entry point of the MIDlet. On its first start it can replace the first login server with the
 * application property, then builds the game canvas and starts its thread. It also connects the
 * network handler, resets and shows the intro scene, and puts the canvas on the display.
 */
package main;

import javax.microedition.midlet.MIDlet;

import unnamed.ConnectionUtil;
import unnamed.GameCanvas;
import unnamed.GameNetworkHandler;
import unnamed.IntroScene;
import unnamed.LoginScreen;

public class GameMidlet extends MIDlet {
	private static GameScreen game;
	public static GameMidlet midlet;
	private static boolean started;

	public GameMidlet() {
		GameMidlet.midlet = this;
	}

	protected void destroyApp(boolean unconditional) {
	}

	protected void pauseApp() {
	}

	public void startApp() {
		// startApp can run again after the MIDlet is paused, so this guard keeps the canvas,
		// thread and scene from being created a second time.
		if (!GameMidlet.started) {
			// "Game-Server: host:port" in the .jad points the client at another server
			final String server = getAppProperty("Game-Server");
			if (server != null) {
				final int colon = server.indexOf(':');
				try {
					// The port is parsed before either slot is written, so a bad port leaves both
					// host and port unchanged. With no colon, colon is -1, so a bare number still
					// parses, but substring(0, -1) then throws and is caught with nothing changed.
					final int port = Integer.parseInt(server.substring(colon + 1).trim());
					LoginScreen.serverHosts[0] = server.substring(0, colon).trim();
					LoginScreen.serverPorts[0] = port;
				} catch (RuntimeException e) {
					// not host:port: the built-in server stays
				}
			}
			game = new GameScreen();
			game.start();
			ConnectionUtil.getInstance().setHandler(GameNetworkHandler.getInstance());
			IntroScene.frameCount = 0;
			GameScreen.currentScreen = new IntroScene();
			GameCanvas.showCanvas(GameMidlet.midlet);
			GameMidlet.started = true;
		}
	}
}
