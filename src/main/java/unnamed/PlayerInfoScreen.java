/*
 * Shows a player profile as a horizontally scrolling strip of 80-unit cells at the top, with a
 * two-column block of labelled numbers below it. setup stores the stat, soldier and vehicle
 * arrays, and only when requested is set does it enter the screen and build the dialog menu. The
 * menu buttons call back into onButton, which switches tabMode between the info, soldier and
 * vehicle strips and rebuilds the menu and scroll bounds. handleInput turns key presses, taps and
 * drags into selectedIndex, scrollTarget and flingVelocity; update eases scrollOffset toward
 * scrollTarget or runs the fling; render draws only the cells in view at that offset. The scroll
 * fields and stats are static, so all instances share them.
 */
package unnamed;

import main.GameScreen;
import java.util.Vector;

public final class PlayerInfoScreen extends TileScreen implements IntListener
{
	/**
	 * Single shared screen, cleared by the close button so the next getInstance builds a fresh
	 * one.
	 */
	private static PlayerInfoScreen instance;
	/**
	 * Numbers shown in the info-tab cells, paired by index with statNames.
	 */
	private int[] statValues;
	/**
	 * Numbers for the lower panel, paired by index with statLabels; entry 0 is shown through
	 * formatPercent instead of raw.
	 */
	private static int[] stats = new int[6];
	private byte headerY;
	/**
	 * Width of one strip cell and height of the strip; cell positions and scroll bounds are
	 * multiples of it.
	 */
	private byte cellSize = 80;
	private byte selectedIndex;
	private static String[] statNames = {
		"M\u00e1u", "T\u1ea5n c\u00f4ng", "Gi\u00e1p", "T\u1ea7m xa",
		"T\u0110 b\u1eafn", "Headshot", "Ch\u00ednh x\u00e1c", "N\u00e9 tr\u00e1nh",
		"H\u1ed3i m\u00e1u/gi\u00e2y"
	};
	private static String[] statLabels = {
		"Lv: ", "T\u1ed5ng tr\u1eadn: ", "Th\u1eafng: ", "Thua: ", "Pk: ",
		"Theo d\u00f5i: "
	};
	/**
	 * Scroll state in strip units: scrollOffset is what is drawn, scrollTarget is where update
	 * eases it, and scrollVelocity carries the sub-unit remainder of that easing.
	 */
	private static int scrollTarget;
	private static int scrollOffset;
	private static int scrollVelocity;
	private static int scrollDelta;
	/**
	 * Largest valid scrollOffset, zero when all cells fit on screen.
	 */
	private static int maxScroll;
	private int leftColumnX;
	private int rightColumnX;
	private String powerText;
	/**
	 * When false, setup only stores the data and returns without showing the screen.
	 */
	public static boolean requested;
	/**
	 * 0 shows stats, TAB_SOLDIERS soldiers, TAB_VEHICLES vehicles; it picks both the cell content
	 * and the menu buttons.
	 */
	private byte tabMode;
	private static byte TAB_INFO = 0;
	private static byte TAB_SOLDIERS = 1;
	private static byte TAB_VEHICLES = 2;
	private int itemCount;
	private byte[] soldierIds;
	private String[] soldierLevels;
	private String[][] soldierNames;
	private short[] vehicleIds;
	private byte[] vehicleLevels;
	private int[] vehicleHp;
	/**
	 * Left margin that centers the strip when it is narrower than the screen.
	 */
	private int contentOffset;
	private int dragStartOffset = 0;
	/**
	 * Pointer X and tick recorded every second tick while dragging; the swipe speed on release is
	 * measured from them.
	 */
	private int sampleX;
	/**
	 * Frames left after a short tap; set on release and counted down in update.
	 */
	private int cooldown;
	/**
	 * Fling speed; update moves the strip by a fifteenth of it per frame while it decays.
	 */
	private int flingVelocity;
	private int lastPointerX;
	private boolean keyScrolled;
	private boolean dragging;
	private long dragStartTime;
	private long elapsedTicks;
	private long sampleTime;

	public static PlayerInfoScreen getInstance()
	{
		if (instance == null) instance = new PlayerInfoScreen();
		return instance;
	}

	public PlayerInfoScreen()
	{
		headerY = ((byte)SoftKeyScreen.headerHeight);
	}

