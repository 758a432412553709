/*
 * Moves, hit-tests and draws one projectile, with the motion, lifetime and sprite chosen by
 * weaponType. Either constructor runs initState, which sets speed, hit count, lane row and any
 * launch flash for the type. Each frame, update advances x and, for most types, calls findTarget;
 * findTarget scans pending server hits, players, mobs and NPCs in the lane and returns the x of a
 * hit or -1. Type 4 instead sweeps its whole range once. render draws only while isOnScreen holds,
 * and isOnScreen marks the bullet dead once it passes stopX or leaves the camera view.
 */
package unnamed;

import main.GameScreen;
import java.util.Vector;

public final class Bullet extends BaseObject{

	/**
	 * Launch x: range and sight checks, and type 31's turn and return, measure distance from it.
	 */
	private int startX;
	/**
	 * Vertical offset added to draw and impact y; while nonzero it grows by one each update, so 1
	 * becomes 4 after three frames.
	 */
	public byte yDrift = 0;
	/**
	 * Actor struck last while hits remain; every scan skips it, so a piercing bullet does not
	 * strike the same actor on the next frame.
	 */
	private GameActor lastTarget;
	private boolean isBoss;
	/**
	 * Actor given at creation; if findTarget leaves the bullet dead without having hit it, it
	 * still receives onDamage.
	 */
	private GameActor aimedTarget;
	/**
	 * Offset subtracted from draw y; halved each frame for all types but 7, whose dip drives it
	 * directly.
	 */
	private int shakeOffset;
	/**
	 * X at which isOnScreen ends the bullet with an impact effect; -1 means no such limit.
	 */
	private int stopX = -1;
	private boolean hasHit;
	/**
	 * Smoke puffs of type 7; created only for that type in initState, so other types leave it
	 * null.
	 */
	private Vector trail;
	private byte transform;
	/**
	 * Type 7 phase: 1 while the rocket dips, -1 once the dip ends.
	 */
	private int attackTimer;
	private byte laneRow;
	/**
	 * Hits still allowed before the bullet dies; findTarget decrements it per hit.
	 */
	private byte hitsLeft = 1;
	private byte imageIndex;
	private byte flashTransform;
	/**
	 * Pixels moved per frame along direction; initState overwrites this default for every type.
	 */
	private int speed = 7;

