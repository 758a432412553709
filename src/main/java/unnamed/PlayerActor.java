package unnamed;

import java.io.DataInputStream;
import java.util.Vector;

import javax.microedition.lcdui.Image;

import main.GameScreen;

public final class PlayerActor extends Unit {

	public static PlayerActor instance = null;

	public short torsoPart;
	public short legPart;
	public short armPart;
	public short hatPart;
	public short rideId = -1;
	public static short hitDelay;
	public static short idleDelay;
	public static short moveDelay;
	public static short castDelay;
	public static short refreshDelay;

	public int savedX;
	public int savedY;

	private static long lastHitTime;
	private static long lastSkillTime;
	public static long lastMoveTime;
	public static long lastDodgeTime;

	public int subState;
	public int mpValue;
	public int hpValue;
	public int coinValue;
	// hp and max hp kept while riding a mount
	public int savedHp;
	public int savedMaxHp;
	public byte direction2;

	public String hpText;
	public String mpText;
	public String coinText;

	public boolean isBusy;

	public static CellArray[] partTables;

	public byte effectTimer = -1;
	public byte statusByte;

	private byte emoteTimer;

	public byte bodyWidth = 20;
	public byte attachedEffectType = 0;

	private static byte defaultMode = 0;
	public static byte modeSingle = 1;
	public static byte modeDouble = 2;
	public static byte modeTriple = 3;

	public short barValue = -1;
	public short barMax = -1;

	public byte partnerId = -1;
	public byte mountSlot = -1;

	private byte animFrame = 0;
	public Hero attachedEffect;

	private int moveTargetX;
	private int moveTargetY;

	public short[] cooldowns = new short[2];
	public boolean movingToTarget = false;

	public static boolean isAutoAttack;

	private static boolean isCharging;

	private static byte syncState;

	public static byte pendingSkill = -1;
	private static byte SYNC_NONE = 0;
	private static byte SYNC_SENT = 1;
	private static byte SYNC_RECEIVED = 2;
	public static short bullets;
	public static short arrows;

	public static String title = "";
	public static String statusText = "";
	public static int counter;
	public static int spawnIndex = -1;

	public short hitTimer = -1;

	public byte weaponType;

	public byte pendingItem = -1;
	public byte pendingTimer;

	public byte attackStyle = 0;
	private static long lastActionTime;
	private static long lastIdleTime;
	public static String label = "";

	public byte shotCount = 1;
	public byte chatTimer = -1;
	public byte[] flashTimers = new byte[3];

	public Point arrowPos;
	public Point aimEnd;
	public Point aimStart;
	/**
	 * 1: arrow flies toward aimStart, -1: arrow flies toward aimEnd
	 */
	public byte aimDirection = 1;
	public Unit carriedObject;
	public static byte inputLock = -1;

	public static byte pendingEmote;
	public static boolean pendingFlag;
	public MobRecord mount;
	public short badgeId = -1;

	public static byte[][][] animTable;
	private static byte[][][] offsetTable;

	private static byte[] actionIcons = { 12, 19, 21 };
	private static byte[] deathFrames = { 20 };
	private static byte[] chargeFrames = { 13, 13, 13, 13, 13, 13, 14, 14, 14 };
	private static byte[][] frameSequences;

	public static byte[] blinkFrames;
	private static byte[] hurtFrames;
	private static byte[] aimFramesLeft;
	private static byte[] aimFramesRight;
	private static byte fallFrame;
	private byte frameIndex;
	private byte partFrame;
	private static byte lastIdleIndex;
	private static byte chargeEnd;
	private static byte hitEnd;
	private static byte deadStart;
	private static byte lastWalkIndex;
	private byte comboCount = 0;
	/**
	 * 0: facing right, 2: mirrored
	 */
	private byte flipX = 0;
	private byte flipY = 0;
	private byte flipSign = 1;
	private byte currentAnim;

	// Path-finder buffers reused across moveTo() calls.
	private boolean[][] pathVisited;
	private short[] pathQueue;
	private short[] pathPrev;
	private short[] pathOut;
	private int pathLength = 0;

	private int targetX;
	private int targetY;
	private boolean isPathing;
	public Log moveOrder;

	static {
		blinkFrames = new byte[] { 0, 0, 0, 0, 0, 0, 1, 1, 1 };
		hurtFrames = new byte[] { 20, 20, 20, 20, 20, 20, 20, 13, 13, 13, 13, 13, 13, 13, 0, 0, 0 };
		aimFramesLeft = new byte[] { 7, 7, 7, 6, 6, 6, 5, 5, 5, 4, 4, 4, 3, 3, 3, 2, 2, 2 };
		aimFramesRight = new byte[] { 2, 2, 2, 3, 3, 3, 4, 4, 4, 5, 5, 5, 6, 6, 6, 7, 7, 7 };
		fallFrame = 21;
		lastIdleIndex = 3;
		chargeEnd = 11;
		hitEnd = 17;
		deadStart = 23;
		lastWalkIndex = 7;
	}

	public PlayerActor() {
		if (animTable == null) {
			// per frame: {cell index, x offset, y offset} for torso, arm, leg and weapon
			animTable = new byte[][][] {
				{ { 0, -3, 35 }, { 0, -9, 13 }, { 1, -9, 27 }, { 0, 7, 18 } },
				{ { 1, -3, 36 }, { 0, -9, 13 }, { 0, -9, 28 }, { 0, 7, 21 } },
				{ { 1, -2, 38 }, { 1, -11, 16 }, { 3, -9, 30 }, { 2, 12, 29 } },
				{ { 0, -2, 39 }, { 2, -13, 17 }, { 2, -9, 31 }, { 2, 12, 30 } },
				{ { 1, -2, 38 }, { 3, -9, 16 }, { 3, -9, 30 }, { 2, 12, 29 } },
				{ { 1, -2, 37 }, { 4, -10, 16 }, { 3, -9, 29 }, { 2, 11, 28 } },
				{ { 0, -2, 39 }, { 5, -13, 17 }, { 2, -9, 31 }, { 2, 12, 30 } },
				{ { 1, -2, 38 }, { 6, -6, 16 }, { 3, -9, 30 }, { 2, 12, 29 } },
				{ { 0, -1, 35 }, { 0, -9, 13 }, { 2, -8, 27 }, { 2, 14, 26 } },
				{ { 1, -3, 35 }, { 0, -9, 13 }, { 3, -10, 27 }, { 2, 10, 27 } },
				{ { 1, -5, 36 }, { 0, -9, 13 }, { 4, -16, 29 }, { 0, -15, 21 } },
				{ { 1, -7, 36 }, { 0, -9, 13 }, { 5, -20, 46 }, { 1, -25, 20 } },
				{ { 2, -8, 37 }, { 7, -10, 17 }, { 5, -22, 48 }, { 1, -25, 20 } },
				{ { 0, -3, 30 }, { 8, -9, 10 }, { 1, -9, 22 }, { 0, 7, 15 } },
				{ { 1, -3, 29 }, { 8, -9, 10 }, { 0, -9, 21 }, { 0, 7, 14 } },
				{ { 1, -1, 29 }, { 8, -9, 10 }, { 2, -8, 21 }, { 2, 15, 21 } },
				{ { 0, -3, 29 }, { 8, -9, 10 }, { 3, -10, 21 }, { 2, 11, 21 } },
				{ { 1, -5, 29 }, { 8, -9, 10 }, { 4, -16, 22 }, { 0, -14, 14 } },
				{ { 0, -7, 29 }, { 8, -9, 10 }, { 5, -20, 39 }, { 1, -25, 13 } },
				{ { 2, -8, 28 }, { 8, -9, 10 }, { 5, -22, 39 }, { 1, -28, 11 } },
				{ { 0, 5, 17 }, { 9, -24, 9 }, { 6, -6, 14 }, { 2, 18, 7 } },
				{ { 2, 5, 15 }, { 9, -24, 9 }, { 6, -6, 14 }, { 2, 18, 7 } },
				{ { 3, -7, 38 }, { 0, -9, 13 }, { 7, -8, 30 }, { 3, 2, 44 } },
				{ { 3, -8, 37 }, { 0, -9, 13 }, { 7, -9, 29 }, { 3, 1, 43 } },
				{ { 3, -8, 38 }, { 0, -9, 13 }, { 8, -10, 39 }, { 4, -2, 52 } },
				{ { 3, -9, 37 }, { 0, -9, 13 }, { 8, -11, 38 }, { 4, -3, 51 } },
				{ { 0, -3, 35 }, { 0, -9, 13 }, { 1, -9, 27 }, { 0, 7, 18 } },
				{ { 1, -3, 36 }, { 0, -9, 13 }, { 0, -9, 28 }, { 0, 7, 21 } }
			};
			frameSequences = new byte[][] {
				{ 8, 8, 8, 8, 9, 8, 9 },
				{ 15, 15, 15, 15, 16, 16, 16, 16 },
				{ 10, 10, 10, 11, 11, 11 },
				{ 17, 17, 17, 18, 18, 18 },
				{ 10, 10, 10, 11, 11, 11 },
				{ 17, 17, 17, 18, 18, 18 },
				{ 22, 2, 22, 23, 23, 23 },
				{ 24, 24, 24, 25, 25, 25 }
			};
			// per class: shot offsets for each attack mode
			offsetTable = new byte[][][] {
				{ { 13, 1 }, { 10, 3 }, { 2, -2 } },
				{ { 20, 3 }, { 10, 1 }, { 2, -2 } },
				{ { 20, 3 }, { 10, 1 }, { 2, -2 } },
				{ { 23, 4 }, { 23, -1 }, { 2, -2 } },
				{ { 58, 1 }, { 58, 8 }, { 2, -2 } },
				{ { 20, 6 }, { 30, 20 }, { 2, -2 } },
				{ { 45, 7 }, { 45, 7 }, { -2, 2 } },
				{ { 45, 7 }, { 45, 10 }, { 5, 7 } },
				{ { 34, 10 }, { 34, 13 }, { 5, 7 } },
				{ { 36, 7 }, { 29, 17 }, { 5, 7 } },
				{ { 32, 7 }, { 25, 7 }, { 5, 7 } },
				{ { 37, 5 }, { 37, 7 }, { 5, 7 } },
				{ { 25, 3 }, { 26, 2 }, { 5, 3 } },
				{ { 34, 9 }, { 20, 4 }, { 5, 7 } },
				{ { 34, 9 }, { 20, 4 }, { 5, 7 } },
				{ { 23, 4 }, { 23, -1 }, { 2, -2 } },
				{ { 23, 4 }, { 23, -1 }, { 2, -2 } },
				{ { 23, 4 }, { 23, -1 }, { 2, -2 } }
			};
		}
		actorType = 0;
		height = 32;
	}

