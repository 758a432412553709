package main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

import unnamed.Bomber;
import unnamed.Effect;
import unnamed.AnimatedEffect;
import unnamed.StationShield;
import unnamed.MapScreen;
import unnamed.MenuButton;
import java.util.Vector;
import unnamed.Bullet;
import unnamed.Mob;
import unnamed.PlayerActor;
import unnamed.ThrownItem;
import unnamed.ScaledGraphics;
import unnamed.AimedShot;
import unnamed.PendingHit;
import unnamed.Unit;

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
		Mob first = mob(0), second = mob(1), third = mob(2);

		approach(first, 110);
		press('3');
		// press releases the key as well, so no key is left held afterwards.
		assertTrue(!GameScreen.keyHeld[3]); // let go
		// A one-element array lets the lambda hand the effect it found back out.
		AnimatedEffect[] blast = new AnimatedEffect[1];
		waitFor("the grenade's blast", () -> (blast[0] = effect(0)) != null);
		waitFor("its template and image from the server", () -> blast[0].animation.image != null);
		// Only the image the server sent is drawn, exactly once.
		assertEquals(List.of(blast[0].animation.image), imagesDrawnBy(blast[0]));
		waitFor("the grenade's hit", () -> first.hp < 70);
		// The grenade takes at least 50 of the 70 HP without killing: 1 to 20 left.
		assertTrue("grenade damage " + first.hp, first.hp > 0 && first.hp <= 70 - 50);
		assertEquals(4, PlayerActor.grenades);
		waitFor("the mob shooting back", () -> me.hp < me.maxHp);

		approach(first, 40);
		press('1');
		assertTrue(!GameScreen.keyHeld[1]);
		// A tighter limit than the 20 s default: the knife must kill within 8 s.
		waitFor("the knife's kill", () -> mob(0) == null, 8000);
		// The knife spends no bullets; the count stays at 300.
		assertEquals(300, PlayerActor.bullets);

		// He walks 10 pixels past where the mob stood, over what it left.
		walk(RIGHT, () -> me.x >= first.x + 10);
		gameMenu();
		waitFor("the picked-up kit in the menu", () -> entry("Hộp cứu thương x1") >= 0);
		closeMenu();
		int hurt = me.hp;
		gameMenu("Hộp cứu thương x1");
		waitFor("the kit's heal", () -> me.hp > hurt);
		// The heal of 50 is capped at maxHp: hurt 80 with max 100 gives 100, not 130.
		assertEquals(Math.min(me.maxHp, hurt + 50), me.hp);
		gameMenu();
		// The single kit is used up, so its entry is gone.
		assertEquals(-1, entry("Hộp cứu thương"));
		closeMenu();

		approach(second, 250);
		anotherPlayersShots(me, second);
		tapActor(second);
		waitFor("the aimed shots' kill", () -> mob(1) == null);
		assertEquals(0, PlayerActor.combo);

		approach(third, 250);
		fireUntil("a hit on the third", () -> third.hp < 70);
		waitFor("the special granted", () -> PlayerActor.combo == 10);
		pause(600);
		press('9');
		waitFor("the special's kill", () -> mob(2) == null);
		assertEquals(0, PlayerActor.combo);
		// The special and the shots before it spent bullets.
		assertTrue(PlayerActor.bullets < 300);
		assertNull(mob(0));
	}

	/** A plane made unarmed stays so; an enemy unit whose template is not in yet does not move; a unit's spent
	 * projectile is dropped at its next update, however few it holds. */
	@Test
	public void unarmedPlaneEnemyWithoutTemplateAndSpentProjectile() {
		// An unarmed plane stays unarmed after construction.
		assertFalse(new Bomber(new Unit(), false).armed);
		// Must return without touching a template that is not there.
		new StationShield().moveToTarget();
		Unit unit = new Unit();
		// Only finished matters: one finished projectile is enough to be dropped.
		Effect spent = new Effect() {};
		spent.finished = true;
		unit.projectiles.addElement(spent);
		unit.update();
		assertEquals(0, unit.projectiles.size());
	}

	/** Shots of a player of another side, made as the game makes them: his bullet (Bullet) at the mob that the server
	 * says he hit stops on that mob, not on the local player 250 pixels away; his shell (AimedShot) passing through
	 * the local player's body hits him; what he throws (ThrownItem) is of kind 4. */
	static void anotherPlayersShots(PlayerActor me, Mob mob) {
		PlayerActor other = new PlayerActor();
		// A different id and team make him another player of the other side.
		other.id = me.id + 1;
		other.team = me.team + 1;
		other.y = me.y;
		PendingHit hit = new PendingHit();
		// The server's hit names the mob (target kind 3 and its id), 5 damage and the HP left.
		hit.targetKind = 3;
		hit.targetId = mob.id;
		hit.remainingHp = mob.hp - 5;
		hit.damage = 5;
		other.delayedAttacks.addElement(hit);
		int mobX = mob.x2;
		// Fired 20 above the mob's y2, at its x2, with the local player 250 pixels off.
		Bullet bullet = new Bullet(mobX, mob.y2 - 20, 0, (short) 3, (byte) 1, other, false, 200, mob.getRow(), null, 0, false);
		bullet.update();
		// Stopping within 20 pixels of the mob shows it hit the mob and not the player.
		assertTrue("the bullet stopped at " + bullet.x + ", the mob at " + mobX, bullet.dead && Math.abs(bullet.x - mobX) < 20);

		// The shell starts 30 pixels beside the player at half his height.
		AimedShot shell = new AimedShot(me.x2 + 30, me.y2 - me.height / 2, (byte) 6, other, (short) 180, null, 200, false);
		shell.update();
		assertTrue("the shell stopped in the player at " + shell.x, shell.dead);

		assertEquals(4, new ThrownItem(other).kind);
	}

	/** The effect of that kind (AnimatedEffect.effectId) playing on the map, or null. */
	static AnimatedEffect effect(int kind) {
		for (int i = 0; i < Effect.sharedPool.size(); i++)
			if (Effect.sharedPool.elementAt(i) instanceof AnimatedEffect e && e.effectId == kind)
				return e;
		return null;
	}

	/** The images an effect draws, through a Graphics that only takes them down. */
	static List<Image> imagesDrawnBy(AnimatedEffect effect) {
		List<Image> images = new ArrayList<>();
		ScaledGraphics g = new ScaledGraphics();
		g.graphics = new Graphics() {
			// Every image passed to drawRegion is recorded in order.
			public void drawRegion(Image i, int x, int y, int w, int h, int t, int dx, int dy, int anchor) { images.add(i); }
		};
		effect.paint(g);
		return images;
	}

	/** The index of the open map menu's entry whose label starts with the text, or -1. */
	static int entry(String text) {
		Vector items = MapScreen.getInstance().currentMenu;
		for (int i = 0; items != null && i < items.size(); i++)
			if (((MenuButton) items.elementAt(i)).label.startsWith(text))
				return i;
		return -1;
	}
}
