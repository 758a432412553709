/*
 * Models a player character on the map, both the local player (the lazily created singleton
 * returned by getLocalPlayer) and other players' actors, which are separate instances. Each tick
 * update() advances a state machine keyed on actionState: walking along a tile path found by
 * moveTo's breadth-first search, attacking and spawning shots, grenades or melee effects, resting,
 * dying, riding a mount and animating its frames. Drawing stacks torso, arm, leg and weapon cells
 * taken from partTables at offsets listed in animTable, so loadPartTables must have filled
 * partTables before any actor is drawn. Hits the local player predicts are matched against server
 * results through the shared syncState, sentHits and receivedHits. Many branches test this ==
 * getLocalPlayer() so that packets are sent only for the local player.
 */
package unnamed;

import java.io.DataInputStream;
import java.util.Vector;

import javax.microedition.lcdui.Image;

import main.GameScreen;

public final class PlayerActor extends Unit {

	/**
	 * Lazily created by getLocalPlayer(); the identity tests against it decide whether an actor
	 * sends packets, shows cooldowns or auto-rests.
	 */
	public static PlayerActor instance = null;

	/**
	 * Item ids: each part is resolved through MapScreen.findItemStats(...).partIndex into
	 * partTables whenever the body is drawn or measured.
	 */
	public short torsoPart;
	public short legPart;
	public short armPart;
	/**
	 * gunPart 40 follows its own paths: attack() skips the out-of-bullets check, shot placement
	 * uses offset row 0, and moveTo refuses to path when the map is weaponRestricted.
	 */
	public short gunPart;
	/**
	 * -1 means not riding; otherwise update() looks the mount up again each tick with
	 * MobTemplate.find(rideId).
	 */
	public short rideId = -1;
	/**
	 * Millisecond thresholds compared against GameScreen.now() minus the matching last*Time stamp
	 * in autoAttack() and toggleRest().
	 */
	public static short hitDelay;
	public static short restDelay;
	public static short grenadeDelay;
	public static short knifeDelay;
	/**
	 * Added to hp on every updateTimers() call while the actor is alive and not mounted, capped at
	 * maxHp.
	 */
	public static short hpRegen;

	/**
	 * Last x and y sent to the server; syncX and syncY send only on change, and setting them to -1
	 * forces the next send.
	 */
	public int savedX;
	public int savedY;

	/**
	 * Shared by every instance because they are static, so the cooldowns and bars belong to the
	 * local player.
	 */
	private static long lastHitTime;
	private static long lastRestTime;
	public static long lastGrenadeTime;
	public static long lastKnifeTime;

	/**
	 * Each of these has a setter that also rebuilds the matching display string.
	 */
	public int exp;
	public int money;
	public int gold;
	public int points;
	// hp and max hp kept while riding a mount
	public int savedHp;
	public int savedMaxHp;
	/**
	 * Row of mount.moves that the mount animation in update() reads frames from.
	 */
	public byte mountMoveRow;

	public String goldText;
	public String moneyText;
	public String pointsText;

	/**
	 * Cleared together with partnerId; while a partner is set and this is true, the weapon cell is
	 * not drawn and the idle state plays frameSequences[0] instead of blinking.
	 */
	public boolean isBusy;

	/**
	 * Filled by loadPartTables; index is the partIndex of an item's stats, and each table's cells
	 * are indexed by animTable cell numbers.
	 */
	public static PartTable[] partTables;

	/**
	 * Counts down in updateTimers; while it is not -1, drawCharacter draws the bomb icon over the
	 * leg.
	 */
	public byte effectTimer = -1;
	public byte pendingState;

	/**
	 * Set to 100 when the player lies down; onUpdate counts it toward 0 and drawCharacter shows it
	 * as a progress bar.
	 */
	private byte restTimer;

	/**
	 * getBodyWidth() reads this field from the local player, not from the actor being asked.
	 */
	public byte bodyWidth = 20;
	/**
	 * Chooses the melee-state effect (defaultMode, modeSingle, modeDouble or modeTriple) and is
	 * reset to defaultMode after one use.
	 */
	public byte attachedEffectType = 0;

	private static byte defaultMode = 0;
	public static byte modeSingle = 1;
	public static byte modeDouble = 2;
	public static byte modeTriple = 3;

	/**
	 * Countdown shown over a dead body; onUpdate lowers barValue each tick and sets it to -1 once
	 * it reaches 0, and barMax scales the bar width.
	 */
	public short barValue = -1;
	public short barMax = -1;

	/**
	 * Mob id of the current partner, or -1; checkPartner resets it when that mob can no longer be
	 * found.
	 */
	public byte partnerId = -1;
	/**
	 * -1 until the death state starts, then it climbs from 0 to 3 and stays there, indexing
	 * GameImages.dieImages.
	 */
	public byte dieFrame = -1;

	/**
	 * Toggles between 0 and 1 to animate the rank badge from GameImages.pkImages.
	 */
	private byte animFrame = 0;
	public Medic attachedEffect;

	/**
	 * Destination of a dash started by startDash; used only while movingToTarget is true.
	 */
	private int moveTargetX;
	private int moveTargetY;

	public short[] extraCurrencies = new short[2];
	public boolean movingToTarget = false;

	/**
	 * When true, autoAttack fires whenever the hit cooldown allows; it is cleared on death, on a
	 * friendly target, when ammo runs out and by several interactions.
	 */
	public static boolean isAutoAttack;

	/**
	 * Marks that lying down was triggered automatically to heal, so the return to kneeling at full
	 * hp happens only in that case.
	 */
	private static boolean restingToHeal;

	/**
	 * Handshake between registerHit (local prediction) and applyHits (server result); it starts at
	 * SYNC_NONE and attack() resets it there.
	 */
	private static byte syncState;

	/**
	 * Value 7 makes the end of an auto-move call toggleRest() on arrival.
	 */
	public static byte pendingSkill = -1;
	private static byte SYNC_NONE = 0;
	private static byte SYNC_SENT = 1;
	private static byte SYNC_RECEIVED = 2;
	/**
	 * Checked by attack(); when either is zero, attack asks MapScreen.refreshAmmo before testing.
	 */
	public static short bullets;
	public static short grenades;

	public static String title = "";
	public static String statusText = "";
	public static int counter;
	public static int spawnIndex = -1;

	/**
	 * Counts down in updateTimers; while not -1 and attackStyle is 1 the actor blinks, and its
	 * value becomes the lifetime of the effect put on a carried object.
	 */
	public short hitTimer = -1;

	/**
	 * Picks the grenade type thrown in stances 2 and 3 (18 gives 2, 62 gives 1, 2 gives 3, 3 gives
	 * 4, others 0); 62 also skips the ammo checks in attack().
	 */
	public byte weaponType;

	/**
	 * When pendingTimer reaches 0 or hp drops to 0, onUpdate asks MapScreen to clear pendingItem
	 * for this actor and both reset to -1.
	 */
	public byte pendingItem = -1;
	public byte pendingTimer;

	public byte attackStyle = 0;
	/**
	 * Refreshed whenever the actor is not idle, kneeling or lying, so the 3-second auto-kneel and
	 * 6-second auto-lie delays count from the moment it became still.
	 */
	private static long lastActionTime;
	private static long lastIdleTime;
	public static String label = "";

	/**
	 * Shots per attack cycle; shots fire on even animSteps while animStep / 2 < shotCount, so 2
	 * fires at steps 0 and 2.
	 */
	public byte shotCount = 1;
	/**
	 * Counts down in updateTimers; an idle actor blinks only while it is -1, unless commands are
	 * queued.
	 */
	public byte chatTimer = -1;
	/**
	 * Three icon timers, each counted down in updateTimers and drawn as an icon above the name
	 * while positive.
	 */
	public byte[] flashTimers = new byte[3];

	/**
	 * While set, update moves it 10 px per tick toward aimStart, then back toward aimEnd carrying
	 * carriedObject; paint draws a line from the weapon to it.
	 */
	public Point arrowPos;
	public Point aimEnd;
	public Point aimStart;
	/**
	 * 1: arrow flies toward aimStart, -1: arrow flies toward aimEnd
	 */
	public byte aimDirection = 1;
	public Unit carriedObject;
	/**
	 * moveTo does nothing unless this is -1.
	 */
	public static byte inputLock = -1;

	/**
	 * When combo equals 10 and specialRequested is set, autoAttack fires the special stance 10 or
	 * 11 and resets both.
	 */
	public static byte combo;
	public static boolean specialRequested;
	public MobTemplate mount;
	public short badgeId = -1;

	/**
	 * Row index is animIndex (0 to 27); column 0 is the torso, 1 the arm, 2 the leg and 3 the
	 * weapon.
	 */
	public static byte[][][] animTable;
	/**
	 * Indexed [weaponKind][mode][x or y]; modes 6 and 7 read slots 1 and 2 through mode - 5, so
	 * weaponKind must stay below the 18 rows.
	 */
	private static byte[][][] offsetTable;

	/**
	 * Pose shown when hit, chosen by state: idle, kneeling, lying.
	 */
	private static byte[] hitPoses = { 12, 19, 21 };
	private static byte[] lyingFrames = { 20 };
	private static byte[] kneelingFrames = { 13, 13, 13, 13, 13, 13, 14, 14, 14 };
	/**
	 * One animIndex sequence per attack mode 0 to 7, indexed by the remapped stance in the attack
	 * state.
	 */
	private static byte[][] frameSequences;

	/**
	 * Idle blink loop of nine ticks: six ticks of frame 0, then three of frame 1.
	 */
	public static byte[] blinkFrames;
	private static byte[] hurtFrames;
	private static byte[] walkFramesLeft;
	private static byte[] walkFramesRight;
	/**
	 * These indexes bound the ranges of a mount.moves row: idle 0 to 3, walk up to 11 (kind 17) or
	 * 7 (kind 18), attack up to 17, and the death animation of a kind-17 mount starts at 24.
	 */
	private static byte fallFrame;
	private byte frameIndex;
	private byte mountFrame;
	private static byte lastIdleIndex;
	private static byte walkEnd;
	private static byte attackEnd;
	private static byte deadStart;
	private static byte lastWalkIndex;
	/**
	 * Extra attack cycles still to play; weaponKind 3 gets 2 for gun modes, so its sequence runs
	 * three times before finishAction.
	 */
	private byte comboCount = 0;
	/**
	 * 0: facing right, 2: mirrored
	 */
	private byte transform = 0;
	/**
	 * Set with transform and flipSign each draw from getFacing(); flipSign multiplies every
	 * horizontal part offset so mirrored frames stay aligned.
	 */
	private byte anchor = 0;
	private byte flipSign = 1;
	/**
	 * Frame actually drawn; drawCharacter sets it from animIndex plus the flying, hit-pose and
	 * mounted overrides, and drawBody and drawName reuse the last value.
	 */
	private byte currentAnim;

	// Path-finder buffers reused across moveTo() calls.
	private boolean[][] pathVisited;
	/**
	 * pathQueue and pathPrev hold the BFS queue and each entry's parent; pathOut holds the path
	 * from the end tile back to the start, and pathLength is the index of the next step to take.
	 */
	private short[] pathQueue;
	private short[] pathPrev;
	private short[] pathOut;
	private int pathLength = 0;

	/**
	 * Current step target in world coordinates; update walks toward it while isPathing is true.
	 */
	private int targetX;
	private int targetY;
	private boolean isPathing;
	/**
	 * Final destination of a moveTo, stored with the y relative to MapLoader.originY; arrival
	 * actions read npcId, arrivalState, done and slot from it.
	 */
	public MapPoint moveOrder;

	public byte animIndex;
	public int anchorX;
	public byte bobOffset;
	public byte lastFacing;
	public byte shadowSize;
	/**
	 * poseMode 5 makes drawCharacter show poseFrame instead of animIndex; once standTicks has
	 * passed 4, each update outside the death state sets poseMode back to 0.
	 */
	private byte poseMode;
	private byte poseFrame;
	private byte standTicks;
	/**
	 * Predicted hits waiting for the server result, and server results that arrived before the
	 * matching prediction; see applyHits and registerHit.
	 */
	public Vector sentHits = new Vector();
	public Vector receivedHits = new Vector();
	public short knifePart;
	public byte lastSkill;
	public byte previewMode;
	public static String chatText = "";