	public final void setHp(int value) {
		if (this == getInstance()) {
			GameScreen2.hpFlashTimer = 20;
		}
		hp = value;
	}

	public final void setHpValue(int amount) {
		hpValue = amount;
		hpText = new StringBuffer(String.valueOf(hpValue)).append(Fonts.hpSuffix).toString();
	}

	public final void setCoinValue(int amount) {
		coinValue = amount;
		coinText = new StringBuffer(String.valueOf(coinValue)).append(Fonts.coinSuffix).toString();
	}

	public final void setMpValue(int amount) {
		mpValue = amount;
		mpText = new StringBuffer(String.valueOf(mpValue)).append(Fonts.mpSuffix).toString();
	}

	public final void updateCamera() {
		if (!GameScreen2.cameraFrozen && GameScreen2.cameraShakeTimer == -1) {
			if (faceDirection() != 1) {
				if (MapLoader.mapType != MapLoader.SAFE_MAP && MapLoader.mapType != MapLoader.RANKED_MAP) {
					GameScreen2.cameraTargetX = x2 - GameScreen2.halfScreenWidth - GameScreen.screenWidth / 4;
				} else {
					GameScreen2.cameraTargetX = posX - (GameScreen2.halfScreenWidth + 50);
				}
			} else if (faceDirection() != -1) {
				if (MapLoader.mapType != MapLoader.SAFE_MAP && MapLoader.mapType != MapLoader.CENTERED_MAP
						&& MapLoader.mapType != MapLoader.RANKED_MAP) {
					GameScreen2.cameraTargetX = x2 - GameScreen2.halfScreenWidth + GameScreen.screenWidth / 4;
				} else {
					GameScreen2.cameraTargetX = posX - (GameScreen2.halfScreenWidth - 50);
				}
			}
			if (!GameScreen.isTouch) {
				GameScreen2.cameraTargetY = posY - (GameScreen.screenHeight << 1) / 3;
			} else {
				GameScreen2.cameraTargetY = GameScreen2.cameraY = GameScreen2.maxCameraY;
			}
			if (GameScreen2.cameraTargetY > GameScreen2.maxCameraY) {
				GameScreen2.cameraTargetY = GameScreen2.maxCameraY;
			}
			if (GameScreen2.cameraTargetX < 0) {
				GameScreen2.cameraTargetX = 0;
			}
			if (GameScreen2.cameraTargetX > GameScreen2.maxCameraX) {
				GameScreen2.cameraTargetX = GameScreen2.maxCameraX;
			}
			return;
		}
	}

