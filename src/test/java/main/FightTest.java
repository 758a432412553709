package main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import unnamed.GameScreen2;
import unnamed.MenuButton;
import unnamed.MenuList;
import unnamed.Passenger;
import unnamed.PlayerActor;

public class FightTest extends MissionHarness {
	/** On the beach ("Sơ cấp", three mobs of 70 HP): a grenade (key 3) at the first mob and then the knife (key 1)
	 * next to it, each going out as -118/-124 and coming back as -118/-73 with the mob's HP, which drops until it
	 * falls; the mob shoots back (-118/-76) and the player's HP drops. Walking over what it left picks a medical kit
	 * up (-118/-94), used from the menu (-118/-71 -> -118/-79 heals). The second mob is aimed at with a tap (its id goes
	 * out) and shot down; a hit on the third makes three hits, the server grants the special (-118/-61 {10}) and
	 * key 9 fires it (action 10, double damage), which fells it. */
	@Test
	public void knifeGrenadeGunAndSpecialFellTheMobsWhoShootBack() {
		openWorldMap("gunner");
		startMission(0);
		PlayerActor me = PlayerActor.getLocalPlayer();
		Passenger first = mob(0), second = mob(1), third = mob(2);

		approach(first, 110);
		press('3');
		waitFor("the grenade's hit", () -> first.hp < 70);
		assertTrue("grenade damage " + first.hp, first.hp > 0 && first.hp <= 70 - 50);
		assertEquals(4, PlayerActor.arrows);
		waitFor("the mob shooting back", () -> me.hp < me.maxHp);

		approach(first, 40);
		press('1');
		waitFor("the knife's kill", () -> mob(0) == null, 8000);
		assertEquals(300, PlayerActor.bullets);

		walk(RIGHT, () -> me.x >= first.x + 10);
		press(LEFT_SOFT);
		waitFor("the picked-up kit in the menu", () -> GameScreen2.menuOpen && entry("Hộp cứu thương x1") >= 0);
		press(RIGHT_SOFT);
		int hurt = me.hp;
		gameMenu("Hộp cứu thương x1");
		waitFor("the kit's heal", () -> me.hp > hurt);
		assertEquals(Math.min(me.maxHp, hurt + 50), me.hp);
		press(LEFT_SOFT);
		waitFor("the menu", () -> GameScreen2.menuOpen);
		assertEquals(-1, entry("Hộp cứu thương"));
		press(RIGHT_SOFT);

		approach(second, 250);
		tapActor(second);
		waitFor("the aimed shots' kill", () -> mob(1) == null);
		assertEquals(0, PlayerActor.pendingEmote);

		approach(third, 250);
		fireUntil("a hit on the third", () -> third.hp < 70);
		waitFor("the special granted", () -> PlayerActor.pendingEmote == 10);
		pause(600);
		press('9');
		waitFor("the special's kill", () -> mob(2) == null);
		assertEquals(0, PlayerActor.pendingEmote);
		assertTrue(PlayerActor.bullets < 300);
		assertNull(mob(0));
	}

	/** The index of the open map menu's entry whose label starts with the text, or -1. */
	static int entry(String text) {
		MenuList items = GameScreen2.getInstance().currentMenu;
		for (int i = 0; items != null && i < items.size(); i++)
			if (((MenuButton) items.elementAt(i)).label.startsWith(text))
				return i;
		return -1;
	}
}
