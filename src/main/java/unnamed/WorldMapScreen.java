/*
 * Shows a scrollable mini map of stages drawn from a byte grid, with a crosshair camera that keys,
 * drags and flings move, that snaps onto nearby stages, and that zooms into a focus view listing
 * the chosen stage's task pages. open must run before update, handleInput or render, because it
 * loads the grid and sets the stage list they all index. handleInput mostly changes targets and
 * fling speeds, and update eases scroll, camera and zoom toward those targets each frame.
 * clampCamera is the shared step that aligns the camera to the tile grid, finds the stage under it
 * and recomputes the scroll target. Menu buttons reach onButton, and the onCellDownloaded,
 * onInvite and onLeavePlayer callbacks fill in stage details and the invite list that render
 * draws.
 */
package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Image;

import main.GameScreen;
import java.util.Vector;

/**
 * All screen state lives in instance fields of the one object that getInstance hands out, so the
 * input, update, render and callback methods share it directly.
 */
public final class WorldMapScreen extends TileScreen implements IntListener {
	public static WorldMapScreen instance;
	/**
	 * Scroll position that scrollX eases toward, in map pixels; clampCamera and drags keep it
	 * within 0..maxScrollX.
	 */
	private int scrollTargetX;
	private int scrollX;
	private int maxScrollX;
	/**
	 * Four times the remaining scroll distance, added into scrollVelX each frame while easing.
	 */
	private int scrollDeltaX;
	/**
	 * Fixed-point scroll speed in sixteenths of a pixel; only its low four bits survive between
	 * frames, as the carried remainder.
	 */
	private int scrollVelX;
	private int scrollTargetY;
	private int scrollY;
	private int scrollVelY;
	private int scrollDeltaY;
	private int maxScrollY;
	/**
	 * Crosshair target in map pixels; clampCamera rounds it down to a multiple of tileSize, and
	 * camX eases toward it.
	 */
	private int targetCamX;
	private int camX;
	private int camDeltaX;
	private int camVelX;
	private int targetCamY;
	private int camY;
	private int camVelY;
	private int camDeltaY;
	/**
	 * Tile size in pixels that update steps tileSize toward, one pixel per frame: 6 in the
	 * overview, 12 in focus mode.
	 */
	private int zoomTarget;
	private int tileSize;
	/**
	 * Screen x of the map origin; it centres the map when the map is narrower than the view,
	 * otherwise it is 0.
	 */
	private int mapOffsetX;
	private int mapOffsetY;
	private int mapPixelWidth;
	private int mapPixelHeight;
	private int viewWidth;
	private int viewHeight;
	/**
	 * Index into cells of the stage under the crosshair, or -1 when clampCamera finds none.
	 */
	private int focusIndex;
	/**
	 * Grows by 2 per frame while a stage is focused and wraps to 0 once it passes three tiles.
	 */
	private int pulseTimer;
	/**
	 * Grid width in tiles, set to 76 in the constructor; mapRows is then the grid file length
	 * divided by it.
	 */
	private int tilesPerRow;
	private int mapRows;
	/**
	 * -1 when clampCamera finds no stage under the camera, 0 when it finds one.
	 */
	private int selectionState;
	/**
	 * Key-repeat acceleration: each step moves tileSize * (stepCount / 3) pixels, so a fresh press
	 * (stepCount 3) moves one tile and every third repeat adds another tile.
	 */
	private int stepCount;
	/**
	 * Marker colours indexed by Stage.level, so levels must stay within 0..2.
	 */
	private int[] rarityColors;
	/**
	 * Cycles 0..4, advancing every second frame, and picks the 24-pixel-high frame of
	 * focusWorldImage.
	 */
	private byte frameIndex;
	/**
	 * One byte per tile in row-major order, tilesPerRow wide; a positive byte draws a filled tile.
	 */
	private byte[] mapData;
	private boolean inFocusMode;
	private String selectedTitle;
	private Image lockImage;
	private Image focusWorldImage;
	private Image lineBackImage;
	private Image[] focusMapImages;
	/**
	 * Counts down from 20 after each key step; at zero update snaps the camera onto the nearest
	 * stage.
	 */
	private byte arrowTimer;
	/**
	 * Bounce offset for the page arrows, moving between 0 and 3 in arrowDir steps.
	 */
	private byte arrowOffset;
	private byte arrowDir;
	/**
	 * Player id that owns the current invite group, -1 when there is none; it gates the Start
	 * button and marks the owner's row in the invite list.
	 */
	private int ownerId;
	/**
	 * Stage objects whose mapX/mapY are kept scaled to the current tileSize by rescaleCells.
	 */
	private Vector cells;
	private int maxLabelWidth;
	/**
	 * Page index within the focused stage's taskTexts, wrapping at both ends when pages are
	 * flipped.
	 */
	public static int selectedIndex;
	/**
	 * Set to 5 when the left arrow is used; render pushes the arrow out by this many pixels, and
	 * it decays only while the pointer is not held.
	 */
	private byte leftArrowTimer;
	private byte rightArrowTimer;
	/**
	 * Scroll position when the current touch began; the pointer delta is added to it while
	 * dragging.
	 */
	private int scrollAtTouchX;
	private int scrollAtTouchY;
	private int touchX;
	private int touchY;
	/**
	 * When it counts down to zero in update, the camera snaps onto the nearest stage to its own
	 * target.
	 */
	private int delayTimer;
	/**
	 * Fling speed; while inside the scroll range the view moves flingX / 10 pixels per frame and
	 * the speed drops by a tenth each frame.
	 */
	private int flingX;
	private int flingY;
	private boolean focusPressed;
	private boolean dragging;
	private boolean pendingFlag;
	private boolean autoScroll;
	private long touchTime;
	/**
	 * Input tick counter, reset to 0 if it ever overflows to a negative value, so elapsed times
	 * stay non-negative.
	 */
	private long tickCount;
	private long dragStartTime;
	/**
	 * Frames since the last key-repeat step; all four directions share it, and release sets it to
	 * -5.
	 */
	private int repeatTimer;
	private String[] rankNames;
	private String[] inviteNames;
	private short[] inviteIcons;
	private int[] inviteIds;

	/**
	 * Creates the single instance lazily on first call and returns that same object afterwards.
	 */
	public static WorldMapScreen getInstance() {
		if (instance == null) {
			return instance = new WorldMapScreen();
		} else {
			return instance;
		}
	}

	/**
	 * lockImage doubles as the "images loaded" flag, so clearing it lets the next open reload
	 * every image; the invite group state is dropped here as well.
	 */
	public final void clearImages() {
		if (lockImage == null) {
			return;
		}
		lockImage = null;
		focusWorldImage = null;
		focusMapImages = null;
		lineBackImage = null;
		ownerId = -1;
		inviteIcons = null;
		inviteNames = null;
		inviteIds = null;
	}