	public final void update() {
		lastAnimTick++;
		if (lastAnimTick > 5) {
			lastAnimTick = 0;
		}
		if (GameScreen2.cameraFocus.targetId == targetId && (owner == null || owner.finished)) {
			updateCamera();
		}
		height = computeHeight();
		if (attachedEffect != null) {
			attachedEffect.update();
			if (attachedEffect.finished) {
				attachedEffect = null;
			}
		}
		if (owner != null) {
			owner.update();
		}

		// arrow travelling out to the aim point and back again
		if (arrowPos != null) {
			int angle;
			if (aimDirection == 1) {
				angle = MathUtil.angle(aimStart.x - arrowPos.x, -(aimStart.y - arrowPos.y));
			} else {
				angle = MathUtil.angle(aimEnd.x - arrowPos.x, -(aimEnd.y - arrowPos.y));
			}
			int dx = 10 * MathUtil.cos(MathUtil.normalizeAngle(angle)) >> 10;
			int dy = -(10 * MathUtil.sin(MathUtil.normalizeAngle(angle))) >> 10;
			arrowPos.x += dx;
			arrowPos.y += dy;
			if (aimDirection == -1) {
				if (MathUtil.distance(aimEnd.x, aimEnd.y, arrowPos.x, arrowPos.y) < 20) {
					if (carriedObject != null) {
						carriedObject.posX = aimEnd.x;
						carriedObject.posY = aimEnd.y + carriedObject.height / 2;
					}
					arrowPos = null;
					carriedObject = null;
					aimStart = null;
					aimEnd = null;
				} else if (carriedObject != null) {
					carriedObject.posX = arrowPos.x;
					carriedObject.posY = arrowPos.y + height / 2;
				}
			} else if (MathUtil.distance(aimStart.x, aimStart.y, arrowPos.x, arrowPos.y) < 20) {
				arrowPos.x = aimStart.x;
				arrowPos.y = aimStart.y;
				aimDirection = -1;
				if (carriedObject != null) {
					Effect2 ef = new Effect2(47, carriedObject, Effect2.ATTACHED);
					ef.offsetY = (byte) (-carriedObject.height / 2);
					ef.duration = hitTimer;
					carriedObject.layerEffects.addElement(ef);
				}
			}
		}

		if (GameScreen.activeDialog == null && MapLoader.mapType != MapLoader.SAFE_MAP && this == getInstance()) {
			autoAttack(false);
		}

		if (state2 == 6) {
			y2 = posY + 1;
		} else {
			if (state2 == 1) {
				y2 = posY + 1;
				if (facing == 3) {
					x2 += range;
				} else if (facing == 2) {
					x2 -= range;
				}
			}
			syncPosition();
			if (x2 > MapLoader.mapWidth - 20) {
				x2 = MapLoader.mapWidth - 20;
			}
		}

		if (silenceTimer <= 0) {
			if (isPathing && state2 != 3 && state2 != 9) {
				byte speed = range;
				int angle = MathUtil.angle(targetX - posX, -(targetY - posY));
				int dx = speed * MathUtil.cos(angle) >> 10;
				int dy = -(speed * MathUtil.sin(angle) >> 10);
				if (dx != 0 && GameScreen2.findBlocker(dx / MathUtil.abs(dx)) != null) {
					stopMoving();
					syncX();
					syncY();
				} else {
					if (state2 != 3) {
						leaveTrail(0);
						if (dx == 0 && dy == 0) {
							state2 = 0;
						} else {
							posX += dx;
							posY += dy;
							if (this == getInstance() && GameScreen.currentTime() - lastIdleTime > 400L) {
								lastIdleTime = GameScreen.currentTime();
							}
							state2 = 11;
							lastActionTime = GameScreen.currentTime();
							animateWalk();
						}
					}
					if (MathUtil.distance(posX, posY, targetX, targetY) <= range) {
						if (pathLength > 0) {
							syncX();
							syncY();
							nextPathStep();
						} else {
							isPathing = false;
							GameScreen2.autoMoving = false;
							state2 = 0;
							Log order = moveOrder;
							stopMoving();
							if (this == getInstance()) {
								savedY = -1;
								savedX = -1;
								syncX();
								syncY();
								PacketSender.getInstance().sendState(state2);
							}
							if (order != null) {
								if (order.npcId != -1) {
									PacketSender.getInstance().sendInteract(order.npcId);
								} else if (order.state != 0) {
									state2 = order.state;
									facing = order.facing;
								} else if (order.joinPartner) {
									if (GameScreen2.findEnemy(partnerId) != null) {
										PacketSender.getInstance().sendJoinPartner(partnerId);
										facing = 1;
										finishAction();
									}
								} else if (order.actionId != -1) {
									state2 = 13;
									frameCounter = 0;
									facing = order.facing;
									Projectile2 projectile = new Projectile4(this);
									projectile.layer = (byte) row();
									projectile.actionId = order.actionId;
									GameScreen2.projectileLayers[projectile.layer].addElement(projectile);
								} else if (this == getInstance() && pendingSkill == 7) {
									pendingSkill = -1;
									state2 = 0;
									getInstance().toggleRest();
								}
							}
							if (this != getInstance()) {
								clearPath();
							}
						}
					}
				}
			}
		}

		if (state2 != 0 && state2 != 8 && state2 != 7) {
			lastActionTime = GameScreen.currentTime();
		}

		if (rideId != -1) {
			mount = MobRecord.get(rideId);
			if (mount != null && mount.loaded) {
				if (hp == 0 && state2 != 18) {
					state2 = 18;
					if (mount.mobType == 17) {
						frameIndex = (byte) (deadStart + 1);
					} else if (mount.mobType == 18) {
						frameIndex = (byte) (lastIdleIndex + 1);
					}
				}
				switch (state2) {
					case 0:
					case 7:
					case 8:
						partFrame = mount.frameTable[direction2][frameIndex];
						frameIndex++;
						if (frameIndex > lastIdleIndex) {
							frameIndex = 0;
						}
						break;
					case 1:
					case 2:
					case 11:
						partFrame = mount.frameTable[direction2][frameIndex];
						frameIndex++;
						if (mount.mobType == 17) {
							if (frameIndex > chargeEnd) {
								frameIndex = (byte) (lastIdleIndex + 1);
							}
							break;
						}
						if (mount.mobType == 18 && frameIndex > lastWalkIndex) {
							frameIndex = (byte) (lastIdleIndex + 1);
						}
						break;
					case 4:
						partFrame = mount.frameTable[direction2][frameIndex];
						frameIndex++;
						if (mount.mobType == 17) {
							if (frameIndex > hitEnd) {
								frameIndex = (byte) (chargeEnd + 1);
							}
							break;
						}
						if (mount.mobType == 18 && frameIndex > lastWalkIndex) {
							frameIndex = (byte) (lastIdleIndex + 1);
						}
						break;
					case 18:
						partFrame = mount.frameTable[direction2][frameIndex];
						frameIndex++;
						if (frameIndex % 2 == 0) {
							Effect2.spawn(22, posX - getBodyWidth() / 2 + MathUtil.random(getBodyWidth()),
									posY - height + MathUtil.random(height), 0, 1);
						}
						if (mount.mobType == 17) {
							if (frameIndex > mount.frameTable[direction2].length - 1) {
								frameIndex = 0;
								rideId = -1;
								hp = savedHp;
								maxHp = savedMaxHp;
								mount = null;
								state2 = 0;
							}
							break;
						}
						if (mount.mobType == 18 && frameIndex > lastWalkIndex) {
							frameIndex = 0;
							rideId = -1;
							hp = savedHp;
							maxHp = savedMaxHp;
							mount = null;
							state2 = 0;
						}
						break;
					default:
						break;
				}
			}
		}

		switch (state2) {
			case 0: {
				if (!isBusy && chatTimer == -1 || destinationQueue.size() != 0) {
					frameCounter++;
					if (frameCounter >= blinkFrames.length) {
						frameCounter = 0;
					}
					animIndex = blinkFrames[frameCounter];
					if (partnerId == -1 && MapLoader.mapType != MapLoader.SAFE_MAP && this == getInstance()
							&& GameScreen.currentTime() - lastActionTime > 3000L) {
						toggleRest();
						lastActionTime = GameScreen.currentTime();
					}
					break;
				}
				if (frameCounter >= frameSequences[0].length) {
					frameCounter = 0;
				}
				animIndex = frameSequences[0][frameCounter];
				frameCounter++;
				break;
			}
			case 1:
			case 2:
				if (silenceTimer <= 0) {
					animateWalk();
				}
				break;
			case 3: {
				updateDeath();
				animIndex = fallFrame;
				if (mountSlot == -1) {
					mountSlot = 0;
				} else if (mountSlot < 3) {
					mountSlot++;
				}
				if (this == GameScreen2.target) {
					GameScreen2.target = null;
					isAutoAttack = false;
				}
				break;
			}
			case 4: {
				byte mode = attackMode;
				if (kind == 7) {
					if (mode == 10 || mode == 11) {
						mode = 7;
					}
				} else if (mode == 10) {
					mode = 0;
				} else if (mode == 11) {
					mode = 1;
				}
				boolean special = attackMode == 10 || attackMode == 11;
				if (frameCounter >= frameSequences[mode].length) {
					frameCounter = 0;
					if (comboCount <= 0) {
						finishAction();
						break;
					}
					comboCount--;
				}
				animIndex = frameSequences[mode][frameCounter];
				Unit nearest = findTarget();
				if (this == getInstance() && nearest != null) {
					GameScreen2.target = nearest;
				}
				byte dir = faceDirection();
				if (this == getInstance() && nearest != null && kind != 11 && kind != 7 && kind != 9 && kind != 4
						&& kind != 10) {
					int aimY = y2 + height + 10;
					int angle = MathUtil.angle(nearest.centerX() - x2, -(nearest.y2 - nearest.height / 2 - aimY));
					// aim up or straight depending on where the target is
					if (facing == 1) {
						if (angle >= 80) {
							mode = 7;
						} else {
							mode = 6;
						}
					} else if (angle < 110) {
						mode = 7;
					} else {
						mode = 6;
					}
					attackTarget = nearest;
				}
				Unit target = attackTarget;
				if (this == getInstance() && GameScreen2.target != null && GameScreen2.target.actorType != 2) {
					target = (Unit) GameScreen2.target;
				}
				if (frameCounter >= frameSequences[mode].length) {
					frameCounter = 0;
				}
				animIndex = frameSequences[mode][frameCounter];
				boolean fire = false;
				switch (mode) {
					case 0:
					case 1:
					case 6:
					case 7: {
						byte shots = shotCount;
						if (special && kind == 4) {
							shots = 5;
						}
						if (frameCounter / 2 < shots && frameCounter % 2 == 0) {
							fire = true;
						}
						if (fire) {
							if (targetId == getInstance().targetId && kind != 5) {
								byte sentMode = mode;
								if (mode == 6 || mode == 7) {
									sentMode = 0;
								}
								if (special) {
									sentMode = attackMode;
								}
								if (kind != 10 && (!special || kind != 7) && comboCount == 0 && frameCounter == 0) {
									if (target != null) {
										PacketSender.getInstance().sendAttack(sentMode, faceDirection(),
												target.actorType == 0 ? 0 : 1, target.targetId);
									} else {
										PacketSender.getInstance().sendAttackWithoutTarget(sentMode, faceDirection(), null);
									}
								}
							}
							CellArray weapon = partTables[GameScreen2.getItem(hatPart).partIndex];
							int shotX;
							int shotY;
							if (mode != 6 && mode != 7) {
								byte offsetRow = 0;
								if (hatPart != 40) {
									offsetRow = kind;
								}
								shotX = x2 + dir * (animTable[animIndex][3][1] + weapon.cells[animTable[animIndex][3][0]].offsetX)
										+ offsetTable[offsetRow][mode][0] * dir;
								shotY = y2 - animTable[animIndex][3][2] + weapon.cells[animTable[animIndex][0][0]].offsetY - 1
										+ offsetTable[offsetRow][mode][1];
							} else {
								shotX = x2 + dir * (animTable[animIndex][3][1] + weapon.cells[animTable[animIndex][3][0]].offsetX)
										+ offsetTable[kind][mode - 5][0] * dir;
								shotY = y2 - animTable[animIndex][3][2] + weapon.cells[animTable[animIndex][0][0]].offsetY - 1
										+ offsetTable[kind][mode - 5][1];
							}
							int offset = 0;
							if (rideId != -1 && mount != null) {
								if (mount.mobType == 17) {
									offset = -12;
								} else {
									offset = 4;
									shotX -= faceDirection() * 22;
								}
							}
							fireShot(shotX, shotY, true, dir, target, offset, special, mode);
							attackTarget = null;
						}
						break;
					}
					case 2:
					case 3:
						if (frameCounter == 3) {
							int distance = 100;
							if (this == getInstance()) {
								target = Attack.findNearestTarget(this, 150);
							}
							if (target != null) {
								distance = Geometry.absDiff(target.posX, posX);
							}
							int grenadeType = 0;
							if (weaponType == 18) {
								grenadeType = 2;
							} else if (weaponType == 62) {
								grenadeType = 1;
							} else if (weaponType == 2) {
								grenadeType = 3;
							} else if (weaponType == 3) {
								grenadeType = 4;
							}
							Projectile3 grenade = new Projectile3(x2 + 2, y2 - (attackMode == 2 ? 30 : 25), dir, distance,
									this, target, 5, (byte) grenadeType);
							GameScreen2.bulletLayers[layer()].addElement(grenade);
							attackTarget = null;
						}
						break;
					case 4:
					case 5:
						if (frameCounter == 1) {
							int effectX = x2 + 10 * faceDirection();
							if (rideId != -1 && mount != null && mount.mobType == 18) {
								effectX = x2 - 10 * faceDirection();
							}
							if (attachedEffectType == 0) {
								Unit hit = findTargetInRange((byte) 60);
								Effect2.spawnOn(1, this, faceDirection(), false);
								if (hit != null) {
									registerHit(hit);
									hit.knockBack(faceDirection());
								}
								if (targetId == getInstance().targetId) {
									PacketSender.getInstance().sendAttack(attackMode, faceDirection(), 0, 0);
									attackTarget = null;
								}
							} else if (attachedEffectType == modeSingle) {
								Cell2Effect cellEffect = new Cell2Effect((short) 48, effectX,
										y2 - (attackMode == 4 ? 30 : 25), this);
								Effect.active.addElement(cellEffect);
							} else if (attachedEffectType == modeDouble) {
								int effectY = y2 - (attackMode == 4 ? 30 : 25);
								Effect2 flash = new Effect2(50, effectX, effectY);
								Effect.active.addElement(flash);
								Vector hits;
								if ((hits = findTargetsInRange((byte) 56)) != null) {
									for (int k = 0; k < hits.size(); k++) {
										Unit unit = (Unit) hits.elementAt(k);
										unit.knockBack(facing);
									}
								}
							} else if (attachedEffectType == modeTriple) {
								GameScreen2.bulletLayers[row()].addElement(new Monster(effectX,
										y2 - (attackMode == 4 ? 25 : 20), posY, (short) 31, dir, this, true,
										targetRange, row(), target, 0, special));
							}
							attachedEffectType = 0;
						}
						break;
					default:
						break;
				}
				frameCounter++;
				break;
			}
			case 6:
				updateAirborne();
				syncPosition();
				break;
			case 7: {
				frameCounter++;
				if (frameCounter >= chargeFrames.length) {
					frameCounter = 0;
				}
				animIndex = chargeFrames[frameCounter];
				if (partnerId == -1 && this == getInstance() && hp < maxHp
						&& GameScreen.currentTime() - lastActionTime > 6000L) {
					isCharging = true;
					setRestState(8);
					lastActionTime = GameScreen.currentTime();
				}
				break;
			}
			case 8: {
				frameCounter++;
				if (frameCounter >= deathFrames.length) {
					frameCounter = 0;
				}
				animIndex = deathFrames[frameCounter];
				if (partnerId == -1 && this == getInstance() && hp == maxHp && isCharging) {
					setRestState(7);
					isCharging = false;
					lastActionTime = GameScreen.currentTime();
				}
				break;
			}
			case 10: {
				if (frameCounter >= hurtFrames.length) {
					frameCounter = 0;
					state2 = 0;
					break;
				}
				animIndex = hurtFrames[frameCounter];
				frameCounter++;
				break;
			}
			case 13:
				frameCounter++;
				if (frameCounter >= frameSequences[2].length) {
					frameCounter = 0;
					finishAction();
					return;
				}
				animIndex = frameSequences[2][frameCounter];
				break;
			default:
				break;
		}

		if (state2 != 3) {
			if (movingToTarget) {
				posX += (moveTargetX - posX) / 2;
				posY += (moveTargetY - posY) / 2;
				if (MathUtil.distance(posX, posY, moveTargetX, moveTargetY) <= 2) {
					movingToTarget = false;
					syncX();
					syncY();
				}
				syncPosition();
			}
			if (standTicks > 4) {
				poseMode = 0;
			} else {
				standTicks++;
			}
		}
		if (state2 != 4) {
			followWaypoints();
		}
		if (effect != null) {
			effect.setPosition(x2, y2 - height - 5);
			effect.update();
		}
		if (animFrame != -1) {
			animFrame += (byte) (GameScreen.frameCount % 2);
			if (animFrame >= 2) {
				animFrame = 0;
			}
		}
		super.update();
	}

