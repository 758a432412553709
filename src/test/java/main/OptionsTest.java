package main;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.Test;

import unnamed.SoftKeyScreen;
import unnamed.Fonts;
import unnamed.GameImages;
import unnamed.MapScreen;
import unnamed.OptionsMenu;
import unnamed.PlayerActor;
import unnamed.SaveListStore;

public class OptionsTest extends GameHarness {
	/** On a touch screen the on-screen pad ("Phím ảo") is seen and walks the player; switched off in "Cài đặt" (its
	 * box shows it) it is gone, and the choice is in the record store for the next start. */
	@Test
	public void theOnScreenPadWalksUntilSwitchedOffAndTheChoiceIsKept() throws Exception {
		startGame();
		enterTown("setter");
		PlayerActor me = PlayerActor.getLocalPlayer();
		assertTrue(OptionsMenu.keyboardOn);
		// The pad is 60 pixels tall and sits 5 pixels above the soft-key bar. For example, a
		// 320-pixel screen with a 30-pixel bar puts its top at 225.
		int padTop = GameScreen.screenHeight - SoftKeyScreen.buttonHeight - 60 - 5;
		// An alpha above zero means the pad image is not fully transparent.
		assertTrue("the pad can't be seen", pixel(GameImages.dPadImages[0]) >>> 24 > 0);
		assertNotEquals(pixel(GameImages.dPadImages[0]), pixel(GameImages.dPadImages[1])); // held, it looks otherwise
		int x0 = me.x;
		// The press lands 60 pixels from the left and 30 below the pad's top.
		GameScreen.instance.onPress(5 + 55, padTop + 30); // the pad's right arm, held
		waitFor("a walk to the right", () -> me.x > x0 + 40);
		GameScreen.instance.onRelease(5 + 55, padTop + 30);
		waitFor("the pad let go", () -> !(Boolean) NpcDialogTest.field(MapScreen.getInstance(), "padHeld"));

		gameMenu("Cài đặt");
		waitFor("the options", () -> GameScreen.subScene == OptionsMenu.getInstance());
		assertNotEquals(pixel(GameImages.checkImages[0]), pixel(GameImages.checkImages[1])); // the box, and its tick
		int width = Fonts.textFont.stringWidth("Âm thanh");
		// The tap is derived from the label's centred position. With a 240-pixel screen and a
		// 60-pixel label, x is 120 - 30 - 10 - 25 + 40 = 95.
		tap(GameScreen.screenWidth / 2 - width / 2 - 10 - 25 + 40, SoftKeyScreen.headerHeight + 40 + Fonts.textFont.getHeight() / 2 + 40);
		waitFor("the pad switched off", () -> !OptionsMenu.keyboardOn);
		// The choice reaches the record store as soon as the box changes, before "Đóng".
		assertArrayEquals(new byte[] { 1, 0 }, SaveListStore.readRecord("options"));
		choose("Đóng");
		waitFor("back in the town", () -> GameScreen.subScene == null && GameScreen.overlay == null);

		int x1 = me.x;
		GameScreen.instance.onPress(5 + 55, padTop + 30);
		// The pad is switched off, so after 300 ms the press holds nothing. The walk stays under
		// the 40 pixels the held pad gave.
		pause(300);
		assertEquals(false, NpcDialogTest.field(MapScreen.getInstance(), "padHeld"));
		GameScreen.instance.onRelease(5 + 55, padTop + 30);
		assertTrue(me.x - x1 < 40);
	}

	/** An image's top left pixel, ARGB (the placeholders are one colour). */
	static int pixel(Image image) {
		// getRGB fills a one-element array with the 1x1 region at 0,0.
		int[] argb = new int[1];
		image.getRGB(argb, 0, 1, 0, 0, 1, 1);
		return argb[0];
	}
}
