package unnamed;

import main.GameScreen;

public final class Monster extends BaseObject{

	private int startX;
	public byte spawnDelay = 0;
	private GameActor lastTarget;
	private boolean isBoss;
	private GameActor homeTarget;
	private int shakeOffset;
	private int stopX = -1;
	private boolean hasHit;
	private MenuList effects;
	private byte frameOffset;
	private int attackTimer;
	private byte laneRow;
	private byte actionStep = 1;
	private byte imageIndex;
	private byte cooldown;
	private int speed = 7;

	public final void update() {
		if(spawnDelay != 0)
			spawnDelay++;
		if(mode != 7 && shakeOffset != 0)
			shakeOffset /= 2;
		switch(mode) {
			default:
				break;

			case 6: // '\006'
			case 8: // '\b'
				int i;
				if((i = findTarget()) != -1)
					x = i;
				else
					x += speed * level;
				break;

			case 31: // '\037'
				findTarget();
				dead = false;
				x += speed * level;
				if(level == -1 && MathUtil2.absValue(x - startX) < 60) {
					y--;
					if(MathUtil2.absValue(x - startX) <= speed)
						dead = true;
				} else
				if(GameScreen.idleTicks % 3 == 0)
					if(level == 1)
						speed--;
					else
						speed++;
				y++;
				if(MathUtil2.absValue(x - startX) > 120)
					level = -1;
				counter++;
				if(counter > 5)
					counter = 0;
				break;

			case 3: // '\003'
			case 17: // '\021'
				int j;
				if((j = findTarget()) != -1)
					x = j;
				else
					x += speed * level;
				if(GameScreen.idleTicks % 2 == 0) {
					counter++;
					if(counter > 1)
						counter = 0;
				}
				break;

			case 4: // '\004'
				if(counter == 2) {
					Monster frame = this;
					if(frame.owner != PlayerActor.getLocalPlayer() && frame.owner != frame.lastTarget && frame.owner.delayedAttacks != null && !frame.isBoss) {
						for(int i1 = frame.owner.delayedAttacks.size() - 1; i1 >= 0; i1--) {
							TriggerData instance;
							Unit moveTimer;
							if((instance = (TriggerData)frame.owner.delayedAttacks.elementAt(i1)).team == 0)
								moveTimer = GameScreen2.findPlayerById(instance.range);
							else
								moveTimer = GameScreen2.findVehicleById(instance.range);
							if(moveTimer != null) {
								int y2 = (moveTimer.y - MapLoader.originY) / MapLoader.tileSize;
								if(((frame.owner.getFacing() == 1 && moveTimer.getX() - frame.owner.x < frame.range && moveTimer.getX() - frame.owner.x > 0) || (frame.owner.getFacing() == -1 && frame.x - moveTimer.getX() < frame.range && frame.owner.x - moveTimer.getX() > 0)) && (y2 == frame.laneRow || y2 == frame.laneRow - 1 || y2 == frame.laneRow + 1 || (moveTimer.path != null && moveTimer.path.level == 8))) {
									if(moveTimer.targetId != PlayerActor.getLocalPlayer().targetId)
										moveTimer.onHeal(instance.x, instance.y, instance.ownerId);
									else
										moveTimer.onHit(instance.x, instance.y, instance.ownerId);
									if(instance.y != 0) {
										moveTimer.onDamage(frame.level);
										frame.hasHit = true;
										frame.stopX = moveTimer.x2;
									}
									frame.owner.delayedAttacks.removeElement(instance);
								}
							} else
								frame.owner.delayedAttacks.removeElement(instance);
						}
					}
					for(int j1 = 0; j1 < GameScreen2.vehicles.size(); j1++) {
						Passenger frame1;
						if((frame1 = (Passenger)GameScreen2.vehicles.elementAt(j1)) != null && frame1 != frame.lastTarget && frame1.stunTimer == 0 && frame1.state2 != 3 && frame1.state2 != 14 && frame1.state2 != 9 && frame.isValidTarget(frame1)) {
							int k1 = (frame1.y - MapLoader.originY) / MapLoader.tileSize;
							if((frame.owner.stance == 0 || frame.owner.stance == 1) && (k1 == frame.laneRow || k1 == frame.laneRow - 1 || k1 == frame.laneRow + 1 || frame1.kind2 == 6 || (frame1.path != null && frame1.path.level == 8)) && ((frame.owner.getFacing() == 1 && frame1.getX() - frame.owner.x < frame.range && frame1.getX() - frame.x > 0) || (frame.owner.getFacing() == -1 && frame.owner.x - frame1.getX() < frame.range && frame.x - frame1.getX() > 0)) && areOpposed(frame.owner, frame1)) {
								if(frame.owner.x < frame1.x)
									frame1.level = -1;
								else
									frame1.level = 1;
								if(frame.isBoss) {
									frame1.onDamage(frame.level);
									frame.hasHit = true;
									frame.stopX = frame1.x2;
								} else
								if(frame.owner == PlayerActor.getLocalPlayer()) {
									frame1.onDamage(frame.level);
									PlayerActor.queueSyncOrder(frame1);
									frame.hasHit = true;
									frame.stopX = frame1.x2;
								}
							}
						}
					}
					for(int k = 0; k < GameScreen2.players.size(); k++) {
						PlayerActor frame2;
						if((frame2 = (PlayerActor)GameScreen2.players.elementAt(k)) != null && frame2 != frame.lastTarget && frame2 != frame.owner && frame2.state2 != 9 && frame2.state2 != 3 && areOpposed(frame.owner, frame2) && frame2.hitTimer == -1) {
							int l1 = frame2.getTypeId();
							if((frame.owner.stance == 0 || frame.owner.stance == 1) && (l1 == frame.laneRow || l1 == frame.laneRow - 1 || l1 == frame.laneRow + 1) && ((frame.owner.getFacing() == 1 && frame2.getX() - frame.owner.x < frame.range && frame2.getX() - frame.owner.x > 0) || (frame.owner.getFacing() == -1 && frame.owner.x - frame2.getX() < frame.range && frame.owner.x - frame2.getX() > 0)) && canPass(frame.owner.stance, frame2, frame.mode)) {
								if(frame.isBoss) {
									frame2.onDamage(frame.level);
									frame.hasHit = true;
									frame.stopX = frame2.x2;
								} else
								if(frame.owner == PlayerActor.getLocalPlayer()) {
									frame2.onDamage(frame.level);
									PlayerActor.queueSyncOrder(frame2);
									frame.hasHit = true;
									frame.stopX = frame2.x2;
								}
							}
						}
					}

				}
				counter++;
				if(counter >= 6)
					dead = true;
				break;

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
				if((l = findTarget()) != -1 && actionStep == 0)
					x = l;
				else
					x += speed * level;
				counter++;
				if(counter >= 4)
					counter = 0;
				if(!GameScreen.lowMemory || GameScreen.idleTicks % 2 == 0) {
					SpriteAnimation frame3 = new SpriteAnimation(x - 20 * level, y + shakeOffset, hieuung2Image, 5, -1, 2);
					effects.addElement(frame3);
				}
				for(int i2 = 0; i2 < effects.size(); i2++) {
					SpriteAnimation instance1;
					Effect instance2 = instance1 = (SpriteAnimation)effects.elementAt(i2);
					instance1.update();
					if(instance2.finished)
						effects.removeElementAt(i2--);
				}

				break;

			case 11: // '\013'
				x += speed * level;
				findTarget();
				dead = false;
				if(counter < 15)
					counter++;
				else
					dead = true;
				break;

			case 12: // '\f'
				if(active) {
					x += speed * level;
					if(MathUtil2.absValue(x - startX) > 100) {
						dead = true;
						Effect2 groundEffect = new Effect2(49, x, y + 20);
						groundEffect.lifetime = 15;
						Effect.sharedPool.addElement(groundEffect);
						Effect2 hitEffect = new Effect2(9, x, y + 5);
						Effect.sharedPool.addElement(hitEffect);
					}
				} else
				if((i = findTarget()) != -1)
					x = i;
				else
					x += speed * level;
				if(GameScreen.idleTicks % 2 == 0) {
					counter++;
					if(counter > 1)
						counter = 0;
				}
				break;
		}
	}

