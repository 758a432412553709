package main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import unnamed.MapLoader;
import unnamed.PlayerActor;

public class NewGameTest extends GameHarness {
	/** "Chơi mới": a new account, the character's name typed and "Ok", then the town with the player in it. */
	@Test
	public void newGameMakesTheCharacterAndEntersTheTown() throws Exception {
		startGame();
		enterTown("hero");
		// The town is the safe map type, and all of its images are loaded before the player's data
		// is checked.
		assertEquals(MapLoader.SAFE_MAP, MapLoader.mapType);
		assertTrue(MapLoader.isAllImagesLoaded());
		// The server gives the new character a positive id.
		assertTrue(PlayerActor.getLocalPlayer().id > 0);
		assertEquals("hero", PlayerActor.getLocalPlayer().name);
	}
}