	public final void tickSlow() {
		if (attachedEffect != null) {
			attachedEffect.tickSlow();
		}
		if (emoteTimer > 0) {
			emoteTimer--;
			if (emoteTimer == 0) {
				emoteTimer = 0;
			}
		}
		if (barValue != -1) {
			barValue--;
			if (barValue == 0) {
				barValue = -1;
			}
		}
		if (pendingTimer != -1) {
			pendingTimer--;
			if (pendingTimer == 0 || hp == 0) {
				GameScreen2.getInstance().clearPendingItem(targetId, pendingItem);
				pendingTimer = -1;
				pendingItem = -1;
			}
		}
	}

	public final void tick() {
		super.tick();
		if (chatTimer >= 0) {
			chatTimer--;
		}
		if (hitTimer >= 0) {
			hitTimer--;
		}
		if (effectTimer >= 0) {
			effectTimer--;
		}
		// health regeneration
		if (refreshDelay != 0 && state2 != 3 && state2 != 9 && rideId == -1) {
			hp += refreshDelay;
			if (hp > maxHp) {
				hp = maxHp;
			}
		}
		for (int i = 0; i < flashTimers.length; i++) {
			if (flashTimers[i] > 0) {
				flashTimers[i]--;
			}
		}
	}

	public final void attack(byte mode) {
		if (state2 == 3) {
			return;
		}
		if (kind == 3 && (mode == 0 || mode == 1 || mode == 6 || mode == 7)) {
			comboCount = 2;
		} else {
			comboCount = 0;
		}
		if (targetId == getInstance().targetId && getInstance().weaponType != 62) {
			if (bullets == 0 || arrows == 0) {
				GameScreen2.refreshAmmo(0, 0);
			}
			if (mode != 0 && mode != 1 && mode != 6 && mode != 7 && mode != 10 && mode != 11) {
				if ((mode == 2 || mode == 3) && arrows <= 0 && weaponType != 62) {
					GameScreen.showMessage("H\u1ebft l\u1ef1u \u0111\u1ea1n.", 500);
					return;
				}
			} else if (bullets <= 0 && MapLoader.combatEnabled && hatPart != 40) {
				isAutoAttack = false;
				GameScreen.showMessage("H\u1ebft \u0111\u1ea1n.", 500);
				GameScreen2.getInstance().stopAttack();
				return;
			}
		}
		if (state2 != 8 && state2 != 1) {
			syncState = 0;
			attackMode = mode;
			frameCounter = 0;
			state2 = 4;
			facing = faceDirection();
			return;
		}
	}

	public final void autoAttack(boolean force) {
		long sinceMove;
		if ((sinceMove = GameScreen.currentTime() - lastMoveTime) <= moveDelay && rideId == -1) {
			int percent = (int) (sinceMove * 100L) / moveDelay;
			GameScreen2.cooldownBars[1] = (byte) (percent * 9 / 100);
		} else if (MapLoader.combatEnabled) {
			GameScreen2.cooldownBars[1] = 9;
		}
		if (rideId == -1) {
			GameScreen2.getInstance();
			if (GameScreen2.checkInputBlocked(false)) {
				return;
			}
		}
		long sinceHit;
		if ((sinceHit = GameScreen.currentTime() - lastHitTime) > hitDelay) {
			if ((state2 == 0 || state2 == 7) && (force || isAutoAttack || GameScreen.isTouch && GameScreen2.target != null
					&& (GameScreen2.target.actorType != 3 || ((Enemy) GameScreen2.target).category != 3))) {
				boolean approached;
				if (GameScreen.isTouch && GameScreen2.target != null && !isPathing && isAutoAttack) {
					facing = posX > GameScreen2.target.posX ? (byte) -1 : (byte) 1;
					if ((getInstance().kind != 5 && getInstance().kind != 10
							|| GameScreen2.target.actorType == 3 && ((Enemy) GameScreen2.target).category == 3
							|| MathUtil.distance(getInstance().posX, getInstance().posY, GameScreen2.target.posX,
									GameScreen2.target.posY) >= getInstance().targetRange
							|| MapLoader.mapType == MapLoader.EVENT_MAP) && row() != GameScreen2.target.row()) {
						stopMoving();
						GameScreen2.getInstance().moveToward((Character) GameScreen2.target, 120, true);
						approached = true;
					} else {
						approached = false;
					}
				} else {
					approached = false;
				}
				if (!approached && !isPathing) {
					if (GameScreen2.target != null && (GameScreen2.target.actorType == 3 || GameScreen2.target.actorType == 0)
							&& !Attack.isAlly(getInstance(), (Unit) GameScreen2.target)) {
						isAutoAttack = false;
					} else if (MapLoader.mapType != MapLoader.EVENT_MAP) {
						cancelInteraction(true);
						lastHitTime = GameScreen.currentTime();
						if (GameScreen.isTouch) {
							GameScreen2.cameraShakeTimer = 4;
						}
						if (pendingEmote == 10 && pendingFlag) {
							pendingFlag = false;
							isAutoAttack = false;
							if (state2 == 0) {
								attack((byte) 10);
							} else if (state2 == 7) {
								attack((byte) 11);
							}
							pendingEmote = 0;
						} else if (state2 == 0) {
							attack((byte) 0);
						} else if (state2 == 7) {
							attack((byte) 1);
						}
					} else {
						GameScreen2.getInstance().useMapAction();
					}
					GameScreen2.attackCooldownBar = 18;
				}
			}
		} else {
			int percent;
			GameScreen2.attackCooldownBar = (byte) ((percent = (int) (sinceHit * 100L) / hitDelay) * 18 / 100);
		}
		long sinceSkill;
		if ((sinceSkill = GameScreen.currentTime() - lastSkillTime) / 1000L <= idleDelay / 1000) {
			int percent = (int) (sinceSkill * 100L) / idleDelay;
			GameScreen2.cooldownBars[0] = (byte) (percent * 9 / 100);
		} else if (MapLoader.combatEnabled) {
			GameScreen2.cooldownBars[0] = 9;
		}
		long sinceDodge;
		if ((sinceDodge = GameScreen.currentTime() - lastDodgeTime) / 1000L <= castDelay / 1000) {
			int percent = (int) (sinceDodge * 100L) / castDelay;
			GameScreen2.cooldownBars[2] = (byte) (percent * 9 / 100);
			return;
		}
		if (MapLoader.combatEnabled) {
			GameScreen2.cooldownBars[2] = 9;
		}
	}

	private void animateWalk() {
		frameCounter++;
		if (frameCounter >= aimFramesRight.length) {
			frameCounter = 0;
		}
		if (this != getInstance() && currentWaypoint == null && waypoints.size() == 0) {
			state2 = 0;
		}
		byte dir;
		if ((dir = faceDirection()) != 1) {
			dir = -1;
		}
		if (dir == -1) {
			animIndex = aimFramesLeft[frameCounter];
			return;
		}
		animIndex = aimFramesRight[frameCounter];
	}

	public final void checkDestination() {
		if (destination != null && anchorX == destination.x && 0 == destination.y) {
			destination = null;
		}
	}

	public final void toggleRest() {
		if (state2 == 3) {
			return;
		}
		if (GameScreen.currentTime() - lastSkillTime >= idleDelay && (partnerId == -1 || !isBusy) && rideId == -1) {
			lastSkillTime = GameScreen.currentTime();
			emoteTimer = 0;
			if (state2 == 0 || state2 == 2 || state2 == 4) {
				state2 = 7;
				PacketSender.getInstance().sendState(state2);
				return;
			}
			if (state2 == 7) {
				Obstacle obstacle;
				if ((obstacle = GameScreen2.obstacleNear(anchorX + height / 2)) == null) {
					isAutoAttack = false;
					state2 = 8;
					emoteTimer = 100;
					PacketSender.getInstance().sendState(state2);
					return;
				}
				if (Geometry.absDiff(posX + height / 2, obstacle.posX) < 40 && obstacle.posY == posY) {
					anchorX = obstacle.posX - obstacle.template.width - height / 2 - 25;
					state2 = 2;
					return;
				}
				state2 = 8;
				PacketSender.getInstance().sendState(state2);
				return;
			}
			if (state2 == 8) {
				state2 = 0;
				PacketSender.getInstance().sendState(state2);
			}
		}
	}

	public final void setRestState(int status) {
		if (state2 == 3) {
			return;
		}
		emoteTimer = 0;
		if (status == 7) {
			state2 = 7;
			PacketSender.getInstance().sendState(state2);
			return;
		}
		if (status == 8) {
			Obstacle obstacle;
			if ((obstacle = GameScreen2.obstacleNear(anchorX + height / 2)) == null) {
				state2 = 8;
				emoteTimer = 100;
				PacketSender.getInstance().sendState(state2);
				return;
			}
			if (Geometry.absDiff(posX + height / 2, obstacle.posX) < 40 && obstacle.posY == posY) {
				anchorX = obstacle.posX - obstacle.template.width - height / 2 - 25;
				state2 = 2;
				return;
			}
			state2 = 8;
			PacketSender.getInstance().sendState(state2);
			return;
		}
		if (status == 0) {
			state2 = 0;
			PacketSender.getInstance().sendState(state2);
		}
	}

