package main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import unnamed.DialogScreen;
import unnamed.MapScreen;
import unnamed.PlayerActor;
import unnamed.PlayerInfoScreen;

public class ProfileTest extends GameHarness {
	/** "Thông tin" shows the player's own profile (-119/-82): name, level line, the cells, and his equipment by name;
	 * a tap on another player offers his profile. */
	@Test
	public void profilesOfTheLocalAndAnotherPlayer() throws Exception {
		startGame();
		enterTown("prof");
		// his rifle has 320 experience: level 3 and 10 of the next 1250
		synchronized (server) {
			for (Object hero : ((java.util.Map<?, ?>) field(server, "heroes")).values())
				if ("prof".equals(field(hero, "name"))) {
					// The rifle is equipment slot 3 of the hero.
					Object rifle = ((Object[]) field(hero, "equip"))[3];
					java.lang.reflect.Field up = rifle.getClass().getDeclaredField("up");
					up.setAccessible(true);
					up.setInt(rifle, 32);
				}
		}
		gameMenu("Thông tin");
		waitFor("the profile", () -> GameScreen.currentScreen == PlayerInfoScreen.getInstance());
		PlayerInfoScreen screen = PlayerInfoScreen.getInstance();
		assertEquals("prof", DialogScreen.getInstance().speakerName);
		assertEquals("1+0.00%", NpcDialogTest.field(screen, "powerText"));
		int[] cells = (int[]) NpcDialogTest.field(screen, "statValues");
		// The first cell is the player's max HP.
		assertEquals(PlayerActor.getLocalPlayer().maxHp, cells[0]);
		// a short swipe to the right in the middle of the cells: they glide back a little and stop there
		for (int i = 0; i < 6; i++)
			press(RIGHT);
		waitFor("the cells scrolled", () -> (Integer) field(screen, "scrollOffset") > 0
				&& field(screen, "scrollOffset").equals(field(screen, "scrollTarget")));
		int y = unnamed.SoftKeyScreen.headerHeight + 40;
		GameScreen.instance.onPress(100, y);
		pause(200);
		// The press must be followed by a fresh even tick. The loop waits until elapsedTicks has
		// changed and is even.
		long tick = (Long) field(screen, "elapsedTicks");
		while ((Long) field(screen, "elapsedTicks") == tick || (Long) field(screen, "elapsedTicks") % 2 != 0)
			pause(1);
		pause(10); // released between an even frame, which takes the finger's place, and the next
		// The swipe is 25 pixels to the right, from 100 to 125, on the same row.
		GameScreen.instance.onDrag(125, y);
		GameScreen.instance.onRelease(125, y);
		waitFor("the glide", () -> (Integer) field(screen, "flingVelocity") != 0);
		// The glide is given up to 15 seconds to stop.
		waitFor("the glide's end", () -> (Integer) field(screen, "flingVelocity") == 0, 15000);
		assertTrue("stopped in the middle", (Integer) field(screen, "scrollOffset") > 0);
		press(LEFT_SOFT); // "Thông tin Súng"
		waitFor("the equipment", () -> NpcDialogTest.field(screen, "soldierNames") != null);
		String[][] names = (String[][]) NpcDialogTest.field(screen, "soldierNames");
		// Each name is stored as an array of words, so it is joined with spaces before whole names
		// are compared.
		String[] joined = new String[names.length];
		for (int i = 0; i < names.length; i++)
			joined[i] = String.join(" ", names[i]);
		assertTrue(Arrays.asList(joined).containsAll(List.of("Áo lính", "Quần lính", "Găng tay", "Súng trường", "Dao găm")));
		assertTrue("the rifle at level 3", Arrays.asList((String[]) NpcDialogTest.field(screen, "soldierLevels")).contains("3+0%"));
		press(RIGHT_SOFT); // "Đóng"
		waitFor("back in the town", () -> GameScreen.currentScreen == MapScreen.getInstance() && GameScreen.overlay == null);

		try (WireClient other = WireClient.player(server.getPort(), "neighbour")) {
			waitFor("the neighbour", () -> MapScreen.findPlayerById(other.id) != null);
			PlayerActor neighbour = MapScreen.findPlayerById(other.id);
			// The tap is 35 pixels above his y, in screen coordinates.
			tap(neighbour.x - MapScreen.cameraX, neighbour.y - 35 - MapScreen.cameraY);
			chooseInMapMenu("Thông tin");
			waitFor("his profile", () -> GameScreen.currentScreen == PlayerInfoScreen.getInstance()
					&& "neighbour".equals(DialogScreen.getInstance().speakerName));
		}
	}
}
