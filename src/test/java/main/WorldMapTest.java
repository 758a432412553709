package main;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

import unnamed.Stage;
import unnamed.TileScreen;
import unnamed.WorldMapScreen;

public class WorldMapTest extends MissionHarness {
	/** The commander's "Nhiệm vụ" opens "NHIỆM VỤ" with the server's stages at their places on the mini-map; the
	 * focused stage's details come with -119/-96 mode 1 (its difficulties, how often it was done). The second stage
	 * needs level 2: it is drawn locked, its title says what it needs, and "Bắt đầu" on it starts nothing. */
	@Test
	public void theStagesShowTheirDetailsAndALockedOneSaysSo() {
		openWorldMap("scout");
		assertEquals(4, stages().size());
		int[][] places = { { 66, 60 }, { 150, 102 }, { 246, 48 }, { 108, 36 } };
		for (int i = 0; i < places.length; i++)
			assertArrayEquals(places[i], new int[] { stage(i).mapX, stage(i).mapY });
		Stage beach = stage(0), forest = stage(1);
		assertEquals(1, beach.level);
		assertEquals("Bãi biển\n0/1 lần", beach.title);
		assertArrayEquals(new String[] { "Sơ cấp", "Trung cấp", "Cao cấp" }, beach.names);
		assertEquals("3 Lính địch", beach.taskTexts[0][1]);

		for (int i = 0; i < 14; i++)
			press(RIGHT);
		// Moves the focus onto the second stage, the locked one.
		for (int i = 0; i < 7; i++)
			press(DOWN);
		waitFor("the locked stage's details", () -> "Yêu cầu \n2 lần".equals(shownTitle()));
		assertEquals(0, forest.level);
		assertEquals("Cần cấp 2", forest.description);
		press(FIRE);
		waitFor("\"Bắt đầu\"", () -> "Bắt đầu".equals(WorldMapScreen.instance.middleButton.label));
		// System.err is captured around the page keys: any output there means they failed on the
		// locked stage.
		PrintStream err = System.err;
		ByteArrayOutputStream errors = new ByteArrayOutputStream();
		System.setErr(new PrintStream(errors, true));
		try {
			press(LEFT); // no pages to turn on the locked stage
			press(RIGHT);
		} finally {
			System.setErr(err);
		}
		assertEquals("", errors.toString());
		press(FIRE);
		// Blinking points are the only reaction to "Bắt đầu" on a locked stage; after the pause
		// the screen and button are unchanged.
		waitFor("the points blinking", () -> TileScreen.pointsBlinkTimer > 0);
		pause(500);
		assertSame(WorldMapScreen.instance, GameScreen.currentScreen);
		assertEquals("Bắt đầu", WorldMapScreen.instance.middleButton.label);
	}
}