	public final void update() {
		// Only a nonzero value grows, so bullets created with zero stay level.
		if(yDrift != 0)
			yDrift++;
		// Halving settles quickly: 16 becomes 8, 4, 2, 1, 0 over five frames.
		if(weaponType != 7 && shakeOffset != 0)
			shakeOffset /= 2;
		switch(weaponType) {
			default:
				break;

			// When findTarget reports a hit, snap to its x so the impact lines up; otherwise
			// advance one step.
			case 6: // '\006'
			case 8: // '\b'
				int i;
				if((i = findTarget()) != -1)
					x = i;
				else
					x += speed * direction;
				break;

			// Flies out while slowing by one every third frame, turns back past 120 px, and on
			// return dies within one step of startX. Resetting dead after findTarget means its
			// range and hit rules never end this type.
			case 31: // '\037'
				findTarget();
				dead = false;
				x += speed * direction;
				// Within 60 px on the way back, this decrement cancels the increment below, so y
				// stops rising.
				if(direction == -1 && MathUtil.absValue(x - startX) < 60) {
					y--;
					if(MathUtil.absValue(x - startX) <= speed)
						dead = true;
				} else
				if(GameScreen.frameCount % 3 == 0)
					if(direction == 1)
						speed--;
					else
						speed++;
				y++;
				if(MathUtil.absValue(x - startX) > 120)
					direction = -1;
				// Counter cycles 0 to 5 as the shield frame index.
				counter++;
				if(counter > 5)
					counter = 0;
				break;

			// Like types 6 and 8, plus a two-frame sprite toggled every second frame.
			case 3: // '\003'
			case 17: // '\021'
				int j;
				if((j = findTarget()) != -1)
					x = j;
				else
					x += speed * direction;
				if(GameScreen.frameCount % 2 == 0) {
					counter++;
					if(counter > 1)
						counter = 0;
				}
				break;

			// Counter starts at -1, so the sweep runs on the fourth update, once counter has
			// reached 2, and the bullet dies on the seventh, when counter reaches 6.
			case 4: // '\004'
				if(counter == 2) {
					Bullet self = this;
					// Resolves server-sent hits of a remote, non-boss owner in one pass. Each is
					// applied to victims in range in front of the owner and within one row;
					// entries whose victim is gone are dropped. Iterating backwards keeps removals
					// from skipping entries.
					if(self.owner != PlayerActor.getLocalPlayer() && self.owner != self.lastTarget && self.owner.delayedAttacks != null && !self.isBoss) {
						for(int i1 = self.owner.delayedAttacks.size() - 1; i1 >= 0; i1--) {
							PendingHit pending;
							Unit victim;
							if((pending = (PendingHit)self.owner.delayedAttacks.elementAt(i1)).targetKind == 0)
								victim = MapScreen.findPlayerById(pending.targetId);
							else
								victim = MapScreen.findMobById(pending.targetId);
							if(victim != null) {
								// Row comes from pixel y: with originY 0 and tileSize 24, y 50
								// gives row 2.
								int victimRow = (victim.y - MapLoader.originY) / MapLoader.tileSize;
								if(((self.owner.getFacing() == 1 && victim.getX() - self.owner.x < self.range && victim.getX() - self.owner.x > 0) || (self.owner.getFacing() == -1 && self.x - victim.getX() < self.range && self.owner.x - victim.getX() > 0)) && (victimRow == self.laneRow || victimRow == self.laneRow - 1 || victimRow == self.laneRow + 1 || (victim.sheet != null && victim.sheet.level == 8))) {
									// The local player takes the values through onHit, everyone
									// else through onHeal.
									if(victim.id != PlayerActor.getLocalPlayer().id)
										victim.onHeal(pending.remainingHp, pending.damage, pending.hitType);
									else
										victim.onHit(pending.remainingHp, pending.damage, pending.hitType);
									// A zero-damage entry updates stats only; it causes no
									// knockback and sets no stopX.
									if(pending.damage != 0) {
										victim.onDamage(self.direction);
										self.hasHit = true;
										self.stopX = victim.x2;
									}
									self.owner.delayedAttacks.removeElement(pending);
								}
							} else
								self.owner.delayedAttacks.removeElement(pending);
						}
					}
					// Mobs in range in front, within one row (or kind 6 or a level-8 sheet) and on
					// the other side get turned toward the owner. Only boss bullets and bullets
					// fired by the local player deal damage.
					for(int j1 = 0; j1 < MapScreen.mobs.size(); j1++) {
						Mob mob;
						if((mob = (Mob)MapScreen.mobs.elementAt(j1)) != null && mob != self.lastTarget && mob.stunTimer == 0 && mob.actionState != 3 && mob.actionState != 14 && mob.actionState != 9 && self.isValidTarget(mob)) {
							int vehicleRow = (mob.y - MapLoader.originY) / MapLoader.tileSize;
							if((self.owner.stance == 0 || self.owner.stance == 1) && (vehicleRow == self.laneRow || vehicleRow == self.laneRow - 1 || vehicleRow == self.laneRow + 1 || mob.mobKind == 6 || (mob.sheet != null && mob.sheet.level == 8)) && ((self.owner.getFacing() == 1 && mob.getX() - self.owner.x < self.range && mob.getX() - self.x > 0) || (self.owner.getFacing() == -1 && self.owner.x - mob.getX() < self.range && self.x - mob.getX() > 0)) && areOpposed(self.owner, mob)) {
								if(self.owner.x < mob.x)
									mob.facing = -1;
								else
									mob.facing = 1;
								if(self.isBoss) {
									mob.onDamage(self.direction);
									self.hasHit = true;
									// Stopping at the mob's x2 makes isOnScreen end the blast with
									// an impact there.
									self.stopX = mob.x2;
								} else
								if(self.owner == PlayerActor.getLocalPlayer()) {
									mob.onDamage(self.direction);
									PlayerActor.registerHit(mob);
									self.hasHit = true;
									self.stopX = mob.x2;
								}
							}
						}
					}
					// Same sweep for players, limited to those not already in a hit (hitTimer -1)
					// and not shielded according to canPass.
					for(int k = 0; k < MapScreen.players.size(); k++) {
						PlayerActor player;
						if((player = (PlayerActor)MapScreen.players.elementAt(k)) != null && player != self.lastTarget && player != self.owner && player.actionState != 9 && player.actionState != 3 && areOpposed(self.owner, player) && player.hitTimer == -1) {
							int playerRow = player.getRow();
							if((self.owner.stance == 0 || self.owner.stance == 1) && (playerRow == self.laneRow || playerRow == self.laneRow - 1 || playerRow == self.laneRow + 1) && ((self.owner.getFacing() == 1 && player.getX() - self.owner.x < self.range && player.getX() - self.owner.x > 0) || (self.owner.getFacing() == -1 && self.owner.x - player.getX() < self.range && self.owner.x - player.getX() > 0)) && canPass(self.owner.stance, player, self.weaponType)) {
								if(self.isBoss) {
									player.onDamage(self.direction);
									self.hasHit = true;
									self.stopX = player.x2;
								} else
								if(self.owner == PlayerActor.getLocalPlayer()) {
									player.onDamage(self.direction);
									PlayerActor.registerHit(player);
									self.hasHit = true;
									self.stopX = player.x2;
								}
							}
						}
					}

				}
				counter++;
				if(counter >= 6)
					dead = true;
				break;

			// Dip: while attackTimer is 1, shakeOffset goes 0, 5, 10, 15, 20 with x backing off 1
			// px each frame, then is set to 25. Afterwards it sinks by one per frame while speed,
			// starting at 0, grows by one.
			case 7: // '\007'
				if(attackTimer == 1) {
					if(shakeOffset < 20) {
						shakeOffset += 5;
						x--;
					} else {
						shakeOffset = 25;
						attackTimer = -1;
					}
				} else {
					if(shakeOffset > 0)
						shakeOffset--;
					speed++;
				}
				int l;
				// Snaps only once no hits remain; until then it advances by speed.
				if((l = findTarget()) != -1 && hitsLeft == 0)
					x = l;
				else
					x += speed * direction;
				counter++;
				if(counter >= 4)
					counter = 0;
				// In low-memory mode a puff is added only every second frame.
				if(!GameScreen.lowMemory || GameScreen.frameCount % 2 == 0) {
					SpriteAnimation smoke = new SpriteAnimation(x - 20 * direction, y + shakeOffset, hieuung2Image, 5, -1, 2);
					trail.addElement(smoke);
				}
				// Decrementing the index after a removal keeps the next puff from being skipped.
				for(int i2 = 0; i2 < trail.size(); i2++) {
					SpriteAnimation puff = (SpriteAnimation)trail.elementAt(i2);
					puff.update();
					if(puff.finished)
						trail.removeElementAt(i2--);
				}

				break;

			// Pierces with 20 hits, but dead is reset after findTarget, so only counter ends it:
			// after 15 updates it dies on the next one, unless isOnScreen ends it first.
			case 11: // '\013'
				x += speed * direction;
				findTarget();
				dead = false;
				if(counter < 15)
					counter++;
				else
					dead = true;
				break;

			case 12: // '\f'
				// The skill shot flies without hit tests and, after 100 px from startX, dies and
				// spawns a ground effect and a hit effect.
				if(isSkill) {
					x += speed * direction;
					if(MathUtil.absValue(x - startX) > 100) {
						dead = true;
						AnimatedEffect groundEffect = new AnimatedEffect(49, x, y + 20);
						groundEffect.lifetime = 15;
						Effect.sharedPool.addElement(groundEffect);
						AnimatedEffect hitEffect = new AnimatedEffect(9, x, y + 5);
						Effect.sharedPool.addElement(hitEffect);
					}
				} else
				if((i = findTarget()) != -1)
					x = i;
				else
					x += speed * direction;
				// Counter toggles 0 and 1 for the skill sprite's two frames.
				if(GameScreen.frameCount % 2 == 0) {
					counter++;
					if(counter > 1)
						counter = 0;
				}
				break;
		}
	}