	public final void drawBody(Graphics2 g, int x, int y) {
		CellArray torso = partTables[GameScreen2.getItem(torsoPart).partIndex];
		CellArray arm = partTables[GameScreen2.getItem(armPart).partIndex];
		CellArray leg = partTables[GameScreen2.getItem(legPart).partIndex];
		CellArray hat = null;
		if (GameScreen2.getItem(hatPart) != null) {
			hat = partTables[GameScreen2.getItem(hatPart).partIndex];
		}
		if (!drawTorsoLast()) {
			ResourceStore.drawPart(g, torso.cells[animTable[currentAnim][0][0]].imageId,
					x + flipSign * (animTable[currentAnim][0][1] + torso.cells[animTable[currentAnim][0][0]].offsetX),
					y - animTable[currentAnim][0][2] + torso.cells[animTable[currentAnim][0][0]].offsetY - 1, flipX, flipY);
		}
		ResourceStore.drawPart(g, arm.cells[animTable[currentAnim][1][0]].imageId,
				x + flipSign * (animTable[currentAnim][1][1] + arm.cells[animTable[currentAnim][1][0]].offsetX),
				y - animTable[currentAnim][1][2] + arm.cells[animTable[currentAnim][1][0]].offsetY - 1, flipX, flipY);
		ResourceStore.drawPart(g, leg.cells[animTable[currentAnim][2][0]].imageId,
				x + flipSign * (animTable[currentAnim][2][1] + leg.cells[animTable[currentAnim][2][0]].offsetX),
				y - animTable[currentAnim][2][2] + leg.cells[animTable[currentAnim][2][0]].offsetY - 1, flipX, flipY);
		if (drawTorsoLast()) {
			ResourceStore.drawPart(g, torso.cells[animTable[currentAnim][0][0]].imageId,
					x + flipSign * (animTable[currentAnim][0][1] + torso.cells[animTable[currentAnim][0][0]].offsetX),
					y - animTable[currentAnim][0][2] + torso.cells[animTable[currentAnim][0][0]].offsetY - 1, flipX, flipY);
		}
		if (hat != null && (partnerId == -1 || !isBusy)) {
			ResourceStore.drawPart(g, hat.cells[animTable[currentAnim][3][0]].imageId,
					x + flipSign * (animTable[currentAnim][3][1] + hat.cells[animTable[currentAnim][3][0]].offsetX),
					y - animTable[currentAnim][3][2] + hat.cells[animTable[currentAnim][3][0]].offsetY - 1, flipX, flipY);
		}
	}

	public final void drawCharacter(Graphics2 g, int sx, int sy, boolean showName) {
		if (owner != null && owner.active && !owner.finished) {
			return;
		}
		if (state2 == 6) {
			g.drawImage(GameImages.flyImage, sx, sy - height + 10, 33);
		}
		byte dir;
		if ((dir = faceDirection()) != 1) {
			flipX = 2;
			flipY = 24;
			flipSign = -1;
		} else {
			flipY = 0;
			flipX = 0;
			flipSign = 1;
		}
		currentAnim = animIndex;
		if (state2 == 6) {
			currentAnim = 7;
		}
		if (poseMode == 5) {
			currentAnim = poseFrame;
		}
		if (mount != null && rideId != -1) {
			byte frameId = partFrame;
			if (mount.loaded && frameId < mount.frames.length) {
				FrameData frame = mount.frames[frameId];
				for (int i = 0; i < frame.xs.length; i++) {
					if (frame.ids[i] == 1 && mount.mobType == 17) {
						sy = posY + bobOffset + frame.ys[i] + 37;
					} else if (frame.ids[i] == 9 && mount.mobType == 18) {
						sy = posY + bobOffset + frame.ys[i] + 24;
						sx -= facing * 24;
					}
				}
				if (state2 != 4) {
					currentAnim = 0;
				}
			}
		}
		if (state2 == 3 && mountSlot != -1 || state2 == 8) {
			g.drawImage(GameImages.shadows[shadowSize][0], sx - 8, posY, 3);
			g.drawImage(GameImages.shadows[shadowSize][0], sx + 8, posY, 3);
			if (state2 == 3 && mountSlot != -1) {
				if (barValue != -1) {
					g.setColor(0);
					g.fillRect(x2 - 2 - 15, y2 - height, 30, 4);
					int barWidth = 30;
					if (barValue > 0) {
						barWidth = barValue * 100 / barMax * 30 / 100;
					}
					g.setColor(-16170027);
					g.fillRect(x2 - 2 - 15 + 1, y2 - height + 1, barWidth, 3);
					if (barValue > 0) {
						Fonts.small.drawString(g, new StringBuffer(String.valueOf(barValue)).toString(), x2 - 2 + 1 + 15,
								y2 - height + 1 + 1 - Fonts.small.height() / 2, 0);
					}
				}
				g.drawRegion(GameImages.deathImages[mountSlot], 0, 0, Graphics2.imageWidth(GameImages.deathImages[mountSlot]),
						Graphics2.imageHeight(GameImages.deathImages[mountSlot]), flipX, sx, y2 + 5, 33);
				return;
			}
		}
		if (!MapLoader.isVehicleMap() && (rideId == -1 || mount == null)) {
			g.drawImage(GameImages.shadows[shadowSize][0], x2, posY + 1, 3);
		}
		CellArray torso = partTables[GameScreen2.getItem(torsoPart).partIndex];
		CellArray arm = partTables[GameScreen2.getItem(armPart).partIndex];
		CellArray leg = partTables[GameScreen2.getItem(legPart).partIndex];
		CellArray hat = null;
		drawName(g, true, sx, sy, torso);
		if (GameScreen2.getItem(hatPart) != null) {
			hat = partTables[GameScreen2.getItem(hatPart).partIndex];
		}
		if (!drawTorsoLast()) {
			ResourceStore.drawPart(g, torso.cells[animTable[currentAnim][0][0]].imageId,
					sx + flipSign * (animTable[currentAnim][0][1] + torso.cells[animTable[currentAnim][0][0]].offsetX),
					sy - animTable[currentAnim][0][2] + torso.cells[animTable[currentAnim][0][0]].offsetY - 1, flipX, flipY);
		}
		if (rideId == -1 || mount == null || mount.mobType != 17) {
			ResourceStore.drawPart(g, arm.cells[animTable[currentAnim][1][0]].imageId,
					sx + flipSign * (animTable[currentAnim][1][1] + arm.cells[animTable[currentAnim][1][0]].offsetX),
					sy - animTable[currentAnim][1][2] + arm.cells[animTable[currentAnim][1][0]].offsetY - 1, flipX, flipY);
		}
		ResourceStore.drawPart(g, leg.cells[animTable[currentAnim][2][0]].imageId,
				sx + flipSign * (animTable[currentAnim][2][1] + leg.cells[animTable[currentAnim][2][0]].offsetX),
				sy - animTable[currentAnim][2][2] + leg.cells[animTable[currentAnim][2][0]].offsetY - 1, flipX, flipY);
		if (drawTorsoLast()) {
			ResourceStore.drawPart(g, torso.cells[animTable[currentAnim][0][0]].imageId,
					sx + flipSign * (animTable[currentAnim][0][1] + torso.cells[animTable[currentAnim][0][0]].offsetX),
					sy - animTable[currentAnim][0][2] + torso.cells[animTable[currentAnim][0][0]].offsetY - 1, flipX, flipY);
		}
		if (hat != null && (partnerId == -1 || !isBusy)) {
			ResourceStore.drawPart(g, hat.cells[animTable[currentAnim][3][0]].imageId,
					sx + flipSign * (animTable[currentAnim][3][1] + hat.cells[animTable[currentAnim][3][0]].offsetX),
					sy - animTable[currentAnim][3][2] + hat.cells[animTable[currentAnim][3][0]].offsetY - 1, flipX, flipY);
		}
		if (effectTimer != -1) {
			g.drawRegion(GameImages.stunImage, 0, 32 * (GameScreen.frameCount % 2), 32, 32, 0,
					sx + flipSign * (animTable[currentAnim][2][1] + leg.cells[animTable[currentAnim][2][0]].offsetX) - 2,
					sy - animTable[currentAnim][2][2] + leg.cells[animTable[currentAnim][2][0]].offsetY - 8, 3);
		}
		if (rideId != -1) {
			drawMount(g, posX, posY, dir, partFrame);
		}
		if (hasRankBadge() && state2 != 8 && MapLoader.mapType == MapLoader.RANKED_MAP) {
			g.drawRegion(GameImages.rankIcons[rankIndex(timer)][animFrame], 0, 0, 12, 12, flipX,
					sx - facing * (12 - (state2 == 8 ? 18 : 0)),
					sy - animTable[currentAnim][0][2] + leg.cells[animTable[currentAnim][0][0]].offsetY + 8, 3);
		}
		if (MapLoader.isVehicleMap()) {
			g.drawRegion(GameImages.boatImage, 0,
					(GameScreen.frameCount % 2 + (state2 != 2 && state2 != 1 ? 0 : 2)) * 20, 34, 20, 0, sx, posY + 4, 33);
		}
		// resting progress bar
		if (state2 == 8 && hp < maxHp && this == getInstance()) {
			if (emoteTimer > 0) {
				g.setColor(0);
				g.fillRect(x2 - 2 - 15, y2 - height - 15, 30, 5);
				int barWidth = emoteTimer * 100 / 100 * 30 / 100;
				g.setColor(-6447339);
				g.fillRect(x2 - 2 - 15 + 1, y2 - height - 15 + 1, barWidth, 3);
				Fonts.small.drawString(g, new StringBuffer(String.valueOf(emoteTimer)).toString(), x2 - 2 - 15 + 1 + 31,
						y2 - height - 15 + 1 + 1 - Fonts.small.height() / 2, 0);
			}
		}
	}