	/**
	 * Requires a non-empty cells vector, because the camera starts on element 0. The order
	 * matters: the grid must be loaded before rescaleCells, which needs mapRows to size the map
	 * and scroll limits.
	 */
	public final void open(Vector cells) {
		if (lockImage == null) {
			lockImage = GameScreen.loadImage("/game/lock.png");
			lineBackImage = GameScreen.loadImage("/game/lineBack.png");
			if (!GameScreen.lowMemory) {
				focusWorldImage = GameScreen.loadImage("/game/focusWorld.png");
			}
			focusMapImages = new Image[2];
			for (int i = 0; i < 2; i++) {
				focusMapImages[i] = GameScreen.loadImage(new StringBuffer().append("/game/focusMap").append(i).append(".png").toString());
			}
		}
		this.cells = cells;
		mapOffsetY = 0;
		mapOffsetX = 0;
		zoomTarget = 6;
		tileSize = 6;
		// Reads the whole resource into mapData; if reading fails, the exception is only printed
		// and mapData keeps its earlier value.
		DataInputStream stream = FloatingText.openResource("/map/mapMini");
		try {
			mapData = new byte[stream.available()];
			stream.read(mapData);
			mapRows = mapData.length / tilesPerRow;
			stream.close();
		} catch (Exception exception) {
			exception.printStackTrace();
		}
		viewWidth = GameScreen.screenWidth;
		// Scaling from 6 to 6 leaves stage positions unchanged but computes map size, scroll
		// limits and mapOffsetX.
		rescaleCells(tileSize, tileSize);
		inFocusMode = false;
		Stage first = (Stage) cells.elementAt(0);
		// Rounds the first stage down to a tile boundary; for example mapX 40 with tileSize 6
		// gives 36.
		targetCamX = camX = first.mapX / tileSize * tileSize;
		targetCamY = camY = first.mapY / tileSize * tileSize;
		showStartMenu();
		DialogScreen.getInstance().keysEnabled = false;
		enter();
		clampCamera();
		GameScreen.overlay = DialogScreen.getInstance();
		// viewHeight is reset here without the 3-pixel margin that rescaleCells subtracts, and the
		// map is placed just below the header.
		viewHeight = DialogScreen.bottomY - SoftKeyScreen.headerHeight;
		mapOffsetY = SoftKeyScreen.headerHeight;
		// Starting the scroll at its target means the view opens already in place instead of
		// easing in.
		scrollX = scrollTargetX;
		scrollY = scrollTargetY;
	}

	/**
	 * In focus mode it shows Start (1001) and Close (1002); Start gets style 2 when a group exists
	 * and another player owns it.
	 */
	public final void showFocusMenu() {
		if (inFocusMode) {
			Vector menu = new Vector();
			MenuButton startButton = new MenuButton(Labels.startText, this, 1001);
			if (ownerId != PlayerActor.getLocalPlayer().id && ownerId != -1) {
				startButton.style = 2;
			}
			menu.addElement(startButton);
			MenuButton closeButton = new MenuButton(Labels.closeText, this, 1002);
			menu.addElement(closeButton);
			middleButton = startButton;
			rightButton = closeButton;
			DialogScreen.getInstance().showOptions(menu, selectedTitle, false);
		} else {
			showStartMenu();
		}
	}

	/**
	 * Overview menu: invite (1004), choose (1001) and exit (1003), all routed back to onButton
	 * through this listener.
	 */
	private void showStartMenu() {
		Vector menu = new Vector();
		System.out.println(new StringBuffer().append("startSelected: ").append(ownerId).toString());
		menu.addElement(new MenuButton("Mời", this, 1004));
		MenuButton chooseButton = new MenuButton(Labels.chooseText, this, 1001);
		menu.addElement(chooseButton);
		MenuButton exitButton = new MenuButton(Labels.exitText, this, 1003);
		menu.addElement(exitButton);
		middleButton = chooseButton;
		rightButton = exitButton;
		DialogScreen.getInstance().showOptions(menu, selectedTitle, false);
	}

	/**
	 * Scales the camera and every stage position by newSize/oldSize through integer division
	 * first, so any remainder is lost; for example 40 from 6 to 7 gives 40/6*7 = 42. It then
	 * rebuilds map size, scroll limits and the centring offset.
	 */
	private void rescaleCells(int oldSize, int newSize) {
		targetCamX = camX = targetCamX / oldSize * newSize;
		targetCamY = camY = targetCamY / oldSize * newSize;
		for (int idx = 0; idx < cells.size(); idx++) {
			Stage cell;
			(cell = (Stage) cells.elementAt(idx)).mapX = (short) (cell.mapX / oldSize * newSize);
			cell.mapY = (short) (cell.mapY / oldSize * newSize);
		}
		tileSize = newSize;
		viewHeight = DialogScreen.bottomY - SoftKeyScreen.headerHeight - 3;
		mapPixelWidth = tilesPerRow * tileSize;
		mapPixelHeight = mapRows * tileSize;
		maxScrollX = mapPixelWidth - viewWidth;
		maxScrollY = mapPixelHeight - viewHeight;
		// Map 76*6 = 456 pixels wide in a 240-pixel view gives a negative offset, clamped to 0;
		// only a map narrower than the view is centred.
		mapOffsetX = (viewWidth - mapPixelWidth) / 2;
		if (mapOffsetX < 0) {
			mapOffsetX = 0;
		}
		// Above overview size the camera jumps vertically onto the focused stage, so focusIndex
		// must name a stage whenever zoom goes past 6.
		if (newSize > 6) {
			Stage focused = (Stage) cells.elementAt(focusIndex);
			targetCamY = camY = focused.mapY;
			if (focused.taskTexts != null) {
				maxLabelWidth = 0;
				// The widest line of the current page sets maxLabelWidth, which render uses to
				// centre the check list.
				for (int idx = 0; idx < focused.taskTexts[selectedIndex].length; idx++) {
					int width = Fonts.textFont.stringWidth(focused.taskTexts[selectedIndex][idx]);
					if (maxLabelWidth < width) {
						maxLabelWidth = width;
					}
				}
			}
		}
		// Limits are clamped after the offset is computed, so a map smaller than the view has 0
		// scroll range.
		if (maxScrollX < 0) {
			maxScrollX = 0;
		}
		if (maxScrollY < 0) {
			maxScrollY = 0;
		}
	}

