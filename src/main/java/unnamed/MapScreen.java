package unnamed;

import main.GameScreen;
import java.util.Vector;

// The world screen: the map, its actors and effects, the battle HUD and the in-game menu
public final class MapScreen extends TileScreen implements IntListener, StringListener {

	/**
	 * The one shared screen, created lazily by getInstance.
	 */
	private static MapScreen instance;

	// world lists
	public static Vector mobs = new Vector();
	public static Vector players = new Vector();
	public static Vector npcs = new Vector();
	public static Vector particles = new Vector();
	public static Vector effectList = new Vector();
	public static Vector effects = new Vector();
	public static Vector iceSlots;
	public static int layerCount = 4;
	public static Vector[] layers;
	public static Vector[] layerEffects;
	public static Vector[] layerItems;
	public static Snow snow;
	public static Log[] tipPoints = new Log[2];
	private static Vector itemTemplates = new Vector();
	private static Vector shopItems = new Vector();
	private static Vector[] ownedItems = new Vector[11];

	// camera
	public static int cameraX;
	public static int cameraY;
	public static int targetCameraX;
	public static int targetCameraY;
	public static int maxCameraX;
	public static int maxCameraY;
	public static int halfScreenWidth;
	public static int groundY;
	public static int cameraShakeTimer = -1;
	public static boolean cameraFrozen;
	public static boolean autoFollow;
	public static GameActor cameraFocus;

	// targets and state
	public static GameActor target;
	public static PlayerActor targetPlayer;
	public static GameActor localActor;
	public static GameActor targetEntity;
	public static GameActor lastTarget;
	public static boolean autoMoving;
	public static boolean menuOpen;
	public static boolean mapLoading;
	public static boolean pendingJoin;
	public static boolean itemSelected;
	public static boolean inventoryDirty;
	public static byte pendingSkill = -1;
	public static int pendingTarget = -1;
	public static int pendingIndex = -1;
	public static int mobId = -1;
	public static int inviterId;
	public static int roomId;
	public static int previewSlot = -1;
	public static int selectedSlot;
	public static int unlockedSlots;
	public static int shopUnlockedSlots;
	public static int openShopId = -1;
	public static int menuDelay;
	public static int menuOffset;
	public static int redLineLane = -1;
	public static int redLineX;
	public static byte currentState;
	public static byte viewMode;
	public static byte current = 0;
	public static byte classicMode = 0;
	public static byte eventMode = 1;
	public static int activeIndex = -1;
	public static int lostHostageX;
	public static Mob currentMount;
	public static Object pendingMenu;
	public static String[] optionLabels = new String[0];
	public static boolean[] optionChecked = new boolean[0];

	// HUD
	public static byte[] cooldownBars = new byte[3];
	public static byte attackCooldownBar;
	public static int damageFlashTimer;
	public static int hpFlashTimer;
	public static int flashOffset;
	public static int flashTime;
	public static byte flashLevel;
	public static LuckyResultPopup resultPopup;
	public static int resultStage;
	private static long lastTick;

	public boolean weaponRestricted;
	public MenuButton quickSaveButton;
	public Vector currentMenu;
	public Object pendingCommand;
	public int pressState = -1;
	private boolean padHeld;
	public int overlayLevel;
	private int menuIndex;
	private String[][] menuLines;

	public static MapScreen getInstance() {
		if (instance == null) {
			instance = new MapScreen();
		}
		return instance;
	}

	public MapScreen() {
		this.leftButton = new MenuButton("Menu", this, 1001);
		this.rightButton = new MenuButton("Chat", this, 1002);
	}

	public final void enter() {
		updateCamera();
		super.enter();
	}

	// ---------------------------------------------------------------- lists

	public static void resetLayers() {
		// One draw list, shot list and item list per lane. The static block runs this, so the
		// arrays are never null.
		layers = new Vector[layerCount];
		layerEffects = new Vector[layerCount];
		layerItems = new Vector[layerCount];
		for (int i = 0; i < layerCount; ++i) {
			layers[i] = new Vector();
			layerEffects[i] = new Vector();
			layerItems[i] = new Vector();
		}
	}

	// Empties what belongs to the last map; the actor lists are filled by the map packets before this runs
	public static void clearWorld() {
		for (int i = 0; i < layerCount; ++i) {
			layers[i].removeAllElements();
			layerEffects[i].removeAllElements();
			layerItems[i].removeAllElements();
		}
		particles.removeAllElements();
		effectList.removeAllElements();
		effects.removeAllElements();
		Effect.sharedPool.removeAllElements();
		snow = null;
		target = null;
		targetPlayer = null;
		localActor = null;
		cameraFocus = PlayerActor.getLocalPlayer();
		cameraFrozen = false;
		cameraShakeTimer = -1;
		autoMoving = false;
		menuOpen = false;
		inventoryDirty = false;
		resultPopup = null;
		resultStage = 0;
		damageFlashTimer = 0;
		flashTime = 0;
		redLineLane = -1;
		getInstance().quickSaveButton = null;
		getInstance().currentMenu = null;
	}

	/**
	 * Unlike clearWorld, this also empties the actor lists and forgets every received bag page.
	 */
	public final void resetState() {
		clearWorld();
		mobs.removeAllElements();
		players.removeAllElements();
		npcs.removeAllElements();
		PlayerActor.isAutoAttack = false;
		selectedSlot = 0;
		itemSelected = false;
		for (int i = 0; i < ownedItems.length; ++i) {
			ownedItems[i] = null;
		}
	}

	public static void finishRound() {
		menuOpen = false;
		autoMoving = false;
		target = null;
		PlayerActor.getLocalPlayer().stopMoving();
	}

	// ---------------------------------------------------------------- finders

	public static PlayerActor findPlayerById(int id) {
		// The local player is matched before the players list is searched.
		if (PlayerActor.getLocalPlayer().id == id) {
			return PlayerActor.getLocalPlayer();
		}
		for (int i = 0; i < players.size(); ++i) {
			PlayerActor player = (PlayerActor) players.elementAt(i);
			if (player.id == id) {
				return player;
			}
		}
		return null;
	}

	public static Mob findMobById(int id) {
		for (int i = 0; i < mobs.size(); ++i) {
			Mob mob = (Mob) mobs.elementAt(i);
			if (mob.id == id) {
				return mob;
			}
		}
		return null;
	}

	// Map objects (npcs) are numbered in the order of the map packet
	public static GameActor findNpcById(int id) {
		for (int i = 0; i < npcs.size(); ++i) {
			GameActor npc = (GameActor) npcs.elementAt(i);
			if (npc.id == id) {
				return npc;
			}
		}
		return null;
	}

	/**
	 * Players are searched before mobs and npcs, so an id used by more than one kind resolves to
	 * the first found.
	 */
	public static GameActor findActorById(int id) {
		GameActor actor = findPlayerById(id);
		if (actor == null) {
			actor = findMobById(id);
		}
		if (actor == null) {
			actor = findNpcById(id);
		}
		return actor;
	}