	private void drawName(Graphics2 g, boolean show, int x, int y, CellArray torso) {
		if (name != null && show) {
			Fonts font = Fonts.enemyName;
			if (targetId == getInstance().targetId) {
				font = Fonts.allyName;
			}
			int badgeOffset = 0;
			Image badge;
			if (badgeId != -1 && (badge = ResourceStore.getBadge(badgeId).image) != null) {
				g.drawImage(badge, x - nameColor / 2, y - animTable[currentAnim][0][2]
						+ torso.cells[animTable[currentAnim][0][0]].offsetY - 1 - Fonts.medium.height() / 2 - 5, 3);
				badgeOffset = Graphics2.imageWidth(badge) / 2 + 2;
			}
			font.drawString(g, name, x + badgeOffset, y - animTable[currentAnim][0][2]
					+ torso.cells[animTable[currentAnim][0][0]].offsetY - 1 - Fonts.medium.height() - 5, 2);
			if (MapLoader.mapType != MapLoader.SAFE_MAP) {
				int totalWidth = 0;
				int drawn = 0;
				for (int i = 0; i < flashTimers.length; i++) {
					if (flashTimers[i] > 0) {
						totalWidth += 18;
					}
				}
				for (int i = 0; i < flashTimers.length; i++) {
					if (flashTimers[i] > 0) {
						g.drawImage(GameImages.buffIcons[i], x2 - totalWidth / 2 + drawn * 18 + 9, y
								- animTable[currentAnim][0][2] + torso.cells[animTable[currentAnim][0][0]].offsetY - 1
								- (Fonts.medium.height() << 1) - 5, 3);
						drawn++;
					}
				}
				return;
			}
		}
	}

	public final void drawMount(Graphics2 g, int x, int y, int dir, int frameId) {
		int frameIdx = frameId;
		if (poseMode == 5) {
			frameIdx = poseFrame;
		}
		if (mount != null && mount.loaded && frameIdx < mount.frames.length) {
			g.drawImage(GameImages.shadows[shadowSize][2], x + (dir << 1), y + 10 - 2, 3);
			FrameData frame = mount.frames[frameIdx];
			for (int i = 0; i < frame.xs.length; i++) {
				ShortRect rect = mount.getRect(frame.ids[i]);
				if (dir == -1) {
					mount.drawRect(g, rect, 0, x + frame.xs[i], y + 10 + bobOffset + frame.ys[i] + 1, 20);
				} else {
					mount.drawRect(g, rect, 2, x - frame.xs[i], y + 10 + bobOffset + frame.ys[i] + 1, 24);
				}
			}
			return;
		}
	}

	public final int getBodyWidth() {
		if (mount != null && mount.loaded) {
			return mount.width;
		}
		return getInstance().bodyWidth;
	}

	public final int computeHeight() {
		byte anim = animIndex;
		if (state2 == 6) {
			anim = 7;
		}
		CellArray torso = partTables[GameScreen2.getItem(torsoPart).partIndex];
		return animTable[anim][0][2] + torso.cells[animTable[anim][0][0]].offsetY + 5;
	}

	// these frames draw the torso over the arm and leg
	private boolean drawTorsoLast() {
		if (animIndex != 10 && animIndex != 11 && animIndex != 12 && animIndex != 17 && animIndex != 18
				&& animIndex != 19) {
			return false;
		}
		return true;
	}

	public final void syncX() {
		if (this == getInstance() && posX != savedX) {
			savedX = posX;
			checkPartner();
			PacketSender.getInstance().sendX(savedX);
			return;
		}
	}

	private void checkPartner() {
		if (partnerId != -1) {
			Enemy partner;
			if ((partner = GameScreen2.findEnemy(partnerId)) == null) {
				partnerId = -1;
				isBusy = false;
				return;
			}
			if (partner.state != -2 && partner == null) {
				partnerId = -1;
				return;
			}
		}
	}

	public final void syncY() {
		checkPartner();
		if (this == getInstance() && savedY != posY) {
			PacketSender.getInstance().sendRow(row());
			savedY = posY;
			return;
		}
	}

	public final void followWaypoints() {
		do {
			if (state2 == 3) {
				return;
			}
			if (waypoints.size() > 0 && currentWaypoint == null) {
				currentWaypoint = (MapPoint) waypoints.elementAt(0);
				waypoints.removeElementAt(0);
				if (currentWaypoint.x == -1) {
					currentWaypoint.x = posX;
				}
				if (currentWaypoint.y == -1) {
					currentWaypoint.y = posY;
				}
			}
			if (currentWaypoint == null) {
				return;
			}
			if (posX > currentWaypoint.x) {
				step((byte) -1, range);
				if (posX < currentWaypoint.x) {
					posX = currentWaypoint.x;
				}
			} else if (posX < currentWaypoint.x) {
				step((byte) 1, range);
				if (posX > currentWaypoint.x) {
					posX = currentWaypoint.x;
				}
			}
			if (posY > currentWaypoint.y) {
				step((byte) 2, range);
				if (posY < currentWaypoint.y) {
					posY = currentWaypoint.y;
				}
			} else if (posY < currentWaypoint.y) {
				step((byte) 3, range);
				if (posY > currentWaypoint.y) {
					posY = currentWaypoint.y;
				}
			}
			if (posX != currentWaypoint.x || posY != currentWaypoint.y) {
				return;
			}
			syncPosition();
			if (this == getInstance()) {
				finishAction();
			}
			if (currentWaypoint.facing != 10) {
				facing = currentWaypoint.facing;
			}
			if (currentWaypoint.npcId != -1) {
				isAutoAttack = false;
				PacketSender.getInstance().sendInteract(currentWaypoint.npcId);
			} else if (currentWaypoint.joinPartner) {
				syncX();
				syncY();
				PacketSender.getInstance().sendJoinPartner(partnerId);
				facing = 1;
				finishAction();
			} else if (currentWaypoint.actionId != -1) {
				state2 = 13;
				frameCounter = 0;
				Projectile2 projectile = new Projectile4(this);
				projectile.layer = (byte) row();
				projectile.actionId = currentWaypoint.actionId;
				GameScreen2.projectileLayers[projectile.layer].addElement(projectile);
			}
			currentWaypoint = null;
		} while (waypoints.size() > 0);
	}

	public static PlayerActor getInstance() {
		if (instance == null) {
			instance = new PlayerActor();
		}
		return instance;
	}

	public final void draw(Graphics2 g) {
		if (GameScreen.isOnScreen(x2, y2)) {
			for (int i = 0; i < layerEffects.size(); i++) {
				Effect layerEffect;
				if ((layerEffect = (Effect) layerEffects.elementAt(i)).visible) {
					layerEffect.draw(g);
				}
			}
			if ((blinkTimer == 0 || state2 == 6 || state2 == 10 || GameScreen.frameCount % 6 != 3) && visible
					&& (hitTimer == -1 || attackStyle != 1 || this == getInstance() && GameScreen.frameCount % 10 > 2)) {
				drawCharacter(g, x2, y2, true);
				getInstance();
				if (MapLoader.mapType != MapLoader.SAFE_MAP && (hp != shownHp || this != getInstance()
						&& MapLoader.mapType == MapLoader.PVP_MAP && !Attack.isAlly(this, getInstance()))) {
					drawHpBar(g, x2, y2 - height);
				}
			}
			if (owner != null) {
				owner.draw(g);
			}
			super.drawOverlay(g);
		}
		// line from the weapon to the flying arrow
		if (arrowPos != null) {
			byte dir = faceDirection();
			CellArray weapon = partTables[GameScreen2.getItem(hatPart).partIndex];
			int offsetX = 0;
			int offsetY = -computeHeight() / 2;
			if (attackMode < offsetTable[0].length) {
				offsetX = dir * (animTable[animIndex][3][1] + weapon.cells[animTable[animIndex][3][0]].offsetX)
						+ (offsetTable[0][attackMode][0] - 4) * dir;
				offsetY = -animTable[animIndex][3][2] + weapon.cells[animTable[animIndex][0][0]].offsetY - 1
						+ offsetTable[0][attackMode][1] + 4;
			}
			g.setColor(-1);
			g.drawLine(posX + offsetX, posY + offsetY, arrowPos.x, arrowPos.y);
		}
		if (attachedEffect != null) {
			attachedEffect.draw(g);
		}
	}

	public final void drawMarker(Graphics2 g, int x, int y) {
		if (!Attack.isAlly(this, getInstance())) {
			g.drawImage(GameImages.enemyMarker, x, y, 33);
			return;
		}
		g.drawRegion(GameImages.allyMarker, 0, lastAnimTick / 3 * 37, 35, 37, 0, x2, y2 - height / 2, 3);
	}

	public final void finishAction() {
		if (state2 == 3) {
			return;
		}
		emoteTimer = 0;
		if (state2 == 4) {
			if (attackMode != 0 && attackMode != 10 && attackMode != 2 && attackMode != 4 && rideId == -1) {
				state2 = 7;
				return;
			}
			state2 = 0;
			return;
		}
		state2 = 0;
	}

	public final void cancelInteraction(boolean force) {
		chatTimer = -1;
		if (partnerId != -1 && targetId == getInstance().targetId) {
			Enemy partner;
			if ((partner = GameScreen2.findEnemy(partnerId)) != null && (partner.linkTimer > 0 || force)) {
				partner.linkTimer = 0;
				partner.state = 0;
				partnerId = -1;
				isBusy = false;
			}
			destination = null;
			destinationQueue.removeAllElements();
		}
	}