	public final void render(ScaledGraphics g) {
		if(!isOnScreen() || dead)
			return;
		switch(mode) {
		default:
			break;

		case 3: // '\003'
			if(active)
				g.drawRegion(sungTruongImage, 0, counter * 15, 34, 15, frameOffset, x, y - shakeOffset + spawnDelay, 3);
			else
				g.drawRegion(sixBarrelImages[0], 0, 0, ScaledGraphics.getScaledWidth(sixBarrelImages[0]), ScaledGraphics.getScaledHeight(sixBarrelImages[0]), frameOffset, x, y - shakeOffset + spawnDelay, 3);
			break;

		case 4: // '\004'
			if(counter > 0)
				g.drawRegion(shotgunImage, 0, counter * 92, 87, 92, frameOffset, x, y - shakeOffset, 3);
			break;

		case 6: // '\006'
			g.drawRegion(sixBarrelImages[0], 0, 0, ScaledGraphics.getScaledWidth(sixBarrelImages[0]), ScaledGraphics.getScaledHeight(sixBarrelImages[0]), frameOffset, x, y - shakeOffset + spawnDelay, 3);
			break;

		case 7: // '\007'
			for(int i = 0; i < effects.size(); i++)
				((SpriteAnimation)effects.elementAt(i)).paint(g);

			int j;
			if((j = shakeOffset) > 20)
				j = 20;
			g.drawRegion(hieuung1Image, 0, counter / 2 * 9, 26, 9, frameOffset, x - level * 30, y + j, 3);
			g.drawRegion(bazokaImage, 0, 0, 34, 15, frameOffset, x, y + j - 1, 3);
			break;

		case 8: // '\b'
			if(active)
				g.drawRegion(skillImage, 0, 0, ScaledGraphics.getScaledWidth(skillImage), ScaledGraphics.getScaledHeight(skillImage), frameOffset, x, y - shakeOffset, 3);
			else
				g.drawRegion(danImage, 0, 7, 12, 7, frameOffset, x, y - shakeOffset, 3);
			break;

		case 11: // '\013'
			g.drawRegion(danLuaImage, 0, counter / 3 * 55, 88, 55, frameOffset, x, y, 3);
			break;

		case 12: // '\f'
			if(active)
				g.drawRegion(sungTruongImage, 0, counter * 15, 34, 15, frameOffset, x, y - shakeOffset + spawnDelay, 3);
			else
				g.drawRegion(nhotImages[0], 0, 0, ScaledGraphics.getScaledWidth(nhotImages[0]), ScaledGraphics.getScaledHeight(nhotImages[0]), frameOffset, x, y - shakeOffset + spawnDelay, 3);
			break;

		case 17: // '\021'
			g.drawRegion(sixBarrelImages[0], 0, 0, ScaledGraphics.getScaledWidth(sixBarrelImages[0]), ScaledGraphics.getScaledHeight(sixBarrelImages[0]), frameOffset, x, y - shakeOffset + spawnDelay, 3);
			break;

		case 31: // '\037'
			g.drawRegion(GameImages.khienImage, 0, 10 * (counter / 2), 19, 10, 0, x, y, 3);
			break;
		}
	}