	/**
	 * Runs once per frame: animation counters, page slides, fling decay, easing of scroll and
	 * camera, and stepwise zoom.
	 */
	public final void update() {
		TileScreen.tickBlinkTimers();
		if (GameScreen.frameCount % 2 == 0) {
			frameIndex++;
			if (frameIndex == 5) {
				frameIndex = 0;
			}
		}
		if (GameScreen.frameCount % 4 == 1) {
			arrowOffset += arrowDir;
			if (arrowOffset == 3 || arrowOffset == 0) {
				arrowDir = (byte) (-1 * arrowDir);
			}
		}
		Stage selected;
		if (inFocusMode && (selected = (Stage) cells.elementAt(focusIndex)).taskTexts != null) {
			Stage focused = selected;
			// slide each page's offset toward its target position
			for (int idx = 0; idx < focused.weakness.length; idx++) {
				if (focused.pageOffset[idx] != focused.pageTarget[idx]) {
					if (focused.pageOffset[idx] > focused.pageTarget[idx]) {
						// Pages slide 20 pixels per frame and are clamped on arrival, so they land
						// exactly on their target.
						focused.pageOffset[idx] -= 20;
						if (focused.pageOffset[idx] <= focused.pageTarget[idx]) {
							focused.pageOffset[idx] = focused.pageTarget[idx];
						}
					} else if (focused.pageOffset[idx] < focused.pageTarget[idx]) {
						focused.pageOffset[idx] += 20;
						if (focused.pageOffset[idx] >= focused.pageTarget[idx]) {
							focused.pageOffset[idx] = focused.pageTarget[idx];
						}
					}
				}
			}
		}
		if (focusIndex != -1) {
			pulseTimer += 2;
			if (pulseTimer > tileSize * 3) {
				pulseTimer = 0;
			}
		}
		if (delayTimer > 0) {
			delayTimer--;
			if (delayTimer == 0) {
				autoScroll = true;
				snapToNearestCell();
				autoScroll = false;
			}
		}
		// Outside the scroll range the fling loses a quarter of its speed and moves only flingX /
		// 20 per frame; inside it moves flingX / 10 and then loses a tenth, so 200 moves 20 pixels
		// and leaves 180. It stops once |flingX| < 10.
		if (flingX != 0) {
			if (scrollX < 0 || scrollX > maxScrollX) {
				flingX -= flingX / 4;
				scrollX += flingX / 20;
				if (flingX / 10 <= 1) {
					flingX = 0;
				}
			}
			if (scrollX < 0) {
				if (scrollX < -viewWidth / 2) {
					scrollX = -viewWidth / 2;
					scrollTargetX = 0;
					flingX = 0;
				}
			} else if (scrollX > maxScrollX) {
				if (scrollX < maxScrollX + viewWidth / 2) {
					scrollX = maxScrollX + viewWidth / 2;
					scrollTargetX = maxScrollX;
					flingX = 0;
				}
			} else {
				scrollX += flingX / 10;
			}
			if (scrollX > maxScrollX) {
				scrollX = maxScrollX;
			}
			scrollTargetX = scrollX;
			flingX -= flingX / 10;
			if (flingX / 10 == 0) {
				flingX = 0;
			}
		} else if (scrollX < 0) {
			scrollTargetX = 0;
		} else if (scrollX > maxScrollX) {
			scrollX = maxScrollX;
		}
		// ease toward the target in 1/16 fixed-point steps
		if (scrollX != scrollTargetX) {
			// Worked example: 40 pixels away with no carry, velocity 160 moves 10 pixels and
			// leaves remainder 0; next frame, 30 away gives 120, which moves 7 and carries 8. Each
			// frame covers about a quarter of the gap, and the shift floors negative values the
			// same way.
			scrollDeltaX = scrollTargetX - scrollX << 2;
			scrollVelX += scrollDeltaX;
			scrollX += scrollVelX >> 4;
			scrollVelX &= 0xf;
		}
		// Vertical fling follows the same decay rules as the horizontal one.
		if (flingY != 0) {
			if (scrollY < 0 || scrollY > maxScrollY) {
				flingY -= flingY / 4;
				scrollY += flingY / 20;
				if (flingY / 10 <= 1) {
					flingY = 0;
				}
			}
			if (scrollY < 0) {
				if (scrollY < -viewHeight / 2) {
					scrollY = -viewHeight / 2;
					scrollTargetY = 0;
					flingY = 0;
				}
			} else if (scrollY > maxScrollY) {
				if (scrollY > maxScrollY + viewHeight / 2) {
					scrollY = maxScrollY + viewHeight / 2;
					scrollTargetY = maxScrollY;
					flingY = 0;
				}
			} else {
				scrollY += flingY / 10;
			}
			scrollTargetY = scrollY;
			flingY -= flingY / 10;
			if (flingY / 10 == 0) {
				flingY = 0;
			}
		} else if (scrollY < 0) {
			scrollTargetY = 0;
		} else if (scrollY > maxScrollY) {
			scrollTargetY = maxScrollY;
		}
		if (scrollY != scrollTargetY) {
			scrollDeltaY = scrollTargetY - scrollY << 2;
			scrollVelY += scrollDeltaY;
			scrollY += scrollVelY >> 4;
			scrollVelY &= 0xf;
		}
		// Camera easing uses the same quarter-of-the-gap fixed-point step as scrolling.
		if (targetCamX != camX) {
			camDeltaX = targetCamX - camX << 2;
			camVelX += camDeltaX;
			camX += camVelX >> 4;
			camVelX &= 0xf;
		}
		if (targetCamY != camY) {
			camDeltaY = targetCamY - camY << 2;
			camVelY += camDeltaY;
			camY += camVelY >> 4;
			camVelY &= 0xf;
		}
		// Zoom changes by one pixel per frame, so 6 to 12 takes six frames. Each step rescales all
		// stages and then sets camera and scroll directly to their targets, so nothing eases while
		// zooming.
		if (tileSize != zoomTarget) {
			int oldTile = tileSize;
			if (tileSize < zoomTarget) {
				tileSize++;
				if (tileSize > zoomTarget) {
					tileSize = zoomTarget;
				}
			} else {
				tileSize--;
				if (tileSize < zoomTarget) {
					tileSize = zoomTarget;
				}
			}
			rescaleCells(oldTile, tileSize);
			clampCamera();
			camX = targetCamX;
			camY = targetCamY;
			scrollX = scrollTargetX;
			scrollY = scrollTargetY;
		}
		// Arrow press offsets shrink only once the pointer is released.
		if (leftArrowTimer > 0 && !focusPressed) {
			leftArrowTimer--;
		}
		if (rightArrowTimer > 0 && !focusPressed) {
			rightArrowTimer--;
		}
		// Key steps set autoScroll, so this snap measures from the camera target rather than the
		// pointer.
		if (arrowTimer > 0) {
			arrowTimer--;
			if (arrowTimer == 0) {
				snapToNearestCell();
			}
		}
	}