	// The map object of the given row whose width (plus margin) covers x; row -1 takes any row
	public static MapActor objectAt(int x, int margin, int row) {
		for (int i = 0; i < npcs.size(); ++i) {
			if (npcs.elementAt(i) instanceof MapActor) {
				MapActor object = (MapActor) npcs.elementAt(i);
				if ((row == -1 || object.getRow() == row) && object.isInRangeWithMargin(x, margin)) {
					return object;
				}
			}
		}
		return null;
	}

	public static MapActor objectInCell(int col, int row) {
		// Probes the centre of the cell with a 1 px margin.
		return objectAt(col * MapLoader.tileSize + MapLoader.tileSize / 2, 1, row);
	}

	public static MapActor obstacleNear(int x) {
		return objectAt(x, 40, -1);
	}

	// A barrier unit (kind 6, ShieldStation) just ahead of the local player on its row (dir -1 left, 1 right)
	public static GameActor findBlocker(int dir) {
		PlayerActor me = PlayerActor.getLocalPlayer();
		for (int i = 0; i < mobs.size(); ++i) {
			Mob mob = (Mob) mobs.elementAt(i);
			// The product with dir is positive only when the mob lies on the dir side. Mobs in
			// action state 3 never block.
			if (mob.mobKind == 6 && mob.actionState != 3 && mob.getRow() == me.getRow()
					&& (mob.x - me.x) * dir > 0 && MathUtil.absDiff(mob.x, me.x) < me.getBodyWidth()) {
				return mob;
			}
		}
		return null;
	}

	public static void setItemTemplates(Vector list) {
		itemTemplates = list;
	}

	public static ItemStats findItemStats(int id) {
		for (int i = 0; i < itemTemplates.size(); ++i) {
			ItemStats stats = (ItemStats) itemTemplates.elementAt(i);
			if (stats.id == id) {
				return stats;
			}
		}
		return null;
	}

	// An owned item of the bag page `group` (the -119/-110 lists) by its slot
	public static ItemStats findOwnedItem(int slot, int group) {
		// Returns null for a group outside 0..10 and for a page that has not arrived yet.
		if (group < 0 || group >= ownedItems.length || ownedItems[group] == null) {
			return null;
		}
		for (int i = 0; i < ownedItems[group].size(); ++i) {
			ItemStats item = (ItemStats) ownedItems[group].elementAt(i);
			if (item.slot == slot) {
				return item;
			}
		}
		return null;
	}

	public static Vector getShopItems() {
		return shopItems;
	}

	// the name of the one the player is at; a person of the town has it on his sprite
	public static String getTargetName() {
		if (target instanceof MapActor && target.sheet != null) {
			return target.sheet.label;
		}
		return target != null ? target.name : "";
	}

	// ---------------------------------------------------------------- camera

	// Camera limits from the map's size; the camera follows the local player again
	public static void updateCamera() {
		halfScreenWidth = GameScreen.screenWidth / 2;
		maxCameraX = MapLoader.mapWidth - GameScreen.screenWidth;
		// A map narrower or shorter than the screen clamps the limit to 0, so the camera stays at
		// 0.
		if (maxCameraX < 0) {
			maxCameraX = 0;
		}
		maxCameraY = MapLoader.mapHeight - GameScreen.screenHeight;
		if (maxCameraY < 0) {
			maxCameraY = 0;
		}
		if (cameraFocus == null) {
			cameraFocus = PlayerActor.getLocalPlayer();
		}
		getInstance().middleButton = getInstance().quickSaveButton;
	}

	private static void moveCamera() {
		// Eases a third of the remaining distance each frame. From 0 to 90 it goes 30, 50, 63. A
		// gap under 3 px is never closed.
		cameraX += (targetCameraX - cameraX) / 3;
		cameraY += (targetCameraY - cameraY) / 3;
		if (cameraShakeTimer >= 0) {
			// The shake alternates +3 and -3 px while the timer is at least 0. It is added before
			// the clamp, so at a map edge one side of it is cut.
			cameraX += cameraShakeTimer % 2 == 0 ? 3 : -3;
			--cameraShakeTimer;
		}
		if (cameraX < 0) {
			cameraX = 0;
		} else if (cameraX > maxCameraX) {
			cameraX = maxCameraX;
		}
		if (cameraY < 0) {
			cameraY = 0;
		} else if (cameraY > maxCameraY) {
			cameraY = maxCameraY;
		}
		groundY = cameraY;
	}

	// ---------------------------------------------------------------- frame

	public final void update() {
		// Movement and animation run every frame. Unit and effect timers run only on a tick, at
		// most once every 100 ms.
		boolean tick = GameScreen.now() - lastTick >= 100L;
		if (tick) {
			lastTick = GameScreen.now();
		}
		updateUnit(PlayerActor.getLocalPlayer(), tick);
		// Walks backwards and rechecks the size, because an update may remove units from the list.
		for (int i = players.size() - 1; i >= 0; --i) {
			if (i < players.size()) {
				updateUnit((Unit) players.elementAt(i), tick);
			}
		}
		for (int i = mobs.size() - 1; i >= 0; --i) {
			if (i < mobs.size()) {
				updateUnit((Unit) mobs.elementAt(i), tick);
			}
		}
		for (int i = 0; i < npcs.size(); ++i) {
			((GameActor) npcs.elementAt(i)).update();
		}
		this.refreshLayers();
		for (int i = 0; i < layerCount; ++i) {
			// Backward order keeps the removal of a dead shot from skipping the next one.
			for (int j = layerEffects[i].size() - 1; j >= 0; --j) {
				BaseObject shot = (BaseObject) layerEffects[i].elementAt(j);
				shot.update();
				if (shot.dead) {
					layerEffects[i].removeElement(shot);
				}
			}
			for (int j = layerItems[i].size() - 1; j >= 0; --j) {
				if (j < layerItems[i].size()) {
					Actor item = (Actor) layerItems[i].elementAt(j);
					item.update();
					if (item instanceof Effect && ((Effect) item).finished) {
						layerItems[i].removeElement(item);
					}
				}
			}
		}
		updateEffects(particles, tick);
		updateEffects(effectList, tick);
		updateEffects(effects, tick);
		updateEffects(Effect.sharedPool, tick);
		updateEffects(TrapManager.traps, tick);
		if (snow != null) {
			snow.update();
		}
		// localActor mirrors the target as it stood at the end of this frame.
		localActor = target;
		moveCamera();
		if (damageFlashTimer > 0) {
			--damageFlashTimer;
		}
		if (hpFlashTimer > 0) {
			--hpFlashTimer;
		}
		if (flashTime > 0) {
			--flashTime;
			++flashOffset;
		}
		// the round's result shows after resultStage ticks
		if (resultPopup != null && resultStage >= 0 && tick && GameScreen.popup == null) {
			--resultStage;
			if (resultStage < 0) {
				resultPopup.countdown = 10;
				resultPopup.lastTick = GameScreen.now();
				resultPopup.activate();
			}
		}
		if (menuOpen) {
			this.updateMenuTimers();
		}
	}