	public final void move(byte dir, int distance) {
		if (state2 != 6 && state2 != 3 && owner == null) {
			cancelInteraction(true);
			if (dir == 3 || dir == 2) {
				state2 = 1;
				int column = posX / MapLoader.tileSize * MapLoader.tileSize + MapLoader.tileSize / 2;
				if (dir == 2) {
					int newY = posY - distance;
					Character below = GameScreen2.objectAt(column, 1, Character.rowOf(newY));
					Obstacle side;
					if ((side = GameScreen2.objectAt(column + getBodyWidth(), 1, Character.rowOf(newY))) == null) {
						side = GameScreen2.objectAt(column - getBodyWidth(), 1, Character.rowOf(newY));
					}
					if (side != null) {
						posX = column;
					}
					if (newY >= MapLoader.mapTop && (below == null || below.template.type == 0
							|| below.row() != Character.rowOf(newY) || below.template.type == 4)) {
						posY = newY;
						syncPosition();
						leaveTrail(0);
					} else {
						if (currentWaypoint != null) {
							currentWaypoint.y = posY;
						}
						finishAction();
					}
				} else if (dir == 3) {
					int newY = posY + distance;
					Character below = GameScreen2.objectAt(column, 1, Character.rowOf(newY));
					Obstacle side;
					if ((side = GameScreen2.objectAt(column + getBodyWidth(), 1, Character.rowOf(newY))) == null) {
						side = GameScreen2.objectAt(column - getBodyWidth(), 1, Character.rowOf(newY));
					}
					if (side != null) {
						posX = column;
					}
					if (Character.rowOf(newY) <= 3 && (below == null || below.template.type == 0
							|| below.row() != Character.rowOf(newY) || below.template.type == 0
							|| below.template.type == 4)) {
						posY = newY;
						leaveTrail(0);
					} else {
						if (currentWaypoint != null) {
							currentWaypoint.y = posY;
						}
						finishAction();
					}
				}
				if (this == getInstance() && Geometry.absDiff(posY, savedY) > 10) {
					syncY();
				}
			}
			if (dir == -1 || dir == 1) {
				state2 = 2;
				lastFacing = facing;
				facing = dir;
				int stage = 0;
				try {
					stage = 1;
					if (dir == -1) {
						stage = 2;
						int column;
						Obstacle obstacle;
						if ((obstacle = GameScreen2.objectInCell(column = (posX - distance - getBodyWidth() / 2)
								/ MapLoader.tileSize, row() - 1)) == null) {
							obstacle = GameScreen2.objectInCell(column, row() + 1);
						}
						if (obstacle != null) {
							posY = MapLoader.mapTop + row() * MapLoader.tileSize + MapLoader.tileSize / 2;
						}
						stage = 3;
						if (row() * MapLoader.cols + column < 0 || row() * MapLoader.cols + column >= MapLoader.tiles.length
								|| row() * MapLoader.cols + column < MapLoader.tiles.length
										&& MapLoader.tiles[row() * MapLoader.cols + column] == MapLoader.wallTile) {
							finishAction();
							if (currentWaypoint != null) {
								currentWaypoint.x = posX;
							}
							return;
						}
						posX -= distance;
						leaveTrail(0);
						if (rideId == -1) {
							onHorizontalMove();
						}
						stage = 4;
					} else if (dir == 1) {
						int column;
						Obstacle obstacle;
						if ((obstacle = GameScreen2.objectInCell(column = (posX + distance + getBodyWidth() / 2)
								/ MapLoader.tileSize, row() - 1)) == null) {
							obstacle = GameScreen2.objectInCell(column, row() + 1);
						}
						if (obstacle != null) {
							posY = MapLoader.mapTop + row() * MapLoader.tileSize + MapLoader.tileSize / 2;
						}
						if (row() * MapLoader.cols + column < 0 || row() * MapLoader.cols + column >= MapLoader.tiles.length
								|| row() * MapLoader.cols + column < MapLoader.tiles.length
										&& MapLoader.tiles[row() * MapLoader.cols + column] == MapLoader.wallTile) {
							finishAction();
							if (currentWaypoint != null) {
								currentWaypoint.x = posX;
							}
							return;
						}
						posX += distance;
						leaveTrail(0);
						if (rideId == -1) {
							onHorizontalMove();
						}
					}
				} catch (Exception e) {
					System.out.println(new StringBuffer("aaaaaaaaaaaaaaaaaaaaaa: ").append(stage).toString());
					e.printStackTrace();
				}
				if (this == getInstance() && Geometry.absDiff(savedX, posX) > 30) {
					syncX();
				}
			}
			syncPosition();
			return;
		}
	}

	private void step(byte dir, int distance) {
		if (this == getInstance()) {
			move(dir, distance);
			return;
		}
		if (state2 != 6 && state2 != 3 && owner == null) {
			if (dir == 3 || dir == 2) {
				state2 = 1;
				if (dir == 2) {
					posY -= distance;
					leaveTrail(0);
				} else if (dir == 3) {
					posY += distance;
					leaveTrail(0);
				}
			}
			if (dir == -1 || dir == 1) {
				state2 = 2;
				lastFacing = facing;
				facing = dir;
				if (dir == -1) {
					posX -= distance;
					leaveTrail(0);
					onHorizontalMove();
				} else if (dir == 1) {
					posX += distance;
					leaveTrail(0);
					onHorizontalMove();
				}
			}
			syncPosition();
			return;
		}
	}

	public final void takeDamage(int newHp, int damage, int hitType) {
		cancelInteraction(true);
		if (damage > 0 && this == getInstance()) {
			GameScreen2.damageFlashTimer = 10;
		}
		if (newHp != -1 && hp > 0) {
			hp = newHp;
		}
		if (state2 != 8 && state2 != 5) {
			if (hp <= 0) {
				hp = 0;
			}
			if (newHp != -1 && GameScreen.isOnScreen(x2, y2)) {
				if (damage == -1) {
					damageTexts.addElement(new DamageText(x2, y2 - height, MathUtil.randomRange(1, -1),
							MathUtil.randomRange(-1, -2), "", 11));
					return;
				}
				if (damage == 0) {
					damageTexts.addElement(new DamageText(x2, y2 - height, MathUtil.randomRange(1, -1),
							MathUtil.randomRange(-1, -2), "", 4));
					return;
				}
				if (damage > 10 && !GameScreen.lowGraphics && (hitType == 0 || hitType == 2)) {
					for (int i = 0; i < 3; i++) {
						damageTexts.addElement(new DamageText(x2, y2 - height, MathUtil.randomRange(1, -1),
								MathUtil.randomRange(-1, -2), -damage / 3, 0));
					}
					return;
				}
				damageTexts.addElement(new DamageText(x2, y2 - height, MathUtil.randomRange(1, -1),
						MathUtil.randomRange(-1, -2), -damage, 0));
			}
			return;
		}
	}

	public final int baseY() {
		if (rideId != -1) {
			return posY + 10;
		}
		return posY;
	}

	public final void takeDamageLimited(int newHp, int damage, int hitType) {
		cancelInteraction(true);
		if (damage > 0 && this == getInstance()) {
			GameScreen2.damageFlashTimer = 10;
		}
		if (newHp != -1 && hp > 0) {
			hp = newHp;
		}
		if (state2 != 8 && state2 != 5) {
			if (hp <= 0) {
				hp = 0;
			}
			if (newHp != -1 && GameScreen.isOnScreen(x2, y2) && (GameScreen.isTouch || damageTexts.size() <= 0)) {
				if (damage == -1) {
					if (!GameScreen.lowGraphics) {
						damageTexts.addElement(new DamageText(x2, y2 - height, MathUtil.randomRange(1, -1),
								MathUtil.randomRange(-1, -2), "", 11));
						return;
					}
				} else if (damage == 0) {
					if (!GameScreen.lowGraphics) {
						damageTexts.addElement(new DamageText(x2, y2 - height, MathUtil.randomRange(1, -1),
								MathUtil.randomRange(-1, -2), "", 4));
						return;
					}
				} else {
					if (damage > 10 && !GameScreen.lowGraphics && (hitType == 0 || hitType == 2)) {
						for (int i = 0; i < 3; i++) {
							damageTexts.addElement(new DamageText(x2, y2 - height, MathUtil.randomRange(1, -1),
									MathUtil.randomRange(-1, -2), -damage / 3, 0));
						}
						return;
					}
					damageTexts.addElement(new DamageText(x2, y2 - height, MathUtil.randomRange(1, -1),
							MathUtil.randomRange(-1, -2), -damage, 0));
				}
			}
			return;
		}
	}

	public final void knockBack(int dir) {
		if (state2 == 3) {
			return;
		}
		cancelInteraction(true);
		poseMode = 5;
		if (state2 == 0) {
			poseFrame = actionIcons[0];
		} else if (state2 == 7) {
			poseFrame = actionIcons[1];
		} else if (state2 == 8) {
			poseFrame = actionIcons[2];
		}
		HitEffect hitEffect = new HitEffect(this, dir);
		layerEffects.addElement(hitEffect);
		poseMode = 5;
		if (targetId == getInstance().targetId && state2 == 8) {
			state2 = 7;
			PacketSender.getInstance().sendState(state2);
		}
	}