	/**
	 * Input runs in two modes: in the overview, keys and touch move the camera; in focus mode they
	 * flip the focused stage's task pages.
	 */
	public final void handleInput() {
		pendingFlag = false;
		// tickCount times drags for flings, and the overflow guard keeps it non-negative.
		tickCount += 1L;
		if (tickCount < 0L) {
			tickCount = 0L;
		}
		super.handleInput();
		if (!inFocusMode) {
			// Indices 2, 4, 6 and 8 are up, left, right and down. A fresh press steps at once, and
			// holding repeats every fourth frame, because repeatTimer resets to 0, is incremented,
			// and must exceed 3.
			if (GameScreen.keyHeld[2]) {
				if (repeatTimer > 3 || GameScreen.keyDown[2]) {
					if (GameScreen.keyDown[2]) {
						stepCount = 3;
					}
					arrowTimer = 20;
					GameScreen.keyDown[2] = false;
					repeatTimer = 0;
					targetCamY -= tileSize * (stepCount / 3);
					stepCount++;
					// Up and left stop one tile from the map edge.
					if (targetCamY < tileSize) {
						targetCamY = tileSize;
					}
					autoScroll = true;
					clampCamera();
				}
				repeatTimer++;
			}
			if (GameScreen.keyHeld[4]) {
				if (repeatTimer > 3 || GameScreen.keyDown[4]) {
					if (GameScreen.keyDown[4]) {
						stepCount = 3;
					}
					arrowTimer = 20;
					GameScreen.keyDown[4] = false;
					repeatTimer = 0;
					targetCamX -= tileSize * (stepCount / 3);
					stepCount++;
					if (targetCamX < tileSize) {
						targetCamX = tileSize;
					}
					autoScroll = true;
					clampCamera();
				}
				repeatTimer++;
			}
			if (GameScreen.keyHeld[6]) {
				if (repeatTimer > 3 || GameScreen.keyDown[6]) {
					if (GameScreen.keyDown[6]) {
						stepCount = 3;
					}
					arrowTimer = 20;
					GameScreen.keyDown[6] = false;
					repeatTimer = 0;
					targetCamX += tileSize * (stepCount / 3);
					stepCount++;
					// Moving right past the map width puts both camera values on the last tile
					// boundary and resets the acceleration.
					if (targetCamX > mapPixelWidth) {
						targetCamX = camX = mapPixelWidth / tileSize * tileSize;
						stepCount = 3;
					}
					autoScroll = true;
					clampCamera();
				}
				repeatTimer++;
			}
			if (GameScreen.keyHeld[8]) {
				if (repeatTimer > 3 || GameScreen.keyDown[8]) {
					if (GameScreen.keyDown[8]) {
						stepCount = 3;
					}
					arrowTimer = 20;
					GameScreen.keyDown[8] = false;
					repeatTimer = 0;
					targetCamY += tileSize * (stepCount / 3);
					stepCount++;
					if (targetCamY / tileSize > mapPixelHeight / tileSize) {
						targetCamY = mapPixelHeight / tileSize * tileSize;
					}
					autoScroll = true;
					clampCamera();
				}
				repeatTimer++;
			}
			// Releasing every direction sets repeatTimer to -5.
			if (!GameScreen.keyHeld[2] && !GameScreen.keyHeld[4] && !GameScreen.keyHeld[6] && !GameScreen.keyHeld[8]) {
				repeatTimer = -5;
			}
			// A touch inside the map view records the scroll origin and time and starts a drag;
			// the click flag is consumed so other handlers ignore it.
			if (GameScreen.pointerClick[0] && GameScreen.isPointerInRect(mapOffsetX, mapOffsetY, viewWidth, viewHeight)) {
				GameScreen.pointerClick[0] = false;
				scrollAtTouchX = scrollX;
				scrollAtTouchY = scrollY;
				touchTime = tickCount;
				dragging = true;
				autoScroll = false;
			}
			if (dragging) {
				int deltaX = GameScreen.getPointerDeltaX();
				int deltaY = GameScreen.getPointerDeltaY();
				if (GameScreen.pointerDown[0]) {
					// Every third frame the pointer position and time are sampled; release
					// compares against this sample to measure swipe speed.
					if (GameScreen.frameCount % 3 == 0) {
						touchX = GameScreen.pointerX[0];
						touchY = GameScreen.pointerY[0];
						dragStartTime = tickCount;
					}
					flingX = 0;
					flingY = 0;
					// Inside the range the scroll follows the finger exactly; beyond it only a
					// tenth of the overshoot is added, and the target is then clamped to 0..max
					// either way.
					if (scrollAtTouchX + deltaX >= 0 && scrollAtTouchX + deltaX <= maxScrollX) {
						scrollTargetX = scrollAtTouchX + deltaX;
					} else if (scrollAtTouchX + deltaX < 0) {
						scrollTargetX += (scrollAtTouchX + deltaX) / 10;
					} else {
						scrollTargetX += (scrollAtTouchX + deltaX - maxScrollX) / 10;
					}
					if (scrollAtTouchY + deltaY >= 0 && scrollAtTouchY + deltaY <= maxScrollY) {
						scrollTargetY = scrollAtTouchY + deltaY;
					} else if (scrollAtTouchY + deltaY < 0) {
						scrollTargetY += (scrollAtTouchY + deltaY) / 10;
					} else {
						scrollTargetY += (scrollAtTouchY + deltaY - maxScrollY) / 10;
					}
					if (scrollTargetX < 0) {
						scrollTargetX = 0;
					}
					if (scrollTargetX > maxScrollX) {
						scrollTargetX = maxScrollX;
					}
					if (scrollTargetY < 0) {
						scrollTargetY = 0;
					}
					if (scrollTargetY > maxScrollY) {
						scrollTargetY = maxScrollY;
					}
					// While dragging the view moves directly, with no easing.
					scrollX = scrollTargetX;
					scrollY = scrollTargetY;
				}
				if (GameScreen.pointerUp[0] && GameScreen.isPointerInRect(mapOffsetX, mapOffsetY, viewWidth, viewHeight)) {
					dragging = false;
					int elapsed = (int) (tickCount - dragStartTime);
					int diffX = touchX - GameScreen.pointerX[0];
					int diffY = touchY - GameScreen.pointerY[0];
					// a quick long swipe starts a fling
					if (MathUtil.absValue(diffX) > 40 && elapsed < 10 && elapsed > 0 && scrollTargetX > 0 && scrollTargetX < maxScrollX) {
						// Example: a 60-pixel swipe in 3 ticks gives 60 / 3 * 10 = 200. The sample
						// minus the current point is positive when the finger moves left, so the
						// view scrolls right. No fling starts at either scroll edge.
						flingX = diffX / elapsed * 10;
					}
					if (MathUtil.absValue(diffY) > 40 && elapsed < 10 && elapsed > 0 && scrollTargetY > 0 && scrollTargetY < maxScrollY) {
						flingY = diffY / elapsed * 10;
					}
					dragStartTime = -1L;
					// a short drag counts as a tap
					if (Math.abs(deltaX) < 20 && Math.abs(deltaY) < 20) {
						// The tap is measured from the pointer, because the touch start cleared
						// autoScroll.
						snapToNearestCell();
					}
					GameScreen.pointerDown[0] = false;
					GameScreen.pointerUp[0] = false;
				}
			}
		} else {
			// Flipping a page sends the old page half a screen width off to one side and brings
			// the new one in from the other; the index wraps, so left from page 0 of 3 gives page
			// 2.
			if (GameScreen.keyDown[4]) {
				GameScreen.keyDown[4] = false;
				Stage selected;
				if ((selected = (Stage) cells.elementAt(focusIndex)).taskTexts != null && selected.taskTexts.length > 1) {
					selected.pageOffset[selectedIndex] = 0;
					selected.pageTarget[selectedIndex] = -GameScreen.screenWidth / 2;
					selectedIndex--;
					leftArrowTimer = 5;
					if (selectedIndex < 0) {
						selectedIndex = selected.taskTexts.length - 1;
					}
					selected.pageTarget[selectedIndex] = 0;
					selected.pageOffset[selectedIndex] = GameScreen.screenWidth / 2;
				}
			} else if (GameScreen.keyDown[6]) {
				GameScreen.keyDown[6] = false;
				Stage selected;
				if ((selected = (Stage) cells.elementAt(focusIndex)).taskTexts != null && selected.taskTexts.length > 1) {
					selected.pageOffset[selectedIndex] = 0;
					selected.pageTarget[selectedIndex] = GameScreen.screenWidth / 2;
					selectedIndex++;
					rightArrowTimer = 5;
					if (selectedIndex >= selected.taskTexts.length) {
						selectedIndex = 0;
					}
					selected.pageTarget[selectedIndex] = 0;
					selected.pageOffset[selectedIndex] = -GameScreen.screenWidth / 2;
				}
			}
			// These 40x40 hit boxes are centred on the same arrow positions render uses; a hit
			// only sets the arrow timer, and the page changes on release.
			if (GameScreen.pointerClick[0] && focusIndex != -1 && inFocusMode) {
				Stage focused = (Stage) cells.elementAt(focusIndex);
				if (focused.taskTexts != null && GameScreen.isPointerInRect(camX + tileSize / 2 - 1 - 50 - leftArrowTimer - scrollX + mapOffsetX - 20, focused.mapY - scrollY + mapOffsetY - 20 + tileSize / 2 - Fonts.textFont.getHeight() - (ScaledGraphics.getScaledHeight(focused.icon) / 2 + 5) + ScaledGraphics.getScaledHeight(GameImages.shopArrowImage) / 2, 40, 40)) {
					leftArrowTimer = 5;
				} else if (focused.taskTexts != null && GameScreen.isPointerInRect(camX + tileSize / 2 - 1 + 50 + rightArrowTimer - scrollX + mapOffsetX - 20, focused.mapY - scrollY + mapOffsetY - 20 + tileSize / 2 - Fonts.textFont.getHeight() - (ScaledGraphics.getScaledHeight(focused.icon) / 2 + 5) + ScaledGraphics.getScaledHeight(GameImages.shopArrowImage) / 2, 40, 40)) {
					rightArrowTimer = 5;
				}
				focusPressed = true;
				GameScreen.pointerClick[0] = false;
			}
			// On release the page flips toward whichever arrow timer is still running; left is
			// checked first, and the slide distance is half the screen height.
			if (focusPressed && GameScreen.pointerUp[0]) {
				focusPressed = false;
				GameScreen.pointerDown[0] = false;
				GameScreen.pointerUp[0] = false;
				if (leftArrowTimer > 0) {
					Stage selected;
					(selected = (Stage) cells.elementAt(focusIndex)).pageOffset[selectedIndex] = 0;
					selected.pageTarget[selectedIndex] = -GameScreen.screenHeight / 2;
					if (--selectedIndex < 0) {
						selectedIndex = selected.taskTexts.length - 1;
					}
					selected.pageTarget[selectedIndex] = 0;
					selected.pageOffset[selectedIndex] = GameScreen.screenHeight / 2;
				} else if (rightArrowTimer > 0) {
					Stage selected;
					(selected = (Stage) cells.elementAt(focusIndex)).pageOffset[selectedIndex] = 0;
					selected.pageTarget[selectedIndex] = GameScreen.screenHeight / 2;
					if (++selectedIndex >= selected.taskTexts.length) {
						selectedIndex = 0;
					}
					selected.pageTarget[selectedIndex] = 0;
					selected.pageOffset[selectedIndex] = -GameScreen.screenHeight / 2;
				}
			}
		}
		// Remaining key presses are cleared so they don't carry into the next frame.
		GameScreen.clearPressedKeys();
	}