	/**
	 * Must run before the screen is shown, because buildMenu, render and onButton read the arrays
	 * it stores; levels and statsIn are read for their length and stats[0] directly.
	 */
	public final void setup(String speakerName, byte level, int[] statNums, int[] statsIn, byte[] itemIds, int[] levels, short[] vIds, byte[] vLevels, int[] vHp)
	{
		InventoryScreen.loadImages();
		vehicleIds = vIds;
		vehicleLevels = vLevels;
		vehicleHp = vHp;
		statValues = statNums;
		soldierIds = itemIds;
		soldierLevels = new String[levels.length];
		int idx = 0;
		for (; idx < soldierLevels.length; idx++)
		{
			String str;
			// For levels[idx] = 35, 35 >= 10 leaves 25 with step 50 and level 1; 25 < 50 stops,
			// pct = 25*10000/50 = 5000, and dropping its last two digits gives "1+50%".
			int val = levels[idx];
			int step = 10;
			int lvl = 0;
			// each level costs five times the previous one
			for (; val >= step; val -= step, step *= 5)
			{
				lvl++;
			}
			if (val == 0) str = lvl + "+0%";
			else {
				int pct = val * 10000 / step;
				// Pads to at least three digits so dropping two digits never empties the string;
				// pct 5 becomes "005", then "0".
				String pctStr = (pct < 10 ? "00" : pct < 100 ? "0" : "") + pct;
				pctStr = pctStr.substring(0, pctStr.length() - 2);
				str = lvl + "+" + pctStr + "%";
			}
			soldierLevels[idx] = str;
		}
		stats = statsIn;
		powerText = formatPercent(stats[0]);
		if (!requested) return;
		enter();
		MapScreen.activeIndex = -1;
		if (GameScreen.overlay == null) GameScreen.overlay = DialogScreen.getInstance();
		buildMenu();
		DialogScreen.getInstance().speakerName = speakerName;
		// Places the two columns of the lower panel: fixed insets without touch, otherwise from
		// DialogScreen.leftX, with the right column just past the middle of the remaining width.
		if (!GameScreen.touchEnabled)
		{
			leftColumnX = 45;
			rightColumnX = ((short)(GameScreen.screenWidth - 38 - 40));
		}
		else {
			leftColumnX = ((short)DialogScreen.leftX);
			rightColumnX = ((short)(leftColumnX + (GameScreen.screenWidth - DialogScreen.leftX) / 2 + 20));
		}
	}

	/**
	 * Rebuilds the dialog buttons for the current tab, offering only the other tabs that have data
	 * plus a close button that is also the right soft key, then resets scrolling for the new cell
	 * count.
	 */
	private void buildMenu()
	{
		Vector menuItems = new Vector();
		if (tabMode == 0)
		{
			if ((soldierLevels != null) && (soldierLevels.length > 0)) menuItems.addElement(new MenuButton("Th\u00f4ng tin\nS\u00fang", this, 1003));
			if ((vehicleIds != null) && (vehicleIds.length > 0)) menuItems.addElement(new MenuButton("Th\u00f4ng tin\nXe", this, 1004));
		} else if (tabMode == TAB_SOLDIERS)
		{
			menuItems.addElement(new MenuButton("Th\u00f4ng tin", this, 1001));
			if ((vehicleIds != null) && (vehicleIds.length > 0)) menuItems.addElement(new MenuButton("Th\u00f4ng tin\nxe", this, 1004));
		} else if (tabMode == TAB_VEHICLES)
		{
			menuItems.addElement(new MenuButton("Th\u00f4ng tin", this, 1001));
			if ((soldierLevels != null) && (soldierLevels.length > 0)) menuItems.addElement(new MenuButton("Th\u00f4ng tin\ns\u00fang", this, 1003));
		}
		MenuButton closeBtn = new MenuButton("\u0110\u00f3ng", this, 1002);
		menuItems.addElement(closeBtn);
		DialogScreen.getInstance().showOptions(menuItems, "", false);
		rightButton = closeBtn;
		if (tabMode == 0) itemCount = statValues.length;
		else if (tabMode == TAB_SOLDIERS) itemCount = soldierIds.length;
		else itemCount = vehicleLevels.length;
		// For 9 cells on a 240-wide screen, maxScroll = 720 - 240 = 480 and contentOffset clamps
		// to 0; for 2 cells maxScroll clamps to 0 and contentOffset = (240 - 160) / 2 = 40,
		// centering them.
		maxScroll = (itemCount * cellSize - GameScreen.screenWidth);
		if (maxScroll < 0) maxScroll = 0;
		scrollTarget = 0;
		scrollOffset = 0;
		contentOffset = ((GameScreen.screenWidth - itemCount * cellSize) / 2);
		if (contentOffset < 0) contentOffset = 0;
	}

