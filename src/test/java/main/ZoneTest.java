package main;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import unnamed.ZoneNumberPopup;
import unnamed.MapScreen;
import unnamed.ZoneSelector;

public class ZoneTest extends GameHarness {
	/** "Đổi khu": the zones with their players (-118/-66); the chosen one moves the player there (-118/-67), and the
	 * players he left see him go; "Số khu" takes a zone by its number. */
	@Test
	public void theZoneListAndTheZoneNumberMoveThePlayer() throws Exception {
		startGame();
		enterTown("mover");
		try (WireClient other = WireClient.player(server.getPort(), "stayer")) {
			waitFor("the stayer", () -> MapScreen.findPlayerById(other.id) != null);
			gameMenu("Đổi khu");
			ZoneSelector zones = ZoneSelector.getInstance();
			waitFor("the zone list", () -> GameScreen.currentScreen == zones && NpcDialogTest.field(zones, "personCounts") != null);
			byte[] counts = (byte[]) NpcDialogTest.field(zones, "personCounts");
			// Zone 0 counts two: the mover and the stayer, who joined before the list was asked
			// for.
			assertEquals(2, counts[0]);
			assertEquals(0, counts[2]);
			for (int i = 1; i <= 2; i++) {
				// slot copies i because the lambda needs an effectively final variable.
				int slot = i;
				press(RIGHT);
				waitFor("zone " + slot + " selected", () -> (Integer) NpcDialogTest.field(zones, "selectedSlot") == slot);
			}
			press(FIRE); // "Chọn"
			waitFor("zone 2", () -> MapScreen.roomId == 2 && GameScreen.currentScreen == MapScreen.getInstance()
					&& GameScreen.overlay == null && landed(unnamed.PlayerActor.getLocalPlayer()));
			// Waits up to 5000 ms for -118/-114 at the stayer; its first int is the leaver's id.
			WireClient.Message left = other.await(m -> m.is(-118, -114), 5000);
			assertEquals(unnamed.PlayerActor.getLocalPlayer().id, left.in.readInt());
			assertEquals(0, MapScreen.players.size());

			gameMenu("Đổi khu");
			waitFor("the zone list", () -> GameScreen.currentScreen == zones && NpcDialogTest.field(zones, "personCounts") != null);
			press(LEFT_SOFT); // "Số khu"
			waitFor("the zone number's field", () -> GameScreen.popup == ZoneNumberPopup.instance && GameScreen.overlay == null);
			type("5");
			assertEquals("5", ZoneNumberPopup.instance.input.getText());
			press(LEFT_SOFT); // "Chọn"
			waitFor("zone 5", () -> MapScreen.roomId == 5 && GameScreen.currentScreen == MapScreen.getInstance()
					&& GameScreen.overlay == null && GameScreen.popup == null);
		}
	}
}