	/**
	 * Rounds the camera target down to a tile boundary and picks the first stage in the same
	 * 5-pixel bucket on both axes. With tileSize 6, a target of 36 matches a stage at 37 (both /5
	 * give 7) but not one at 40 (8).
	 */
	private void clampCamera() {
		targetCamX = targetCamX / tileSize * tileSize;
		targetCamY = targetCamY / tileSize * tileSize;
		focusIndex = -1;
		selectionState = -1;
		int index = 0;
		while (index < cells.size()) {
			Stage cell = (Stage) cells.elementAt(index);
			if (targetCamX / 5 != cell.mapX / 5 || targetCamY / 5 != cell.mapY / 5) {
				index++;
				continue;
			}
			focusIndex = index;
			selectedIndex = 0;
			// Stage details are requested only once, guarded by detailsRequested; if they are
			// already loaded, the last page is selected.
			if (cell.taskTexts == null && !cell.detailsRequested) {
				cell.detailsRequested = true;
				PacketSender.getInstance().requestStageInfo(cell.stageId, (byte) 1);
			} else if (cell.taskTexts != null) {
				selectedIndex = cell.taskTexts.length - 1;
			}
			selectedTitle = "";
			selectedTitle = cell.title;
			selectionState = 0;
			break;
		}
		// With nothing under the camera, the dialog text is emptied.
		if (selectionState == -1) {
			DialogScreen.getInstance().setLines("");
		}
		// The scroll target centres the camera; for example camX 300 in a 240 view gives 180. When
		// zoomed in, the camera sits 60 pixels below the top instead.
		scrollTargetX = targetCamX - viewWidth / 2;
		scrollTargetY = targetCamY - viewHeight / 2;
		if (tileSize > 6) {
			scrollTargetY = targetCamY - 60;
		}
		if (scrollTargetX < 0) {
			scrollTargetX = 0;
		} else if (scrollTargetX > maxScrollX) {
			scrollTargetX = maxScrollX;
		}
		if (scrollTargetY < 0) {
			scrollTargetY = 0;
		} else if (scrollTargetY > maxScrollY) {
			scrollTargetY = maxScrollY;
		}
		// At overview size the start menu is rebuilt, so its title follows the newly selected
		// stage.
		if (tileSize == 6) {
			showStartMenu();
		}
	}