	public final boolean isOnScreen() {
		if(x >= stopX && stopX != -1) {
			Effect2.spawn(3, x, y - shakeOffset, 0, 1);
			dead = true;
			return false;
		}
		if(x >= GameScreen2.cameraX && x <= GameScreen2.cameraX + GameScreen.screenWidth && y >= GameScreen2.cameraY && y <= GameScreen2.cameraY + GameScreen.screenHeight)
			return true;
		else {
			dead = true;
			return false;
		}
	}

	public static boolean canPass(int stance, Unit i, int j) {
		if(stance == 0) {
			if(i.state2 == 7) {
				if(j == 3)
					return false;
			} else
			if(i.state2 == 8)
				if(j == 3 || j == 6 || j == 4 || j == 12 || j == 7 || j == 11 || j == 9 || j == 8)
					return false;
		} else
		if(stance == 1)
			if(i.state2 == 8)
				if(j == 3 || j == 6 || j == 4 || j == 12 || j == 7 || j == 11 || j == 9 || j == 8)
					return false;
		return true;
	}

	public Monster(int startX, int targetX, int i, short type, byte dir, Unit owner, boolean flag, int range, int laneRow, GameActor boss, boolean b2, int delayFrame) {
		initState(startX, targetX, i, type, dir, owner, flag, range, laneRow, boss, delayFrame, false);
		isBoss = true;
	}

	public Monster(int startX, int y, int i, short type, byte dir, Unit owner, boolean withFlash, int range, int laneRow, GameActor boss, int flag, boolean delayFrame) {
		initState(startX, y, i, type, dir, owner, withFlash, range, laneRow, boss, flag, delayFrame);
	}