	/**
	 * Draws the current frame from the type's image, mirrored by transform; calling isOnScreen
	 * first also retires bullets that are off screen or past stopX.
	 */
	public final void render(ScaledGraphics g) {
		if(!isOnScreen() || dead)
			return;
		switch(weaponType) {
		default:
			break;

		case 3: // '\003'
			if(isSkill)
				g.drawRegion(sungTruongImage, 0, counter * 15, 34, 15, transform, x, y - shakeOffset + yDrift, 3);
			else
				g.drawRegion(sixBarrelImages[0], 0, 0, ScaledGraphics.getScaledWidth(sixBarrelImages[0]), ScaledGraphics.getScaledHeight(sixBarrelImages[0]), transform, x, y - shakeOffset + yDrift, 3);
			break;

		case 4: // '\004'
			// Frame 0 is skipped, and the delay frames with negative counter draw nothing.
			if(counter > 0)
				g.drawRegion(shotgunImage, 0, counter * 92, 87, 92, transform, x, y - shakeOffset, 3);
			break;

		case 6: // '\006'
			g.drawRegion(sixBarrelImages[0], 0, 0, ScaledGraphics.getScaledWidth(sixBarrelImages[0]), ScaledGraphics.getScaledHeight(sixBarrelImages[0]), transform, x, y - shakeOffset + yDrift, 3);
			break;

		case 7: // '\007'
			// Puffs are drawn first so the rocket appears on top.
			for(int i = 0; i < trail.size(); i++)
				((SpriteAnimation)trail.elementAt(i)).paint(g);

			int j;
			// Caps the 25 set at the end of the dip to 20, so the drawn offset never goes past 20.
			if((j = shakeOffset) > 20)
				j = 20;
			// Counter 0 to 3 maps to flame frames 0, 0, 1, 1.
			g.drawRegion(hieuung1Image, 0, counter / 2 * 9, 26, 9, transform, x - direction * 30, y + j, 3);
			g.drawRegion(bazokaImage, 0, 0, 34, 15, transform, x, y + j - 1, 3);
			break;

		case 8: // '\b'
			if(isSkill)
				g.drawRegion(skillImage, 0, 0, ScaledGraphics.getScaledWidth(skillImage), ScaledGraphics.getScaledHeight(skillImage), transform, x, y - shakeOffset, 3);
			else
				g.drawRegion(danImage, 0, 7, 12, 7, transform, x, y - shakeOffset, 3);
			break;

		case 11: // '\013'
			// Counter 0 to 15 maps to frames 0 to 5 of 55 px each.
			g.drawRegion(danLuaImage, 0, counter / 3 * 55, 88, 55, transform, x, y, 3);
			break;

		case 12: // '\f'
			if(isSkill)
				g.drawRegion(sungTruongImage, 0, counter * 15, 34, 15, transform, x, y - shakeOffset + yDrift, 3);
			else
				g.drawRegion(nhotImages[0], 0, 0, ScaledGraphics.getScaledWidth(nhotImages[0]), ScaledGraphics.getScaledHeight(nhotImages[0]), transform, x, y - shakeOffset + yDrift, 3);
			break;

		case 17: // '\021'
			g.drawRegion(sixBarrelImages[0], 0, 0, ScaledGraphics.getScaledWidth(sixBarrelImages[0]), ScaledGraphics.getScaledHeight(sixBarrelImages[0]), transform, x, y - shakeOffset + yDrift, 3);
			break;

		case 31: // '\037'
			// Counter 0 to 5 maps to frames 0 to 2, 10 px apart.
			g.drawRegion(GameImages.khienImage, 0, 10 * (counter / 2), 19, 10, 0, x, y, 3);
			break;
		}
	}

