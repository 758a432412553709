/*
 * Connects a second player over the wire while the local player is in town, then checks that the
 * town map adds him, follows his moves along x, to the next row and into sitting, and drops him
 * from both the player list and his drawing layer once his connection closes.
 */
package main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import unnamed.MapScreen;
import unnamed.MapLoader;
import unnamed.PlayerActor;

public class OtherPlayersTest extends GameHarness {
	/** Another player comes into the town (-113), walks along it and to another row, sits down, and leaves. */
	@Test
	public void anotherPlayerAppearsMovesAndLeaves() throws Exception {
		startGame();
		enterTown("host");
		WireClient other = WireClient.player(server.getPort(), "visitor");
		waitFor("the visitor on the map", () -> MapScreen.findPlayerById(other.id) != null);
		PlayerActor visitor = MapScreen.findPlayerById(other.id);
		assertEquals("visitor", visitor.name);
		waitFor("the visitor drawn", () -> MapScreen.layers[visitor.getLane()].contains(visitor));

		int x = visitor.x + 96;
		other.out(-118, -127).s(x).send();
		waitFor("the visitor at x " + x, () -> visitor.x == x);
		// The row just below his current one: with tileSize 24 and y at originY + 36, row is 1 + 1
		// = 2, and the expected y is originY + 60, that row's middle.
		int row = (visitor.y - MapLoader.originY) / MapLoader.tileSize + 1;
		other.out(-118, -126).b(row).send();
		waitFor("the visitor on row " + row, () -> visitor.y == MapLoader.originY + row * MapLoader.tileSize + MapLoader.tileSize / 2);
		other.out(-118, -125).b(7).send();
		waitFor("the visitor sitting", () -> visitor.actionState == 7);

		other.close();
		waitFor("the visitor gone", () -> MapScreen.findPlayerById(other.id) == null);
		// The captured reference still works after removal, so his former layer can be checked for
		// leftovers.
		waitFor("the visitor no longer drawn", () -> !MapScreen.layers[visitor.getLane()].contains(visitor));
	}
}
