package main;

import javax.microedition.midlet.MIDlet;

import unnamed.ConnectionUtil;
import unnamed.GameCanvas;
import unnamed.GameNetworkHandler;
import unnamed.IntroScene;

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
		if (!GameMidlet.started) {
			game = new GameScreen();
			game.start2();
			ConnectionUtil.getInstance().setHandler(GameNetworkHandler.getInstance());
			IntroScene.frameCount = 0;
			GameScreen.currentScreen = new IntroScene();
			GameCanvas.showCanvas(GameMidlet.midlet);
			GameMidlet.started = true;
		}
	}
}