	private static void updateUnit(Unit unit, boolean tick) {
		unit.update();
		if (tick) {
			unit.updateTimers();
			unit.onUpdate();
		}
	}

	// Sorts the actors into the draw lists of their lanes
	public final void refreshLayers() {
		for (int i = 0; i < layerCount; ++i) {
			layers[i].removeAllElements();
		}
		// Every actor's getLane must lie in 0..layerCount-1. The local player goes first in its
		// lane's list.
		layers[PlayerActor.getLocalPlayer().getLane()].addElement(PlayerActor.getLocalPlayer());
		addToLayers(players);
		addToLayers(mobs);
		addToLayers(npcs);
	}

	private static void addToLayers(Vector actors) {
		for (int i = 0; i < actors.size(); ++i) {
			Actor actor = (Actor) actors.elementAt(i);
			layers[actor.getLane()].addElement(actor);
		}
	}

	// The town's map objects block their cells again
	public final void refreshGround() {
		for (int i = 0; i < npcs.size(); ++i) {
			if (npcs.elementAt(i) instanceof MapActor) {
				MapLoader.markBlocked((MapActor) npcs.elementAt(i));
			}
		}
	}

	private static void updateEffects(Vector list, boolean tick) {
		for (int i = list.size() - 1; i >= 0; --i) {
			Effect effect = (Effect) list.elementAt(i);
			effect.update();
			if (tick) {
				effect.updateTimers();
			}
			if (effect.finished) {
				list.removeElement(effect);
			}
		}
	}

	private static void paintEffects(Vector list, ScaledGraphics g) {
		for (int i = 0; i < list.size(); ++i) {
			((Effect) list.elementAt(i)).paint(g);
		}
	}

	public final void render(ScaledGraphics g) {
		GameScreen.applyCamera(g);
		MapLoader.drawBackground(g);
		// Map layers 0 to 4 lie behind the actors; layer 5 and the foreground are drawn over them.
		for (int i = 0; i < 5; ++i) {
			MapLoader.drawLayer(g, i);
		}
		GameScreen.applyCamera(g);
		g.translate(-cameraX, -cameraY);
		paintEffects(particles, g);
		for (int lane = 0; lane < layerCount; ++lane) {
			LoginScreen.drawObjects(g, lane);
			for (int i = 0; i < layerItems[lane].size(); ++i) {
				((Actor) layerItems[lane].elementAt(i)).paint(g);
			}
			for (int i = 0; i < layerEffects[lane].size(); ++i) {
				((BaseObject) layerEffects[lane].elementAt(i)).render(g);
			}
		}
		paintEffects(effectList, g);
		paintEffects(effects, g);
		paintEffects(Effect.sharedPool, g);
		paintEffects(TrapManager.traps, g);
		MapLoader.drawLayer(g, 5);
		MapLoader.drawForeground(g);
		if (snow != null) {
			snow.render(g);
		}
		GameScreen.applyCamera(g);
		this.drawHud(g);
		this.drawTopBar(g);
		// The pad is drawn after the HUD and before the menu overlay.
		if (padShown()) {
			g.drawImage(GameImages.dPadImages[this.padHeld ? 1 : 0], PAD_X, padTop(), 0);
		}
		if (this.overlayLevel > 5) {
			this.drawOverlay(g);
		}
		super.render(g);
	}

	// ---------------------------------------------------------------- on-screen pad

	// "Phím ảo" (CÀI ĐẶT) on a touch screen: a pad in the lower left corner that walks like the arrow keys
	private static final int PAD_X = 5;

	private static boolean padShown() {
		return GameScreen.touchEnabled && OptionsMenu.keyboardOn && GameImages.dPadImages != null
				&& GameImages.dPadImages[0] != null && GameScreen.overlay == null;
	}

	private static int padTop() {
		return GameScreen.screenHeight - SoftKeyScreen.buttonHeight - ScaledGraphics.getScaledHeight(GameImages.dPadImages[0]) - 5;
	}

	// The direction held on the pad as the key index (4 left, 6 right, 2 up, 8 down), 0 when it is not held
	private int padKey() {
		// Hiding the pad also releases it, so it cannot stay held.
		if (!padShown()) {
			this.padHeld = false;
			return 0;
		}
		int size = ScaledGraphics.getScaledWidth(GameImages.dPadImages[0]);
		// A hold must start on the pad. After that, dragging anywhere keeps giving the direction
		// from the pad's centre.
		if (GameScreen.pointerClick[0] && GameScreen.isPointerInRect(PAD_X, padTop(), size, size)) {
			GameScreen.pointerClick[0] = false;
			this.padHeld = true;
		}
		if (!this.padHeld) {
			return 0;
		}
		if (GameScreen.pointerUp[0]) {
			// let go
			GameScreen.pointerUp[0] = false;
			this.padHeld = false;
			return 0;
		}
		int dx = GameScreen.pointerX[0] - (PAD_X + size / 2);
		int dy = GameScreen.pointerY[0] - (padTop() + size / 2);
		// The larger axis wins. A tie gives up or down.
		if (MathUtil.absValue(dx) > MathUtil.absValue(dy)) {
			return dx < 0 ? 4 : 6;
		}
		return dy < 0 ? 2 : 8;
	}