	/**
	 * Picks the stage strictly closer than 20 pixels to a reference point and moves the camera
	 * target onto it. The point is the camera target when autoScroll is set, otherwise the tapped
	 * point in map coordinates (scroll plus pointer minus mapOffset). targetX/Y are copied first,
	 * so moving the target inside the loop doesn't change later distances.
	 */
	private void snapToNearestCell() {
		int bestDist = 20;
		int targetX = targetCamX;
		int targetY = targetCamY;
		for (int idx = 0; idx < cells.size(); idx++) {
			Stage cell = (Stage) cells.elementAt(idx);
			int dist;
			if (autoScroll) {
				dist = MathUtil.distance(cell.mapX, cell.mapY, targetX, targetY);
			} else {
				dist = MathUtil.distance(cell.mapX, cell.mapY, scrollX + (GameScreen.pointerX[0] - mapOffsetX), scrollY + (GameScreen.pointerY[0] - mapOffsetY));
			}
			if (dist < bestDist) {
				bestDist = dist;
				this.targetCamX = cell.mapX;
				this.targetCamY = cell.mapY;
			}
		}
		// no cell near a tap: move to the tapped point
		if (bestDist == 20 && !autoScroll) {
			this.targetCamX = scrollX + (GameScreen.pointerX[0] - mapOffsetX);
			this.targetCamY = scrollY + (GameScreen.pointerY[0] - mapOffsetY);
		}
		// clampCamera then rounds the new target and picks the stage under it.
		clampCamera();
	}