	private void initState(int startX, int y, int i, short type, byte dir, Unit owner, boolean withFlash, int range, int laneRow, GameActor boss, int spawnDelay, boolean delayFrame) {
		active = delayFrame;
		loadImages(type, delayFrame);
		this.spawnDelay = (byte)spawnDelay;
		this.startX = startX;
		x = startX;
		this.y = y;
		homeTarget = boss;
		mode = type;
		level = dir;
		if(dir == -1)
			frameOffset = 2;
		speed = 10;
		this.owner = owner;
		paused = withFlash;
		this.laneRow = (byte)laneRow;
		if(this.owner != null) {
			if(this.owner.stance == 6)
				imageIndex = 1;
			else
			if(this.owner.stance == 7) {
				imageIndex = 0;
				cooldown = 7;
			}
			if(cooldown == 0)
				if(dir == -1)
					cooldown = 2;
				else
					cooldown = 0;
		}
		switch(type) {
		case 4: // '\004'
			speed = 10;
			actionStep = 1;
			counter = -1;
			SpriteAnimation instance = new SpriteAnimation(startX, y, effSixBarrelImages[imageIndex], 4, -1, 1, cooldown);
			Effect.sharedPool.addElement(instance);
			break;

		case 31: // '\037'
			speed = 12;
			actionStep = 1;
			break;

		case 7: // '\007'
			speed = 0;
			actionStep = 1;
			shakeOffset = 0;
			attackTimer = 1;
			effects = new MenuList();
			Effect.sharedPool.addElement(new SpriteAnimation(startX - dir * 5, owner.y2, khoiImage, 4, -1, 2, dir != -1 ? 0 : 2));
			break;

		case 12: // '\f'
			speed = 15;
			actionStep = 1;
			stopX = -1;
			Effect.sharedPool.addElement(new SpriteAnimation(startX - 5, y + this.spawnDelay, nhotImage, 4, -1, 2, dir != -1 ? 0 : 2));
			break;

		case 8: // '\b'
			speed = 20;
			if(!delayFrame)
				actionStep = 2;
			else
				actionStep = 4;
			Effect2.spawn(23, startX, y, 0, dir);
			break;

		case 3: // '\003'
		case 17: // '\021'
			speed = 15;
			actionStep = 1;
			counter = 0;
			Effect2.spawn(23, startX, y + this.spawnDelay, 0, dir);
			break;

		case 6: // '\006'
			speed = 30;
			actionStep = 1;
			if(withFlash)
				Effect.sharedPool.addElement(new SpriteAnimation(startX, y + this.spawnDelay, effSixBarrelImages[imageIndex], 4, -1, 1, cooldown));
			break;

		case 11: // '\013'
			speed = 8;
			actionStep = 20;
			break;
		}
		this.range = range;
	}