	static {
		blinkFrames = new byte[] { 0, 0, 0, 0, 0, 0, 1, 1, 1 };
		// Seventeen steps: seven lying, seven kneeling, then three standing, after which the hurt
		// state returns to idle.
		hurtFrames = new byte[] { 20, 20, 20, 20, 20, 20, 20, 13, 13, 13, 13, 13, 13, 13, 0, 0, 0 };
		// Eighteen steps over frames 2 to 7, each held three ticks; the left list is the right one
		// reversed.
		walkFramesLeft = new byte[] { 7, 7, 7, 6, 6, 6, 5, 5, 5, 4, 4, 4, 3, 3, 3, 2, 2, 2 };
		walkFramesRight = new byte[] { 2, 2, 2, 3, 3, 3, 4, 4, 4, 5, 5, 5, 6, 6, 6, 7, 7, 7 };
		fallFrame = 21;
		lastIdleIndex = 3;
		walkEnd = 11;
		attackEnd = 17;
		deadStart = 23;
		lastWalkIndex = 7;
	}

	public PlayerActor() {
		// The tables are static, so only the first constructed actor builds them and later
		// instances share them.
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
		// kind 0 marks a player; attack packets send 0 for such targets and 1 otherwise.
		kind = 0;
		// Starting value only; update() replaces it each tick with computeHeight().
		height = 32;
	}

	public final void setHp(int value) {
		// Only the local player's change flashes the HP display, for 20 ticks.
		if (this == getLocalPlayer()) {
			MapScreen.hpFlashTimer = 20;
		}
		hp = value;
	}

	public final void setGold(int amount) {
		gold = amount;
		// Rebuilt on every change, so callers should go through the setter rather than writing
		// gold directly; 150 becomes "150" followed by Fonts.goldSuffix.
		goldText = new StringBuffer(String.valueOf(gold)).append(Fonts.goldSuffix).toString();
	}

	public final void setPoints(int amount) {
		points = amount;
		pointsText = new StringBuffer(String.valueOf(points)).append(Fonts.pointsSuffix).toString();
	}

	public final void setMoney(int amount) {
		money = amount;
		moneyText = new StringBuffer(String.valueOf(money)).append(Fonts.moneySuffix).toString();
	}

	/**
	 * Does nothing while the camera is frozen or a shake is running (cameraShakeTimer not -1).
	 */
	public final void updateCamera() {
		if (!MapScreen.cameraFrozen && MapScreen.cameraShakeTimer == -1) {
			// A quarter screen of look-ahead on normal maps: with x2 500, halfScreenWidth 120 and
			// screenWidth 240 the target is 500 - 120 - 60 = 320; safe and ranked maps use a fixed
			// 50 px from x instead.
			if (getFacing() != 1) {
				if (MapLoader.mapType != MapLoader.SAFE_MAP && MapLoader.mapType != MapLoader.RANKED_MAP) {
					MapScreen.targetCameraX = x2 - MapScreen.halfScreenWidth - GameScreen.screenWidth / 4;
				} else {
					MapScreen.targetCameraX = x - (MapScreen.halfScreenWidth + 50);
				}
			} else if (getFacing() != -1) {
				if (MapLoader.mapType != MapLoader.SAFE_MAP && MapLoader.mapType != MapLoader.CENTERED_MAP
						&& MapLoader.mapType != MapLoader.RANKED_MAP) {
					MapScreen.targetCameraX = x2 - MapScreen.halfScreenWidth + GameScreen.screenWidth / 4;
				} else {
					MapScreen.targetCameraX = x - (MapScreen.halfScreenWidth - 50);
				}
			}
			// Without touch input the actor sits two thirds of the way down the screen, so y 400
			// on a 320-high screen gives 400 - 213 = 187; with touch the camera is pinned to
			// maxCameraY at once.
			if (!GameScreen.touchEnabled) {
				MapScreen.targetCameraY = y - (GameScreen.screenHeight << 1) / 3;
			} else {
				MapScreen.targetCameraY = MapScreen.cameraY = MapScreen.maxCameraY;
			}
			// Y is capped only at the bottom, X on both sides, so the camera never scrolls past
			// the map edges horizontally.
			if (MapScreen.targetCameraY > MapScreen.maxCameraY) {
				MapScreen.targetCameraY = MapScreen.maxCameraY;
			}
			if (MapScreen.targetCameraX < 0) {
				MapScreen.targetCameraX = 0;
			}
			if (MapScreen.targetCameraX > MapScreen.maxCameraX) {
				MapScreen.targetCameraX = MapScreen.maxCameraX;
			}
		}
	}