	// each level spans 100 more points than the previous one
	private static String formatPercent(int value) {
		// For 250, level 1 takes 100 and leaves 150; level 2 needs 200, so the loop stops with i =
		// 2; ch = 150*10000/200 = 7500, its leading digits give "75" and its last two "00",
		// returning "2+75.00%".
		int i = 1;
		for (;;) {
			int p = i * 100;
			int r = value - p;
			if (r < 0) break;
			i++;
			value = r;
		}
		// ch is the progress through the current level in hundredths of a percent; s keeps its
		// last two digits as decimals and s2 the rest.
		int ch = value * 10000 / (i * 100);
		String s = (ch < 10 ? "00" : ch < 100 ? "0" : "") + ch;
		s = s.substring(s.length() - 2);
		String s2 = (ch < 10 ? "00" : ch < 100 ? "0" : "") + ch;
		s2 = s2.substring(0, s2.length() - 2);
		return i + "+" + s2 + "." + s + "%";
	}

	public final void onButton(int id)
	{
		switch (id)
		{
		case 1001:
			tabMode = 0;
			buildMenu();
			break;
		case 1002:
			MapScreen.getInstance().enter();
			// Dropping the instance means the next getInstance starts on tab 0 with no data.
			instance = null;
			GameScreen.overlay = null;
			break;
		case 1003:
			// Titles are wrapped to the cell width minus 10 before the tab switch, because render
			// reads soldierNames for every soldier cell.
			soldierNames = new String[soldierIds.length][];
			int n = 0;
			for (; n < soldierNames.length; n++)
			{
				ItemStats it = MapScreen.findItemStats(soldierIds[n]);
				soldierNames[n] = Fonts.textFont.wrap(it.title, cellSize - 10);
			}
			tabMode = TAB_SOLDIERS;
			buildMenu();
			break;
		case 1004:
			tabMode = TAB_VEHICLES;
			buildMenu();
			break;
		}
	}

	/**
	 * Runs once per frame: it either runs the fling or, when idle past an edge, points
	 * scrollTarget back at that edge, then eases scrollOffset toward scrollTarget.
	 */
	public final void update()
	{
		if (cooldown > 0) cooldown--;
		if (flingVelocity != 0)
		{
			// Past an edge the fling is capped at 500, loses a fifth per frame and stops once its
			// magnitude drops below 110, so an overscroll settles quickly.
			if ((scrollOffset < 0) || (scrollOffset > maxScroll))
			{
				if (flingVelocity > 500) flingVelocity = 500;
				else if (flingVelocity < -500) { flingVelocity = -500;
				}
				flingVelocity -= flingVelocity / 5;
				if (MathUtil.absValue(flingVelocity / 10) <= 10) {
					flingVelocity = 0;
				}
			}
			scrollOffset += flingVelocity / 15;
			scrollTarget = scrollOffset;
			// Decays by a twentieth plus one toward zero, so even small speeds reach zero.
			if (flingVelocity != 0) flingVelocity -= flingVelocity / 20 + (flingVelocity > 0 ? 1 : -1);
		}
		else if (scrollOffset < 0)
		{
			scrollTarget = 0;
		}
		else if (scrollOffset > maxScroll)
		{
			scrollTarget = maxScroll;
		}
		if (scrollOffset != scrollTarget)
		{
			// Moves a quarter of the remaining gap per frame and keeps the low four bits of
			// scrollVelocity as a carry: going from 0 toward 100, delta 400 moves 25, then delta
			// 300 moves 18 and carries 12.
			scrollDelta = (scrollTarget - scrollOffset << 2);
			scrollVelocity += scrollDelta;
			scrollOffset += scrollVelocity >> 4;
			scrollVelocity &= 15;
		}
	}

