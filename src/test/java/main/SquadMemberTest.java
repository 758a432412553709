package main;

import static org.junit.Assert.assertEquals;

import java.util.Vector;

import org.junit.Test;

import unnamed.DialogScreen;
import unnamed.MapScreen;
import unnamed.SquadEntry;
import unnamed.PlayerActor;
import unnamed.RoomChatScreen;
import unnamed.TeamListMenu;

public class SquadMemberTest extends GameHarness {
	/** The member's side. "Đội" lists the squads (TeamListMenu, -119/-68); "Vào đội" asks to join one (-119/-71),
	 * "Bỏ yêu cầu" takes it back (-119/-60). Once the leader accepts, "Tiểu đội", "Đội của tôi" shows the squad
	 * with "Rời đội", the leader's chat line comes in, and "Rời đội" (-119/-70) leaves it. */
	@Test
	public void askTakeBackJoinChatAndLeave() throws Exception {
		startGame();
		enterTown("rookie");
		PlayerActor me = PlayerActor.getLocalPlayer();
		try (WireClient boss = WireClient.player(server.getPort(), "boss")) {
			gameMenu("Đội"); // no squad yet: LEFT on the empty list, and the list's own "Đóng" closes it
			waitFor("the empty squad list", () -> GameScreen.subScene == TeamListMenu.getInstance());
			// On the empty list, LEFT comes before the list's extra button closes it.
			press(LEFT);
			TeamListMenu.getInstance().extraButton.activate();
			waitFor("the list closed", () -> GameScreen.subScene == null);
			// Sub-command 4 creates "Eagles" with emblem 2. That is the badge the player gets on
			// joining.
			boss.out(-119, -72).b(4).u("Eagles").s(2).send();
			// The reply is awaited so the squad exists before the list is asked for.
			boss.await(-119, -72);

			gameMenu("Đội");
			waitFor("the squad list", () -> GameScreen.subScene == TeamListMenu.getInstance());
			// The squad entries sit in the list's private players vector; Eagles is the only one.
			SquadEntry eagles = (SquadEntry) ((Vector<?>) field(TeamListMenu.getInstance(), "players")).elementAt(0);
			assertEquals("Eagles", eagles.label);
			assertEquals(1, eagles.memberCount); // members
			soft("Vào đội");
			WireClient.Message asked = boss.await(-119, -57); // the leader's list gets the request
			// The request carries a short 1, then the asking player's id.
			assertEquals(1, asked.in.readShort());
			assertEquals(me.id, asked.in.readInt());
			soft("Đóng");
			waitFor("the list closed", () -> GameScreen.subScene == null);

			gameMenu("Đội");
			soft("Bỏ yêu cầu"); // the list shows the request; taking it back closes the list
			waitFor("the request taken back", () -> toastShown("Bỏ yêu cầu thành công") && GameScreen.subScene == null);

			gameMenu("Đội");
			soft("Vào đội");
			// The new request must reach the leader before the list is closed.
			boss.await(-119, -57);
			soft("Đóng");
			// The leader accepts by naming the player's id.
			boss.out(-119, -59).i(me.id).send();
			waitFor("in the squad", () -> toastShown("Anh đã vào tiểu đội Eagles") && me.badgeId == 2);

			gameMenu("Tiểu đội");
			chooseInMapMenu("Đội của tôi");
			waitFor("the squad's room", () -> GameScreen.subScene == RoomChatScreen.getInstance()
					&& GameScreen.overlay == DialogScreen.getInstance() && DialogScreen.getInstance().middleButton != null);
			Vector<?> members = (Vector<?>) field(RoomChatScreen.getInstance(), "members");
			assertEquals(2, members.size());
			boss.out(-119, -66).u("welcome").send();
			// Chat lines arrive in the same pendingRequests vector as join requests.
			Vector<?> lines = (Vector<?>) field(RoomChatScreen.getInstance(), "pendingRequests");
			waitFor("the leader's line", () -> lines.size() > 0 && "boss".equals(field(lines.lastElement(), "name")));
			soft("Rời đội");
			waitFor("out of the squad", () -> toastShown("Rời đội thành công") && me.badgeId == -1);
			assertEquals(null, GameScreen.subScene);
			assertEquals(MapScreen.getInstance(), GameScreen.currentScreen);
		}
	}

}
