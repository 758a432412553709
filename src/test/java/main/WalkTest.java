package main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import unnamed.MapScreen;
import unnamed.MapLoader;
import unnamed.PlayerActor;

public class WalkTest extends GameHarness {
	/** Keys walk along the map with the camera after the player, a tap walks to another row; the server keeps the
	 * position (a player joining later is told it) and passes x, row and state on to the other player on the map. */
	@Test
	public void keysAndTapsMoveThePlayerAndTheServerPassesItOn() throws Exception {
		startGame();
		enterTown("walker");
		PlayerActor me = PlayerActor.getLocalPlayer();
		try (WireClient other = WireClient.player(server.getPort(), "watcher")) {
			// Start position and camera, so the checks below measure movement from them.
			int x0 = me.x, camera0 = MapScreen.cameraX;
			GameScreen.instance.keyPressed(RIGHT);
			waitFor("a walk to the right", () -> me.x > x0 + 80);
			GameScreen.instance.keyReleased(RIGHT);
			waitFor("the camera after him", () -> MapScreen.cameraX > camera0 + 40);
			// -118/-127 carries the walker's id, then his x as a short, which must be past the
			// start.
			WireClient.Message walked = other.await(m -> m.is(-118, -127), 5000);
			assertEquals(me.id, walked.in.readInt());
			assertTrue(walked.in.readShort() > x0 + 30);
			// -118/-125 carries the id, then the state; 0 means he stopped.
			WireClient.Message stopped = other.await(m -> m.is(-118, -125), 5000);
			assertEquals(me.id, stopped.in.readInt());
			assertEquals(0, stopped.in.readByte());

			// a tap a row further down: the player walks there and stops (state 0)
			int row = (me.y - MapLoader.originY) / MapLoader.tileSize;
			// Screen y of the row below: his map y one tile down, minus the camera's offset.
			int tapY = me.y + MapLoader.tileSize - MapScreen.cameraY;
			tap(GameScreen.screenWidth - 40, tapY); // right of the on-screen pad
			waitFor("the next row", () -> (me.y - MapLoader.originY) / MapLoader.tileSize == row + 1 && me.actionState == 0);
			WireClient.Message rowMsg = other.await(m -> m.is(-118, -126), 5000);
			assertEquals(me.id, rowMsg.in.readInt());
			assertEquals(row + 1, rowMsg.in.readByte());
			WireClient.Message state = other.await(m -> m.is(-118, -125), 5000);
			assertEquals(me.id, state.in.readInt());
			assertEquals(0, state.in.readByte());
			int x = me.x;

			// a way asked to a spot above the map's first row is refused, and he stays
			me.moveTo(me.x, MapLoader.originY - MapLoader.tileSize - 1);
			assertNull(me.moveOrder);
			assertEquals(x, me.x);

			// what the server kept: a player coming in now finds him there
			try (WireClient third = WireClient.player(server.getPort(), "third")) {
				int[] seen = third.playersInMap().get("walker");
				// In playersInMap, index 4 is x and index 5 is y.
				assertEquals(x, seen[4]);
				assertEquals(row + 1, (seen[5] - MapLoader.originY) / MapLoader.tileSize);
			}
		}
	}
}