	private int findTarget() {
		if(MathUtil.absDiff(x, startX) > this.range && (x < GameScreen2.cameraX || x > GameScreen2.cameraX + GameScreen.screenWidth))
			dead = true;
		GameActor instance2 = null;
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
		if(owner != PlayerActor.getLocalPlayer() && owner != lastTarget && owner.delayedAttacks != null && !isBoss) {
			for(int i5 = owner.delayedAttacks.size() - 1; i5 >= 0; i5--) {
				TriggerData instance1;
				Unit instance;
				if((instance1 = (TriggerData)owner.delayedAttacks.elementAt(i5)).team == 0)
					instance = GameScreen2.findPlayerById(instance1.range);
				else
					instance = GameScreen2.findVehicleById(instance1.range);
				if(instance != null) {
					int keyCode = (instance.y - MapLoader.originY) / MapLoader.tileSize;
					if(MathUtil.absDiff(x, instance.x2) <= reach && (row == keyCode || (instance.path != null && instance.path.level == 8 && row == keyCode - 1))) {
						if(instance.targetId != PlayerActor.getLocalPlayer().targetId)
							instance.onHeal(instance1.x, instance1.y, instance1.ownerId);
						else
							instance.onHit(instance1.x, instance1.y, instance1.ownerId);
						if(instance1.y != 0) {
							instance.onDamage(level);
							instance2 = instance;
							hasHit = true;
							hitX = instance.x2;
						}
						owner.delayedAttacks.removeElement(instance1);
					}
				} else
					owner.delayedAttacks.removeElement(instance1);
			}

		}
		if(!hasHit) {
			if(PlayerActor.getLocalPlayer() != owner && PlayerActor.getLocalPlayer().state2 != 9 && PlayerActor.getLocalPlayer().state2 != 3 && PlayerActor.getLocalPlayer() != lastTarget && areOpposed(owner, PlayerActor.getLocalPlayer())) {
				int localRow = (PlayerActor.getLocalPlayer().y - MapLoader.originY) / MapLoader.tileSize;
				if((stance == 0 || stance == 1) && MathUtil.absDiff(x, PlayerActor.getLocalPlayer().x2) <= reach && row == localRow && canPass(stance, PlayerActor.getLocalPlayer(), mode))
					PlayerActor.getLocalPlayer().onHit(-1, 0, -1);
			}
			if(!hasHit) {
				for(int i7 = 0; i7 < GameScreen2.players.size(); i7++) {
					PlayerActor instance3;
					if((instance3 = (PlayerActor)GameScreen2.players.elementAt(i7)) != null && instance3 != lastTarget && instance3 != owner && instance3.state2 != 9 && instance3.state2 != 3 && areOpposed(owner, instance3) && instance3.hitTimer == -1) {
						int playerRow = instance3.getTypeId();
						if((stance == 0 || stance == 1) && MathUtil.absDiff(x, instance3.x2) <= reach && row == playerRow && MathUtil.absDiff(x, startX) <= owner.sightRange && canPass(stance, instance3, mode)) {
							if(isBoss) {
								instance3.onDamage(level);
								instance2 = instance3;
								hasHit = true;
								hitX = instance3.x2;
								break;
							}
							if(owner == PlayerActor.getLocalPlayer()) {
								instance3.onDamage(level);
								PlayerActor.queueSyncOrder(instance3);
								instance2 = instance3;
								hasHit = true;
								hitX = instance3.x2;
								break;
							}
						}
					}
				}

			}
		}
		if(!hasHit)
			for(int i9 = 0; i9 < GameScreen2.vehicles.size(); i9++) {
				Passenger instance4;
				if((instance4 = (Passenger)GameScreen2.vehicles.elementAt(i9)) != null && instance4 != lastTarget && instance4.stunTimer == 0 && instance4.state2 != 3 && instance4.state2 != 14 && instance4.state2 != 9 && isValidTarget(instance4)) {
					if((instance4.isAtRow(row) || instance4.kind2 == 6 || (instance4.path != null && instance4.path.level == 8 && row == instance4.getTypeId() - 1)) && MathUtil.absDiff(x, instance4.getX()) <= reach && areOpposed(owner, instance4) && MathUtil.absDiff(x, startX) <= owner.sightRange) {
						if(owner.x < instance4.x)
							instance4.level = -1;
						else
							instance4.level = 1;
						if(isBoss) {
							instance4.onDamage(level);
							hasHit = true;
							hitX = instance4.x2;
							instance2 = instance4;
							break;
						}
						if(owner == PlayerActor.getLocalPlayer()) {
							instance4.onDamage(level);
							PlayerActor.queueSyncOrder(instance4);
							hasHit = true;
							hitX = instance4.x2;
							instance2 = instance4;
							break;
						}
					}
				}
			}

		for(int i11 = 0; i11 < GameScreen2.npcs.size(); i11++) {
			GameActor npc;
			int npcRow = ((npc = (GameActor)GameScreen2.npcs.elementAt(i11)).y - MapLoader.originY) / MapLoader.tileSize;
			if(npc != null && npc != lastTarget && row == npcRow) {
				int npcX = npc.x;
				if(MathUtil.absDiff(x, npcX) <= reach && npc.path != null)
					if(stance == 0) {
						if(npc.path.clipHeight == 3) {
							instance2 = npc;
							hasHit = true;
							x = npcX;
							hitX = npcX;
							break;
						}
					} else
					if(stance == 1 && (npc.path.clipHeight == 2 || npc.path.clipHeight == 3)) {
						instance2 = npc;
						hasHit = true;
						x = npcX;
						hitX = npcX;
						break;
					}
			}
		}
		if(hasHit) {
			if(hitX != -1) {
				actionStep--;
				if(actionStep > 0) {
					hasHit = false;
					lastTarget = instance2;
				}
			}
			if(actionStep == 0)
				dead = true;
			if(instance2 != null)
				fireAt(instance2.x2, y - shakeOffset + spawnDelay, instance2, active);
		}
		if(dead && homeTarget != null && instance2 != homeTarget)
			homeTarget.onDamage(level);
		return hitX;
	}

}