	public final void render(ScaledGraphics graphics) {
		GameScreen.applyCamera(graphics);
		graphics.setColor(0);
		graphics.fillRect(0, mapOffsetY, viewWidth, viewHeight);
		GameImages.drawHeaderBar(graphics, 0);
		Fonts.titleFont.drawString(graphics, "NHIỆM VỤ", 5, SoftKeyScreen.headerHeight / 2 - Fonts.titleFont.getHeight() / 2, 0);
		FloatingText.drawStats(graphics, GameScreen.screenWidth - 3, SoftKeyScreen.headerHeight / 2, true, false, true);
		graphics.setClip(0, SoftKeyScreen.headerHeight, viewWidth, viewHeight);
		graphics.translate(mapOffsetX, mapOffsetY);
		graphics.translate(-scrollX, -scrollY);
		graphics.setColor(-16724224);
		int startRow;
		// Only visible rows and columns are drawn; for example scrollY 60 with tileSize 6 starts
		// at row 10, and the end is clamped to the grid size.
		if ((startRow = scrollY / tileSize) < 0) {
			startRow = 0;
		}
		int endRow;
		if ((endRow = startRow + viewHeight / tileSize) >= mapData.length / tilesPerRow) {
			endRow = mapData.length / tilesPerRow;
		}
		int startCol;
		if ((startCol = scrollX / tileSize) < 0) {
			startCol = 0;
		}
		int endCol;
		if ((endCol = startCol + viewWidth / tileSize + 1) >= tilesPerRow) {
			endCol = tilesPerRow;
		}
		graphics.setColor(-16724224);
		// draw each row's filled tiles as merged horizontal runs
		for (int row = startRow; row < endRow; row++) {
			// run is the count of consecutive filled tiles minus one. It is flushed on the first
			// empty tile or at the last column; with columns 3..5 filled and 6 empty, column 6
			// draws one rectangle from column 3 that is 3 tiles wide.
			int run = -1;
			for (int col = startCol; col < endCol; col++) {
				if (mapData[row * tilesPerRow + col] > 0) {
					run++;
					if (col == endCol - 1) {
						graphics.fillRect((col - run) * tileSize, row * tileSize, (run + 1) * tileSize, tileSize);
					}
				} else if (run != -1) {
					graphics.fillRect((col - (run + 1)) * tileSize, row * tileSize, (run + 1) * tileSize, tileSize);
					run = -1;
				}
			}
		}
		graphics.setColor(-15711728);
		// Grid lines sit one pixel before each tile boundary; when the map is centred, they extend
		// over the side margins by mapOffsetX.
		int leftLine = -1;
		int lineEnd = endCol + 1;
		if (mapOffsetX > 0) {
			leftLine = -1 - mapOffsetX / tileSize * tileSize;
			lineEnd += (mapOffsetX << 1) / tileSize;
		}
		for (int vx = startCol; vx < lineEnd; vx++) {
			graphics.fillRect(vx * tileSize + leftLine, 0, 1, mapPixelHeight);
		}
		int hStart = -1;
		int hWidth = mapPixelWidth;
		if (mapOffsetX > 0) {
			hStart = -1 - mapOffsetX;
			hWidth += mapOffsetX << 1;
		}
		for (int hy = startRow; hy < endRow + 1; hy++) {
			graphics.fillRect(hStart, hy * tileSize - 1, hWidth, 1);
		}
		// Level 0 stages draw a lock and level 1 uses the second focus image, any other level the
		// first; in focus mode only the focused stage is marked.
		if (lockImage != null && focusMapImages != null) {
			for (int idx = 0; idx < cells.size(); idx++) {
				Stage cell = (Stage) cells.elementAt(idx);
				if (!inFocusMode || idx == focusIndex) {
					if (cell.level == 0) {
						graphics.drawImage(lockImage, cell.mapX + tileSize / 2, cell.mapY + tileSize / 2, 3);
					} else {
						graphics.drawImage(focusMapImages[cell.level == 1 ? 1 : 0], cell.mapX + tileSize / 2, cell.mapY + tileSize / 2 - 1, 3);
					}
				}
			}
		}
		// Crosshair lines through the camera tile's centre; the horizontal one spans the visible
		// width including both margins.
		graphics.setColor(-16450812);
		graphics.fillRect(camX + tileSize / 2 - 1, 0, 1, mapPixelHeight);
		graphics.fillRect(scrollX - mapOffsetX, camY + tileSize / 2 - 1, viewWidth + (mapOffsetX << 1), 1);
		if (focusIndex != -1) {
			Stage focused = (Stage) cells.elementAt(focusIndex);
			// In the overview the focused stage gets an animated 24x24 frame chosen by frameIndex;
			// rarityColors is indexed by its level.
			if (tileSize == 6) {
				graphics.setColor(rarityColors[focused.level]);
				if (focused.level != 0 && !GameScreen.lowMemory && focusWorldImage != null) {
					graphics.drawRegion(focusWorldImage, 0, frameIndex * 24, 24, 24, 0, focused.mapX + tileSize / 2, focused.mapY + tileSize / 2 - 1, 3);
				}
			}
			// The description is drawn only once scrolling has settled, raised higher in focus
			// mode to clear the icon and arrows.
			if (scrollX == scrollTargetX && scrollY == scrollTargetY) {
				Fonts.titleFont.drawString(graphics, focused.description, camX + tileSize / 2 - 1, camY - Fonts.titleFont.getHeight() - (inFocusMode && focused.icon != null && GameImages.shopArrowImage != null ? ScaledGraphics.getScaledHeight(focused.icon) / 2 + 10 + ScaledGraphics.getScaledHeight(GameImages.shopArrowImage) / 2 : 8), 2);
			}
			if (inFocusMode && focused.icon != null && GameImages.shopArrowImage != null) {
				if (focused.taskTexts != null && selectedIndex < focused.names.length) {
					// Arrows appear only when there is more than one page; press timers push them
					// outward and arrowOffset makes them bounce.
					if (focused.taskTexts.length > 1) {
						graphics.drawRegion(GameImages.shopArrowImage, 0, 0, 15, 9, 4, camX + tileSize / 2 - 1 - 50 - leftArrowTimer + arrowOffset, focused.mapY + tileSize / 2 - Fonts.textFont.getHeight() - (ScaledGraphics.getScaledHeight(focused.icon) / 2 + 5) + ScaledGraphics.getScaledHeight(GameImages.shopArrowImage) / 2, 3);
						graphics.drawRegion(GameImages.shopArrowImage, 0, 0, 15, 9, 7, camX + tileSize / 2 - 1 + 50 + rightArrowTimer - arrowOffset, focused.mapY + tileSize / 2 - Fonts.textFont.getHeight() - (ScaledGraphics.getScaledHeight(focused.icon) / 2 + 5) + ScaledGraphics.getScaledHeight(GameImages.shopArrowImage) / 2, 3);
					}
					Fonts.textFont.drawString(graphics, focused.names[selectedIndex], focused.mapX + tileSize / 2, focused.mapY + tileSize / 2 - Fonts.textFont.getHeight() - (ScaledGraphics.getScaledHeight(focused.icon) / 2 + 5), 2);
					for (int idx = 0; idx < focused.taskTexts.length; idx++) {
						// Besides the selected page, any page still sliding is drawn, so the
						// outgoing and incoming pages both show during a flip. Each line is a
						// check icon (the second image when the flag is 1) with its text 10 pixels
						// to the right.
						if (selectedIndex == idx || focused.pageOffset[idx] != focused.pageTarget[idx]) {
							for (int line = 0; line < focused.taskFlags[idx].length; line++) {
								graphics.drawImage(focused.taskFlags[idx][line] == 1 ? GameImages.popupCheckImages[1] : GameImages.popupCheckImages[0], camX + tileSize / 2 - 1 - maxLabelWidth / 2 + focused.pageOffset[idx], camY + tileSize / 2 - 1 + line * (GameImages.checkIconHeight + 3) + Fonts.textFont.getHeight() / 2 + ScaledGraphics.getScaledHeight(focused.icon) / 2 + 10, 3);
								Fonts.textFont.drawString(graphics, focused.taskTexts[idx][line], camX + tileSize / 2 - 1 - maxLabelWidth / 2 + 10 + focused.pageOffset[idx], camY + tileSize / 2 - 1 + line * (GameImages.checkIconHeight + 3) + ScaledGraphics.getScaledHeight(focused.icon) / 2 + 10, 0);
							}
						}
					}
				}
				// Shown while a details request is outstanding; onCellDownloaded clears the flag.
				if (focused.detailsRequested) {
					Fonts.textFont.drawString(graphics, "Đang tải", camX + tileSize / 2 - 1, camY + tileSize / 2 - 1 + (tileSize << 2) + Fonts.textFont.getHeight(), 2);
				}
			}
			if (inFocusMode && focused.icon != null) {
				graphics.drawImageAt(focused.icon, focused.mapX + tileSize / 2 - ScaledGraphics.getScaledWidth(focused.icon) / 2, focused.mapY + tileSize / 2 - ScaledGraphics.getScaledHeight(focused.icon) / 2, 0, false);
			}
			// In the overview the focused stage lists its rank entries under the marker, one
			// line-back row per entry; rankNames is indexed by entry level 0..3.
			if (lineBackImage != null && focused.entries.size() > 0 && !inFocusMode) {
				Stage cellNow = (Stage) cells.elementAt(focusIndex);
				for (int idx = 0; idx < cellNow.entries.size(); idx++) {
					RankEntry item = (RankEntry) cellNow.entries.elementAt(idx);
					graphics.drawImage(lineBackImage, cellNow.mapX - cellNow.rankWidth / 2 - 2, cellNow.mapY + 15 + idx * (Fonts.textFont.getHeight() + 3), 0);
					Fonts.textFont.drawString(graphics, new StringBuffer().append(rankNames[item.level]).append(" - ").append(item.name).append(" - ").append(item.score).append(" Điểm").toString(), cellNow.mapX - cellNow.rankWidth / 2, cellNow.mapY + 15 + idx * (Fonts.textFont.getHeight() + 3) + 9 - Fonts.textFont.getHeight() / 2, 0);
				}
			}
		}
		// applyCamera is called again, as at the start, before the invite list, which uses screen
		// positions below the header.
		GameScreen.applyCamera(graphics);
		if (inviteNames != null) {
			paintInvites(graphics);
		}
	}

	/**
	 * Draws one 20-pixel row per invite. The owner's background sits at x -20 and the others at
	 * -50, so the owner's row reaches further in. The three invite arrays must have matching
	 * lengths, and lineBackImage must be loaded.
	 */
	private void paintInvites(ScaledGraphics graphics) {
		for (int idx = 0; idx < inviteNames.length; idx++) {
			PartTable partTable = PlayerActor.partTables[MapScreen.findItemStats(inviteIcons[idx]).partIndex];
			graphics.drawImage(lineBackImage, ownerId == inviteIds[idx] ? -20 : -50, SoftKeyScreen.headerHeight + 5 + idx * 20 + Fonts.textFont.getHeight() / 2 - ScaledGraphics.getScaledHeight(lineBackImage) / 2, 0);
			BigImageCache.drawRegion(graphics, partTable.cells[0].imageId, 10, SoftKeyScreen.headerHeight + 5 + idx * 20 + Fonts.textFont.getHeight() / 2, 0, 3);
			Fonts.highlightFont.drawString(graphics, inviteNames[idx], 20, SoftKeyScreen.headerHeight + 5 + idx * 20, 0);
		}
	}