	public final void render(ScaledGraphics g)
	{
		InventoryScreen.paintBackground(0, 0, GameScreen.screenWidth, GameScreen.screenHeight, g);
		GameImages.drawHeaderBar(g, 0);
		FloatingText.drawStats(g, GameScreen.screenWidth - 3, SoftKeyScreen.headerHeight / 2, true, false, true);
		GameScreen.applyCamera(g);
		Fonts.titleFont.drawString(g, "TH\u00d4NG TIN", 10, SoftKeyScreen.headerHeight / 2 - Fonts.titleFont.getHeight() / 2, 0);
		g.translate(0, headerY);
		// The strip is shifted left by scrollOffset and then right by contentOffset, so cell i
		// sits at i*cellSize + 1 in shifted coordinates.
		g.translate(-scrollOffset, 0);
		int lineH = Fonts.textFont.getHeight() + 4;
		if (GameScreen.screenHeight <= 240) lineH = Fonts.textFont.getHeight();
		// Only cells that can be visible are drawn: at scrollOffset 170 on a 240-wide screen that
		// is cells 2 to 6, with two extra covering partial cells.
		int startIdx = scrollOffset / cellSize;
		if (startIdx < 0) startIdx = 0;
		int endIdx = startIdx + GameScreen.screenWidth / cellSize + 2;
		if (endIdx > itemCount) endIdx = itemCount;
		g.translate(contentOffset, 0);
		int i;
		if (tabMode == 0) {
			for (i = startIdx; i < endIdx; i++) {
				g.drawImage(InventoryScreen.popupImage, i * cellSize + 1, 3, 0);
				if (i == selectedIndex) {
					g.drawImage(InventoryScreen.focusImages[0], i * cellSize + 1 + 39 - 34, 8, 0);
				}
				Fonts.textFont.drawString(g, statNames[i], i * cellSize + 1 + cellSize / 2, 3 + cellSize / 2 - lineH, 2);
				Fonts.textFont.drawString(g, "" + statValues[i], i * cellSize + 1 + cellSize / 2, 3 + cellSize / 2 + lineH / 2, 2);
			}
		} else if (tabMode == TAB_SOLDIERS) {
			for (i = startIdx; i < endIdx; i++) {
				g.drawImage(InventoryScreen.popupImage, i * cellSize + 1, 3, 0);
				if (i == selectedIndex) {
					g.drawImage(InventoryScreen.focusImages[0], i * cellSize + 1 + 39 - 34, 8, 0);
				}
				ItemStats it = MapScreen.findItemStats(soldierIds[i]);
				// The icon rises one text line for each extra wrapped title line, so icon, level
				// and title stay stacked inside the cell.
				BigImageCache.drawRegion(g, it.iconId, i * cellSize + 1 + cellSize / 2, 3 + cellSize / 2 - 10 - Fonts.textFont.getHeight() * (soldierNames[i].length - 1), 2, 3);
				Fonts.textFont.drawString(g, "Lv " + soldierLevels[i], i * cellSize + 1 + cellSize / 2, cellSize - Fonts.textFont.getHeight() - 10 - Fonts.textFont.getHeight() * soldierNames[i].length, 2);
				int b = 0;
				for (; b < soldierNames[i].length; b++) {
					Fonts.textFont.drawString(g, soldierNames[i][b], i * cellSize + 1 + cellSize / 2, cellSize - 9 - Fonts.textFont.getHeight() * soldierNames[i].length + b * Fonts.textFont.getHeight(), 2);
				}
			}
		} else {
			for (i = startIdx; i < endIdx; i++) {
				g.drawImage(InventoryScreen.popupImage, i * cellSize + 1, 3, 0);
				if (i == selectedIndex) {
					g.drawImage(InventoryScreen.focusImages[0], i * cellSize + 1 + 39 - 34, 8, 0);
				}
				ItemStats it = MapScreen.findItemStats(vehicleIds[i]);
				BigImageCache.drawRegion(g, it.iconId, i * cellSize + 1 + cellSize / 2, 3 + cellSize / 2 - 5, 2, 3);
				Fonts.textFont.drawString(g, "Lv " + vehicleLevels[i], i * cellSize + 1 + cellSize / 2, cellSize - Fonts.textFont.getHeight() - 9 - Fonts.textFont.getHeight(), 2);
				Fonts.textFont.drawString(g, vehicleHp[i] + "hp", i * cellSize + 1 + cellSize / 2, cellSize - Fonts.textFont.getHeight() - 9, 2);
			}
		}
		GameScreen.applyCamera(g);
		// Places the lower panel below the strip, with a 5-unit gap on screens taller than 240.
		g.translate(0, headerY + (GameScreen.screenHeight > 240 ? cellSize + 5 : cellSize));
		int col = leftColumnX;
		int lineIdx = 1;
		Fonts.textFont.drawString(g, "Chi\u1ebfn tr\u01b0\u1eddng: ", col, 0 * lineH, 0);
		Fonts.textFont.drawString(g, "Chi\u1ebfn \u0111\u1ea5u: ", rightColumnX, 0 * lineH, 0);
		Fonts.textFont.drawString(g, "Theo d\u00f5i: ", rightColumnX, 0 * lineH + 2 * lineH, 0);
		i = 0;
		// Entries 0 to 3 fill rows 1 to 4 of the left column; at index 3 the row resets and the
		// column moves right, so entry 4 takes row 1 there and the extra step puts entry 5 on row
		// 3, under the header at row 2.
		for (; i < stats.length; i++) {
			String label = statLabels[i] + (i == 0 ? powerText : new StringBuffer(String.valueOf(stats[i])).toString());
			Fonts.textFont.drawString(g, label, col + 10, lineIdx * lineH, 0);
			lineIdx++;
			if (i == 4) lineIdx++;
			if (i == 3) {
				lineIdx = 1;
				col = rightColumnX;
			}
		}
	}