	/**
	 * Has side effects: a false result also sets dead, and passing stopX spawns an impact effect.
	 */
	public final boolean isOnScreen() {
		if(x >= stopX && stopX != -1) {
			AnimatedEffect.spawn(3, x, y - shakeOffset, 0, 1);
			dead = true;
			return false;
		}
		if(x >= MapScreen.cameraX && x <= MapScreen.cameraX + GameScreen.screenWidth && y >= MapScreen.cameraY && y <= MapScreen.cameraY + GameScreen.screenHeight)
			return true;
		else {
			dead = true;
			return false;
		}
	}

	/**
	 * Returns false when the target's action state blocks this weapon. With stance 0, actionState
	 * 7 blocks only type 3 and state 8 blocks the listed types; with stance 1 only state 8 blocks;
	 * other stances always pass. For example, stance 1, state 7, type 3 returns true.
	 */
	public static boolean canPass(int stance, Unit target, int weaponType) {
		if(stance == 0) {
			if(target.actionState == 7) {
				if(weaponType == 3)
					return false;
			} else
			if(target.actionState == 8)
				if(weaponType == 3 || weaponType == 6 || weaponType == 4 || weaponType == 12 || weaponType == 7 || weaponType == 11 || weaponType == 9 || weaponType == 8)
					return false;
		} else
		if(stance == 1)
			if(target.actionState == 8)
				if(weaponType == 3 || weaponType == 6 || weaponType == 4 || weaponType == 12 || weaponType == 7 || weaponType == 11 || weaponType == 9 || weaponType == 8)
					return false;
		return true;
	}

