package main;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class LeaveTest extends GameHarness {
	/** "Thoát" in the game menu ends the MIDlet; its connection goes with it, so the town sees the player leave. */
	@Test
	public void exitFromTheMenuEndsTheMidlet() throws Exception {
		startGame();
		enterTown("leaver");
		int me = unnamed.PlayerActor.getLocalPlayer().id;
		// The witness joins before the exit, so it is in the town to be told of the leave.
		try (WireClient other = WireClient.player(server.getPort(), "witness")) {
			waitFor("the game running", () -> MIDletBridge.getCurrentMIDlet() == GameMidlet.midlet);
			gameMenu("Thoát");
			waitFor("the MIDlet ended", () -> MIDletBridge.getCurrentMIDlet() != GameMidlet.midlet);
			// -118/-114 carries the leaving player's id first.
			assertEquals(me, other.await(m -> m.is(-118, -114), 5000).in.readInt());
		}
	}
}
