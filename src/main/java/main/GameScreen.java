/*
 * Drives the game screen. onFrame first handles the connection-failure and disconnect flags. It
 * then gives input to the topmost layer, updates every active layer, and moves the message banner
 * that is fed from the static message queue. paint draws the same layers from bottom to top, then
 * the transition and the message log. Key and pointer callbacks write into static edge and level
 * arrays that screens read during onFrame, and clearPressedKeys wipes the one-frame edges at the
 * end of each frame. Most state is static so other screens can reach it through the class;
 * instance is kept as the target for button callbacks.
 */
package main;

import java.io.IOException;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.SoftKeyScreen;
import unnamed.BigImageCache;
import unnamed.ChatDialog;
import unnamed.ConnectionUtil;
import unnamed.DialogScreen;
import unnamed.FriendScreen;
import unnamed.Fonts;
import unnamed.GameCanvas;
import unnamed.GameImages;
import unnamed.MapScreen;
import unnamed.IntListener;
import unnamed.InventoryScreen;
import unnamed.QueuedMessage;
import unnamed.Labels;
import unnamed.LoginScreen;
import unnamed.MapLoader;
import unnamed.MathUtil;
import unnamed.MenuButton;
import unnamed.InputField;
import java.util.Vector;
import unnamed.MenuPainter;
import unnamed.MessagePopup;
import unnamed.PacketSender;
import unnamed.PopupScreen;
import unnamed.ProgressBar;
import unnamed.ScaledGraphics;
import unnamed.TileScreen;
import unnamed.WorldMapScreen;
import unnamed.BaseScreen;