	/**
	 * Boss bullets apply damage directly, skipping the pending-hit list and the local-owner check.
	 */
	public Bullet(int startX, int y, int unused, short type, byte dir, Unit owner, boolean withFlash, int range, int laneRow, GameActor target, boolean unused2, int yDrift) {
		initState(startX, y, unused, type, dir, owner, withFlash, range, laneRow, target, yDrift, false);
		isBoss = true;
	}

	public Bullet(int startX, int y, int unused, short type, byte dir, Unit owner, boolean withFlash, int range, int laneRow, GameActor target, int yDrift, boolean skill) {
		initState(startX, y, unused, type, dir, owner, withFlash, range, laneRow, target, yDrift, skill);
	}

	/**
	 * Sets a default speed of 10 before the switch, so types not listed keep 10 and a single hit.
	 * Range is stored last.
	 */
	private void initState(int startX, int y, int unused, short type, byte dir, Unit owner, boolean withFlash, int range, int laneRow, GameActor target, int yDrift, boolean skill) {
		isSkill = skill;
		loadImages(type, skill);
		this.yDrift = (byte)yDrift;
		this.startX = startX;
		x = startX;
		this.y = y;
		aimedTarget = target;
		weaponType = type;
		direction = dir;
		// Transform 2 mirrors the sprite for bullets travelling left.
		if(dir == -1)
			transform = 2;
		speed = 10;
		this.owner = owner;
		paused = withFlash;
		this.laneRow = (byte)laneRow;
		// Stance 6 uses the second flash image and stance 7 a fixed flash transform 7; otherwise
		// the flash follows direction.
		if(this.owner != null) {
			if(this.owner.stance == 6)
				imageIndex = 1;
			else
			if(this.owner.stance == 7) {
				imageIndex = 0;
				flashTransform = 7;
			}
			if(flashTransform == 0)
				if(dir == -1)
					flashTransform = 2;
				else
					flashTransform = 0;
		}
		switch(type) {
		case 4: // '\004'
			speed = 10;
			hitsLeft = 1;
			// A negative counter delays the type 4 sweep and its first drawn frame.
			counter = -1;
			SpriteAnimation flash = new SpriteAnimation(startX, y, effSixBarrelImages[imageIndex], 4, -1, 1, flashTransform);
			Effect.sharedPool.addElement(flash);
			break;

		case 31: // '\037'
			speed = 12;
			hitsLeft = 1;
			break;

		case 7: // '\007'
			speed = 0;
			hitsLeft = 1;
			shakeOffset = 0;
			attackTimer = 1;
			trail = new Vector();
			// Smoke starts 5 px behind the muzzle at the owner's y2, so type 7 needs a non-null
			// owner.
			Effect.sharedPool.addElement(new SpriteAnimation(startX - dir * 5, owner.y2, khoiImage, 4, -1, 2, dir != -1 ? 0 : 2));
			break;

		case 12: // '\f'
			speed = 15;
			hitsLeft = 1;
			stopX = -1;
			Effect.sharedPool.addElement(new SpriteAnimation(startX - 5, y + this.yDrift, nhotImage, 4, -1, 2, dir != -1 ? 0 : 2));
			break;

		case 8: // '\b'
			speed = 20;
			// Type 8 pierces: two hits normally, four as a skill.
			if(!skill)
				hitsLeft = 2;
			else
				hitsLeft = 4;
			AnimatedEffect.spawn(23, startX, y, 0, dir);
			break;

		case 3: // '\003'
		case 17: // '\021'
			speed = 15;
			hitsLeft = 1;
			counter = 0;
			AnimatedEffect.spawn(23, startX, y + this.yDrift, 0, dir);
			break;

		case 6: // '\006'
			speed = 30;
			hitsLeft = 1;
			if(withFlash)
				Effect.sharedPool.addElement(new SpriteAnimation(startX, y + this.yDrift, effSixBarrelImages[imageIndex], 4, -1, 1, flashTransform));
			break;

		case 11: // '\013'
			speed = 8;
			hitsLeft = 20;
			break;
		}
		this.range = range;
	}