	// Target, cooldown bars and the flashes of the battle HUD
	private void drawHud(ScaledGraphics g) {
		if (damageFlashTimer > 0) {
			g.setColor(0xFFFF0000);
			g.fillRect(0, 0, GameScreen.screenWidth, 3);
			g.fillRect(0, GameScreen.screenHeight - 3, GameScreen.screenWidth, 3);
			g.fillRect(0, 0, 3, GameScreen.screenHeight);
			g.fillRect(GameScreen.screenWidth - 3, 0, 3, GameScreen.screenHeight);
		}
		if (target instanceof Unit && target.name != null) {
			Fonts.textFont.drawString(g, target.name, GameScreen.screenWidth / 2, SoftKeyScreen.headerHeight + 2, 2);
		}
		if (MapLoader.mapDone) {
			int y = GameScreen.screenHeight - SoftKeyScreen.buttonHeight - 8;
			drawBar(g, GameScreen.centerX - 40, y, attackCooldownBar, 18);
			for (int i = 0; i < cooldownBars.length; ++i) {
				drawBar(g, GameScreen.centerX - 40 + i * 28, y + 4, cooldownBars[i], 9);
			}
			if (MapLoader.mapType != MapLoader.SAFE_MAP) {
				drawHudLabels(g, y);
			}
		}
		// a flash grenade: white for longer the higher its level, then flickering out
		if (flashTime > 0 && (flashTime > 30 - flashLevel * 10 || flashOffset % 2 == 0)) {
			g.setColor(0xFFFFFFFF);
			g.fillRect(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
		}
	}

	// What the bars stand for on a battle map: the attack bar is the gun (its special once the combo is full),
	// then lying down (cooldownBars[0]), the grenade ([1]) and the knife ([2])
	private static void drawHudLabels(ScaledGraphics g, int y) {
		if (PlayerActor.combo == 10) {
			Fonts.textFont.drawString(g, "Chiêu", GameScreen.centerX, y - Fonts.textFont.getHeight() - 12, 2);
		}
		String[] labels = { "Nằm", "Lựu", "Dao" };
		for (int i = 0; i < labels.length; ++i) {
			Fonts.textFont.drawString(g, labels[i], GameScreen.centerX - 40 + i * 28 + 12, y - Fonts.textFont.getHeight(), 2);
		}
	}

	// 1 knife, 2 grenade, 3 kneel or lie down (PlayerActor.toggleRest), 4 the gun's special: the server sends
	// -118/-61 {10} when the combo is full, and the next attack is mode 10 (PlayerActor.autoAttack)
	private void useWeapon(int weapon) {
		PlayerActor me = PlayerActor.getLocalPlayer();
		// Weapons work only while standing (0) or kneeling (7), and never on the safe map.
		if (MapLoader.mapType == MapLoader.SAFE_MAP || me.actionState != 0 && me.actionState != 7) {
			return;
		}
		boolean kneeling = me.actionState == 7;
		// A small bar is full at 9, its max in drawHud.
		if (weapon == 1 && cooldownBars[2] >= 9) {
			PlayerActor.lastKnifeTime = GameScreen.now();
			me.attack((byte) (kneeling ? 5 : 4));
		} else if (weapon == 2 && cooldownBars[1] >= 9) {
			PlayerActor.lastGrenadeTime = GameScreen.now();
			me.attack((byte) (kneeling ? 3 : 2));
		} else if (weapon == 3) {
			me.toggleRest();
		} else if (weapon == 4 && PlayerActor.combo == 10) {
			PlayerActor.specialRequested = true;
			me.autoAttack(true);
		}
	}

	// A tap on the HUD's bars (see drawHudLabels): 4 the attack bar, else 3, 2, 1 for the small bars from the left
	private int hudButtonAt() {
		int y = GameScreen.screenHeight - SoftKeyScreen.buttonHeight - 8;
		if (!GameScreen.pointerClick[0] || MapLoader.mapType == MapLoader.SAFE_MAP
				|| !GameScreen.isPointerInRect(GameScreen.centerX - 40, y - 16, 80, 24)) {
			return 0;
		}
		GameScreen.pointerClick[0] = false;
		int x = GameScreen.pointerX[0] - (GameScreen.centerX - 40);
		// The upper strip above y - 4 is the special, but only with a full combo. Otherwise
		// columns of 28 px map from the left to 3, 2, 1, matching the bars' order lying, grenade,
		// knife.
		return GameScreen.pointerY[0] < y - 4 && PlayerActor.combo == 10 ? 4 : x < 28 ? 3 : x < 56 ? 2 : 1;
	}

	private static void drawBar(ScaledGraphics g, int x, int y, int value, int max) {
		// Max 18 is the attack bar, 80 px wide. The others are 24 px. At 9 of 18 the fill is 40
		// px.
		int width = max == 18 ? 80 : 24;
		g.setColor(0xFF000000);
		g.fillRect(x, y, width, 3);
		g.setColor(value >= max ? 0xFF00FF00 : 0xFFFFCC00);
		g.fillRect(x, y, width * value / max, 3);
	}

	// The top bar: the local player's name and HP, and the currencies; tapping it opens the menu
	public final void drawTopBar(ScaledGraphics g) {
		GameScreen.applyCamera(g);
		GameImages.drawHeaderBar(g, 0);
		if (this.pressState == 0) {
			g.setColor(0xFF5E0303);
			g.fillRect(0, SoftKeyScreen.headerHeight - 3, GameScreen.screenWidth - 70, 2);
		}
		PlayerActor me = PlayerActor.getLocalPlayer();
		// The maxHp check keeps the fill from dividing by zero. At 50 of 200 HP the fill is 70 *
		// 50 / 200 = 17 px.
		if (me.maxHp > 0) {
			drawPanel(g, 5, SoftKeyScreen.headerHeight / 2 - 11, 80);
			// Alternates white and red every two frames while the timer runs.
			g.setColor(hpFlashTimer % 4 > 1 ? 0xFFFFFFFF : 0xFFFF0000);
			g.fillRect(10, SoftKeyScreen.headerHeight / 2 - 5, 70 * me.hp / me.maxHp, 10);
		}
		Fonts.textFont.drawString(g, me.name, 45, SoftKeyScreen.headerHeight / 2 - Fonts.textFont.getHeight() / 2, 2);
		FloatingText.drawStats(g, GameScreen.screenWidth - 5, SoftKeyScreen.headerHeight / 2, true, false, true);
	}

	// A bar frame of the given width (the bar itself is 10 high, drawn 6 below y)
	public static void drawPanel(ScaledGraphics g, int x, int y, int width) {
		GameImages.drawFrame(g, x, y, width, 22, 0, -1);
	}

	// ---------------------------------------------------------------- input

	public final void handleInput() {
		if (menuOpen) {
			this.updateMenuInput();
			return;
		}
		if (GameScreen.overlay != null) {
			// the option bar (a dialog, a question) has the keys
			return;
		}
		PlayerActor me = PlayerActor.getLocalPlayer();
		// The menu, the option bar and the plane's arrival each take all input before anything
		// below runs.
		if (me.plane != null && !me.plane.done || me.actionState == 6) {
			// the plane is still bringing the player in
			return;
		}
		// A press on the top bar only marks it. The menu opens on release.
		if (GameScreen.pointerClick[0] && GameScreen.isPointerInRect(0, 0, GameScreen.screenWidth - 70, SoftKeyScreen.headerHeight)) {
			GameScreen.pointerClick[0] = false;
			this.pressState = 0;
		}
		if (this.pressState == 0 && GameScreen.pointerUp[0]) {
			GameScreen.pointerUp[0] = false;
			this.pressState = -1;
			this.openMainMenu();
			return;
		}
		boolean moved = false;
		int pad = this.padKey();
		// One direction per frame: left before right before up before down.
		if (GameScreen.keyHeld[4] || GameScreen.keyHeld[6] || GameScreen.keyHeld[2] || GameScreen.keyHeld[8] || pad != 0) {
			if (autoMoving) {
				me.stopMoving();
				autoMoving = false;
			}
			// Pressing a direction ends a walk started by a tap.
			if (GameScreen.keyHeld[4] || pad == 4) {
				me.move((byte) -1, me.range);
			} else if (GameScreen.keyHeld[6] || pad == 6) {
				me.move((byte) 1, me.range);
			} else if (GameScreen.keyHeld[2] || pad == 2) {
				me.move((byte) 2, me.range);
			} else {
				me.move((byte) 3, me.range);
			}
			moved = true;
		}
		// Runs only once the keys and the pad are released and no tap walk is going on.
		if (!moved && !autoMoving && (me.actionState == 1 || me.actionState == 2)) {
			me.finishAction();
			me.syncX();
			me.syncY();
			// the others see him stop, as at the end of a walk by touch (PlayerActor)
			PacketSender.getInstance().sendState(me.actionState);
		}
		// fire attacks; with "Cứu nhanh" shown it presses that button (SoftKeyScreen.handleInput)
		if (GameScreen.keyDown[5] && this.middleButton == null) {
			GameScreen.keyDown[5] = false;
			me.autoAttack(true);
		}
		// the HUD's other weapons: keys 1 knife, 3 grenade, 7 kneel or lie down, 9 the gun's special, or a tap on
		// their bars
		int weapon = GameScreen.keyDown[1] ? 1 : GameScreen.keyDown[3] ? 2 : GameScreen.keyDown[7] ? 3
				: GameScreen.keyDown[9] ? 4 : this.hudButtonAt();
		if (weapon != 0) {
			// All four keys are cleared, so one press uses one weapon once.
			GameScreen.keyDown[1] = GameScreen.keyDown[3] = GameScreen.keyDown[7] = GameScreen.keyDown[9] = false;
			this.useWeapon(weapon);
		}
		super.handleInput();
		// a tap on the map picks a unit as the target, elsewhere the player walks there
		if (GameScreen.pointerClick[0] && GameScreen.pointerY[0] > SoftKeyScreen.headerHeight
				&& GameScreen.pointerY[0] < GameScreen.screenHeight - SoftKeyScreen.buttonHeight) {
			GameScreen.pointerClick[0] = false;
			int x = GameScreen.pointerX[0] + cameraX;
			int y = GameScreen.pointerY[0] + cameraY;
			GameActor picked = null;
			// Mobs are picked before players. Map objects can be picked only on the safe map.
			for (int i = 0; i < mobs.size() && picked == null; ++i) {
				picked = pick((GameActor) mobs.elementAt(i), x, y);
			}
			for (int i = 0; i < players.size() && picked == null; ++i) {
				picked = pick((GameActor) players.elementAt(i), x, y);
			}
			for (int i = 0; i < npcs.size() && picked == null && MapLoader.mapType == MapLoader.SAFE_MAP; ++i) {
				if (npcs.elementAt(i) instanceof MapActor && pick((GameActor) npcs.elementAt(i), x, y) != null) {
					// a person of the town, the target: walk up to him; at the end of the way PlayerActor asks him (sendInteract)
					GameActor npc = (GameActor) npcs.elementAt(i);
					target = npc;
					PlayerActor.isAutoAttack = false;
					autoMoving = true;
					// Walks to one tile short of the object, on the player's side of it.
					me.moveTo(npc.x + (me.x < npc.x ? -MapLoader.tileSize : MapLoader.tileSize), npc.y);
					if (me.moveOrder != null) {
						me.moveOrder.npcId = npc.id;
					}
					return;
				}
			}
			if (picked instanceof PlayerActor && picked != me && MapLoader.mapType == MapLoader.SAFE_MAP) {
				// another player in the town: his menu
				targetPlayer = (PlayerActor) picked;
				this.openPlayerMenu();
				return;
			}
			if (picked != null) {
				target = picked;
				PlayerActor.isAutoAttack = true;
			} else if (y >= MapLoader.originY) {
				target = null;
				PlayerActor.isAutoAttack = false;
				autoMoving = true;
				me.moveTo(x, y);
			}
		}
	}

	private static GameActor pick(GameActor actor, int x, int y) {
		// The hit box is 40 px wide and runs from 50 px above the feet to 5 px below them.
		if (actor.visible && MathUtil.absDiff(actor.x, x) < 20 && y <= actor.y + 5 && y >= actor.y - 50) {
			return actor;
		}
		return null;
	}

	public static boolean checkInputBlocked(boolean force) {
		return menuOpen || resultPopup != null || force && GameScreen.overlay != null;
	}

	public final void selectSlot(int slot) {
		selectedSlot = slot;
		itemSelected = slot != 0;
	}

	public final void stopAttack() {
		PlayerActor.isAutoAttack = false;
		target = null;
	}

	// In an event map the fire key talks to the target instead
	public final void useMapAction() {
		if (target != null) {
			mobId = target instanceof Mob ? ((Mob) target).typeId : -1;
			PacketSender.getInstance().sendInteract(target.id);
		}
	}

	public final void moveToward(GameActor actor, int distance, boolean follow) {
		PlayerActor me = PlayerActor.getLocalPlayer();
		me.moveTo(actor.x + (me.x < actor.x ? -distance : distance), actor.y);
		autoMoving = follow;
	}

	public final void clearPendingItem(int playerId, byte slot) {
		if (playerId == PlayerActor.getLocalPlayer().id && slot != -1 && selectedSlot == slot) {
			this.selectSlot(0);
		}
	}

	// Ammunition: -1 per shot or grenade; (0, 0) counts it again from the bag (ammo 5 for the gun's kind, grenades 6)
	public static void refreshAmmo(int shots, int grenades) {
		// A nonzero argument is a change. Both zero recounts the totals from bag page 0.
		if (shots != 0 || grenades != 0) {
			PlayerActor.bullets += shots;
			PlayerActor.grenades += grenades;
			return;
		}
		ItemStats weapon = findItemStats(PlayerActor.getLocalPlayer().gunPart);
		if (weapon != null) {
			// how far the gun's shots fly and hit (its "Phạm vi", stat 9)
			PlayerActor.getLocalPlayer().sightRange = (short) weapon.findPrimaryValue(9);
		}
		int bulletCount = 0;
		int grenadeCount = 0;
		for (int i = 0; ownedItems[0] != null && i < ownedItems[0].size(); ++i) {
			ItemStats item = (ItemStats) ownedItems[0].elementAt(i);
			ItemStats template = findItemStats(item.id);
			// With no gun template found, no bullets are counted. Only ammo of the gun's subType
			// counts.
			if (template != null && template.category == 5 && weapon != null && template.subType == weapon.subType) {
				bulletCount += item.quantity;
			} else if (template != null && template.category == 6) {
				grenadeCount += item.quantity;
			}
		}
		// The totals are cut to short.
		PlayerActor.bullets = (short) bulletCount;
		PlayerActor.grenades = (short) grenadeCount;
	}

	public static void refreshInventoryBonuses() {
	}

	// ---------------------------------------------------------------- menu

	public static void openMenu(Vector items) {
		MapScreen screen = getInstance();
		screen.currentMenu = items;
		screen.menuIndex = 0;
		screen.overlayLevel = 0;
		// Labels are wrapped to 110 px once, when the menu opens. The rows' heights follow from
		// that.
		screen.menuLines = new String[items.size()][];
		for (int i = 0; i < items.size(); ++i) {
			screen.menuLines[i] = Fonts.textFont.wrap(((MenuButton) items.elementAt(i)).label, 110);
		}
		// An empty list leaves the menu closed.
		menuOpen = items.size() > 0;
	}

	private void closeMenu() {
		menuOpen = false;
		this.currentMenu = null;
		this.overlayLevel = 0;
	}

	public final void updateMenuTimers() {
		// Stops at 10. render draws the menu only above 5, so it shows from the sixth frame after
		// opening.
		if (this.overlayLevel < 10) {
			++this.overlayLevel;
		}
		// A positive menuDelay closes the menu after that many frames. A delay of 0 keeps it open.
		if (menuDelay > 0) {
			--menuDelay;
			if (menuDelay == 0) {
				this.closeMenu();
			}
		}
	}

	/**
	 * menuRowY(size) gives the bottom of the last row, which drawOverlay uses as the panel's
	 * bottom.
	 */
	private int menuRowY(int index) {
		int y = SoftKeyScreen.headerHeight + 5;
		for (int i = 0; i < index; ++i) {
			y += this.menuLines[i].length * Fonts.textFont.getHeight() + 6;
		}
		return y;
	}

	// Keys or taps on the open menu
	public final void updateMenuInput() {
		if (this.currentMenu == null || this.currentMenu.size() == 0) {
			this.closeMenu();
			return;
		}
		Vector items = this.currentMenu;
		int chosen = -1;
		if (GameScreen.keyDown[2]) {
			// Adding size - 1 before the modulo wraps index 0 to the last row.
			this.menuIndex = (this.menuIndex + items.size() - 1) % items.size();
		} else if (GameScreen.keyDown[8]) {
			this.menuIndex = (this.menuIndex + 1) % items.size();
		} else if (GameScreen.keyDown[5] || GameScreen.keyDown[12]) {
			chosen = this.menuIndex;
		} else if (GameScreen.keyDown[13]) {
			this.closeMenu();
		} else if (GameScreen.pointerClick[0]) {
			// a tap on a row chooses it, elsewhere it closes the menu
			GameScreen.pointerClick[0] = false;
			for (int i = 0; i < items.size(); ++i) {
				if (GameScreen.isPointerInRect(menuOffset, this.menuRowY(i), 120, this.menuRowY(i + 1) - this.menuRowY(i))) {
					chosen = i;
				}
			}
			if (chosen == -1) {
				this.closeMenu();
			}
		}
		// Every key is cleared, so the press that acted on the menu does not reach the map
		// afterwards.
		GameScreen.clearPressedKeys();
		if (chosen != -1) {
			// The menu is closed before the action runs, so an action that opens another menu
			// (1015) keeps it open.
			this.closeMenu();
			((MenuButton) items.elementAt(chosen)).activate();
		}
	}

	// The open menu as a panel under the top bar
	public final void drawOverlay(ScaledGraphics g) {
		if (this.currentMenu == null) {
			return;
		}
		GameScreen.applyCamera(g);
		int bottom = this.menuRowY(this.currentMenu.size());
		GameImages.drawPanel(g, menuOffset, SoftKeyScreen.headerHeight, 120, bottom - SoftKeyScreen.headerHeight + 5);
		GameScreen.applyCamera(g);
		for (int i = 0; i < this.currentMenu.size(); ++i) {
			int y = this.menuRowY(i);
			if (i == this.menuIndex) {
				g.setColor(0xFF5E0303);
				g.fillRect(menuOffset + 5, y - 2, 110, this.menuRowY(i + 1) - y - 2);
			}
			for (int j = 0; j < this.menuLines[i].length; ++j) {
				Fonts.textFont.drawString(g, this.menuLines[i][j], menuOffset + 60, y + j * Fonts.textFont.getHeight(), 2);
			}
		}
	}

	private void openMainMenu() {
		Vector items = new Vector();
		items.addElement(new MenuButton("Hành trang", this, 1003));
		if (shopItems.size() > 0) {
			items.addElement(new MenuButton("Vật phẩm", new ItemListAction(this, (byte) 0)));
		}
		// in a battle, the things carried in the equipment (category 10) are used from here (-118/-71)
		for (int i = 0; MapLoader.mapType != MapLoader.SAFE_MAP && ownedItems[0] != null && i < ownedItems[0].size(); ++i) {
			ItemStats item = (ItemStats) ownedItems[0].elementAt(i);
			ItemStats template = findItemStats(item.id);
			if (template != null && template.category == 10 && item.quantity > 0) {
				ItemData data = new ItemData();
				data.id = item.id;
				data.prices = new int[0];
				items.addElement(new MenuButton(new StringBuffer(template.title).append(" x").append(item.quantity).toString(),
						new UseItemAction(this, data)));
			}
		}
		for (int i = 0; i < optionLabels.length; ++i) {
			items.addElement(new MenuButton(new StringBuffer(optionChecked[i] ? "[x] " : "[ ] ").append(optionLabels[i]).toString(),
					new ActionHandler(this, (byte) i, (byte) 0, (byte) 0)));
		}
		items.addElement(new MenuButton("Bạn bè", this, 1004));
		items.addElement(new MenuButton("Đội", this, 1005));
		items.addElement(new MenuButton("Tiểu đội", this, 1015));
		items.addElement(new MenuButton("Thông tin", this, 1006));
		items.addElement(new MenuButton("Quà may mắn", this, 1009));
		items.addElement(new MenuButton("Đổi khu", this, 1007));
		items.addElement(new MenuButton("Cài đặt", this, 1008));
		items.addElement(new MenuButton("Cập nhật thông tin", this, 1010));
		items.addElement(new MenuButton(Labels.exitText, this, 1011));
		menuOffset = 0;
		menuDelay = 0;
		openMenu(items);
	}

	// A player tapped in the town: ask him to be friends
	private void openPlayerMenu() {
		Vector items = new Vector();
		items.addElement(new MenuButton("Kết bạn", this, 1014));
		items.addElement(new MenuButton("Thông tin", this, 1030));
		menuOffset = 0;
		menuDelay = 0;
		openMenu(items);
	}

	// An option of the map's list (optionLabels) switched on or off
	public static void toggleOption(byte index) {
		// index must lie within optionLabels. The server is told which option changed.
		optionChecked[index] = !optionChecked[index];
		PacketSender.getInstance().sendActionByte(index);
	}

	public final void onButton(int id) {
		switch (id) {
			case 1001:
				this.openMainMenu();
				break;
			case 1002:
				ChatDialog.getInstance().open(this, "");
				break;
			case 1003:
				// the bag opens when both pages are back (showInventory)
				inventoryDirty = true;
				// Page 1 is asked for before page 0. showInventory opens the screen when page 0
				// arrives with inventoryDirty set.
				PacketSender.getInstance().requestInventory(1);
				PacketSender.getInstance().requestInventory(0);
				break;
			case 1004:
				FriendScreen.getInstance().needsReload = true;
				FriendScreen.getInstance().groupMode = false;
				PacketSender.getInstance().requestFriendList(0);
				break;
			case 1005:
				TeamListMenu.getInstance().mode = TeamListMenu.MODE_JOIN;
				PacketSender.getInstance().requestTeamList();
				break;
			case 1006:
				PlayerInfoScreen.requested = true;
				PacketSender.getInstance().requestPlayerInfo(PlayerActor.getLocalPlayer().id);
				break;
			case 1030:
				// the profile of the player tapped in the town
				PlayerInfoScreen.requested = true;
				// targetPlayer is the player picked by the last tap in the town.
				PacketSender.getInstance().requestPlayerInfo(targetPlayer.id);
				break;
			case 1007:
				ZoneSelector.getInstance().open();
				break;
			case 1008:
				OptionsMenu.getInstance().setActive();
				OptionsMenu.getInstance().show();
				break;
			case 1009:
				LuckyDraw.getInstance().init();
				LuckyDraw.getInstance().setActive();
				break;
			case 1010:
				new AccountInfoPopup().activate();
				break;
			case 1011:
				GameScreen.exitGame();
				break;
			case 1012:
				// "Cứu nhanh": walk back to where the hostage was lost
				this.quickSaveButton = null;
				updateCamera();
				autoMoving = true;
				PlayerActor.getLocalPlayer().moveTo(lostHostageX, PlayerActor.getLocalPlayer().y);
				break;
			case 1013:
				showDialog(null);
				break;
			case 1014:
				PacketSender.getInstance().sendFriendInvite((byte) 0, targetPlayer.id, (byte) 0);
				GameScreen.addMessage(new StringBuffer("Đã mời ").append(targetPlayer.name).append(" kết bạn").toString());
				break;
			case 1015:
				// the squad: the player's own (RoomChatScreen) or a new one (TeamScreen's emblems)
				Vector squad = new Vector();
				squad.addElement(new MenuButton("Đội của tôi", this, 1016));
				squad.addElement(new MenuButton("Tạo đội", this, 1017));
				openMenu(squad);
				break;
			case 1016:
				TeamListMenu.getInstance().mode = TeamListMenu.MODE_JOIN;
				PacketSender.getInstance().requestTeamInfo();
				break;
			case 1017:
				PacketSender.getInstance().sendCreateTeam("", 0, 3);
				break;
			case 1018:
				// the party invitation declined: the inviter is told
				PacketSender.getInstance().sendInviteAnswer((byte) 0, inviterId);
				showDialog(null);
				break;
		}
	}

	public final void onTextReceived(String text) {
		// the phone's editor hands back its text even when it was left empty
		if (text.trim().equals("")) {
			return;
		}
		PacketSender.getInstance().sendChat(text);
		PlayerActor.getLocalPlayer().bubble = new SpeechBubble(150, text);
	}

	// ---------------------------------------------------------------- server notifications

	// A message in the option bar with a close button; null closes it
	public static void showDialog(String[] lines) {
		if (lines == null) {
			GameScreen.overlay = null;
			return;
		}
		StringBuffer text = new StringBuffer();
		for (int i = 0; i < lines.length; ++i) {
			// Lines are joined with a newline between them and none after the last one.
			text.append(lines[i]).append(i < lines.length - 1 ? "\n" : "");
		}
		Vector items = new Vector();
		items.addElement(new MenuButton(Labels.closeText, getInstance(), 1013));
		showPrompt(items, text.toString());
	}

	private static void showPrompt(Vector items, String text) {
		GameScreen.overlay = DialogScreen.getInstance();
		DialogScreen.getInstance().showOptions(items, text, true);
	}

	// A friend's invitation (-119/-84); "Có" accepts it
	public final void showFriendInvite(int playerId, String message) {
		Vector items = new Vector();
		items.addElement(new MenuButton(Labels.yesText, new FriendInviteAcceptAction(this, playerId, (byte) 1)));
		items.addElement(new MenuButton(Labels.noText, this, 1013));
		showPrompt(items, message);
	}

	// An invitation to a party (-118/-68)
	public final void showInvite(int playerId, String text) {
		Vector items = new Vector();
		items.addElement(new MenuButton(Labels.yesText, new InviteAcceptAction(this, playerId)));
		items.addElement(new MenuButton(Labels.noText, this, 1018));
		inviterId = playerId;
		showPrompt(items, text);
	}

	// The battle items for sale (-119/-98 on a mission map, MapLoader.typeTown), listed by ItemListAction
	public final void setShopItems(Vector items) {
		shopItems = items;
	}

	// A page of the bag (-119/-110): kept for findOwnedItem, and shown when the bag asked for it
	public static void showInventory(byte mode, byte extra, byte page, Vector items) {
		// mode indexes ownedItems and must lie in 0..10.
		ownedItems[mode] = items;
		if (mode == 1) {
			unlockedSlots = extra;
		} else if (mode == 10) {
			shopUnlockedSlots = extra;
		}
		if (mode == 0) {
			refreshAmmo(0, 0);
		}
		InventoryScreen screen = InventoryScreen.getInstance();
		// the upgrade (3), improve (4), dismantle (5), supply (6) and warehouse (10) lists come when an NPC's option asks
		// for them: they open the screen
		boolean asked = mode >= 3 && mode <= 6 || mode == 10;
		// the bag (1) goes to the screen even while it is closed: the shop and those lists show it too
		if (!inventoryDirty && GameScreen.subScene != screen && !asked && mode != 1) {
			return;
		}
		screen.setItems(inventoryCells(mode), mode);
		// Only page 0 or an asked list opens the screen, and this clears inventoryDirty.
		if (inventoryDirty && mode == 0 || asked) {
			inventoryDirty = false;
			screen.setActive();
		}
	}

	// The cells of a page: its items; the bag and the warehouse show each open slot, empty ones too, and one locked cell
	// after them ("Mở")
	private static Vector inventoryCells(byte mode) {
		Vector items = ownedItems[mode];
		Vector list = new Vector();
		// Slots 0 to unlockedSlots inclusive: 20 open slots give 21 cells. Other pages get no
		// empty cells.
		for (int slot = 0; slot <= (mode == 1 ? unlockedSlots : mode == 10 ? shopUnlockedSlots : -1); ++slot) {
			ItemData cell = new ItemData();
			cell.id = -1;
			cell.slot = (byte) slot;
			cell.group = mode;
			list.addElement(cell);
		}
		for (int i = 0; i < items.size(); ++i) {
			ItemStats item = (ItemStats) items.elementAt(i);
			ItemData data = new ItemData();
			data.id = item.id;
			data.slot = item.slot;
			data.group = mode;
			data.nameLines = Fonts.textFont.wrap(item.title, InventoryScreen.cellSize - 20);
			// An item whose slot falls inside the cells replaces that empty cell. Any other item
			// is appended after the cells.
			if ((mode == 1 || mode == 10) && item.slot >= 0 && item.slot < list.size()) {
				list.setElementAt(data, item.slot);
			} else {
				list.addElement(data);
			}
		}
		return list;
	}

	public static void showPlayerList(Vector list) {
		TeamMenu.getInstance().setMembers(list);
	}

	public static void showTradeMessage(int senderId, String message) {
		if (!message.equals("")) {
			GameScreen.addMessage(message);
		}
	}

	public static void showPlayerBubble(int playerId, String text) {
		PlayerActor player = findPlayerById(playerId);
		if (player != null) {
			player.bubble = new SpeechBubble(150, text);
		}
	}

	public static void showMobBubble(short id, String text) {
		Mob mob = findMobById(id);
		if (mob != null) {
			mob.bubble = new SpeechBubble(50, text);
		}
	}

	public static void showReward(int playerId, byte[] types, int[] values) {
		PlayerActor player = findPlayerById(playerId);
		for (int i = 0; player != null && i < values.length; ++i) {
			player.floatingTexts.addElement(new FloatingText(player.x2, player.y2 - player.height, MathUtil.randomChoice(1, -1),
					MathUtil.randomChoice(-1, -2), new StringBuffer("+").append(values[i]).toString(), 5));
		}
	}

	public static void onMobReward(int id, int exp, int money) {
		Mob mob = findMobById(id);
		if (mob != null) {
			mob.floatingTexts.addElement(new FloatingText(mob.x2, mob.y2 - mob.height, MathUtil.randomChoice(1, -1),
					MathUtil.randomChoice(-1, -2), new StringBuffer("+").append(exp).append(Fonts.expSuffix).toString(), 5));
			mob.floatingTexts.addElement(new FloatingText(mob.x2, mob.y2 - mob.height - 10, MathUtil.randomChoice(1, -1),
					MathUtil.randomChoice(-1, -2), new StringBuffer("+").append(money).append(Fonts.moneySuffix).toString(), 1));
		}
	}

	public static void onDamage(int playerId, int amount, byte kind) {
		PlayerActor player = findPlayerById(playerId);
		if (player != null) {
			player.onHit(player.hp - amount, amount, kind);
		}
	}

	public static void onHeal(int playerId, int amount, byte kind) {
		PlayerActor player = findPlayerById(playerId);
		if (player != null) {
			// Healing is capped at maxHp. The amount is passed negated.
			player.onHeal(Math.min(player.hp + amount, player.maxHp), -amount, kind);
		}
	}

	// A player hit by causeId; hp is what is left
	public final void applyAttack(int playerId, int causeId, int damage, byte delay, int hp) {
		PlayerActor player = findPlayerById(playerId);
		if (player != null) {
			player.onHit(hp, damage, -1);
		}
	}

	// The local player's melee special: the attack mode and its effect (PlayerActor.attachedEffectType)
	public static void onPlayerAction(int playerId, byte action, byte value) {
		PlayerActor player = findPlayerById(playerId);
		if (player != null) {
			player.attachedEffectType = value;
			player.attack(action);
		}
	}

	// 1 makes the player blink while hit (PlayerActor.attackStyle)
	public static void onPlayerFlag(int playerId, byte flag) {
		PlayerActor player = findPlayerById(playerId);
		if (player != null) {
			player.attackStyle = flag;
		}
	}

	// The red line that MapLoader draws over the lanes at x = value * 16 (lane -1 hides it)
	public static void setLaneInfo(byte lane, byte value) {
		redLineLane = lane;
		// The byte is read unsigned, 0..255, and multiplied by 16: a value of 10 puts the line at
		// x = 160.
		redLineX = (value & 255) << 4;
	}

	// -118/-94: an item on the map (mode 0) or one that flies to the player ownerId
	public static void addProjectile(byte mode, DroppedItem projectile, int ownerId, byte direction) {
		PlayerActor owner = findPlayerById(ownerId);
		if (mode == 0) {
			// A drop lies half a tile above the bottom of the fourth tile row from originY.
			projectile.y = MapLoader.originY + MapLoader.tileSize * 4 - MapLoader.tileSize / 2;
			projectile.launch(projectile.x, projectile.y - 20, projectile.y);
		} else if (owner != null) {
			projectile.launch(owner.x2, owner.y2 - 20, owner.y2);
			// picked up: the item of the same id lying on the map flies from there to the player
			for (int lane = 0; lane < layerCount; ++lane) {
				// Walks backwards because matches are removed. Every matching free item is taken
				// away, and the last one handled sets the launch point.
				for (int i = layerItems[lane].size() - 1; i >= 0; --i) {
					Object item = layerItems[lane].elementAt(i);
					if (item instanceof DroppedItem && ((DroppedItem) item).target == null
							&& ((DroppedItem) item).itemId == projectile.itemId) {
						projectile.imageId = ((DroppedItem) item).imageId;
						projectile.launch(((DroppedItem) item).x, ((DroppedItem) item).y - 20, owner.y2);
						layerItems[lane].removeElementAt(i);
					}
				}
			}
			projectile.attachTo(owner);
		} else {
			// A flying item without a known owner is dropped.
			return;
		}
		// The lane is computed after the launch, from the item's new position.
		projectile.lane = (byte) projectile.getLane();
		layerItems[projectile.lane].addElement(projectile);
	}

	// -118/-63: a skill bursts at (x, y) and takes values[i] HP from each target (type 1 player, else mob)
	public static void showSkillEffect(int playerId, byte skill, short x, short y, byte[] types, int[] ids, int[] values, byte[] flags) {
		AnimatedEffect.spawn(22, x, y, 0, 1);
		for (int i = 0; i < ids.length; ++i) {
			// types, values and flags must be at least as long as ids.
			Unit unit = types[i] == 1 ? (Unit) findPlayerById(ids[i]) : (Unit) findMobById(ids[i]);
			if (unit != null) {
				unit.onHit(unit.hp - values[i], values[i], flags[i]);
			}
		}
	}

	public final void applyProfile(byte first, byte second, short weaponId) {
		// Set when the two bytes are equal.
		this.weaponRestricted = first == second;
	}

	public final void onHostageFailed() {
		new QuickSaveAction(this).run();
	}

	public final void onHostageSaved() {
		this.quickSaveButton = null;
		updateCamera();
	}

	static {
		resetLayers();
	}
}