	/**
	 * Handles the menu button ids set by showStartMenu and showFocusMenu.
	 */
	public final void onButton(int buttonId) {
		switch (buttonId) {
			case 1001:
				// Choose/Start works only with a stage focused and when there is no group or the
				// local player owns it.
				if (focusIndex != -1 && (ownerId == -1 || ownerId == PlayerActor.getLocalPlayer().id)) {
					Stage selected;
					if ((selected = (Stage) cells.elementAt(focusIndex)).taskTexts == null && !selected.detailsRequested) {
						selected.detailsRequested = true;
						PacketSender.getInstance().requestStageInfo(selected.stageId, (byte) 1);
					}
					selectedTitle = selected.title;
					selectionState = 0;
					if (inFocusMode) {
						// Too few points makes the points display blink and keeps the menu; an
						// unlocked stage sends a load request with the selected page, shows a
						// waiting dialog and clears the buttons; a locked stage does nothing.
						if (selected.cost > PlayerActor.getLocalPlayer().points) {
							TileScreen.pointsBlinkTimer = 20;
							return;
						}
						if (selected.level != 0) {
							PacketSender.getInstance().sendLoadMap(0, selected.stageId, selectedIndex);
							DialogScreen.getInstance().showOptions(new Vector(), "Xin chờ...", false);
							rightButton = null;
							middleButton = null;
							return;
						}
						break;
					}
					// From the overview, choosing zooms to 12, loads the stage icon by stage id
					// and switches to the focus menu.
					zoomTarget = 12;
					inFocusMode = true;
					selected.icon = GameScreen.loadImage(new StringBuffer().append("/iconMap/").append(selected.stageId).append(".png").toString());
					showFocusMenu();
					return;
				}
				break;
			case 1002:
				// Close zooms back out, gives the stage fresh zeroed page targets and selects its
				// last page.
				zoomTarget = 6;
				inFocusMode = false;
				Stage selected;
				if (focusIndex != -1 && (selected = (Stage) cells.elementAt(focusIndex)) != null && selected.names != null) {
					selected.pageTarget = new int[selected.names.length];
					selectedIndex = selected.names.length - 1;
				}
				showStartMenu();
				break;
			case 1003:
				// Exit removes the overlay, leaves the group if the player has a badge, returns to
				// MapScreen and drops the invite state.
				GameScreen.overlay = null;
				if (PlayerActor.getLocalPlayer().badgeId != -1) {
					PacketSender.getInstance().sendLeaveGroup();
				}
				MapScreen.getInstance().enter();
				MapScreen.pendingIndex = -1;
				TeamListMenu.getInstance().mode = TeamListMenu.MODE_JOIN;
				ownerId = -1;
				inviteIcons = null;
				inviteNames = null;
				inviteIds = null;
				break;
			case 1004:
				TeamListMenu.getInstance().mode = TeamListMenu.MODE_INVITE;
				PacketSender.getInstance().requestTeamInfo();
				break;
		}
	}

	/**
	 * Matches the stage by id, stores its cost and clears the request flag. When texts arrive, it
	 * allocates the per-page arrays sized by names and selects the last page. selectedIndex is set
	 * to 0 first, even if no stage matches.
	 */
	public final void onCellDownloaded(short cellId, String[][] dialogLines, byte[][] frameMap, byte totalCount, byte currentCount, short speed, String[] names) {
		selectedIndex = 0;
		int idx = 0;
		while (idx < cells.size()) {
			Stage cell;
			if ((cell = (Stage) cells.elementAt(idx)).stageId != cellId) {
				idx++;
				continue;
			}
			cell.cost = speed;
			cell.detailsRequested = false;
			if (dialogLines != null) {
				cell.pageTarget = new int[names.length];
				cell.pageOffset = new int[names.length];
				cell.weakness = new int[names.length];
				cell.names = names;
				selectedIndex = dialogLines.length - 1;
				cell.taskTexts = dialogLines;
				cell.taskFlags = frameMap;
			}
			// A locked stage with a nonzero cost gets a requirement title. An unlocked one with a
			// nonzero total appends progress, so title "A" with 2 of 5 becomes "A\n2/5" plus the
			// suffix; each such call appends another line.
			if (cell.level == 0) {
				if (speed != 0) {
					cell.title = new StringBuffer().append("Yêu cầu \n").append(speed).append(Fonts.timesSuffix).toString();
					return;
				}
			} else if (totalCount != 0) {
				cell.title = new StringBuffer().append(cell.title).append("\n").append(currentCount).append("/").append(totalCount).append(Fonts.timesSuffix).toString();
				return;
			}
			break;
		}
	}

	/**
	 * Stores the given arrays as the invite list and records the group owner.
	 */
	public final void onInvite(int[] inviteIds, String[] inviteNames, short[] inviteIcons, int ownerId) {
		Log.log(new StringBuffer().append("onInvite: ").append(inviteIds.length).toString());
		this.inviteNames = inviteNames;
		this.inviteIcons = inviteIcons;
		this.inviteIds = inviteIds;
		this.ownerId = ownerId;
	}

	/**
	 * The owner is updated even without a list. Entries whose id differs from the leaving player
	 * are copied into new arrays; if the id is absent, the shorter arrays overflow and the caught
	 * exception leaves the old list in place.
	 */
	public final void onLeavePlayer(int playerId, int newOwnerId) {
		Log.log("onLeavePlayer");
		ownerId = newOwnerId;
		if (inviteNames == null) {
			return;
		}
		try {
			String[] names = new String[inviteNames.length - 1];
			short[] icons = new short[inviteNames.length - 1];
			int[] ids = new int[inviteNames.length];
			int count = 0;
			for (int idx = 0; idx < inviteNames.length; idx++) {
				if (inviteIds[idx] != playerId) {
					names[count] = inviteNames[idx];
					icons[count] = inviteIcons[idx];
					ids[count] = inviteIds[idx];
					count++;
				}
			}
			inviteNames = names;
			inviteIcons = icons;
			inviteIds = ids;
			return;
		} catch (Exception exception) {
			return;
		}
	}

	/**
	 * Defaults: a 76-tile-wide grid, no focused stage or owner, arrows bouncing outward first, and
	 * four rank names for entry levels 0..3.
	 */
	public WorldMapScreen() {
		super();
		rarityColors = new int[] {-27136, -3815995, -590080};
		tilesPerRow = 76;
		stepCount = 2;
		focusIndex = -1;
		selectedTitle = "";
		arrowDir = 1;
		ownerId = -1;
		maxLabelWidth = 0;
		scrollAtTouchX = 0;
		focusPressed = false;
		rankNames = new String[] {"Sơ cấp", "Trung cấp", "Cao cấp", "Siêu cấp"};
	}
}