	/**
	 * Arrow keys move the focus with wraparound, a press on the strip starts a drag, and the drag
	 * scrolls, selects and may fling on release; a key move then centers the focused cell.
	 */
	public final void handleInput()
	{
		super.handleInput();
		elapsedTicks += 1L;
		// Resets the tick counter if it wraps negative, so durations stay non-negative.
		if (elapsedTicks < 0L) elapsedTicks = 0L;
		keyScrolled = false;
		if (GameScreen.keyDown[4])
		{
			GameScreen.keyDown[4] = false;
			selectedIndex = ((byte)(selectedIndex - 1));
			if (selectedIndex < 0) selectedIndex = ((byte)(itemCount - 1));
			keyScrolled = true;
		}
		else if (GameScreen.keyDown[6])
		{
			GameScreen.keyDown[6] = false;
			keyScrolled = true;
			selectedIndex = ((byte)(selectedIndex + 1));
			if (selectedIndex >= itemCount) selectedIndex = 0;
		}
		if ((GameScreen.pointerClick[0]) && (GameScreen.isPointerPressedIn(contentOffset, headerY, GameScreen.screenWidth, cellSize)))
		{
			lastPointerX = GameScreen.pointerPressX[0];
			GameScreen.pointerClick[0] = false;
			dragStartTime = elapsedTicks;
			dragStartOffset = scrollOffset;
			dragging = true;
			flingVelocity = 0;
		}
		if (dragging)
		{
			long dragDuration = elapsedTicks - dragStartTime;
			int dx = lastPointerX - GameScreen.pointerX[0];
			lastPointerX = GameScreen.pointerX[0];
			if (GameScreen.pointerDown[0])
			{
				if (elapsedTicks % 2L == 0L)
				{
					sampleX = GameScreen.pointerX[0];
					sampleTime = elapsedTicks;
				}
				flingVelocity = 0;
				// Inside the bounds the strip follows the finger one-to-one and carries the offset
				// forward each frame; at or past an edge it moves by half of getPointerDeltaX from
				// the saved offset, which resists the drag.
				if ((scrollTarget > 0) && (scrollTarget < maxScroll))
				{
					scrollTarget = dragStartOffset + dx;
					dragStartOffset = scrollTarget;
				}
				else
				{
					scrollTarget = dragStartOffset + GameScreen.getPointerDeltaX() / 2;
				}
				scrollOffset = scrollTarget;
				if (dragDuration < 20L)
				{
					// In the first 20 ticks of a drag the touched cell becomes the focus:
					// scrollTarget 80, pointer 50 and contentOffset 0 give (80 + 50) / 80 = 1.
					selectedIndex = ((byte)((scrollTarget + GameScreen.pointerX[0] - contentOffset) / cellSize));
					if (selectedIndex < 0) selectedIndex = 0;
					if (selectedIndex >= itemCount) selectedIndex = ((byte)(itemCount - 1));
				}
			}
			if (GameScreen.pointerUp[0])
			{
				dragging = false;
				int swipeX = sampleX - GameScreen.pointerX[0];
				int swipeDuration = (int)(elapsedTicks - sampleTime);
				// A fling needs more than 20 units of travel since the last sample, under 20 ticks
				// and an in-range target; 60 units over 2 ticks gives speed 300, which update
				// turns into 20 units per frame.
				if ((MathUtil.absValue(swipeX) > 20) && (swipeDuration < 20) && (scrollTarget > 0) && (scrollTarget < maxScroll)) flingVelocity = (swipeX / swipeDuration * 10);
				sampleTime = -1L;
				if ((MathUtil.absValue(GameScreen.getPointerDeltaX()) < 10) && (dragDuration <= 4L)) cooldown = 5;
				dragging = false;
				GameScreen.pointerDown[0] = false;
				GameScreen.pointerUp[0] = false;
			}
		}
		if (keyScrolled)
		{
			// Centers the focused cell: index 4 on a 240-wide screen gives 320 - 120 + 40 = 240,
			// then the result is clamped to 0..maxScroll.
			scrollTarget = (selectedIndex * cellSize - GameScreen.screenWidth / 2 + cellSize / 2);
			if (scrollTarget > maxScroll) scrollTarget = maxScroll;
			else if (scrollTarget < 0) scrollTarget = 0;
		}
	}
}
