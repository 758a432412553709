package main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;

import unnamed.DialogScreen;
import unnamed.GameActor;
import unnamed.MapScreen;
import unnamed.InputField;
import unnamed.SelectionMenu;

public class NpcDialogTest extends GameHarness {
	/** A tap on the guard walks the player up to him and he talks (-79): his options in the option bar, under his
	 * name; "Đổi khu" brings the server's form (SelectionMenu), whose typed zone number goes back with "Chuyển" and
	 * moves the player. */
	@Test
	public void theGuardsDialogAndFormMoveThePlayerToTheTypedZone() throws Exception {
		startGame();
		enterTown("asker");
		// The guard is the town's NPC at index 2.
		GameActor guard = (GameActor) MapScreen.npcs.elementAt(2);
		waitFor("the guard drawn", () -> guard.sheet != null);
		// LEFT stays held until the guard is more than 20 pixels inside the view's left edge, so
		// the tap below lands on screen.
		GameScreen.instance.keyPressed(LEFT); // along to the gate, till he is in sight
		waitFor("the guard in sight", () -> guard.x - MapScreen.cameraX > 20);
		GameScreen.instance.keyReleased(LEFT);
		// The tap is in screen coordinates, 20 pixels above his y, so both camera offsets are
		// subtracted.
		tap(guard.x - MapScreen.cameraX, guard.y - 20 - MapScreen.cameraY);
		DialogScreen d = DialogScreen.getInstance();
		waitFor("the guard, not the player, speaking his options", () -> GameScreen.overlay == d && d.keysEnabled
				&& "Lính gác".equals(d.speakerName));
		choose("Đổi khu");

		waitFor("the form", () -> GameScreen.popup == SelectionMenu.getInstance());
		// The form's input fields sit in its private items array; the zone number is the first
		// one.
		InputField field = ((InputField[]) field(SelectionMenu.getInstance(), "items"))[0];
		assertEquals("Số khu", field.hint);
		type("3");
		assertEquals("3", field.getText());
		choose("Chuyển");
		waitFor("zone 3", () -> MapScreen.roomId == 3 && GameScreen.currentScreen == MapScreen.getInstance());
		waitFor("the server's word", () -> toastShown("Anh đã sang khu 3"));
		assertNull(GameScreen.popup);
		assertSame(null, GameScreen.overlay);
	}

}