public final class GameScreen extends GameCanvas implements IntListener,
		Runnable {

	public static boolean touchEnabled;
	public static boolean largeScreen;
	public static GameScreen instance;
	public static boolean connectFailed;
	public static boolean disconnected;
	/**
	 * The key arrays have 14 slots, 0 to 13, filled by keyPressed and keyReleased. keyDown is the
	 * press edge and lasts one frame. keyUp is the release edge and stays until clearReleasedKeys
	 * runs. keyHeld stays true from press until release.
	 */
	public static boolean[] keyDown;
	public static boolean[] keyUp;
	public static boolean[] keyHeld;
	/**
	 * Pointer state uses only index 0: one touch at a time.
	 */
	public static boolean[] pointerDown;
	public static boolean[] pointerClick;
	public static boolean[] pointerUp;
	public static int[] pointerX;
	public static int[] pointerY;
	private static int[] pointerStartX;
	private static int[] pointerStartY;
	public static int[] pointerPressX;
	public static int[] pointerPressY;
	public static int frameCount;
	private static int messageTimer;
	private static boolean slowPulse;
	private static boolean rarePulse;
	private static long slowPulseTime;
	private static long rarePulseTime;
	public static byte stateNone;
	public static byte stateRunning;
	public static byte statePaused;
	public static byte stateOver;
	public static byte stateDefault;
	public static int screenWidth;
	public static int screenHeight;
	public static int centerX;
	public static int centerY;
	/**
	 * These are the layers onFrame and paint walk through. currentScreen is the base layer; popup
	 * takes the place of mainMenu when both are set, while overlay and subScene are handled on
	 * their own.
	 */
	public static TileScreen currentScreen;
	public static SoftKeyScreen mainMenu;
	public static SoftKeyScreen overlay;
	public static PopupScreen popup;
	private static MessagePopup dialogBox;
	public static BaseScreen subScene;
	public static MenuPainter hud;
	private static int touchIndex;
	private ScaledGraphics graphics;
	public static ProgressBar transition;
	public static byte lastState;
	private static byte currentState;
	public static byte menuState;
	public static boolean lowMemory;
	private static long lastInputTime;
	private long hashPressTime;
	public static int mobImagePixels;
	public static int largestMobImageId;
	public static int largestMobImageWidth;
	public static int largestMobImageHeight;
	public static int objectImagePixels;
	public static int largestObjectImageId;
	public static int largestObjectImageWidth;
	public static int largestObjectImageHeight;
	public static int tileRows;
	public static int scrollY;
	public static int maxX;
	public static int maxY;
	private static Vector messageLog;
	private static boolean[] pointerHandled;
	/**
	 * textY is the banner's current vertical position and textTargetY the position it slides
	 * toward. A target of 0 means the banner is leaving and the next queued message may be taken.
	 */
	private static int textY;
	private static int textTargetY;
	private static int textWidth;
	private static int textHeight;
	public static Vector messageQueue;
	public static String[] messageLines;
	private static byte messageStyle;
	public static long messageDuration;
	private static long messageStartTime;

	/**
	 * Screen metrics are read once here from the canvas's logical size. The touch and large-screen
	 * flags are decided only at this point, so later size changes do not update them.
	 */
	public GameScreen() {
		this.graphics = new ScaledGraphics();
		screenWidth = getLogicalWidth();
		screenHeight = getLogicalHeight();
		centerX = GameScreen.screenWidth / 2;
		centerY = GameScreen.screenHeight / 2;
		if (hasPointerEvents()) {
			GameScreen.touchEnabled = true;
			if (GameScreen.screenWidth >= 240) {
				GameScreen.largeScreen = true;
			}
		}
		GameScreen.dialogBox = new MessagePopup();
		// Short screens of 160 px height or less get a smaller slot size of 17.
		if (GameScreen.screenHeight <= 160) {
			SoftKeyScreen.slotSize = 17;
		}
		GameScreen.instance = this;
		System.gc();
		GameScreen.hud = new MenuPainter();
		GameImages.loadHud();
		// totalMemory is the heap size right now, in bytes, so dividing by 1024 gives KB. A heap
		// of 2048 KB or less marks the device as low on memory.
		final long heap = Runtime.getRuntime().totalMemory() / 1024L;
		System.out.println(new StringBuffer().append("getHeapSize: ")
				.append(heap).toString());
		if (heap <= 2048L) {
			GameScreen.lowMemory = true;
		}
	}

	/**
	 * Images sit in a folder named after the current scale: with scale 2 and name "/hud.png" the
	 * path is "/x2/hud.png". If createImage throws IOException, null is returned, so callers must
	 * handle a missing image.
	 */
	public static Image loadImage(final String name) {
		final String path = new StringBuffer().append("/x")
				.append(ScaledGraphics.scale).append(name).toString();
		Image img = null;
		try {
			img = Image.createImage(path);
		} catch (IOException e) {
		}
		return img;
	}

	/**
	 * The handshake is sent right after the connection is asked for, through the same singleton
	 * transport.
	 */
	public static void connect(final String host, final int port) {
		ConnectionUtil.getInstance().connect(host, port);
		PacketSender.getInstance().sendHandshake();
	}

	/**
	 * Translating by the negative of the current offset returns drawing to the screen origin, and
	 * the clip is reset to the whole logical screen. Each layer in paint therefore starts from a
	 * known state.
	 */
	public static void applyCamera(final ScaledGraphics g) {
		g.translate(-g.getOffsetX(), -g.getOffsetY());
		g.setClip(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
	}

	public final void refreshLayout() {
		GameScreen.screenWidth = getLogicalWidth();
		GameScreen.screenHeight = getLogicalHeight();
		GameScreen.centerX = GameScreen.screenWidth / 2;
		GameScreen.centerY = GameScreen.screenHeight / 2;
		if (hasPointerEvents()) {
			new Vector();
		}
	}

	public final void start() {
		new Thread(this).start();
	}

	/**
	 * Does one frame of game logic. Several layers can clear themselves or others while handling
	 * input, which is why each layer field is checked for null again before its update is called.
	 */
	public final void onFrame() {
		final long tick = System.currentTimeMillis();
		// pulse flags are true for a single frame every 780 ms / 7800 ms
		if (tick - GameScreen.slowPulseTime >= 780L && !GameScreen.slowPulse) {
			GameScreen.slowPulse = true;
			GameScreen.slowPulseTime = tick;
		} else {
			GameScreen.slowPulse = false;
		}
		if (tick - GameScreen.rarePulseTime >= 7800L && !GameScreen.rarePulse) {
			GameScreen.rarePulse = true;
			GameScreen.rarePulseTime = tick;
		} else {
			GameScreen.rarePulse = false;
		}
		if (GameScreen.messageTimer > 0) {
			--GameScreen.messageTimer;
		}
		// Every 10001 frames the idle check runs. If there has been no key or pointer input for 20
		// s while the login screen is shown, the MIDlet ends. Because lastInputTime starts at 0, a
		// session with no input at all passes the time test.
		if (++GameScreen.frameCount > 10000) {
			if (System.currentTimeMillis() - GameScreen.lastInputTime > 20000L
					&& GameScreen.currentScreen == LoginScreen.getInstance()) {
				GameMidlet.midlet.notifyDestroyed();
			}
			GameScreen.frameCount = 0;
		}
		// Each flag is handled here, then cleared, so its cleanup runs once per time it is raised.
		if (GameScreen.connectFailed) {
			addMessage("Không thể kết nối.");
			ConnectionUtil.getInstance().close();
			GameScreen.connectFailed = false;
			LoginScreen.getInstance().showReconnect();
		}
		// Resets screen, inventory, chat, map and cache state so the client is back at a fresh
		// login screen before the reconnect prompt and message.
		if (GameScreen.disconnected) {
			if (GameScreen.currentScreen == FriendScreen.instance) {
				FriendScreen.getInstance().refreshMenu();
			}
			WorldMapScreen.selectedIndex = 0;
			LoginScreen.getInstance().loginPending = false;
			InventoryScreen.getInstance().clearLists();
			ConnectionUtil.getInstance().close();
			GameScreen.disconnected = false;
			InventoryScreen.instance = null;
			final ChatDialog chat = ChatDialog.getInstance();
			chat.inputBox.setText("");
			chat.active = false;
			MapScreen.getInstance().resetState();
			BigImageCache.loaded = false;
			MapLoader.prevMapId = -1;
			MapLoader.defaultMapId = -1;
			MapLoader.lastMapId = -1;
			MapLoader.mapId = 0;
			LoginScreen.getInstance().reset();
			LoginScreen.getInstance().onShow(false);
			GameScreen.transition = null;
			LoginScreen.getInstance().showReconnect();
			addMessage("Mất kết nối");
		}
		// Nothing is updated until a current screen exists, and that includes the message banner
		// and the clearing of key edges.
		if (GameScreen.currentScreen != null) {
			if (GameScreen.popup != null) {
				if (GameScreen.transition == null) {
					GameScreen.popup.handleInput();
				}
				if (GameScreen.popup != null) {
					GameScreen.popup.update();
				}
			} else if (GameScreen.mainMenu != null) {
				if (GameScreen.transition == null) {
					GameScreen.mainMenu.handleInput();
				}
				if (GameScreen.mainMenu != null) {
					GameScreen.mainMenu.update();
				}
			}
			if (GameScreen.overlay != null) {
				if (GameScreen.transition == null) {
					GameScreen.overlay.handleInput();
				}
				if (GameScreen.overlay != null) {
					GameScreen.overlay.update();
				}
			}
			if (GameScreen.subScene != null) {
				if (GameScreen.transition == null) {
					GameScreen.subScene.handleInput();
				}
				if (GameScreen.subScene != null) {
					GameScreen.subScene.update();
				}
			}
			// The base screen gets input only when no sub-scene, main menu, popup, open chat or
			// transition is present, but it is updated every frame.
			if (GameScreen.subScene == null && GameScreen.mainMenu == null
					&& GameScreen.popup == null
					&& !ChatDialog.getInstance().active
					&& GameScreen.transition == null) {
				GameScreen.currentScreen.handleInput();
			}
			GameScreen.currentScreen.update();
			if (ChatDialog.getInstance().active) {
				ChatDialog.getInstance().handleInput();
			}
			if (ChatDialog.getInstance().active) {
				ChatDialog.getInstance().update();
			}
			// take the next queued message once the current one has slid away
			if (GameScreen.textTargetY == 0) {
				if (GameScreen.messageQueue.size() == 0) {
					GameScreen.messageLines = null;
					GameScreen.messageDuration = 0L;
				} else {
					GameScreen.messageStyle = ((QueuedMessage) GameScreen.messageQueue
							.elementAt(0)).style;
					final String[] lines = Fonts.textFont
							.wrap(((QueuedMessage) GameScreen.messageQueue
									.elementAt(0)).text,
									GameScreen.textWidth - 20);
					GameScreen.messageQueue.removeElementAt(0);
					// The box height is twice the text height plus one. For example, 2 lines with
					// a 12 px font gives 2*12*2+1 = 49.
					GameScreen.textHeight = (lines.length * Fonts.textFont.getHeight() << 1) + 1;
					boolean isSame = true;
					if (GameScreen.messageLines == null
							|| lines.length != GameScreen.messageLines.length) {
						isSame = false;
					} else {
						for (int i = 0; i < lines.length; ++i) {
							if (!lines[i].equals(GameScreen.messageLines[i])) {
								isSame = false;
								break;
							}
						}
					}
					GameScreen.messageLines = lines;
					// The display time grows with the number of lines: 1 line shows for 2000 ms
					// and 3 lines for 2000+1500*2 = 5000 ms.
					GameScreen.messageDuration = 2000 + 1500
							* (GameScreen.messageLines.length - 1);
					// A message whose wrapped lines equal the ones already shown does not slide in
					// again: the target stays 0, so the repeat is not shown a second time.
					if (!isSame) {
						GameScreen.textTargetY = SoftKeyScreen.headerHeight + 7;
						GameScreen.textY = 0;
					}
				}
			}
			// Each frame the banner moves half the distance left, then snaps once within 2 px.
			// From 0 toward a target of 27 it moves 0, 13, 20, 23, 25, then snaps to 27. The start
			// time keeps being reset while it moves, so the display time counts from when the
			// banner arrives.
			if (MathUtil.absValue(GameScreen.textY
					- GameScreen.textTargetY) > 2) {
				GameScreen.textY += (GameScreen.textTargetY - GameScreen.textY) / 2;
				GameScreen.messageStartTime = System.currentTimeMillis();
			} else {
				GameScreen.textY = GameScreen.textTargetY;
				if (System.currentTimeMillis() - GameScreen.messageStartTime > GameScreen.messageDuration) {
					GameScreen.textTargetY = 0;
				}
			}
			// Key press edges and the pointer-up edge last only for the frame in which the screens
			// saw them.
			clearPressedKeys();
		}
		if (GameScreen.transition != null) {
			GameScreen.transition.update();
		}
	}

	/**
	 * Maps raw key codes to the 14 slots. Every key except '#' is also sent to handleKey at once.
	 * The codes 42 and 35 are '*' and '#', and 48 to 57 are the digits. Among the digits, only 0,
	 * 1, 3, 7 and 9 get slots here; the rest go only to handleKey.
	 */
	protected final void keyPressed(final int keyCode) {
		GameScreen.lastInputTime = System.currentTimeMillis();
		final int key = keyCode;
		// '#' is passed on at release, depending on how long it was held
		if (key != 35) {
			handleKey(key);
		}
		switch (key) {
		case 42:
			GameScreen.keyHeld[10] = true;
			GameScreen.keyDown[10] = true;
			return;
		case 35:
			hashPressTime = System.currentTimeMillis();
			GameScreen.keyHeld[11] = true;
			GameScreen.keyDown[11] = true;
			return;
		case 55:
			GameScreen.keyHeld[7] = true;
			GameScreen.keyDown[7] = true;
			return;
		case 57:
			GameScreen.keyHeld[9] = true;
			GameScreen.keyDown[9] = true;
			return;
		case 48:
			GameScreen.keyHeld[0] = true;
			GameScreen.keyDown[0] = true;
			return;
		case 49:
			GameScreen.keyHeld[1] = true;
			GameScreen.keyDown[1] = true;
			return;
		case -1:
		case -38: {
			GameScreen.keyHeld[2] = true;
			GameScreen.keyDown[2] = true;
			return;
		}
		case 51:
			GameScreen.keyHeld[3] = true;
			GameScreen.keyDown[3] = true;
			return;
		case -2:
		case -39: {
			GameScreen.keyHeld[8] = true;
			GameScreen.keyDown[8] = true;
			return;
		}
		// The ASCII letters 'a', 'd', 'w' and 's' act as movement slots 4, 6, 2 and 8 only on the
		// map screen with no popup. Anywhere else they break out and reach screens only as typed
		// keys through handleKey.
		case 97:
			if (GameScreen.currentScreen == MapScreen.getInstance()
					&& GameScreen.popup == null) {
				GameScreen.keyHeld[4] = true;
				GameScreen.keyDown[4] = true;
				return;
			}
			break;
		case 100:
			if (GameScreen.currentScreen == MapScreen.getInstance()
					&& GameScreen.popup == null) {
				GameScreen.keyHeld[6] = true;
				GameScreen.keyDown[6] = true;
				return;
			}
			break;
		case -3:
			GameScreen.keyHeld[4] = true;
			GameScreen.keyDown[4] = true;
			return;
		case -4:
			GameScreen.keyHeld[6] = true;
			GameScreen.keyDown[6] = true;
			break;
		case 119:
			if (GameScreen.currentScreen == MapScreen.getInstance()
					&& GameScreen.popup == null) {
				GameScreen.keyHeld[2] = true;
				GameScreen.keyDown[2] = true;
				return;
			}
			break;
		case 115:
			if (GameScreen.currentScreen == MapScreen.getInstance()
					&& GameScreen.popup == null) {
				GameScreen.keyHeld[8] = true;
				GameScreen.keyDown[8] = true;
				return;
			}
			break;
		case -5:
		case 10:
			GameScreen.keyHeld[5] = true;
			GameScreen.keyDown[5] = true;
			return;
		case -6:
		case -21:
			GameScreen.keyHeld[12] = true;
			GameScreen.keyDown[12] = true;
			return;
		case -7:
		case -22:
			GameScreen.keyHeld[13] = true;
			GameScreen.keyDown[13] = true;
			return;
		default:
			break;
		}
	}

	/**
	 * A key goes to at most one of sub-scene, open chat, popup or current screen, in that order.
	 * The current screen must therefore be set whenever none of the others takes the key. The
	 * overlay also gets the key, in addition, while a dialog input field exists.
	 */
	private static void handleKey(final int c) {
		if (GameScreen.overlay != null && DialogScreen.inputField != null) {
			GameScreen.overlay.onKey(c);
		}
		if (GameScreen.subScene != null) {
			GameScreen.subScene.onKey(c);
		} else if (ChatDialog.getInstance().active) {
			final ChatDialog chat = ChatDialog.getInstance();
			chat.inputBox.handleKey(c);
			// The chat's right button shows one label while the input has text and another once it
			// is empty.
			if (!chat.inputBox.getText().equals("")) {
				chat.rightButton.label = "Xóa";
			} else {
				chat.rightButton.label = "Đóng";
			}
		} else if (GameScreen.popup != null) {
			GameScreen.popup.onKey(c);
		} else {
			GameScreen.currentScreen.onKey(c);
		}
	}

	/**
	 * Clears the held flags and sets the release edges for the slots keyPressed sets.
	 */
	protected final void keyReleased(final int keyCode) {
		final int key = keyCode;
		switch (key) {
		case 42:
			GameScreen.keyHeld[10] = false;
			GameScreen.keyUp[10] = true;
			return;
		case 35:
			// short press acts as a key, long press toggles the menu mode
			if (System.currentTimeMillis() - hashPressTime < 500L) {
				handleKey(key);
			} else if (InputField.displayMode == 0) {
				InputField.displayMode = 2;
			} else {
				InputField.displayMode = 0;
			}
			GameScreen.keyHeld[11] = false;
			GameScreen.keyUp[11] = true;
			return;
		case 55:
			GameScreen.keyHeld[7] = false;
			GameScreen.keyUp[7] = true;
			return;
		case 57:
			GameScreen.keyHeld[9] = false;
			GameScreen.keyUp[9] = true;
			return;
		case 48:
			GameScreen.keyHeld[0] = false;
			GameScreen.keyUp[0] = true;
			return;
		case 49:
			GameScreen.keyHeld[1] = false;
			GameScreen.keyUp[1] = true;
			return;
		case 51:
			GameScreen.keyHeld[3] = false;
			GameScreen.keyUp[3] = true;
			return;
		case 52:
		case 54:
		case 56:
		case 50:
			return;
		// Directional codes clear only their held flag and set no keyUp edge.
		case -1:
		case -38:
			GameScreen.keyHeld[2] = false;
			return;
		case -2:
		case -39:
			GameScreen.keyHeld[8] = false;
			return;
		// The letter keys clear their press edge as well, so a press and release inside one frame
		// leave no edge behind.
		case 97:
			GameScreen.keyHeld[4] = false;
			GameScreen.keyDown[4] = false;
			return;
		case 100:
			GameScreen.keyHeld[6] = false;
			GameScreen.keyDown[6] = false;
			return;
		case -3:
			GameScreen.keyHeld[4] = false;
			return;
		case -4:
			GameScreen.keyHeld[6] = false;
			return;
		case 119:
			GameScreen.keyHeld[2] = false;
			GameScreen.keyDown[2] = false;
			return;
		case 115:
			GameScreen.keyHeld[8] = false;
			GameScreen.keyDown[8] = false;
			return;
		case -5:
		case 10:
			GameScreen.keyHeld[5] = false;
			GameScreen.keyUp[5] = true;
			return;
		case -21:
		case -6:
			GameScreen.keyHeld[12] = false;
			GameScreen.keyUp[12] = true;
			return;
		case -22:
		case -7:
			GameScreen.keyHeld[13] = false;
			GameScreen.keyUp[13] = true;
			return;
		default:
			return;
		}
	}

	/**
	 * A press starts a possible click: down, click and handled are set, and the press point is
	 * stored so onDrag can measure how far the pointer moves.
	 */
	protected final void onPress(final int x, final int y) {
		GameScreen.pointerUp[0] = false;
		GameScreen.pointerHandled[0] = true;
		GameScreen.pointerDown[0] = true;
		GameScreen.pointerClick[0] = true;
		GameScreen.lastInputTime = System.currentTimeMillis();
		GameScreen.pointerStartX[0] = x;
		GameScreen.pointerStartY[0] = y;
		GameScreen.pointerPressX[0] = x;
		GameScreen.pointerPressY[0] = y;
		GameScreen.pointerX[0] = x;
		GameScreen.pointerY[0] = y;
	}

	/**
	 * Release sets the up edge but leaves pointerDown set; clearPointer is what resets it.
	 */
	protected final void onRelease(final int x, final int y) {
		GameScreen.pointerUp[0] = true;
		GameScreen.pointerX[0] = x;
		GameScreen.pointerY[0] = y;
	}

	/**
	 * Moving 10 px or more on either axis from the press point cancels the click. A press at
	 * (100,100) dragged to (105,111) is no longer a click because dy is 11. touchIndex cycles
	 * through 0 to 3 on each drag event.
	 */
	protected final void onDrag(final int x, final int y) {
		if (MathUtil.absValue(x - GameScreen.pointerPressX[0]) >= 10
				|| MathUtil.absValue(y - GameScreen.pointerPressY[0]) >= 10) {
			GameScreen.pointerClick[0] = false;
		}
		GameScreen.pointerX[0] = x;
		GameScreen.pointerY[0] = y;
		if (++GameScreen.touchIndex > 3) {
			GameScreen.touchIndex = 0;
		}
	}

	/**
	 * Called at the end of each onFrame. Release edges are left alone and need clearReleasedKeys.
	 */
	public static void clearPressedKeys() {
		for (int i = 0; i < 14; ++i) {
			GameScreen.keyDown[i] = false;
		}
		GameScreen.pointerUp[0] = false;
	}

	public static void clearReleasedKeys() {
		for (int i = 0; i < 14; ++i) {
			GameScreen.keyUp[i] = false;
		}
	}

	public static void clearHeldKeys() {
		for (int i = 0; i < 14; ++i) {
			GameScreen.keyHeld[i] = false;
		}
	}

	/**
	 * Layers are drawn in the order: base screen, sub-scene, popup or main menu, overlay, chat,
	 * banner, transition, then the message log. Each later layer draws on top of the ones before
	 * it.
	 */
	protected final void paint(final Graphics g) {
		this.graphics.graphics = g;
		applyCamera(this.graphics);
		// While a transition has slid more than half the screen, everything under it is skipped.
		// With a height of 320, layers are drawn only while slideOffset is below 161.
		if (GameScreen.transition == null
				|| GameScreen.transition.slideOffset < GameScreen.screenHeight
						/ 2 + 1) {
			// The inventory sub-scene hides the base screen, so the base screen is not drawn under
			// it.
			if (GameScreen.currentScreen != null
					&& (GameScreen.subScene == null || GameScreen.subScene != InventoryScreen.instance)) {
				GameScreen.currentScreen.render(this.graphics);
				this.graphics.setClip(0, 0, GameScreen.screenWidth,
						GameScreen.screenHeight);
			}
			this.graphics.translate(-this.graphics.getOffsetX(),
					-this.graphics.getOffsetY());
			this.graphics.setClip(0, 0, GameScreen.screenWidth,
					GameScreen.screenHeight);
			if (GameScreen.subScene != null) {
				GameScreen.subScene.render(this.graphics);
			}
			if (GameScreen.popup != null
					&& System.currentTimeMillis() > 400L) {
				GameScreen.popup.render(this.graphics);
			} else if (GameScreen.mainMenu != null) {
				GameScreen.mainMenu.render(this.graphics);
			}
			if (GameScreen.overlay != null) {
				GameScreen.overlay.render(this.graphics);
			}
			if (ChatDialog.getInstance().active) {
				ChatDialog.getInstance().render(this.graphics);
			}
			final ScaledGraphics g2 = this.graphics;
			if (GameScreen.messageLines != null && GameScreen.textY > 2) {
				applyCamera(g2);
				MenuPainter.drawTiledRect(
						(GameScreen.screenWidth - GameScreen.textWidth) / 2,
						GameScreen.textY, GameScreen.textWidth,
						GameScreen.textHeight + 1, g2);
				for (int i = 0; i < GameScreen.messageLines.length; ++i) {
					if (GameScreen.messageStyle == 0) {
						// Lines are centred across the box and stacked around its middle. With 2
						// lines, a 12 px font, textHeight 49 and textY 27, the lines sit at
						// 27+24-12 = 39 and 51. The highlight style still uses the text font's
						// height for spacing.
						Fonts.textFont.drawString(
								g2,
								GameScreen.messageLines[i],
								(GameScreen.screenWidth - GameScreen.textWidth) / 2
										+ GameScreen.textWidth / 2,
								GameScreen.textY
										+ GameScreen.textHeight
										/ 2
										- GameScreen.messageLines.length
										* Fonts.textFont.getHeight() / 2 + i * Fonts.textFont.getHeight(), 2);
					} else {
						Fonts.highlightFont.drawString(
								g2,
								GameScreen.messageLines[i],
								(GameScreen.screenWidth - GameScreen.textWidth) / 2
										+ GameScreen.textWidth / 2,
								GameScreen.textY
										+ GameScreen.textHeight
										/ 2
										- GameScreen.messageLines.length
										* Fonts.textFont.getHeight() / 2 + i * Fonts.textFont.getHeight(), 2);
					}
				}
			}
		}
		if (GameScreen.transition != null) {
			GameScreen.transition.render(this.graphics);
		}
		applyCamera(this.graphics);
		// Log lines are drawn on top of everything, at the left edge, starting at y 30, one font
		// height apart.
		for (int i = 0; i < GameScreen.messageLog.size(); ++i) {
			final String msg = (String) GameScreen.messageLog.elementAt(i);
			Fonts.textFont.drawString(this.graphics, msg, 5, 30 + i * Fonts.textFont.getHeight(), 0);
		}
	}

	/**
	 * Resets every pointer flag so a touch that was already handled is not seen again by another
	 * layer.
	 */
	public static void clearPointer() {
		GameScreen.pointerClick[0] = false;
		GameScreen.pointerDown[0] = false;
		GameScreen.pointerHandled[0] = false;
		GameScreen.pointerUp[0] = false;
	}

	/**
	 * Yes and the blank button both fire 8886, and no fires 8882, all handled by onButton on the
	 * shared instance.
	 */
	public static void showAlert(final String msg, final int yesId,
			final int noId) {
		final MenuButton yesButton = new MenuButton(Labels.yesText, GameScreen.instance, 8886);
		final MenuButton blankButton = new MenuButton("", GameScreen.instance, 8886);
		final MenuButton noButton = new MenuButton(Labels.noText,
				GameScreen.instance, 8882);
		GameScreen.dialogBox.show(msg, yesButton, blankButton, noButton);
		GameScreen.dialogBox.activate();
	}

	protected final void sizeChanged(final int w, final int h) {
	}

	/**
	 * The camera view is widened by 10 px on the left and right and by 30 px below, with no margin
	 * above.
	 */
	public static boolean isOnScreen(final int x, final int y) {
		return x >= MapScreen.cameraX - 10
				&& x <= MapScreen.cameraX + GameScreen.screenWidth + 10
				&& y >= MapScreen.cameraY
				&& y <= MapScreen.cameraY + GameScreen.screenHeight + 30;
	}

	/**
	 * The horizontal margin is half the width w: with cameraX 100 and w 40, x from 80 up to
	 * 100+screenWidth+20 counts as visible.
	 */
	public static boolean isSpriteVisible(final int x, final int y,
			final int w) {
		return x + w / 2 >= MapScreen.cameraX
				&& x <= MapScreen.cameraX + GameScreen.screenWidth + w / 2
				&& y >= MapScreen.cameraY
				&& y <= MapScreen.cameraY + GameScreen.screenHeight + 30;
	}

	/**
	 * Holds while the pointer is down or has just been released. Both edges count, so a rectangle
	 * (10,10,20,20) accepts x and y from 10 to 30.
	 */
	public static boolean isPointerPressedIn(final int x, final int y,
			final int w, final int h) {
		return (GameScreen.pointerDown[0] || GameScreen.pointerUp[0])
				&& GameScreen.pointerX[0] >= x
				&& GameScreen.pointerX[0] <= x + w
				&& GameScreen.pointerY[0] >= y
				&& GameScreen.pointerY[0] <= y + h;
	}

	/**
	 * Handles the buttons whose listener is this screen. 8885 exits, 8886 hides the dialog, drops
	 * the popup and sends a disconnect, 8882 only drops the popup, and 8884 does nothing.
	 */
	public final void onButton(final int id) {
		switch (id) {
		case 8884:
			break;
		case 8885:
			GameMidlet.midlet.notifyDestroyed();
			break;
		case 8886:
			GameScreen.dialogBox.visible = false;
			GameScreen.popup = null;
			PacketSender.getInstance().sendDisconnect();
			break;
		case 8882: {
			GameScreen.popup = null;
			break;
		}
		}
	}

	public static long now() {
		return System.currentTimeMillis();
	}

	/**
	 * Groups digits in threes with '.' by cutting 1000s from the right and zero-padding each
	 * group. 1234567 becomes "1.234.567" and 1005 becomes "1.005". 0 gives "0", and values from
	 * -999 to -1 come back as plain numbers. For -1000 and below the loop bound nn+1 is not
	 * positive, so the result is "".
	 */
	public static String formatDecimal(final int n) {
		String s = "";
		final int nn = n / 1000;
		for (int i = 0; i < nn + 1; ++i) {
			int n2 = n;
			for (int j = 0; j < i; ++j) {
				n2 /= 1000;
			}
			if (n2 < 1000) {
				s = new StringBuffer().append(n2).append(s).toString();
				break;
			}
			int nn2 = n2 % 1000;
			if (nn2 == 0) {
				s = new StringBuffer().append(".000").append(s).toString();
			} else {
				if (nn2 < 10) {
					s = new StringBuffer().append(".00").append(nn2).append(s)
							.toString();
				} else {
					if (nn2 < 100) {
						s = new StringBuffer().append(".0").append(nn2)
								.append(s).toString();
						continue;
					}
					s = new StringBuffer().append(".").append(nn2).append(s)
							.toString();
				}
			}
		}
		return s;
	}

	public static boolean isPointerInRect(final int x, final int y,
			final int w, final int h) {
		return GameScreen.pointerX[0] >= x && GameScreen.pointerX[0] <= x + w
				&& GameScreen.pointerY[0] >= y
				&& GameScreen.pointerY[0] <= y + h;
	}

	public static int getPointerDeltaX() {
		// Positive when the pointer moved left of where it was pressed: pressed at x 100 and now
		// at 70 gives 30.
		return GameScreen.pointerPressX[0] - GameScreen.pointerX[0];
	}

	public static int getPointerDeltaY() {
		return GameScreen.pointerPressY[0] - GameScreen.pointerY[0];
	}

	/**
	 * Queues text for the banner in first-in, first-out order; onFrame wraps it to 130 px, the 150
	 * px width minus 20, when it is taken.
	 */
	public static void addMessage(final String m) {
		GameScreen.textWidth = 150;
		GameScreen.messageDuration = 2000L;
		final QueuedMessage item = new QueuedMessage();
		item.text = m;
		GameScreen.messageQueue.addElement(item);
	}

	public static void addMessageWithStyle(final String m, final byte style) {
		GameScreen.textWidth = 150;
		GameScreen.messageDuration = 2000L;
		final QueuedMessage item = new QueuedMessage();
		item.text = m;
		item.style = style;
		GameScreen.messageQueue.addElement(item);
	}

	public static void addMessageWithDuration(final String m,
			final int duration) {
		GameScreen.textWidth = 150;
		GameScreen.messageDuration = duration;
		final QueuedMessage item = new QueuedMessage();
		item.text = m;
		GameScreen.messageQueue.addElement(item);
	}

	/**
	 * Splits seconds into days, hours, minutes and seconds. 90061 gives the day count with its
	 * suffix and a line break, then "1h1'1". 3600 gives "1h00'0" and 125 gives "2'5". Hours and
	 * minutes are filled with "00" only when a larger unit is present, and seconds are never
	 * padded.
	 */
	public static String formatDuration(final int value) {
		final int n = value / 86400;
		final int v = value - n * 24 * 3600;
		final int n2 = v / 3600;
		final int v2 = value - n * 24 * 3600 - n2 * 3600;
		final int n3 = v2 / 60;
		final int v3 = value % 60;
		String s = "";
		if (n > 0) {
			s = new StringBuffer().append(s).append(n).append(" ngày\n")
					.toString();
		}
		if (n2 > 0) {
			s = new StringBuffer().append(s).append(n2).append("h").toString();
		} else if (n > 0) {
			s = new StringBuffer().append(s).append("00h").toString();
		}
		if (n3 > 0) {
			s = new StringBuffer().append(s).append(n3).append("'").toString();
		} else if (n > 0 || n2 > 0) {
			s = new StringBuffer().append(s).append("00'").toString();
		}
		s = new StringBuffer().append(s).append(v3).toString();
		return s;
	}

	public static void collectGarbage() {
		Runtime.getRuntime().gc();
	}

	public static String getPlatform() {
		return System.getProperty("microedition.platform");
	}

	public static String getVersion() {
		return "0.2.5";
	}

	/**
	 * When the platform request succeeds, the MIDlet ends. If it throws
	 * ConnectionNotFoundException, the trace is printed and the game keeps running.
	 */
	public static void openUrl(final String s) {
		try {
			GameMidlet.midlet.platformRequest(s);
			GameMidlet.midlet.notifyDestroyed();
		} catch (ConnectionNotFoundException ex) {
			ex.printStackTrace();
		}
	}

	public static void exitGame() {
		// the MIDlet lets go of the server before it ends
		ConnectionUtil.getInstance().close();
		GameMidlet.midlet.notifyDestroyed();
	}

	static {
		// Sets up all static state when the class loads, before any instance exists. The 14-slot
		// key arrays match the indexes 0 to 13 used by the key handlers. The main menu exists from
		// the start, so the base screen gets no input until something clears mainMenu.
		GameScreen.touchEnabled = false;
		GameScreen.keyDown = new boolean[14];
		GameScreen.keyUp = new boolean[14];
		GameScreen.keyHeld = new boolean[14];
		GameScreen.pointerDown = new boolean[1];
		GameScreen.pointerClick = new boolean[1];
		GameScreen.pointerUp = new boolean[1];
		GameScreen.pointerX = new int[1];
		GameScreen.pointerY = new int[1];
		GameScreen.pointerStartX = new int[1];
		GameScreen.pointerStartY = new int[1];
		GameScreen.pointerPressX = new int[1];
		GameScreen.pointerPressY = new int[1];
		GameScreen.stateNone = 0;
		GameScreen.stateRunning = 1;
		GameScreen.statePaused = 2;
		GameScreen.stateOver = 4;
		GameScreen.stateDefault = 0;
		GameScreen.mainMenu = new SoftKeyScreen();
		new Object();
		GameScreen.touchIndex = 0;
		GameScreen.lastState = 0;
		GameScreen.currentState = GameScreen.stateRunning;
		GameScreen.menuState = GameScreen.stateRunning;
		GameScreen.lastInputTime = 0L;
		new Vector();
		GameScreen.messageLog = new Vector();
		GameScreen.pointerHandled = new boolean[1];
		GameScreen.messageQueue = new Vector();
	}
}