	public final void update() {
		// Cycles 0 to 5; drawFocus divides it by 3 to pick one of two 37-px rows of the target
		// marker.
		heightOffset++;
		if (heightOffset > 5) {
			heightOffset = 0;
		}
		// Only the actor the camera follows moves it, and not while its plane is still running.
		if (MapScreen.cameraFocus.id == id && (plane == null || plane.done)) {
			updateCamera();
		}
		height = computeHeight();
		if (attachedEffect != null) {
			attachedEffect.update();
			if (attachedEffect.finished) {
				attachedEffect = null;
			}
		}
		if (plane != null) {
			plane.update();
		}

		// arrow travelling out to the aim point and back again
		if (arrowPos != null) {
			// cosine and sine return values scaled by 1024, hence the shift by 10 after
			// multiplying by the 10-px step.
			int angle;
			if (aimDirection == 1) {
				angle = MathUtil.angleOf(aimStart.x - arrowPos.x, -(aimStart.y - arrowPos.y));
			} else {
				angle = MathUtil.angleOf(aimEnd.x - arrowPos.x, -(aimEnd.y - arrowPos.y));
			}
			int dx = 10 * MathUtil.cosine(MathUtil.normalizeAngle(angle)) >> 10;
			int dy = -(10 * MathUtil.sine(MathUtil.normalizeAngle(angle))) >> 10;
			arrowPos.x += dx;
			arrowPos.y += dy;
			// Return leg: within 20 px of aimEnd the carried object is set down there and all
			// arrow state is cleared, otherwise the object rides along with the arrow.
			if (aimDirection == -1) {
				if (MathUtil.roughDistance(aimEnd.x, aimEnd.y, arrowPos.x, arrowPos.y) < 20) {
					if (carriedObject != null) {
						carriedObject.x = aimEnd.x;
						carriedObject.y = aimEnd.y + carriedObject.height / 2;
					}
					arrowPos = null;
					carriedObject = null;
					aimStart = null;
					aimEnd = null;
				} else if (carriedObject != null) {
					carriedObject.x = arrowPos.x;
					carriedObject.y = arrowPos.y + height / 2;
				}
			} else if (MathUtil.roughDistance(aimStart.x, aimStart.y, arrowPos.x, arrowPos.y) < 20) {
				arrowPos.x = aimStart.x;
				arrowPos.y = aimStart.y;
				aimDirection = -1;
				if (carriedObject != null) {
					AnimatedEffect carriedEffect = new AnimatedEffect(47, carriedObject, AnimatedEffect.loopForever);
					carriedEffect.yOffset = (byte) (-carriedObject.height / 2);
					carriedEffect.lifetime = hitTimer;
					carriedObject.effects.addElement(carriedEffect);
				}
			}
		}

		// Auto-attack runs for the local player only, outside the safe map and with no popup open.
		if (GameScreen.popup == null && MapLoader.mapType != MapLoader.SAFE_MAP && this == getLocalPlayer()) {
			autoAttack(false);
		}

		// In state 6 the position is not synchronised; in state 1, x2 is pushed sideways by range
		// for facings 3 and 2, and x2 is held at least 20 px inside the right map edge.
		if (actionState == 6) {
			y2 = y + 1;
		} else {
			if (actionState == 1) {
				y2 = y + 1;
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

		// Path following is suspended while silenced, dead (3) or in state 9.
		if (silenceTimer <= 0) {
			if (isPathing && actionState != 3 && actionState != 9) {
				byte stride = range;
				int angle = MathUtil.angleOf(targetX - x, -(targetY - y));
				int dx = stride * MathUtil.cosine(angle) >> 10;
				int dy = -(stride * MathUtil.sine(angle) >> 10);
				// Only horizontal motion is checked for blockers; hitting one cancels the whole
				// path and sends the current position.
				if (dx != 0 && MapScreen.findBlocker(dx / MathUtil.absValue(dx)) != null) {
					stopMoving();
					syncX();
					syncY();
				} else {
					if (actionState != 3) {
						leaveTrail(0);
						if (dx == 0 && dy == 0) {
							actionState = 0;
						} else {
							x += dx;
							y += dy;
							if (this == getLocalPlayer() && GameScreen.now() - lastIdleTime > 400L) {
								lastIdleTime = GameScreen.now();
							}
							actionState = 11;
							lastActionTime = GameScreen.now();
							animateWalk();
						}
					}
					// Within one stride of the step target: move on to the next tile, or handle
					// arrival once the path is used up.
					if (MathUtil.roughDistance(x, y, targetX, targetY) <= range) {
						if (pathLength > 0) {
							syncX();
							syncY();
							nextPathStep();
						} else {
							isPathing = false;
							MapScreen.autoMoving = false;
							actionState = 0;
							// Kept before stopMoving() because stopMoving clears moveOrder, and
							// the arrival action below still needs it.
							MapPoint order = moveOrder;
							stopMoving();
							if (this == getLocalPlayer()) {
								savedY = -1;
								savedX = -1;
								syncX();
								syncY();
								PacketSender.getInstance().sendState(actionState);
							}
							// Arrival actions are tried in order and only the first that applies
							// runs: talk to an NPC, take a given state and facing, join the
							// partner, throw the item in slot, or rest for pending skill 7.
							if (order != null) {
								if (order.npcId != -1) {
									PacketSender.getInstance().sendInteract(order.npcId);
								} else if (order.arrivalState != 0) {
									actionState = order.arrivalState;
									facing = order.facing;
								} else if (order.done) {
									if (MapScreen.findMobById(partnerId) != null) {
										PacketSender.getInstance().sendJoinPartner(partnerId);
										facing = 1;
										finishAction();
									}
								} else if (order.slot != -1) {
									actionState = 13;
									animStep = 0;
									facing = order.facing;
									DroppedItem projectile = new ThrownItem(this);
									projectile.lane = (byte) row();
									projectile.lifetime = order.slot;
									MapScreen.layerItems[projectile.lane].addElement(projectile);
								} else if (this == getLocalPlayer() && pendingSkill == 7) {
									pendingSkill = -1;
									actionState = 0;
									getLocalPlayer().toggleRest();
								}
							}
							// Remote actors drop their path buffers after each trip; the local
							// player keeps them for reuse.
							if (this != getLocalPlayer()) {
								clearPath();
							}
						}
					}
				}
			}
		}

		if (actionState != 0 && actionState != 8 && actionState != 7) {
			lastActionTime = GameScreen.now();
		}

		if (rideId != -1) {
			mount = MobTemplate.find(rideId);
			if (mount != null && mount.loaded) {
				// A mount reaching 0 hp starts the dismount animation (state 18) at the death
				// frames of its kind.
				if (hp == 0 && actionState != 18) {
					actionState = 18;
					if (mount.kind == 17) {
						frameIndex = (byte) (deadStart + 1);
					} else if (mount.kind == 18) {
						frameIndex = (byte) (lastIdleIndex + 1);
					}
				}
				switch (actionState) {
					case 0:
					case 7:
					case 8:
						// Idle states loop frames 0 to 3 of the chosen moves row.
						mountFrame = mount.moves[mountMoveRow][frameIndex];
						frameIndex++;
						if (frameIndex > lastIdleIndex) {
							frameIndex = 0;
						}
						break;
					case 1:
					case 2:
					case 11:
						// Walking loops frames 4 to 11 for kind 17 and 4 to 7 for kind 18.
						mountFrame = mount.moves[mountMoveRow][frameIndex];
						frameIndex++;
						if (mount.kind == 17) {
							if (frameIndex > walkEnd) {
								frameIndex = (byte) (lastIdleIndex + 1);
							}
							break;
						}
						if (mount.kind == 18 && frameIndex > lastWalkIndex) {
							frameIndex = (byte) (lastIdleIndex + 1);
						}
						break;
					case 4:
						// Attacking loops 12 to 17 on kind 17; kind 18 has no attack range and
						// reuses its walk frames 4 to 7.
						mountFrame = mount.moves[mountMoveRow][frameIndex];
						frameIndex++;
						if (mount.kind == 17) {
							if (frameIndex > attackEnd) {
								frameIndex = (byte) (walkEnd + 1);
							}
							break;
						}
						if (mount.kind == 18 && frameIndex > lastWalkIndex) {
							frameIndex = (byte) (lastIdleIndex + 1);
						}
						break;
					case 18:
						mountFrame = mount.moves[mountMoveRow][frameIndex];
						frameIndex++;
						// Every second frame puts effect 22 at a random point inside the body box.
						if (frameIndex % 2 == 0) {
							AnimatedEffect.spawn(22, x - getBodyWidth() / 2 + MathUtil.nextRandom(getBodyWidth()),
									y - height + MathUtil.nextRandom(height), 0, 1);
						}
						if (mount.kind == 17) {
							// When the death frames run out, the rider's stored hp and maxHp come
							// back and the actor is on foot and idle again.
							if (frameIndex > mount.moves[mountMoveRow].length - 1) {
								frameIndex = 0;
								rideId = -1;
								hp = savedHp;
								maxHp = savedMaxHp;
								mount = null;
								actionState = 0;
							}
							break;
						}
						if (mount.kind == 18 && frameIndex > lastWalkIndex) {
							frameIndex = 0;
							rideId = -1;
							hp = savedHp;
							maxHp = savedMaxHp;
							mount = null;
							actionState = 0;
						}
						break;
					default:
						break;
				}
			}
		}

		switch (actionState) {
			case 0: {
				// Parsed as (!isBusy && chatTimer == -1) || commandQueue.size() != 0: a free actor
				// blinks, a busy or chatting one plays frameSequences[0].
				if (!isBusy && chatTimer == -1 || commandQueue.size() != 0) {
					animStep++;
					if (animStep >= blinkFrames.length) {
						animStep = 0;
					}
					animIndex = blinkFrames[animStep];
					// Local player idle for more than 3 seconds with no partner, outside the safe
					// map, kneels automatically.
					if (partnerId == -1 && MapLoader.mapType != MapLoader.SAFE_MAP && this == getLocalPlayer()
							&& GameScreen.now() - lastActionTime > 3000L) {
						toggleRest();
						lastActionTime = GameScreen.now();
					}
					break;
				}
				if (animStep >= frameSequences[0].length) {
					animStep = 0;
				}
				animIndex = frameSequences[0][animStep];
				animStep++;
				break;
			}
			case 1:
			case 2:
				if (silenceTimer <= 0) {
					animateWalk();
				}
				break;
			case 3: {
				onTick();
				animIndex = fallFrame;
				if (dieFrame == -1) {
					dieFrame = 0;
				} else if (dieFrame < 3) {
					dieFrame++;
				}
				// A dying actor stops being the selected target and ends auto-attack.
				if (this == MapScreen.target) {
					MapScreen.target = null;
					isAutoAttack = false;
				}
				break;
			}
			case 4: {
				// Special stances 10 and 11 map to mode 7 for weaponKind 7 and to modes 0 and 1
				// for the others, but special still remembers that the stance was special.
				byte mode = stance;
				if (weaponKind == 7) {
					if (mode == 10 || mode == 11) {
						mode = 7;
					}
				} else if (mode == 10) {
					mode = 0;
				} else if (mode == 11) {
					mode = 1;
				}
				boolean special = stance == 10 || stance == 11;
				// When a cycle ends, one comboCount is used up; with none left the attack ends
				// through finishAction.
				if (animStep >= frameSequences[mode].length) {
					animStep = 0;
					if (comboCount <= 0) {
						finishAction();
						break;
					}
					comboCount--;
				}
				animIndex = frameSequences[mode][animStep];
				Unit nearest = findAttackTarget();
				if (this == getLocalPlayer() && nearest != null) {
					MapScreen.target = nearest;
				}
				byte dir = getFacing();
				// The local player with ranged weapons aims up (mode 7) or straight (mode 6) from
				// the angle to the target: facing 1 uses 7 when the angle is 80 or more, otherwise
				// 7 is used below 110.
				if (this == getLocalPlayer() && nearest != null && weaponKind != 11 && weaponKind != 7 && weaponKind != 9 && weaponKind != 4
						&& weaponKind != 10) {
					int aimY = y2 + height + 10;
					int angle = MathUtil.angleOf(nearest.getX() - x2, -(nearest.y2 - nearest.height / 2 - aimY));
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
					this.target = nearest;
				}
				Unit target = this.target;
				// The screen selection overrides the found target for the local player unless it
				// is of kind 2.
				if (this == getLocalPlayer() && MapScreen.target != null && MapScreen.target.kind != 2) {
					target = (Unit) MapScreen.target;
				}
				if (animStep >= frameSequences[mode].length) {
					animStep = 0;
				}
				animIndex = frameSequences[mode][animStep];
				boolean fire = false;
				switch (mode) {
					case 0:
					case 1:
					case 6:
					case 7: {
						byte shots = shotCount;
						if (special && weaponKind == 4) {
							shots = 5;
						}
						// Shots fall on even steps while animStep / 2 < shots; the special with
						// weaponKind 4 asks for 5, but a seven- or eight-step sequence leaves room
						// for at most four (steps 0, 2, 4, 6).
						if (animStep / 2 < shots && animStep % 2 == 0) {
							fire = true;
						}
						if (fire) {
							if (id == getLocalPlayer().id && weaponKind != 5) {
								byte sentMode = mode;
								if (mode == 6 || mode == 7) {
									sentMode = 0;
								}
								if (special) {
									sentMode = stance;
								}
								// The attack packet goes out once, at step 0 of the last cycle
								// (comboCount 0), and never for weaponKind 10 or the special of
								// weaponKind 7; aim modes 6 and 7 are sent as 0.
								if (weaponKind != 10 && (!special || weaponKind != 7) && comboCount == 0 && animStep == 0) {
									if (target != null) {
										PacketSender.getInstance().sendAttack(sentMode, getFacing(),
												target.kind == 0 ? 0 : 1, target.id);
									} else {
										PacketSender.getInstance().sendAttackOnTargets(sentMode, getFacing(), null);
									}
								}
							}
							PartTable weapon = partTables[MapScreen.findItemStats(gunPart).partIndex];
							int shotX;
							int shotY;
							// Muzzle position: weapon column of animTable plus the weapon cell
							// offset, plus offsetTable for the weapon kind, all mirrored by dir;
							// gunPart 40 uses offset row 0.
							if (mode != 6 && mode != 7) {
								byte offsetRow = 0;
								if (gunPart != 40) {
									offsetRow = weaponKind;
								}
								shotX = x2 + dir * (animTable[animIndex][3][1] + weapon.cells[animTable[animIndex][3][0]].offsetX)
										+ offsetTable[offsetRow][mode][0] * dir;
								shotY = y2 - animTable[animIndex][3][2] + weapon.cells[animTable[animIndex][0][0]].offsetY - 1
										+ offsetTable[offsetRow][mode][1];
							} else {
								shotX = x2 + dir * (animTable[animIndex][3][1] + weapon.cells[animTable[animIndex][3][0]].offsetX)
										+ offsetTable[weaponKind][mode - 5][0] * dir;
								shotY = y2 - animTable[animIndex][3][2] + weapon.cells[animTable[animIndex][0][0]].offsetY - 1
										+ offsetTable[weaponKind][mode - 5][1];
							}
							int offset = 0;
							// Mounted shots move: kind 17 mounts lower the shot by 12, others
							// raise it by 4 and pull it 22 px backward.
							if (rideId != -1 && mount != null) {
								if (mount.kind == 17) {
									offset = -12;
								} else {
									offset = 4;
									shotX -= getFacing() * 22;
								}
							}
							spawnAttack(shotX, shotY, true, dir, target, offset, special, mode);
							this.target = null;
						}
						break;
					}
					case 2:
					case 3:
						// The grenade leaves at step 3 and flies 100 px by default, or the
						// horizontal distance to the target; the local player retargets the
						// nearest unit within 150.
						if (animStep == 3) {
							int distance = 100;
							if (this == getLocalPlayer()) {
								target = BaseObject.findNearestTarget(this, 150);
							}
							if (target != null) {
								distance = MathUtil.absDiff(target.x, x);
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
							ThrownGrenade grenade = new ThrownGrenade(x2 + 2, y2 - (stance == 2 ? 30 : 25), dir, distance,
									this, target, 5, (byte) grenadeType);
							MapScreen.layerEffects[getLane()].addElement(grenade);
							this.target = null;
						}
						break;
					case 4:
					case 5:
						// Melee effects trigger at step 1, starting 10 px ahead of the actor, or
						// 10 px behind it on a kind-18 mount.
						if (animStep == 1) {
							int effectX = x2 + 10 * getFacing();
							if (rideId != -1 && mount != null && mount.kind == 18) {
								effectX = x2 - 10 * getFacing();
							}
							if (attachedEffectType == defaultMode) {
								// The default strike records the nearest enemy within 60 as a
								// predicted hit and sends the attack only from the local player.
								Unit hit = findNearestEnemy((byte) 60);
								AnimatedEffect.spawn(1, this, getFacing(), false);
								if (hit != null) {
									registerHit(hit);
									hit.onDamage(getFacing());
								}
								if (id == getLocalPlayer().id) {
									PacketSender.getInstance().sendAttack(stance, getFacing(), 0, 0);
									this.target = null;
								}
							} else if (attachedEffectType == modeSingle) {
								Effect.sharedPool.addElement(new RisingLightning((short) 48, effectX,
										y2 - (stance == 4 ? 30 : 25), this));
							} else if (attachedEffectType == modeDouble) {
								// modeDouble shows effect 50 and damages every enemy found within
								// 56.
								int effectY = y2 - (stance == 4 ? 30 : 25);
								Effect.sharedPool.addElement(new AnimatedEffect(50, effectX, effectY));
								Vector hits;
								if ((hits = findNearbyEnemies((byte) 56)) != null) {
									for (int k = 0; k < hits.size(); k++) {
										((Unit) hits.elementAt(k)).onDamage(facing);
									}
								}
							} else if (attachedEffectType == modeTriple) {
								MapScreen.layerEffects[row()].addElement(new Bullet(effectX,
										y2 - (stance == 4 ? 25 : 20), y, (short) 31, dir, this, true,
										sightRange, row(), target, 0, special));
							}
							// The chosen effect is used once; the next melee falls back to the
							// default strike.
							attachedEffectType = defaultMode;
						}
						break;
					default:
						break;
				}
				animStep++;
				break;
			}
			case 6:
				updateDrop();
				syncPosition();
				break;
			case 7: {
				animStep++;
				if (animStep >= kneelingFrames.length) {
					animStep = 0;
				}
				animIndex = kneelingFrames[animStep];
				// Local player kneeling more than 6 seconds below full hp lies down to heal and
				// remembers that it was automatic.
				if (partnerId == -1 && this == getLocalPlayer() && hp < maxHp
						&& GameScreen.now() - lastActionTime > 6000L) {
					restingToHeal = true;
					setRestState(8);
					lastActionTime = GameScreen.now();
				}
				break;
			}
			case 8: {
				animStep++;
				if (animStep >= lyingFrames.length) {
					animStep = 0;
				}
				animIndex = lyingFrames[animStep];
				// Back to kneeling once hp is full, but only after an automatic lie-down.
				if (partnerId == -1 && this == getLocalPlayer() && hp == maxHp && restingToHeal) {
					setRestState(7);
					restingToHeal = false;
					lastActionTime = GameScreen.now();
				}
				break;
			}
			case 10: {
				if (animStep >= hurtFrames.length) {
					animStep = 0;
					actionState = 0;
					break;
				}
				animIndex = hurtFrames[animStep];
				animStep++;
				break;
			}
			// The return skips the dash, waypoint, bubble and super.update() work for the tick on
			// which the throw ends.
			case 13:
				animStep++;
				if (animStep >= frameSequences[2].length) {
					animStep = 0;
					finishAction();
					return;
				}
				animIndex = frameSequences[2][animStep];
				break;
			default:
				break;
		}

		if (actionState != 3) {
			if (movingToTarget) {
				// The dash closes half the remaining gap per tick: from x 100 toward 116 it goes
				// 108, 112, 114, then stops within 2 px and sends the position.
				x += (moveTargetX - x) / 2;
				y += (moveTargetY - y) / 2;
				if (MathUtil.roughDistance(x, y, moveTargetX, moveTargetY) <= 2) {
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
		// Queued waypoints are not followed while attacking.
		if (actionState != 4) {
			followWaypoints();
		}
		if (bubble != null) {
			bubble.setPosition(x2, y2 - height - 5);
			bubble.advance();
		}
		if (animFrame != -1) {
			animFrame += (byte) (GameScreen.frameCount % 2);
			if (animFrame >= 2) {
				animFrame = 0;
			}
		}
		super.update();
	}

	/**
	 * Separate from update(): it runs the attached effect's own callback and counts down
	 * restTimer, barValue and pendingTimer.
	 */
	public final void onUpdate() {
		if (attachedEffect != null) {
			attachedEffect.onUpdate();
		}
		if (restTimer > 0) {
			restTimer--;
			if (restTimer == 0) {
				restTimer = 0;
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
			// The pending item is released early if the actor dies.
			if (pendingTimer == 0 || hp == 0) {
				MapScreen.getInstance().clearPendingItem(id, pendingItem);
				pendingTimer = -1;
				pendingItem = -1;
			}
		}
	}

	public final void updateTimers() {
		super.updateTimers();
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
		if (hpRegen != 0 && actionState != 3 && actionState != 9 && rideId == -1) {
			hp += hpRegen;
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

	/**
	 * Dead actors ignore attacks. Ammo checks apply only to the local player not using weaponType
	 * 62; the state change is skipped while lying (8) or in state 1, though the ammo messages may
	 * still appear.
	 */
	public final void attack(byte mode) {
		if (actionState == 3) {
			return;
		}
		if (weaponKind == 3 && (mode == 0 || mode == 1 || mode == 6 || mode == 7)) {
			comboCount = 2;
		} else {
			comboCount = 0;
		}
		if (id == getLocalPlayer().id && getLocalPlayer().weaponType != 62) {
			if (bullets == 0 || grenades == 0) {
				MapScreen.refreshAmmo(0, 0);
			}
			// Modes 2 and 3 need grenades; the gun modes 0, 1, 6, 7, 10 and 11 need bullets once
			// the map has finished loading.
			if (mode != 0 && mode != 1 && mode != 6 && mode != 7 && mode != 10 && mode != 11) {
				if ((mode == 2 || mode == 3) && grenades <= 0 && weaponType != 62) {
					GameScreen.addMessageWithDuration("H\u1ebft l\u1ef1u \u0111\u1ea1n.", 500);
					return;
				}
			} else if (bullets <= 0 && MapLoader.mapDone && gunPart != 40) {
				isAutoAttack = false;
				GameScreen.addMessageWithDuration("H\u1ebft \u0111\u1ea1n.", 500);
				MapScreen.getInstance().stopAttack();
				return;
			}
		}
		if (actionState != 8 && actionState != 1) {
			// A new attack restarts the hit handshake so registerHit records a fresh prediction.
			syncState = SYNC_NONE;
			stance = mode;
			animStep = 0;
			actionState = 4;
			facing = getFacing();
		}
	}

	public final void autoAttack(boolean force) {
		long sinceMove;
		// Cooldown bars fill from 0 to 9: with grenadeDelay 2000 and 1000 ms elapsed, 100000 /
		// 2000 = 50, times 9 / 100 gives 4.
		if ((sinceMove = GameScreen.now() - lastGrenadeTime) <= grenadeDelay && rideId == -1) {
			MapScreen.cooldownBars[1] = (byte) ((int) (sinceMove * 100L) / grenadeDelay * 9 / 100);
		} else if (MapLoader.mapDone) {
			MapScreen.cooldownBars[1] = 9;
		}
		// Blocked input stops the rest of the method only when not mounted, so a mounted player's
		// cooldown bars still update.
		if (rideId == -1) {
			if (MapScreen.checkInputBlocked(false)) {
				return;
			}
		}
		long sinceHit;
		if ((sinceHit = GameScreen.now() - lastHitTime) > hitDelay) {
			// Fires from idle or kneeling when forced, when auto-attack is on, or on touch screens
			// when a target is selected that is not a kind-3 mob of mobKind 3.
			if ((actionState == 0 || actionState == 7) && (force || isAutoAttack || GameScreen.touchEnabled && MapScreen.target != null
					&& (MapScreen.target.kind != 3 || ((Mob) MapScreen.target).mobKind != 3))) {
				boolean approached;
				if (GameScreen.touchEnabled && MapScreen.target != null && !isPathing && isAutoAttack) {
					facing = x > MapScreen.target.x ? (byte) -1 : (byte) 1;
					// On touch, before firing the player walks to within 120 of a target on
					// another row, unless its short-range weapon (kinds 5 and 10) already reaches
					// it, which applies outside the event map and when the target is not a kind-3
					// mob of mobKind 3.
					if ((getLocalPlayer().weaponKind != 5 && getLocalPlayer().weaponKind != 10
							|| MapScreen.target.kind == 3 && ((Mob) MapScreen.target).mobKind == 3
							|| MathUtil.roughDistance(getLocalPlayer().x, getLocalPlayer().y, MapScreen.target.x,
									MapScreen.target.y) >= getLocalPlayer().sightRange
							|| MapLoader.mapType == MapLoader.EVENT_MAP) && row() != MapScreen.target.getRow()) {
						stopMoving();
						MapScreen.getInstance().moveToward(MapScreen.target, 120, true);
						approached = true;
					} else {
						approached = false;
					}
				} else {
					approached = false;
				}
				if (!approached && !isPathing) {
					// A selected mob or player that is not opposed to the local player ends
					// auto-attack instead of being shot.
					if (MapScreen.target != null && (MapScreen.target.kind == 3 || MapScreen.target.kind == 0)
							&& !BaseObject.areOpposed(getLocalPlayer(), (Unit) MapScreen.target)) {
						isAutoAttack = false;
					} else if (MapLoader.mapType != MapLoader.EVENT_MAP) {
						cancelInteraction(true);
						lastHitTime = GameScreen.now();
						if (GameScreen.touchEnabled) {
							MapScreen.cameraShakeTimer = 4;
						}
						// Idle fires mode 0 and kneeling mode 1; a ready special turns these into
						// 10 and 11.
						if (combo == 10 && specialRequested) {
							specialRequested = false;
							isAutoAttack = false;
							if (actionState == 0) {
								attack((byte) 10);
							} else if (actionState == 7) {
								attack((byte) 11);
							}
							combo = 0;
						} else if (actionState == 0) {
							attack((byte) 0);
						} else if (actionState == 7) {
							attack((byte) 1);
						}
					} else {
						MapScreen.getInstance().useMapAction();
					}
					MapScreen.attackCooldownBar = 18;
				}
			}
		} else {
			// Hit cooldown bar runs from 0 to 18 in the same way as the others.
			MapScreen.attackCooldownBar = (byte) ((int) (sinceHit * 100L) / hitDelay * 18 / 100);
		}
		long sinceRest;
		if ((sinceRest = GameScreen.now() - lastRestTime) <= restDelay) {
			MapScreen.cooldownBars[0] = (byte) ((int) (sinceRest * 100L) / restDelay * 9 / 100);
		} else if (MapLoader.mapDone) {
			MapScreen.cooldownBars[0] = 9;
		}
		long sinceKnife;
		if ((sinceKnife = GameScreen.now() - lastKnifeTime) <= knifeDelay) {
			MapScreen.cooldownBars[2] = (byte) ((int) (sinceKnife * 100L) / knifeDelay * 9 / 100);
			return;
		}
		if (MapLoader.mapDone) {
			MapScreen.cooldownBars[2] = 9;
		}
	}

	private void animateWalk() {
		animStep++;
		if (animStep >= walkFramesRight.length) {
			animStep = 0;
		}
		// A remote actor with no current or queued waypoint goes back to idle while the step frame
		// is still chosen.
		if (this != getLocalPlayer() && currentWaypoint == null && pendingQueue.size() == 0) {
			actionState = 0;
		}
		byte dir;
		if ((dir = getFacing()) != 1) {
			dir = -1;
		}
		if (dir == -1) {
			animIndex = walkFramesLeft[animStep];
			return;
		}
		animIndex = walkFramesRight[animStep];
	}

	public final void checkDestination() {
		// Drops the current command once anchorX reaches its x while its y is 0.
		if (currentCommand != null && anchorX == currentCommand.x && 0 == currentCommand.y) {
			currentCommand = null;
		}
	}

	public final void toggleRest() {
		if (actionState == 3) {
			return;
		}
		// One press moves idle, walking or attacking to kneeling, kneeling to lying, and lying
		// back to idle, limited by restDelay and not while mounted or busy with a partner.
		if (GameScreen.now() - lastRestTime >= restDelay && (partnerId == -1 || !isBusy) && rideId == -1) {
			lastRestTime = GameScreen.now();
			restTimer = 0;
			if (actionState == 0 || actionState == 2 || actionState == 4) {
				actionState = 7;
				PacketSender.getInstance().sendState(actionState);
				return;
			}
			if (actionState == 7) {
				MapActor obstacle;
				// Probes for an obstacle at anchorX + height / 2 before lying down.
				if ((obstacle = MapScreen.obstacleNear(anchorX + height / 2)) == null) {
					isAutoAttack = false;
					actionState = 8;
					restTimer = 100;
					PacketSender.getInstance().sendState(actionState);
					return;
				}
				// An obstacle within 40 px on the same y makes the player walk to stand in front
				// of it instead of lying, and no state is sent: obstacle x 300, frameWidth 40 and
				// height 32 give anchorX 300 - 40 - 16 - 25 = 219.
				if (MathUtil.absDiff(x + height / 2, obstacle.x) < 40 && obstacle.y == y) {
					anchorX = obstacle.x - obstacle.sheet.frameWidth - height / 2 - 25;
					actionState = 2;
					return;
				}
				actionState = 8;
				PacketSender.getInstance().sendState(actionState);
				return;
			}
			if (actionState == 8) {
				actionState = 0;
				PacketSender.getInstance().sendState(actionState);
			}
		}
	}

	/**
	 * Same transitions as toggleRest, but without the cooldown and to the given state; values
	 * other than 0, 7 and 8 do nothing.
	 */
	public final void setRestState(int status) {
		if (actionState == 3) {
			return;
		}
		restTimer = 0;
		if (status == 7) {
			actionState = 7;
			PacketSender.getInstance().sendState(actionState);
			return;
		}
		if (status == 8) {
			MapActor obstacle;
			if ((obstacle = MapScreen.obstacleNear(anchorX + height / 2)) == null) {
				actionState = 8;
				restTimer = 100;
				PacketSender.getInstance().sendState(actionState);
				return;
			}
			if (MathUtil.absDiff(x + height / 2, obstacle.x) < 40 && obstacle.y == y) {
				anchorX = obstacle.x - obstacle.sheet.frameWidth - height / 2 - 25;
				actionState = 2;
				return;
			}
			actionState = 8;
			PacketSender.getInstance().sendState(actionState);
			return;
		}
		if (status == 0) {
			actionState = 0;
			PacketSender.getInstance().sendState(actionState);
		}
	}

	/**
	 * Draws at the given point using currentAnim from the last drawCharacter call. Each part lands
	 * at x + flipSign * (frame x + cell offsetX) and y - frame y + cell offsetY - 1: frame 0 torso
	 * {0, -3, 35} with cell offsets 2 and 4 at (100, 200) lands at (99, 168).
	 */
	public final void drawBody(ScaledGraphics g, int x, int y) {
		PartTable torso = partTables[MapScreen.findItemStats(torsoPart).partIndex];
		PartTable arm = partTables[MapScreen.findItemStats(armPart).partIndex];
		PartTable leg = partTables[MapScreen.findItemStats(legPart).partIndex];
		PartTable hat = null;
		// The weapon cell is drawn only when gunPart resolves to item stats.
		if (MapScreen.findItemStats(gunPart) != null) {
			hat = partTables[MapScreen.findItemStats(gunPart).partIndex];
		}
		if (!drawTorsoLast()) {
			BigImageCache.drawRegion(g, torso.cells[animTable[currentAnim][0][0]].imageId,
					x + flipSign * (animTable[currentAnim][0][1] + torso.cells[animTable[currentAnim][0][0]].offsetX),
					y - animTable[currentAnim][0][2] + torso.cells[animTable[currentAnim][0][0]].offsetY - 1, transform, anchor);
		}
		BigImageCache.drawRegion(g, arm.cells[animTable[currentAnim][1][0]].imageId,
				x + flipSign * (animTable[currentAnim][1][1] + arm.cells[animTable[currentAnim][1][0]].offsetX),
				y - animTable[currentAnim][1][2] + arm.cells[animTable[currentAnim][1][0]].offsetY - 1, transform, anchor);
		BigImageCache.drawRegion(g, leg.cells[animTable[currentAnim][2][0]].imageId,
				x + flipSign * (animTable[currentAnim][2][1] + leg.cells[animTable[currentAnim][2][0]].offsetX),
				y - animTable[currentAnim][2][2] + leg.cells[animTable[currentAnim][2][0]].offsetY - 1, transform, anchor);
		if (drawTorsoLast()) {
			BigImageCache.drawRegion(g, torso.cells[animTable[currentAnim][0][0]].imageId,
					x + flipSign * (animTable[currentAnim][0][1] + torso.cells[animTable[currentAnim][0][0]].offsetX),
					y - animTable[currentAnim][0][2] + torso.cells[animTable[currentAnim][0][0]].offsetY - 1, transform, anchor);
		}
		if (hat != null && (partnerId == -1 || !isBusy)) {
			BigImageCache.drawRegion(g, hat.cells[animTable[currentAnim][3][0]].imageId,
					x + flipSign * (animTable[currentAnim][3][1] + hat.cells[animTable[currentAnim][3][0]].offsetX),
					y - animTable[currentAnim][3][2] + hat.cells[animTable[currentAnim][3][0]].offsetY - 1, transform, anchor);
		}
	}

	public final void drawCharacter(ScaledGraphics g, int sx, int sy, boolean showName) {
		// Nothing is drawn while the actor's plane is armed and still running.
		if (plane != null && plane.armed && !plane.done) {
			return;
		}
		if (actionState == 6) {
			g.drawImage(GameImages.flyImage, sx, sy - height + 10, 33);
		}
		byte dir;
		// Any facing other than 1 draws mirrored (transform 2) with anchor 24 and negated offsets.
		if ((dir = getFacing()) != 1) {
			transform = 2;
			anchor = 24;
			flipSign = -1;
		} else {
			anchor = 0;
			transform = 0;
			flipSign = 1;
		}
		currentAnim = animIndex;
		if (actionState == 6) {
			currentAnim = 7;
		}
		if (poseMode == 5) {
			currentAnim = poseFrame;
		}
		// Mounted: sy comes from the mount frame point flagged 1 (kind 17) or 9 (kind 18, which
		// also shifts x back by 24), and the rider holds frame 0 unless attacking.
		if (mount != null && rideId != -1) {
			byte frameId = mountFrame;
			if (mount.loaded && frameId < mount.frames.length) {
				FrameData frame = mount.frames[frameId];
				for (int i = 0; i < frame.xCoords.length; i++) {
					if (frame.flags[i] == 1 && mount.kind == 17) {
						sy = y + bobOffset + frame.yCoords[i] + 37;
					} else if (frame.flags[i] == 9 && mount.kind == 18) {
						sy = y + bobOffset + frame.yCoords[i] + 24;
						sx -= facing * 24;
					}
				}
				if (actionState != 4) {
					currentAnim = 0;
				}
			}
		}
		// Dead or lying actors get two shadows; a dead one shows only the countdown bar and die
		// image and returns.
		if (actionState == 3 && dieFrame != -1 || actionState == 8) {
			g.drawImage(GameImages.bongImages[shadowSize][0], sx - 8, y, 3);
			g.drawImage(GameImages.bongImages[shadowSize][0], sx + 8, y, 3);
			if (actionState == 3 && dieFrame != -1) {
				if (barValue != -1) {
					g.setColor(0);
					g.fillRect(x2 - 2 - 15, y2 - height, 30, 4);
					int barWidth = 30;
					// Bar width scales barValue over barMax to 30 px: 15 of 30 gives 15 * 100 / 30
					// = 50, then 50 * 30 / 100 = 15.
					if (barValue > 0) {
						barWidth = barValue * 100 / barMax * 30 / 100;
					}
					g.setColor(-16170027);
					g.fillRect(x2 - 2 - 15 + 1, y2 - height + 1, barWidth, 3);
					if (barValue > 0) {
						Fonts.textFont.drawString(g, new StringBuffer(String.valueOf(barValue)).toString(), x2 - 2 + 1 + 15,
								y2 - height + 1 + 1 - Fonts.textFont.getHeight() / 2, 0);
					}
				}
				g.drawRegion(GameImages.dieImages[dieFrame], 0, 0, ScaledGraphics.getScaledWidth(GameImages.dieImages[dieFrame]),
						ScaledGraphics.getScaledHeight(GameImages.dieImages[dieFrame]), transform, sx, y2 + 5, 33);
				return;
			}
		}
		if (!MapLoader.isSpecialMode() && (rideId == -1 || mount == null)) {
			g.drawImage(GameImages.bongImages[shadowSize][0], x2, y + 1, 3);
		}
		PartTable torso = partTables[MapScreen.findItemStats(torsoPart).partIndex];
		PartTable arm = partTables[MapScreen.findItemStats(armPart).partIndex];
		PartTable leg = partTables[MapScreen.findItemStats(legPart).partIndex];
		PartTable hat = null;
		drawName(g, true, sx, sy, torso);
		if (MapScreen.findItemStats(gunPart) != null) {
			hat = partTables[MapScreen.findItemStats(gunPart).partIndex];
		}
		if (!drawTorsoLast()) {
			BigImageCache.drawRegion(g, torso.cells[animTable[currentAnim][0][0]].imageId,
					sx + flipSign * (animTable[currentAnim][0][1] + torso.cells[animTable[currentAnim][0][0]].offsetX),
					sy - animTable[currentAnim][0][2] + torso.cells[animTable[currentAnim][0][0]].offsetY - 1, transform, anchor);
		}
		// The arm is hidden on kind-17 mounts.
		if (rideId == -1 || mount == null || mount.kind != 17) {
			BigImageCache.drawRegion(g, arm.cells[animTable[currentAnim][1][0]].imageId,
					sx + flipSign * (animTable[currentAnim][1][1] + arm.cells[animTable[currentAnim][1][0]].offsetX),
					sy - animTable[currentAnim][1][2] + arm.cells[animTable[currentAnim][1][0]].offsetY - 1, transform, anchor);
		}
		BigImageCache.drawRegion(g, leg.cells[animTable[currentAnim][2][0]].imageId,
				sx + flipSign * (animTable[currentAnim][2][1] + leg.cells[animTable[currentAnim][2][0]].offsetX),
				sy - animTable[currentAnim][2][2] + leg.cells[animTable[currentAnim][2][0]].offsetY - 1, transform, anchor);
		if (drawTorsoLast()) {
			BigImageCache.drawRegion(g, torso.cells[animTable[currentAnim][0][0]].imageId,
					sx + flipSign * (animTable[currentAnim][0][1] + torso.cells[animTable[currentAnim][0][0]].offsetX),
					sy - animTable[currentAnim][0][2] + torso.cells[animTable[currentAnim][0][0]].offsetY - 1, transform, anchor);
		}
		if (hat != null && (partnerId == -1 || !isBusy)) {
			BigImageCache.drawRegion(g, hat.cells[animTable[currentAnim][3][0]].imageId,
					sx + flipSign * (animTable[currentAnim][3][1] + hat.cells[animTable[currentAnim][3][0]].offsetX),
					sy - animTable[currentAnim][3][2] + hat.cells[animTable[currentAnim][3][0]].offsetY - 1, transform, anchor);
		}
		if (effectTimer != -1) {
			g.drawRegion(GameImages.iconBomImage, 0, 32 * (GameScreen.frameCount % 2), 32, 32, 0,
					sx + flipSign * (animTable[currentAnim][2][1] + leg.cells[animTable[currentAnim][2][0]].offsetX) - 2,
					sy - animTable[currentAnim][2][2] + leg.cells[animTable[currentAnim][2][0]].offsetY - 8, 3);
		}
		if (rideId != -1) {
			// Mount parts draw after the rider, at the actor's own x and y rather than sx and sy.
			drawMountParts(g, x, y, dir, mountFrame);
		}
		if (hasRankBadge() && actionState != 8 && MapLoader.mapType == MapLoader.RANKED_MAP) {
			g.drawRegion(GameImages.pkImages[rankIndex(team)][animFrame], 0, 0, 12, 12, transform,
					sx - facing * (12 - (actionState == 8 ? 18 : 0)),
					sy - animTable[currentAnim][0][2] + leg.cells[animTable[currentAnim][0][0]].offsetY + 8, 3);
		}
		if (MapLoader.isSpecialMode()) {
			g.drawRegion(GameImages.waterImage, 0,
					(GameScreen.frameCount % 2 + (actionState != 2 && actionState != 1 ? 0 : 2)) * 20, 34, 20, 0, sx, y + 4, 33);
		}
		// resting progress bar
		if (actionState == 8 && hp < maxHp && this == getLocalPlayer()) {
			if (restTimer > 0) {
				g.setColor(0);
				g.fillRect(x2 - 2 - 15, y2 - height - 15, 30, 5);
				// Scales a restTimer of 0 to 100 onto 30 px, so 50 left draws 15 px.
				int barWidth = restTimer * 100 / 100 * 30 / 100;
				g.setColor(-6447339);
				g.fillRect(x2 - 2 - 15 + 1, y2 - height - 15 + 1, barWidth, 3);
				Fonts.textFont.drawString(g, new StringBuffer(String.valueOf(restTimer)).toString(), x2 - 2 - 15 + 1 + 31,
						y2 - height - 15 + 1 + 1 - Fonts.textFont.getHeight() / 2, 0);
			}
		}
	}

	/**
	 * Sets the name above the torso top, centred unless a badge is drawn, in which case the badge
	 * goes left and the name shifts right by half the badge width plus 2.
	 */
	private void drawName(ScaledGraphics g, boolean show, int x, int y, PartTable torso) {
		if (name != null && show) {
			Fonts font = Fonts.warningFont;
			if (id == getLocalPlayer().id) {
				font = Fonts.bonusFont;
			}
			int badgeOffset = 0;
			Image badge;
			if (badgeId != -1 && (badge = BigImageCache.getTileImage(badgeId).image) != null) {
				g.drawImage(badge, x - nameWidth / 2, y - animTable[currentAnim][0][2]
						+ torso.cells[animTable[currentAnim][0][0]].offsetY - 1 - Fonts.textFont.getHeight() / 2 - 5, 3);
				badgeOffset = ScaledGraphics.getScaledWidth(badge) / 2 + 2;
			}
			font.drawString(g, name, x + badgeOffset, y - animTable[currentAnim][0][2]
					+ torso.cells[animTable[currentAnim][0][0]].offsetY - 1 - Fonts.textFont.getHeight() - 5, 2);
			if (MapLoader.mapType != MapLoader.SAFE_MAP) {
				int totalWidth = 0;
				int drawn = 0;
				// Active icons are 18 px apart and centred on x2: two of them give a total of 36,
				// drawn at x2 - 9 and x2 + 9.
				for (int i = 0; i < flashTimers.length; i++) {
					if (flashTimers[i] > 0) {
						totalWidth += 18;
					}
				}
				for (int i = 0; i < flashTimers.length; i++) {
					if (flashTimers[i] > 0) {
						g.drawImage(GameImages.iconBomImages[i], x2 - totalWidth / 2 + drawn * 18 + 9, y
								- animTable[currentAnim][0][2] + torso.cells[animTable[currentAnim][0][0]].offsetY - 1
								- (Fonts.textFont.getHeight() << 1) - 5, 3);
						drawn++;
					}
				}
			}
		}
	}

	public final void drawMountParts(ScaledGraphics g, int x, int y, int dir, int frameId) {
		int frameIdx = frameId;
		if (poseMode == 5) {
			frameIdx = poseFrame;
		}
		// Frames beyond the mount's table are skipped; dir -1 draws the parts unmirrored at +x
		// with anchor 20, any other dir mirrored at -x with anchor 24.
		if (mount != null && mount.loaded && frameIdx < mount.frames.length) {
			g.drawImage(GameImages.bongImages[shadowSize][2], x + (dir << 1), y + 10 - 2, 3);
			FrameData frame = mount.frames[frameIdx];
			for (int i = 0; i < frame.xCoords.length; i++) {
				ShortRect rect = mount.getRegion(frame.flags[i]);
				if (dir == -1) {
					mount.drawRegion(g, rect, 0, x + frame.xCoords[i], y + 10 + bobOffset + frame.yCoords[i] + 1, 20);
				} else {
					mount.drawRegion(g, rect, 2, x - frame.xCoords[i], y + 10 + bobOffset + frame.yCoords[i] + 1, 24);
				}
			}
		}
	}

	public final int getBodyWidth() {
		if (mount != null && mount.loaded) {
			return mount.frameWidth;
		}
		return getLocalPlayer().bodyWidth;
	}

	/**
	 * Torso top above the feet plus 5: frame 0 with a torso cell offsetY of 4 gives 35 + 4 + 5 =
	 * 44; flying uses frame 7.
	 */
	public final int computeHeight() {
		byte anim = animIndex;
		if (actionState == 6) {
			anim = 7;
		}
		PartTable torso = partTables[MapScreen.findItemStats(torsoPart).partIndex];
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
		// Only the local player sends, and only when x differs from the last sent value.
		if (this == getLocalPlayer() && x != savedX) {
			savedX = x;
			checkPartner();
			PacketSender.getInstance().sendPositionX(savedX);
		}
	}

	private void checkPartner() {
		if (partnerId != -1) {
			Mob partner;
			if ((partner = MapScreen.findMobById(partnerId)) == null) {
				partnerId = -1;
				isBusy = false;
				return;
			}
			if (partner.state != -2 && partner == null) {
				partnerId = -1;
			}
		}
	}

	public final void syncY() {
		// Runs the partner check for every actor, but sends the row only for the local player and
		// only when y has changed.
		checkPartner();
		if (this == getLocalPlayer() && savedY != y) {
			PacketSender.getInstance().sendRow(row());
			savedY = y;
		}
	}

	public final void followWaypoints() {
		// Each pass takes the next queued waypoint, filling -1 coordinates with the current
		// position, and moves one stride in x and y without overshooting; it returns until the
		// waypoint is reached, so several waypoints are used up in one tick only when they need no
		// movement.
		do {
			if (actionState == 3) {
				return;
			}
			if (pendingQueue.size() > 0 && currentWaypoint == null) {
				currentWaypoint = (MapPoint) pendingQueue.elementAt(0);
				pendingQueue.removeElementAt(0);
				if (currentWaypoint.x == -1) {
					currentWaypoint.x = x;
				}
				if (currentWaypoint.y == -1) {
					currentWaypoint.y = y;
				}
			}
			if (currentWaypoint == null) {
				return;
			}
			if (x > currentWaypoint.x) {
				step((byte) -1, range);
				if (x < currentWaypoint.x) {
					x = currentWaypoint.x;
				}
			} else if (x < currentWaypoint.x) {
				step((byte) 1, range);
				if (x > currentWaypoint.x) {
					x = currentWaypoint.x;
				}
			}
			if (y > currentWaypoint.y) {
				step((byte) 2, range);
				if (y < currentWaypoint.y) {
					y = currentWaypoint.y;
				}
			} else if (y < currentWaypoint.y) {
				step((byte) 3, range);
				if (y > currentWaypoint.y) {
					y = currentWaypoint.y;
				}
			}
			if (x != currentWaypoint.x || y != currentWaypoint.y) {
				return;
			}
			syncPosition();
			if (this == getLocalPlayer()) {
				finishAction();
			}
			// A waypoint facing of 10 keeps the current facing.
			if (currentWaypoint.facing != 10) {
				facing = currentWaypoint.facing;
			}
			// On arrival at most one action runs: interact with an NPC, join the partner, or throw
			// the item in slot.
			if (currentWaypoint.npcId != -1) {
				isAutoAttack = false;
				PacketSender.getInstance().sendInteract(currentWaypoint.npcId);
			} else if (currentWaypoint.done) {
				syncX();
				syncY();
				PacketSender.getInstance().sendJoinPartner(partnerId);
				facing = 1;
				finishAction();
			} else if (currentWaypoint.slot != -1) {
				actionState = 13;
				animStep = 0;
				DroppedItem projectile = new ThrownItem(this);
				projectile.lane = (byte) row();
				projectile.lifetime = currentWaypoint.slot;
				MapScreen.layerItems[projectile.lane].addElement(projectile);
			}
			currentWaypoint = null;
		} while (pendingQueue.size() > 0);
	}

	public static PlayerActor getLocalPlayer() {
		if (instance == null) {
			instance = new PlayerActor();
		}
		return instance;
	}

	public final void paint(ScaledGraphics g) {
		if (GameScreen.isOnScreen(x2, y2)) {
			for (int i = 0; i < effects.size(); i++) {
				Effect layerEffect;
				if (!(layerEffect = (Effect) effects.elementAt(i)).hidden) {
					layerEffect.paint(g);
				}
			}
			// Hidden on the frames where frameCount % 6 == 3 while blinkTimer runs (not when
			// flying or hurt); with hitTimer running and attackStyle 1, remote actors are hidden
			// and the local one blinks.
			if ((blinkTimer == 0 || actionState == 6 || actionState == 10 || GameScreen.frameCount % 6 != 3) && visible
					&& (hitTimer == -1 || attackStyle != 1 || this == getLocalPlayer() && GameScreen.frameCount % 10 > 2)) {
				drawCharacter(g, x2, y2, true);
				// The HP bar shows while hp differs from displayHp, or for remote allies on the
				// PVP map.
				if (MapLoader.mapType != MapLoader.SAFE_MAP && (hp != displayHp || this != getLocalPlayer()
						&& MapLoader.mapType == MapLoader.PVP_MAP && !BaseObject.areOpposed(this, getLocalPlayer()))) {
					drawHpBar(g, x2, y2 - height);
				}
			}
			if (plane != null) {
				plane.draw(g);
			}
			super.draw(g);
		}
		// line from the weapon to the flying arrow
		if (arrowPos != null) {
			byte dir = getFacing();
			PartTable weapon = partTables[MapScreen.findItemStats(gunPart).partIndex];
			int offsetX = 0;
			int offsetY = -computeHeight() / 2;
			// Stances 0 to 2 start the line at the weapon tip using the offsetTable[0] row; other
			// stances use mid-height.
			if (stance < offsetTable[0].length) {
				offsetX = dir * (animTable[animIndex][3][1] + weapon.cells[animTable[animIndex][3][0]].offsetX)
						+ (offsetTable[0][stance][0] - 4) * dir;
				offsetY = -animTable[animIndex][3][2] + weapon.cells[animTable[animIndex][0][0]].offsetY - 1
						+ offsetTable[0][stance][1] + 4;
			}
			g.setColor(-1);
			g.drawLine(x + offsetX, y + offsetY, arrowPos.x, arrowPos.y);
		}
		if (attachedEffect != null) {
			attachedEffect.paint(g);
		}
	}

	public final void drawFocus(ScaledGraphics g, int x, int y) {
		if (!BaseObject.areOpposed(this, getLocalPlayer())) {
			g.drawImage(GameImages.focusImage, x, y, 33);
			return;
		}
		// Opposed actors get the animated marker, row heightOffset / 3 of touchMobImage (0 or 1,
		// 37 px each).
		g.drawRegion(GameImages.touchMobImage, 0, heightOffset / 3 * 37, 35, 37, 0, x2, y2 - height / 2, 3);
	}

	public final void finishAction() {
		if (actionState == 3) {
			return;
		}
		restTimer = 0;
		if (actionState == 4) {
			// After an attack, the stances other than 0, 10, 2 and 4 leave the unmounted player
			// kneeling; the rest return to idle.
			if (stance != 0 && stance != 10 && stance != 2 && stance != 4 && rideId == -1) {
				actionState = 7;
				return;
			}
			actionState = 0;
			return;
		}
		actionState = 0;
	}

	public final void cancelInteraction(boolean force) {
		chatTimer = -1;
		// Only the local player with a partner releases it, when the partner carries passengers or
		// release is forced, and its command queue is always emptied in that case.
		if (partnerId != -1 && id == getLocalPlayer().id) {
			Mob partner;
			if ((partner = MapScreen.findMobById(partnerId)) != null && (partner.passengerCount > 0 || force)) {
				partner.passengerCount = 0;
				partner.state = 0;
				partnerId = -1;
				isBusy = false;
			}
			currentCommand = null;
			commandQueue.removeAllElements();
		}
	}

	/**
	 * Dispatches on dir: 2 and 3 move vertically, -1 and 1 horizontally. Every move first cancels
	 * any partner interaction, and nothing happens while flying, dead or in a plane.
	 */
	public final void move(byte dir, int distance) {
		if (actionState != 6 && actionState != 3 && plane == null) {
			cancelInteraction(true);
			if (dir == 3 || dir == 2) {
				actionState = 1;
				int column = x / MapLoader.tileSize * MapLoader.tileSize + MapLoader.tileSize / 2;
				if (dir == 2) {
					int newY = y - distance;
					GameActor below = MapScreen.objectAt(column, 1, GameActor.rowOf(newY));
					MapActor side;
					if ((side = MapScreen.objectAt(column + getBodyWidth(), 1, GameActor.rowOf(newY))) == null) {
						side = MapScreen.objectAt(column - getBodyWidth(), 1, GameActor.rowOf(newY));
					}
					// A blocked tile beside the target row snaps x to the centre of the current
					// column so the body fits through.
					if (side != null) {
						x = column;
					}
					// Moving up stops at MapLoader.originY; blocked moves pin the waypoint's y to
					// the current y so followWaypoints counts it as reached.
					if (newY >= MapLoader.originY && (below == null || below.sheet.objectType == 0
							|| below.getRow() != GameActor.rowOf(newY) || below.sheet.objectType == 4)) {
						y = newY;
						syncPosition();
						leaveTrail(0);
					} else {
						if (currentWaypoint != null) {
							currentWaypoint.y = y;
						}
						finishAction();
					}
				} else if (dir == 3) {
					int newY = y + distance;
					GameActor below = MapScreen.objectAt(column, 1, GameActor.rowOf(newY));
					MapActor side;
					if ((side = MapScreen.objectAt(column + getBodyWidth(), 1, GameActor.rowOf(newY))) == null) {
						side = MapScreen.objectAt(column - getBodyWidth(), 1, GameActor.rowOf(newY));
					}
					if (side != null) {
						x = column;
					}
					// Moving down is limited to rows 3 and above.
					if (GameActor.rowOf(newY) <= 3 && (below == null || below.sheet.objectType == 0
							|| below.getRow() != GameActor.rowOf(newY) || below.sheet.objectType == 0
							|| below.sheet.objectType == 4)) {
						y = newY;
						leaveTrail(0);
					} else {
						if (currentWaypoint != null) {
							currentWaypoint.y = y;
						}
						finishAction();
					}
				}
				// Vertical drift of more than 10 px from the last sent y is reported at once.
				if (this == getLocalPlayer() && MathUtil.absDiff(y, savedY) > 10) {
					syncY();
				}
			}
			if (dir == -1 || dir == 1) {
				actionState = 2;
				lastFacing = facing;
				facing = dir;
				int stage = 0;
				try {
					stage = 1;
					if (dir == -1) {
						stage = 2;
						int column;
						MapActor obstacle;
						// An object one row above or below the next column snaps y to the centre
						// of the current row.
						if ((obstacle = MapScreen.objectInCell(column = (x - distance - getBodyWidth() / 2)
								/ MapLoader.tileSize, row() - 1)) == null) {
							obstacle = MapScreen.objectInCell(column, row() + 1);
						}
						if (obstacle != null) {
							y = MapLoader.originY + row() * MapLoader.tileSize + MapLoader.tileSize / 2;
						}
						stage = 3;
						// The collision index is row * collisionCols + column, so row 2, column 5
						// on a 30-wide map reads entry 65; out-of-range or blockedValue cells stop
						// the move and pin the waypoint's x.
						if (row() * MapLoader.collisionCols + column < 0 || row() * MapLoader.collisionCols + column >= MapLoader.collisionMap.length
								|| row() * MapLoader.collisionCols + column < MapLoader.collisionMap.length
										&& MapLoader.collisionMap[row() * MapLoader.collisionCols + column] == MapLoader.blockedValue) {
							finishAction();
							if (currentWaypoint != null) {
								currentWaypoint.x = x;
							}
							return;
						}
						x -= distance;
						leaveTrail(0);
						if (rideId == -1) {
							spawnTrail();
						}
						stage = 4;
					} else if (dir == 1) {
						int column;
						MapActor obstacle;
						if ((obstacle = MapScreen.objectInCell(column = (x + distance + getBodyWidth() / 2)
								/ MapLoader.tileSize, row() - 1)) == null) {
							obstacle = MapScreen.objectInCell(column, row() + 1);
						}
						if (obstacle != null) {
							y = MapLoader.originY + row() * MapLoader.tileSize + MapLoader.tileSize / 2;
						}
						if (row() * MapLoader.collisionCols + column < 0 || row() * MapLoader.collisionCols + column >= MapLoader.collisionMap.length
								|| row() * MapLoader.collisionCols + column < MapLoader.collisionMap.length
										&& MapLoader.collisionMap[row() * MapLoader.collisionCols + column] == MapLoader.blockedValue) {
							finishAction();
							if (currentWaypoint != null) {
								currentWaypoint.x = x;
							}
							return;
						}
						x += distance;
						leaveTrail(0);
						if (rideId == -1) {
							spawnTrail();
						}
					}
				} catch (Exception e) {
					// stage records how far the move got when an exception is caught.
					System.out.println(new StringBuffer("aaaaaaaaaaaaaaaaaaaaaa: ").append(stage).toString());
					e.printStackTrace();
				}
				// Horizontal drift of more than 30 px from the last sent x is reported.
				if (this == getLocalPlayer() && MathUtil.absDiff(savedX, x) > 30) {
					syncX();
				}
			}
			syncPosition();
		}
	}

	private void step(byte dir, int distance) {
		// The local player steps through move() with collision checks; remote actors just shift by
		// distance, since their positions come from the server.
		if (this == getLocalPlayer()) {
			move(dir, distance);
			return;
		}
		if (actionState != 6 && actionState != 3 && plane == null) {
			if (dir == 3 || dir == 2) {
				actionState = 1;
				if (dir == 2) {
					y -= distance;
					leaveTrail(0);
				} else if (dir == 3) {
					y += distance;
					leaveTrail(0);
				}
			}
			if (dir == -1 || dir == 1) {
				actionState = 2;
				lastFacing = facing;
				facing = dir;
				if (dir == -1) {
					x -= distance;
					leaveTrail(0);
					spawnTrail();
				} else if (dir == 1) {
					x += distance;
					leaveTrail(0);
					spawnTrail();
				}
			}
			syncPosition();
		}
	}

	public final void onHit(int newHp, int damage, int hitType) {
		cancelInteraction(true);
		if (damage > 0 && this == getLocalPlayer()) {
			MapScreen.damageFlashTimer = 10;
		}
		// hp is replaced only while above 0, so a dead actor stays dead; a newHp of -1 means no
		// value.
		if (newHp != -1 && hp > 0) {
			hp = newHp;
		}
		// Lying (8) and state 5 show no floating text.
		if (actionState != 8 && actionState != 5) {
			if (hp <= 0) {
				hp = 0;
			}
			if (newHp != -1 && GameScreen.isOnScreen(x2, y2)) {
				// Damage -1 shows text style 11, damage 0 style 4.
				if (damage == -1) {
					floatingTexts.addElement(new FloatingText(x2, y2 - height, MathUtil.randomChoice(1, -1),
							MathUtil.randomChoice(-1, -2), "", 11));
					return;
				}
				if (damage == 0) {
					floatingTexts.addElement(new FloatingText(x2, y2 - height, MathUtil.randomChoice(1, -1),
							MathUtil.randomChoice(-1, -2), "", 4));
					return;
				}
				// Big hits of type 0 or 2 split into three numbers: 30 becomes three -10, and 31
				// also three -10 by integer division.
				if (damage > 10 && !GameScreen.lowMemory && (hitType == 0 || hitType == 2)) {
					for (int i = 0; i < 3; i++) {
						floatingTexts.addElement(new FloatingText(x2, y2 - height, MathUtil.randomChoice(1, -1),
								MathUtil.randomChoice(-1, -2), -damage / 3, 0));
					}
					return;
				}
				floatingTexts.addElement(new FloatingText(x2, y2 - height, MathUtil.randomChoice(1, -1),
						MathUtil.randomChoice(-1, -2), -damage, 0));
			}
		}
	}

	public final int baseY() {
		// Mounted actors sit 10 px lower.
		if (rideId != -1) {
			return y + 10;
		}
		return y;
	}

	public final void onHeal(int newHp, int damage, int hitType) {
		cancelInteraction(true);
		if (damage > 0 && this == getLocalPlayer()) {
			MapScreen.damageFlashTimer = 10;
		}
		if (newHp != -1 && hp > 0) {
			hp = newHp;
		}
		if (actionState != 8 && actionState != 5) {
			if (hp <= 0) {
				hp = 0;
			}
			// Unlike onHit, text appears only on touch screens or when no text is pending, and
			// low-memory devices skip the -1 and 0 messages.
			if (newHp != -1 && GameScreen.isOnScreen(x2, y2) && (GameScreen.touchEnabled || floatingTexts.size() <= 0)) {
				if (damage == -1) {
					if (!GameScreen.lowMemory) {
						floatingTexts.addElement(new FloatingText(x2, y2 - height, MathUtil.randomChoice(1, -1),
								MathUtil.randomChoice(-1, -2), "", 11));
						return;
					}
				} else if (damage == 0) {
					if (!GameScreen.lowMemory) {
						floatingTexts.addElement(new FloatingText(x2, y2 - height, MathUtil.randomChoice(1, -1),
								MathUtil.randomChoice(-1, -2), "", 4));
						return;
					}
				} else {
					if (damage > 10 && !GameScreen.lowMemory && (hitType == 0 || hitType == 2)) {
						for (int i = 0; i < 3; i++) {
							floatingTexts.addElement(new FloatingText(x2, y2 - height, MathUtil.randomChoice(1, -1),
									MathUtil.randomChoice(-1, -2), -damage / 3, 0));
						}
						return;
					}
					floatingTexts.addElement(new FloatingText(x2, y2 - height, MathUtil.randomChoice(1, -1),
							MathUtil.randomChoice(-1, -2), -damage, 0));
				}
			}
		}
	}

	public final void onDamage(int dir) {
		if (actionState == 3) {
			return;
		}
		cancelInteraction(true);
		// The hit pose comes from hitPoses by state (idle, kneeling, lying); other states keep the
		// current frame index, and poseMode 5 shows it until update resets poseMode.
		poseMode = 5;
		if (actionState == 0) {
			poseFrame = hitPoses[0];
		} else if (actionState == 7) {
			poseFrame = hitPoses[1];
		} else if (actionState == 8) {
			poseFrame = hitPoses[2];
		}
		effects.addElement(new HurtEffect(this, dir));
		poseMode = 5;
		// A local player knocked while lying goes back to kneeling and tells the server.
		if (id == getLocalPlayer().id && actionState == 8) {
			actionState = 7;
			PacketSender.getInstance().sendState(actionState);
		}
	}

	/**
	 * Reads a short table count, then for each table a byte passed to the PartTable constructor
	 * followed by one cell per entry of its cells array: short imageId, byte offsetX, byte
	 * offsetY.
	 */
	public static void loadPartTables(DataInputStream stream) {
		try {
			short count;
			partTables = new PartTable[count = stream.readShort()];
			for (int i = 0; i < count; i++) {
				partTables[i] = new PartTable(stream.readByte());
				for (int k = 0; k < partTables[i].cells.length; k++) {
					partTables[i].cells[k] = new PartCell();
					partTables[i].cells[k].imageId = stream.readShort();
					partTables[i].cells[k].offsetX = stream.readByte();
					partTables[i].cells[k].offsetY = stream.readByte();
				}
			}
			// Closed only after a full read; any exception is printed and reading stops.
			stream.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public final void leaveTrail(int mode) {
		if (!MapLoader.isSpecialMode() && !GameScreen.lowMemory) {
			// On foot the base class dust is used.
			if (rideId == -1) {
				super.spawnDust(mode);
				return;
			}
			// mounted: footprints and dust every 20 pixels
			if (MathUtil.roughDistance(trailX, trailY, x2, y2) > 20) {
				trailX = x2;
				trailY = y2;
				SpriteAnimation frontPrint = new SpriteAnimation(x2, y2 + 14, GameImages.vetBanhXeImage, 3, -1, 1,
						facing == 1 ? 2 : 0);
				frontPrint.frameDelay = 30;
				MapScreen.particles.addElement(frontPrint);
				SpriteAnimation backPrint = new SpriteAnimation(x2, y2 + 6, GameImages.vetBanhXeImage, 3, -1, 1,
						facing == 1 ? 2 : 0);
				backPrint.frameDelay = 30;
				MapScreen.particles.addElement(backPrint);
				// Non-kind-17 mounts move the front print 17 px behind and 20 px lower, and the
				// first dust puff 23 px behind.
				if (mount != null && mount.kind != 17) {
					frontPrint.x = x2 - getFacing() * 17;
					frontPrint.y = y2 + 20;
					backPrint.x = x2;
					backPrint.y = y2 + 6;
				}
				SpriteAnimation dust = new SpriteAnimation(x2 - 16 * facing, y2 + 16, GameImages.dustImage, 5, -1, 1,
						facing == 1 ? 2 : 0);
				MapScreen.particles.addElement(dust);
				MapScreen.particles.addElement(new SpriteAnimation(x2 + 10 * facing, y2 + 16, GameImages.dustImage, 5, -1, 1,
						facing == 1 ? 2 : 0));
				if (mount != null && mount.kind != 17) {
					dust.x = x2 - 23 * facing;
					dust.y = y2 + 22;
				}
			}
		}
	}

	public final boolean hasRankBadge() {
		// Teams 2 and up except 7 show a rank badge, whose image rankIndex finds by position in
		// GameActor.badgeTeams.
		if (team >= 2 && team != 7) {
			return true;
		}
		return false;
	}

	private static byte rankIndex(int rank) {
		for (int i = 0; i < GameActor.badgeTeams.length; i++) {
			if (rank == GameActor.badgeTeams[i]) {
				return (byte) i;
			}
		}
		return -1;
	}

	/**
	 * Frees the path buffers; moveTo allocates them again on next use.
	 */
	private void clearPath() {
		pathLength = 0;
		pathQueue = null;
		pathPrev = null;
		pathOut = null;
		pathVisited = null;
	}

	/**
	 * Finds a 4-way tile path from the current tile to (px, py) and starts walking it; on failure
	 * it clears the target, the move order and autoMoving.
	 */
	public final void moveTo(int px, int py) {
		if (inputLock != -1) {
			return;
		}
		if ((GameScreen.overlay == null || MapLoader.mapDone)
				&& (!MapScreen.getInstance().weaponRestricted || getLocalPlayer().gunPart != 40)) {
			int startCol = x / MapLoader.tileSize;
			int startRow = (y - MapLoader.originY) / MapLoader.tileSize;
			int endCol = px / MapLoader.tileSize;
			int endRow = (py - MapLoader.originY) / MapLoader.tileSize;
			// breadth-first search over the tile grid
			int queueSize = 1;
			int head = 0;
			int[] stepX = { 0, -1, 1, 0 };
			int[] stepY = { -1, 0, 0, 1 };
			boolean found = false;
			if (pathVisited == null) {
				allocPathBuffers();
			}
			// Clears the buffers and marks every nonzero collision cell as visited, which makes it
			// impassable; pathVisited is indexed [col][row].
			for (int idx = 0; idx < pathVisited.length * pathVisited[0].length; idx++) {
				pathQueue[idx] = 0;
				pathPrev[idx] = 0;
				pathOut[idx] = 0;
				if (MapLoader.collisionMap[idx] != 0) {
					pathVisited[idx % MapLoader.collisionCols][idx / MapLoader.collisionCols] = true;
				} else {
					pathVisited[idx % MapLoader.collisionCols][idx / MapLoader.collisionCols] = false;
				}
			}
			// The end column is clamped into the map, but the end row must already be in range and
			// the end tile free, or the move is rejected.
			if (endCol < 0) {
				endCol = 0;
			} else if (endCol >= MapLoader.collisionCols) {
				endCol = MapLoader.collisionCols - 1;
			}
			boolean reachable;
			if (endCol < pathVisited.length && endRow >= 0 && endRow < pathVisited[endCol].length && !pathVisited[endCol][endRow]) {
				pathQueue[0] = (short) ((startRow << 8) + startCol);
				for (; !found && head < queueSize; head++) {
					int currentX = pathQueue[head] & 0xff;
					int currentY = pathQueue[head] >> 8;
					for (int d = 0; d < 4 && !found; d++) {
						int nx = currentX + stepX[d];
						int ny = currentY + stepY[d];
						if (nx >= 0 && nx < pathVisited.length && ny >= 0 && ny < pathVisited[0].length
								&& !pathVisited[nx][ny]) {
							pathPrev[queueSize] = pathQueue[head];
							pathQueue[queueSize++] = (short) ((ny << 8) + nx);
							pathVisited[nx][ny] = true;
							if (endCol == nx && endRow == ny) {
								found = true;
							}
						}
						// A full queue also ends the search as found, with the last queued tile as
						// the end.
						if (queueSize >= pathVisited.length * pathVisited[0].length) {
							found = true;
							break;
						}
					}
				}
				pathLength = 0;
				if (found) {
					// The last queued node is the end tile; parents are followed by linear search,
					// so pathOut runs from the end back to the start.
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
				// Leaves pathLength at the index of the start tile, which nextPathStep steps past;
				// with no path it becomes -1.
				pathLength--;
				reachable = found;
			} else {
				reachable = false;
			}
			if (reachable) {
				if (x > px) {
					facing = -1;
				} else if (x < px) {
					facing = 1;
				}
				currentWaypoint = null;
				targetX = x;
				targetY = y;
				// The order's y is kept relative to originY, and the walk starts from the current
				// position.
				moveOrder = new MapPoint(px, py - MapLoader.originY);
				nextPathStep();
				return;
			}
		}
		pathLength = 0;
		MapScreen.target = null;
		moveOrder = null;
		MapScreen.autoMoving = false;
		if (MapScreen.getInstance().weaponRestricted && getLocalPlayer().gunPart == 40) {
			GameScreen.addMessageWithDuration("H\u00e3y \u0111\u1ed5i s\u00fang kh\u00e1c", 1000);
		}
	}

	private void nextPathStep() {
		if (pathOut != null && moveOrder != null) {
			if (pathLength >= 0) {
				// With pathOut [end, mid, start] and pathLength 2, calls visit mid (1) and end
				// (0), and the next call finishes the move.
				pathLength--;
				if (pathLength < 0) {
					pathLength = -1;
					moveOrder = null;
					MapScreen.autoMoving = false;
					finishAction();
					if (this != getLocalPlayer()) {
						clearPath();
					}
					return;
				}
				int col = pathOut[pathLength] & 0xff;
				int tileRow = pathOut[pathLength] >> 8;
				if (col != x / MapLoader.tileSize) {
					if (x / MapLoader.tileSize < col) {
						facing = 1;
					} else {
						facing = -1;
					}
				}
				int nextX = col * MapLoader.tileSize + MapLoader.tileSize / 2;
				int nextY = tileRow * MapLoader.tileSize + MapLoader.tileSize / 2;
				// The last step aims at the centre of the tile holding the clicked point.
				if (pathLength == 0) {
					nextX = moveOrder.x = moveOrder.x / MapLoader.tileSize * MapLoader.tileSize + MapLoader.tileSize / 2;
					nextY = moveOrder.y = moveOrder.y / MapLoader.tileSize * MapLoader.tileSize + MapLoader.tileSize / 2;
					pathLength = 0;
				}
				targetX = nextX;
				targetY = nextY + MapLoader.originY;
				// A step within the same column or row keeps the current x or y, so the actor does
				// not slide to the tile centre along that axis.
				if (targetX / MapLoader.tileSize == x / MapLoader.tileSize) {
					targetX = x;
				}
				if ((targetY - MapLoader.originY) / MapLoader.tileSize == (y - MapLoader.originY) / MapLoader.tileSize) {
					targetY = y;
				}
				isPathing = true;
				cancelInteraction(false);
			}
		}
	}

	/**
	 * Sized to the collision grid; moveTo relies on the map size not changing while the buffers
	 * are in use.
	 */
	public final void allocPathBuffers() {
		short width = MapLoader.collisionCols;
		short height = MapLoader.collisionRows;
		pathVisited = new boolean[width][];
		for (int x = 0; x < width; x++) {
			pathVisited[x] = new boolean[height];
		}
		pathQueue = new short[width * height];
		pathPrev = new short[width * height];
		pathOut = new short[width * height];
	}

	public final void stopMoving() {
		targetX = x;
		targetY = y;
		currentWaypoint = null;
		moveOrder = null;
		pathLength = 0;
		isPathing = false;
		if (actionState != 3) {
			actionState = 0;
		}
		MapScreen.autoMoving = false;
	}

	/**
	 * The dash target is 16 px per unit of dir, so dir -1 ends 16 px to the left.
	 */
	public final void startDash(int dir) {
		onEvent(0);
		moveTargetX = x + ((byte) dir << 4);
		moveTargetY = y;
		movingToTarget = true;
	}

	public final void applyHits(Unit[] units, int[] damages, int[] hpValues, byte[] hitTypes) {
		// With a prediction pending (SYNC_SENT), the server results are applied, then predicted
		// hits missing from them show as misses; otherwise the results are stored until
		// registerHit runs.
		if (syncState != SYNC_NONE && syncState != SYNC_RECEIVED) {
			if (syncState == SYNC_SENT) {
				syncState = SYNC_NONE;
				if (units != null) {
					for (int i = 0; i < units.length; i++) {
						Unit unit;
						if ((unit = units[i]) != null) {
							unit.onHit(hpValues[i], damages[i], hitTypes[i]);
						}
					}
				}
				for (int i = sentHits.size() - 1; i >= 0; i--) {
					PendingHit hit = (PendingHit) sentHits.elementAt(i);
					boolean matched = false;
					if (units != null) {
						for (int k = 0; k < units.length; k++) {
							Unit unit;
							if ((unit = units[k]) != null && hit.targetKind == unit.kind && hit.targetId == unit.id) {
								matched = true;
								break;
							}
						}
					}
					if (!matched) {
						Unit unit;
						if (hit.targetKind == 3) {
							unit = MapScreen.findMobById(hit.targetId);
						} else {
							unit = MapScreen.findPlayerById(hit.targetId);
						}
						if (unit != null) {
							// After more than three mismatches on a mob, the local player asks the
							// server for that mob's state, except for mobs of
							// SpriteSheet.untrackedKind.
							if (this == getLocalPlayer() && unit.kind == 3) {
								((Mob) unit).shakeCount++;
								if (((Mob) unit).shakeCount > 3) {
									((Mob) unit).shakeCount = 0;
									if (((Mob) unit).typeId != SpriteSheet.untrackedKind) {
										PacketSender.getInstance().requestMobSync(((Mob) unit).id);
									}
								}
							}
							unit.onHit(-1, 0, -1);
						}
					}
				}
				sentHits.removeAllElements();
				return;
			}
		} else {
			syncState = SYNC_RECEIVED;
			// Results are queued on the local player with delay 3 and applied by registerHit.
			if (units != null && damages != null && hpValues != null) {
				for (int i = 0; i < units.length; i++) {
					Unit unit;
					if ((unit = units[i]) != null) {
						PendingHit hit = new PendingHit();
						hit.targetId = unit.id;
						hit.targetKind = unit.kind;
						hit.damage = damages[i];
						hit.remainingHp = hpValues[i];
						hit.hitType = hitTypes[i];
						hit.delay = 3;
						getLocalPlayer().receivedHits.addElement(hit);
					}
				}
			}
		}
	}

	/**
	 * Called for melee hits. With no pending state it records one prediction and waits for
	 * applyHits; later hits are ignored until the handshake resets. With stored results it applies
	 * the one for this unit.
	 */
	public static void registerHit(Unit unit) {
		if (syncState == SYNC_NONE) {
			syncState = SYNC_SENT;
			PendingHit hit = new PendingHit();
			hit.targetId = unit.id;
			hit.targetKind = unit.kind;
			getLocalPlayer().sentHits.addElement(hit);
			return;
		}
		if (syncState == SYNC_RECEIVED) {
			boolean matched = false;
			for (int i = 0; i < getLocalPlayer().receivedHits.size(); i++) {
				PendingHit hit = (PendingHit) getLocalPlayer().receivedHits.elementAt(i);
				if (unit.kind == hit.targetKind && hit.targetId == unit.id) {
					unit.onHit(hit.remainingHp, hit.damage, hit.hitType);
					matched = true;
					getLocalPlayer().receivedHits.removeElement(hit);
					break;
				}
			}
			// The handshake resets once every stored result has been used.
			if (getLocalPlayer().receivedHits.size() == 0) {
				syncState = SYNC_NONE;
			}
			// A unit with no stored result shows a miss, and mobs count toward a resync after four
			// misses.
			if (!matched) {
				if (unit.kind == 3) {
					((Mob) unit).shakeCount++;
					if (((Mob) unit).shakeCount > 3) {
						((Mob) unit).shakeCount = 0;
						PacketSender.getInstance().requestMobSync(((Mob) unit).id);
					}
				}
				unit.onHit(-1, 0, -1);
			}
		}
	}

	public final int row() {
		return getRow();
	}
}
