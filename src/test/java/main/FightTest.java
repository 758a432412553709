package main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

import unnamed.Effect;
import unnamed.Effect2;
import unnamed.GameScreen2;
import unnamed.MenuButton;
import unnamed.MenuList;
import unnamed.Passenger;
import unnamed.PlayerActor;
import unnamed.ScaledGraphics;

public class FightTest extends MissionHarness {
	/** On the beach ("Sơ cấp", three mobs of 70 HP): a grenade (key 3) at the first mob, its blast drawn from the
	 * effect template (-94) and image (-93 {1}) the server sends, and then the knife (key 1) next to it, each going
	 * out as -118/-124 and coming back as -118/-73 with the mob's HP, which drops until it falls; the mob shoots back
	 * (-118/-76) and the player's HP drops. Walking over what it left picks a medical kit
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
		assertTrue(!GameScreen.keyHeld[3]); // let go
		Effect2[] blast = new Effect2[1];
		waitFor("the grenade's blast", () -> (blast[0] = effect(0)) != null);
		waitFor("its template and image from the server", () -> blast[0].animation.image != null);
		assertEquals(List.of(blast[0].animation.image), imagesDrawnBy(blast[0]));
		waitFor("the grenade's hit", () -> first.hp < 70);
		assertTrue("grenade damage " + first.hp, first.hp > 0 && first.hp <= 70 - 50);
		assertEquals(4, PlayerActor.arrows);
		waitFor("the mob shooting back", () -> me.hp < me.maxHp);

		approach(first, 40);
		press('1');
		assertTrue(!GameScreen.keyHeld[1]);
		waitFor("the knife's kill", () -> mob(0) == null, 8000);
		assertEquals(300, PlayerActor.bullets);

		walk(RIGHT, () -> me.x >= first.x + 10);
		gameMenu();
		waitFor("the picked-up kit in the menu", () -> entry("Hộp cứu thương x1") >= 0);
		closeMenu();
		int hurt = me.hp;
		gameMenu("Hộp cứu thương x1");
		waitFor("the kit's heal", () -> me.hp > hurt);
		assertEquals(Math.min(me.maxHp, hurt + 50), me.hp);
		gameMenu();
		assertEquals(-1, entry("Hộp cứu thương"));
		closeMenu();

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

	/** The effect of that kind (Effect2.kind4) playing on the map, or null. */
	static Effect2 effect(int kind) {
		for (int i = 0; i < Effect.sharedPool.size(); i++)
			if (Effect.sharedPool.elementAt(i) instanceof Effect2 e && e.kind4 == kind)
				return e;
		return null;
	}

	/** The images an effect draws, through a Graphics that only takes them down. */
	static List<Image> imagesDrawnBy(Effect2 effect) {
		List<Image> images = new ArrayList<>();
		ScaledGraphics g = new ScaledGraphics();
		g.graphics = new Graphics() {
			public void drawRegion(Image i, int x, int y, int w, int h, int t, int dx, int dy, int anchor) { images.add(i); }
		};
		effect.paint(g);
		return images;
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