	public static void loadParts(DataInputStream stream) {
		try {
			short count;
			partTables = new CellArray[count = stream.readShort()];
			for (int i = 0; i < count; i++) {
				byte cellCount = stream.readByte();
				partTables[i] = new CellArray(cellCount);
				for (int k = 0; k < partTables[i].cells.length; k++) {
					partTables[i].cells[k] = new PartCell();
					partTables[i].cells[k].imageId = stream.readShort();
					partTables[i].cells[k].offsetX = stream.readByte();
					partTables[i].cells[k].offsetY = stream.readByte();
				}
			}
			stream.close();
			return;
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
	}

	public final void leaveTrail(int mode) {
		if (!MapLoader.isVehicleMap() && !GameScreen.lowGraphics) {
			if (rideId == -1) {
				super.leaveTrail(mode);
				return;
			}
			// mounted: footprints and dust every 20 pixels
			if (MathUtil.distance(trailX, trailY, x2, y2) > 20) {
				trailX = x2;
				trailY = y2;
				TrailParticle frontPrint = new TrailParticle(x2, y2 + 14, GameImages.footprintImage, 3, -1, 1,
						facing == 1 ? 2 : 0);
				Particle frontParticle = frontPrint;
				frontPrint.lifetime = 30;
				GameScreen2.trailEffects.addElement(frontParticle);
				TrailParticle backPrint = new TrailParticle(x2, y2 + 6, GameImages.footprintImage, 3, -1, 1,
						facing == 1 ? 2 : 0);
				Particle backParticle = backPrint;
				backPrint.lifetime = 30;
				GameScreen2.trailEffects.addElement(backParticle);
				if (mount != null && mount.mobType != 17) {
					frontParticle.x = x2 - faceDirection() * 17;
					frontParticle.y = y2 + 20;
					backParticle.x = x2;
					backParticle.y = y2 + 6;
				}
				Particle dust = new TrailParticle(x2 - 16 * facing, y2 + 16, GameImages.dustImage, 5, -1, 1,
						facing == 1 ? 2 : 0);
				GameScreen2.trailEffects.addElement(dust);
				TrailParticle dust2 = new TrailParticle(x2 + 10 * facing, y2 + 16, GameImages.dustImage, 5, -1, 1,
						facing == 1 ? 2 : 0);
				GameScreen2.trailEffects.addElement(dust2);
				if (mount != null && mount.mobType != 17) {
					dust.x = x2 - 23 * facing;
					dust.y = y2 + 22;
				}
			}
		}
	}

	public final boolean hasRankBadge() {
		if (timer >= 2 && timer != 7) {
			return true;
		}
		return false;
	}

	private static byte rankIndex(int rank) {
		for (int i = 0; i < Character.kindCodes.length; i++) {
			if (rank == Character.kindCodes[i]) {
				return (byte) i;
			}
		}
		return -1;
	}

	private void clearPath() {
		pathLength = 0;
		pathQueue = null;
		pathPrev = null;
		pathOut = null;
		pathVisited = null;
	}

	public final void moveTo(int px, int py) {
		if (inputLock != -1) {
			return;
		}
		if ((GameScreen.activeMenu == null || MapLoader.combatEnabled)
				&& (!GameScreen2.getInstance().weaponRestricted || getInstance().hatPart != 40)) {
			int startCol = posX / MapLoader.tileSize;
			int startRow = (posY - MapLoader.mapTop) / MapLoader.tileSize;
			int endCol = px / MapLoader.tileSize;
			int endRow = (py - MapLoader.mapTop) / MapLoader.tileSize;
			// breadth-first search over the tile grid
			int queueSize = 1;
			int head = 0;
			int[] xD = { 0, -1, 1, 0 };
			int[] yD = { -1, 0, 0, 1 };
			boolean found = false;
			if (pathVisited == null) {
				initPathBuffers();
			}
			for (int idx = 0; idx < pathVisited.length * pathVisited[0].length; idx++) {
				pathQueue[idx] = 0;
				pathPrev[idx] = 0;
				pathOut[idx] = 0;
				if (MapLoader.tiles[idx] != 0) {
					pathVisited[idx % MapLoader.cols][idx / MapLoader.cols] = true;
				} else {
					pathVisited[idx % MapLoader.cols][idx / MapLoader.cols] = false;
				}
			}
			if (endCol < 0) {
				endCol = 0;
			} else if (endCol >= MapLoader.cols) {
				endCol = MapLoader.cols - 1;
			}
			boolean reachable;
			if (endCol < pathVisited.length && endRow < pathVisited[endCol].length && !pathVisited[endCol][endRow]) {
				pathQueue[0] = (short) ((startRow << 8) + startCol);
				for (; !found && head < queueSize; head++) {
					int currentX = pathQueue[head] & 0xff;
					int currentY = pathQueue[head] >> 8;
					for (int d = 0; d < 4 && !found; d++) {
						int nx = currentX + xD[d];
						int ny = currentY + yD[d];
						if (nx >= 0 && nx < pathVisited.length && ny >= 0 && ny < pathVisited[0].length
								&& !pathVisited[nx][ny]) {
							pathPrev[queueSize] = pathQueue[head];
							pathQueue[queueSize++] = (short) ((ny << 8) + nx);
							pathVisited[nx][ny] = true;
							if (endCol == nx && endRow == ny) {
								found = true;
							}
						}
						if (queueSize >= pathVisited.length * pathVisited[0].length) {
							found = true;
							break;
						}
					}
				}
				pathLength = 0;
				if (found) {
					int node = queueSize - 1;
					pathOut[pathLength++] = pathQueue[node];
					while (node > 0) {
						for (int k = 0; k < queueSize; k++) {
							if (pathQueue[k] == pathPrev[node]) {
								node = k;
								pathOut[pathLength++] = pathQueue[node];
								break;
							}
						}
					}
				}
				pathLength--;
				reachable = found;
			} else {
				reachable = false;
			}
			if (reachable) {
				if (posX > px) {
					facing = -1;
				} else if (posX < px) {
					facing = 1;
				}
				currentWaypoint = null;
				targetX = posX;
				targetY = posY;
				moveOrder = new Log(px, py - MapLoader.mapTop);
				nextPathStep();
				return;
			}
		}
		pathLength = 0;
		GameScreen2.target = null;
		moveOrder = null;
		GameScreen2.autoMoving = false;
		if (GameScreen2.getInstance().weaponRestricted && getInstance().hatPart == 40) {
			GameScreen.showMessage("H\u00e3y \u0111\u1ed5i s\u00fang kh\u00e1c", 1000);
		}
	}

	private void nextPathStep() {
		if (pathOut != null && moveOrder != null) {
			if (pathLength >= 0) {
				pathLength--;
				if (pathLength < 0) {
					pathLength = -1;
					moveOrder = null;
					GameScreen2.autoMoving = false;
					finishAction();
					if (this != getInstance()) {
						clearPath();
					}
					return;
				}
				int col = pathOut[pathLength] & 0xff;
				int tileRow = pathOut[pathLength] >> 8;
				if (col != posX / MapLoader.tileSize) {
					if (posX / MapLoader.tileSize < col) {
						facing = 1;
					} else {
						facing = -1;
					}
				}
				int nextX = col * MapLoader.tileSize + MapLoader.tileSize / 2;
				int nextY = tileRow * MapLoader.tileSize + MapLoader.tileSize / 2;
				if (pathLength == 0) {
					nextX = moveOrder.x = moveOrder.x / MapLoader.tileSize * MapLoader.tileSize + MapLoader.tileSize / 2;
					nextY = moveOrder.y = moveOrder.y / MapLoader.tileSize * MapLoader.tileSize + MapLoader.tileSize / 2;
					pathLength = 0;
				}
				targetX = nextX;
				targetY = nextY + MapLoader.mapTop;
				if (targetX / MapLoader.tileSize == posX / MapLoader.tileSize) {
					targetX = posX;
				}
				if ((targetY - MapLoader.mapTop) / MapLoader.tileSize == (posY - MapLoader.mapTop) / MapLoader.tileSize) {
					targetY = posY;
				}
				isPathing = true;
				cancelInteraction(false);
			}
			return;
		}
	}

	public final void initPathBuffers() {
		short width = MapLoader.cols;
		short height = MapLoader.rows;
		pathVisited = new boolean[width][];
		for (int x = 0; x < width; x++) {
			pathVisited[x] = new boolean[height];
		}
		pathQueue = new short[width * height];
		pathPrev = new short[width * height];
		pathOut = new short[width * height];
	}

	public final void stopMoving() {
		targetX = posX;
		targetY = posY;
		currentWaypoint = null;
		moveOrder = null;
		pathLength = 0;
		isPathing = false;
		if (state2 != 3) {
			state2 = 0;
		}
		GameScreen2.autoMoving = false;
	}

	public final void pushBack(int dir) {
		resetMotion(0);
		moveTargetX = posX + ((byte) dir << 4);
		moveTargetY = posY;
		movingToTarget = true;
	}

	public final void syncHits(Unit[] units, int[] damages, int[] hpValues, byte[] hitTypes) {
		if (syncState != 0 && syncState != SYNC_RECEIVED) {
			if (syncState == SYNC_SENT) {
				syncState = 0;
				if (units != null) {
					for (int i = 0; i < units.length; i++) {
						Unit unit;
						if ((unit = units[i]) != null) {
							unit.takeDamage(hpValues[i], damages[i], hitTypes[i]);
						}
					}
				}
				for (int i = sentHits.size() - 1; i >= 0; i--) {
					PendingHit hit = (PendingHit) sentHits.elementAt(i);
					boolean matched = false;
					if (units != null) {
						for (int k = 0; k < units.length; k++) {
							Unit unit;
							if ((unit = units[k]) != null && hit.actorType == unit.actorType && hit.unitId == unit.targetId) {
								matched = true;
								break;
							}
						}
					}
					if (!matched) {
						Unit unit;
						if (hit.actorType == 3) {
							unit = GameScreen2.findEnemy(hit.unitId);
						} else {
							unit = GameScreen2.findPlayer(hit.unitId);
						}
						if (unit != null) {
							if (this == getInstance() && unit.actorType == 3) {
								((Enemy) unit).missCount++;
								if (((Enemy) unit).missCount > 3) {
									((Enemy) unit).missCount = 0;
									if (((Enemy) unit).typeId != Character.untrackedKind) {
										PacketSender.getInstance().sendHitMiss(((Enemy) unit).targetId);
									}
								}
							}
							unit.takeDamage(-1, 0, -1);
						}
					}
				}
				sentHits.removeAllElements();
				return;
			}
		} else {
			syncState = SYNC_RECEIVED;
			if (units != null && damages != null && hpValues != null) {
				for (int i = 0; i < units.length; i++) {
					Unit unit;
					if ((unit = units[i]) != null) {
						PendingHit hit = new PendingHit();
						hit.unitId = unit.targetId;
						hit.actorType = unit.actorType;
						hit.damage = damages[i];
						hit.hp = hpValues[i];
						hit.hitType = hitTypes[i];
						hit.status = 3;
						getInstance().receivedHits.addElement(hit);
					}
				}
				return;
			}
		}
	}

	public static void registerHit(Unit unit) {
		if (syncState == 0) {
			syncState = SYNC_SENT;
			PendingHit hit = new PendingHit();
			hit.unitId = unit.targetId;
			hit.actorType = unit.actorType;
			getInstance().sentHits.addElement(hit);
			return;
		}
		if (syncState == SYNC_RECEIVED) {
			boolean matched = false;
			for (int i = 0; i < getInstance().receivedHits.size(); i++) {
				PendingHit hit = (PendingHit) getInstance().receivedHits.elementAt(i);
				if (unit.actorType == hit.actorType && hit.unitId == unit.targetId) {
					unit.takeDamage(hit.hp, hit.damage, hit.hitType);
					matched = true;
					getInstance().receivedHits.removeElement(hit);
					break;
				}
			}
			if (getInstance().receivedHits.size() == 0) {
				syncState = 0;
			}
			if (!matched) {
				if (unit.actorType == 3) {
					((Enemy) unit).missCount++;
					if (((Enemy) unit).missCount > 3) {
						((Enemy) unit).missCount = 0;
						PacketSender.getInstance().sendHitMiss(((Enemy) unit).targetId);
					}
				}
				unit.takeDamage(-1, 0, -1);
			}
			return;
		}
	}
}