	/**
	 * Moves nothing itself; it checks, in order, pending server hits, the local player, other
	 * players, mobs and NPCs within one step (reach equals speed) and returns the struck x or -1.
	 * With speed 15 and x 100, an actor at x2 112 is hit.
	 */
	private int findTarget() {
		// Dies only when both beyond range from startX and outside the camera.
		if(MathUtil.absDiff(x, startX) > this.range && (x < MapScreen.cameraX || x > MapScreen.cameraX + GameScreen.screenWidth))
			dead = true;
		GameActor hitActor = null;
		int row = laneRow;
		int reach = speed;
		int hitX = -1;
		byte stance;
		// stances 10 and 11 hit like 0 and 1
		if((stance = owner.stance) == 10)
			stance = 0;
		else
		if(stance == 11)
			stance = 1;
		// Same pending-hit resolution as type 4, but matching the exact row, or one row above for
		// level-8 sheets.
		if(owner != PlayerActor.getLocalPlayer() && owner != lastTarget && owner.delayedAttacks != null && !isBoss) {
			for(int i5 = owner.delayedAttacks.size() - 1; i5 >= 0; i5--) {
				PendingHit pending;
				Unit victim;
				if((pending = (PendingHit)owner.delayedAttacks.elementAt(i5)).targetKind == 0)
					victim = MapScreen.findPlayerById(pending.targetId);
				else
					victim = MapScreen.findMobById(pending.targetId);
				if(victim != null) {
					int victimRow = (victim.y - MapLoader.originY) / MapLoader.tileSize;
					if(MathUtil.absDiff(x, victim.x2) <= reach && (row == victimRow || (victim.sheet != null && victim.sheet.level == 8 && row == victimRow - 1))) {
						if(victim.id != PlayerActor.getLocalPlayer().id)
							victim.onHeal(pending.remainingHp, pending.damage, pending.hitType);
						else
							victim.onHit(pending.remainingHp, pending.damage, pending.hitType);
						if(pending.damage != 0) {
							victim.onDamage(direction);
							hitActor = victim;
							hasHit = true;
							hitX = victim.x2;
						}
						owner.delayedAttacks.removeElement(pending);
					}
				} else
					owner.delayedAttacks.removeElement(pending);
			}

		}
		if(!hasHit) {
			// The local player hit by another's bullet only gets onHit(-1, 0, -1); hasHit stays
			// false, so the bullet flies on.
			if(PlayerActor.getLocalPlayer() != owner && PlayerActor.getLocalPlayer().actionState != 9 && PlayerActor.getLocalPlayer().actionState != 3 && PlayerActor.getLocalPlayer() != lastTarget && areOpposed(owner, PlayerActor.getLocalPlayer())) {
				int localRow = (PlayerActor.getLocalPlayer().y - MapLoader.originY) / MapLoader.tileSize;
				if((stance == 0 || stance == 1) && MathUtil.absDiff(x, PlayerActor.getLocalPlayer().x2) <= reach && row == localRow && canPass(stance, PlayerActor.getLocalPlayer(), weaponType))
					PlayerActor.getLocalPlayer().onHit(-1, 0, -1);
			}
			if(!hasHit) {
				for(int i7 = 0; i7 < MapScreen.players.size(); i7++) {
					PlayerActor player;
					if((player = (PlayerActor)MapScreen.players.elementAt(i7)) != null && player != lastTarget && player != owner && player.actionState != 9 && player.actionState != 3 && areOpposed(owner, player) && player.hitTimer == -1) {
						int playerRow = player.getRow();
						// Players beyond the owner's sightRange from startX are ignored.
						if((stance == 0 || stance == 1) && MathUtil.absDiff(x, player.x2) <= reach && row == playerRow && MathUtil.absDiff(x, startX) <= owner.sightRange && canPass(stance, player, weaponType)) {
							if(isBoss) {
								player.onDamage(direction);
								hitActor = player;
								hasHit = true;
								hitX = player.x2;
								break;
							}
							if(owner == PlayerActor.getLocalPlayer()) {
								player.onDamage(direction);
								PlayerActor.registerHit(player);
								hitActor = player;
								hasHit = true;
								hitX = player.x2;
								break;
							}
						}
					}
				}

			}
		}
		if(!hasHit)
			for(int i9 = 0; i9 < MapScreen.mobs.size(); i9++) {
				Mob mob;
				if((mob = (Mob)MapScreen.mobs.elementAt(i9)) != null && mob != lastTarget && mob.stunTimer == 0 && mob.actionState != 3 && mob.actionState != 14 && mob.actionState != 9 && isValidTarget(mob)) {
					if((mob.isAtRow(row) || mob.mobKind == 6 || (mob.sheet != null && mob.sheet.level == 8 && row == mob.getRow() - 1)) && MathUtil.absDiff(x, mob.getX()) <= reach && areOpposed(owner, mob) && MathUtil.absDiff(x, startX) <= owner.sightRange) {
						// The mob turns to face the owner before damage is applied.
						if(owner.x < mob.x)
							mob.facing = -1;
						else
							mob.facing = 1;
						if(isBoss) {
							mob.onDamage(direction);
							hasHit = true;
							hitX = mob.x2;
							hitActor = mob;
							break;
						}
						if(owner == PlayerActor.getLocalPlayer()) {
							mob.onDamage(direction);
							PlayerActor.registerHit(mob);
							hasHit = true;
							hitX = mob.x2;
							hitActor = mob;
							break;
						}
					}
				}
			}

		// NPCs are scanned even after an earlier hit; stance 0 stops only at object type 3, stance
		// 1 at types 2 and 3, and the bullet snaps to the NPC x.
		for(int i11 = 0; i11 < MapScreen.npcs.size(); i11++) {
			GameActor npc;
			int npcRow = ((npc = (GameActor)MapScreen.npcs.elementAt(i11)).y - MapLoader.originY) / MapLoader.tileSize;
			if(npc != null && npc != lastTarget && row == npcRow) {
				int npcX = npc.x;
				if(MathUtil.absDiff(x, npcX) <= reach && npc.sheet != null)
					if(stance == 0) {
						if(npc.sheet.objectType == 3) {
							hitActor = npc;
							hasHit = true;
							x = npcX;
							hitX = npcX;
							break;
						}
					} else
					if(stance == 1 && (npc.sheet.objectType == 2 || npc.sheet.objectType == 3)) {
						hitActor = npc;
						hasHit = true;
						x = npcX;
						hitX = npcX;
						break;
					}
			}
		}
		// Each hit with an x uses one of hitsLeft. If any remain, hasHit is cleared and the actor
		// stored, so type 8 with 2 hits passes through its first target and dies at the second.
		if(hasHit) {
			if(hitX != -1) {
				hitsLeft--;
				if(hitsLeft > 0) {
					hasHit = false;
					lastTarget = hitActor;
				}
			}
			if(hitsLeft == 0)
				dead = true;
			if(hitActor != null)
				showImpact(hitActor.x2, y - shakeOffset + yDrift, hitActor, isSkill);
		}
		// Triggers on any death here, including range expiry, whenever the aimed actor was not the
		// one hit.
		if(dead && aimedTarget != null && hitActor != aimedTarget)
			aimedTarget.onDamage(direction);
		return hitX;
	}

}
