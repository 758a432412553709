/*
 * Static cache of game images read from resource paths through GameScreen.loadImage, plus drawing
 * helpers built on them. loadHud and loadTabs fill HUD, popup and tab art, loadEffects fills
 * battle effect art, and smaller loaders handle single images. Several loaders skip work while a
 * marker field is non-null, and releaseImages nulls the effect group, including the marker
 * loadEffects checks, so the next loadEffects call reloads it. drawPanel and drawFrame need
 * loadHud's tiles and border parts, and spawnEffect needs loadEffects' lobom frames. Some loaders
 * also publish scaled sizes to SoftKeyScreen.
 */
package unnamed;

import javax.microedition.lcdui.Image;
import main.GameScreen;

public final class GameImages {
	public static Image dungsungImage;
	public static Image khoaTocImage;
	public static Image metalTileImage;
	public static Image mailImage;
	public static Image muitenImage;
	public static Image popupTimeImage;
	public static Image spImage;
	public static Image shopArrowImage;
	public static Image popupPtImage;
	public static Image iconBomImage;
	public static Image dustImage;
	public static Image waterImage;
	public static Image manaImage;
	public static Image managunImage;
	public static Image manaBgImage;
	public static Image manaLightImage;
	public static Image manaPerImage;
	public static Image chetImage;
	public static Image buiImage;
	public static Image vetBanhXeImage;
	public static Image focusImage;
	public static Image erImage;
	public static Image tab6Image;
	public static Image tab4Image;
	public static Image tabNumberImage;
	public static Image touchMobImage;
	public static Image touchImage;
	/**
	 * Two frames from /eff/lomin/lobom0 and lobom1; spawnEffect uses index 0, and the array is
	 * null after releaseImages until loadEffects runs again.
	 */
	public static Image[] lobomImages;
	public static Image vetXeuiImage;
	public static Image missImage;
	public static Image doImage;
	/**
	 * Four rows of two frames, filled by loadEffects only when GameScreen.touchEnabled is set.
	 */
	public static Image[][] btImages;
	public static Image[] dieImages;
	public static Image[] tfImages;
	public static Image[] tfFocusImages;
	/**
	 * Row 0 holds the three bong frames and row 1 the three bongTaget frames; the outer array
	 * comes from the static block and loadHud allocates the rows.
	 */
	public static Image[][] bongImages;
	public static Image[] moneyIconImages;
	public static Image[] popupImages;
	public static Image[] tileImages;
	public static Image[] materialImages;
	public static Image[] tabItemImages;
	/**
	 * Index 0 is /img/plane.png and index 1 the strip Bomber.draw cuts into 80-wide, 17-tall
	 * frames; both are loaded by loadTabs.
	 */
	public static Image[] planeImages;
	public static Image flyImage;
	public static Image[] iconBomImages;
	public static Image[] nuocImages;
	public static Image khienImage;
	public static Image[] checkImages;
	public static Image[] dPadImages;
	public static Image[] titleImages;
	public static Image[] lominMoveImages;
	/**
	 * Seven rows of two images: row i, column j reads /icon/pk/i_(j+1).png.
	 */
	public static Image[][] pkImages;
	/**
	 * These widths and heights are the scaled icon sizes loadTabs records, narrowed to byte.
	 */
	public static byte[] moneyIconWidths;
	private static byte[] moneyIconHeights;
	public static byte[] materialIconWidths;
	private static byte[] materialIconHeights;
	public static byte checkIconWidth;
	public static byte checkIconHeight;
	/**
	 * Colors indexed by drawFrame's style; fill and stripe colors have three entries and the line
	 * colors two, which is why drawFrame draws the highlight line only for style 0 or 1.
	 */
	private static int[] frameFillColors = {-16758744, -10876920, -11383223};
	private static int[] frameStripeColors = {-16760027, -11533051, -13488082};
	private static int[] frameLineColors = {-16690643, -9828858};
	public static Image radarImage;
	public static Image[] mapTabImages;
	/**
	 * Three gold icons loaded by loadEffects and dropped by releaseImages.
	 */
	private static Image[] goldIcons;
	/**
	 * Eight border pieces for drawFrame: by where it draws them, 0 to 3 are the top-left,
	 * top-right, bottom-left and bottom-right corners, 4 and 5 repeat along the top and bottom
	 * edges, and 6 and 7 along the left and right edges.
	 */
	private static Image[] shopPopupParts;
	public static Image arrowImage;
	public static Image[] buttonImages;
	public static Image[] popupCheckImages;
	static {
		// Created once here because loadHud and loadTabs store into these arrays by index without
		// allocating them, so the same arrays are reused across reloads.
		GameImages.tfImages = new Image[3];
		GameImages.tfFocusImages = new Image[3];
		GameImages.bongImages = new Image[2][];
		GameImages.moneyIconWidths = new byte[3];
		GameImages.moneyIconHeights = new byte[3];
		GameImages.materialIconWidths = new byte[2];
		GameImages.materialIconHeights = new byte[2];
	}
	/**
	 * Loads once, and only when ScaledGraphics.scale is above 1; at scale 1 radarImage stays null.
	 */
	public static void loadRadar() {
        if (GameImages.radarImage == null && ScaledGraphics.scale > 1) {
            GameImages.radarImage = GameScreen.loadImage("/game/radar.png");
        }
    }
    
    /**
     * Loads once; releaseImages clears khienImage, after which the next call loads it again.
     */
    public static void loadKhien() {
        if (GameImages.khienImage == null) {
            GameImages.khienImage = GameScreen.loadImage("/bullet/khien.png");
        }
    }
    
    /**
     * No guard, so each call loads the arrow image again and replaces the previous reference.
     */
    public static void loadArrow() {
        GameImages.arrowImage = GameScreen.loadImage("/game/arrow1.png");
    }
    
    public static void loadXeui() {
        GameScreen.loadImage("/img/xeui.png");
    }
    
    public static void loadKhoaToc() {
    	GameImages.khoaTocImage = GameScreen.loadImage("/shop/khoa-toc.png");
    }
    
    /**
     * The water frames are decided before the guard, so each call matches the current
     * MapLoader.isSpecialMode: in that mode /img/nuoc01.png to /img/nuoc04.png are loaded (index i
     * reads number i+1), otherwise nuocImages becomes null.
     */
    public static void loadEffects() {
        if (MapLoader.isSpecialMode()) {
            GameImages.nuocImages = new Image[4];
            for (int i = 0; i < 4; ++i) {
                GameImages.nuocImages[i] = GameScreen.loadImage(new StringBuffer().append("/img/nuoc0").append(i + 1).append(".png").toString());
            }
        }
        else {
            GameImages.nuocImages = null;
        }
        // vetXeuiImage acts as the loaded marker for the rest of this group; releaseImages nulls
        // it, which lets the next call reload everything below.
        if (GameImages.vetXeuiImage != null) {
            return;
        }
        GameImages.lobomImages = new Image[2];
        for (int i = 0; i < 2; ++i) {
            GameImages.lobomImages[i] = GameScreen.loadImage(new StringBuffer().append("/eff/lomin/lobom").append(i).append(".png").toString());
        }
        GameImages.vetXeuiImage = GameScreen.loadImage("/eff/vetxeui.png");
        GameImages.missImage = GameScreen.loadImage("/eff/miss.png");
        GameImages.doImage = GameScreen.loadImage("/eff/do.png");
        GameImages.spImage = GameScreen.loadImage("/eff/sp.png");
        // Button art loads only on touch devices: rows solider, knife, Genade and fireSkill with
        // two frames each, e.g. row 2 frame 1 reads /game/bt_Genade1.png.
        if (GameScreen.touchEnabled) {
            GameImages.btImages = new Image[4][];
            for (int i = 0; i < 4; ++i) {
                GameImages.btImages[i] = new Image[2];
            }
            for (int i = 0; i < 2; ++i) {
                GameImages.btImages[0][i] = GameScreen.loadImage(new StringBuffer().append("/game/bt_solider").append(i).append(".png").toString());
                GameImages.btImages[1][i] = GameScreen.loadImage(new StringBuffer().append("/game/bt_knife").append(i).append(".png").toString());
                GameImages.btImages[2][i] = GameScreen.loadImage(new StringBuffer().append("/game/bt_Genade").append(i).append(".png").toString());
                GameImages.btImages[3][i] = GameScreen.loadImage(new StringBuffer().append("/game/bt_fireSkill").append(i).append(".png").toString());
            }
        }
        GameImages.chetImage = GameScreen.loadImage("/eff/chet.png");
        GameImages.dieImages = new Image[4];
        for (int i = 0; i < 4; ++i) {
            GameImages.dieImages[i] = GameScreen.loadImage(new StringBuffer().append("/eff/die/").append(i).append(".png").toString());
        }
        GameImages.iconBomImages = new Image[3];
        for (int i = 0; i < 3; ++i) {
            GameImages.iconBomImages[i] = GameScreen.loadImage(new StringBuffer().append("/icon/iconBom").append(i).append(".png").toString());
        }
        GameImages.pkImages = new Image[7][];
        for (int i = 0; i < 7; ++i) {
            GameImages.pkImages[i] = new Image[2];
        }
        // Path example: i = 3, j = 1 reads /icon/pk/3_2.png, since the file number is j+1.
        for (int i = 0; i < 7; ++i) {
            for (int j = 0; j < 2; ++j) {
                GameImages.pkImages[i][j] = GameScreen.loadImage(new StringBuffer().append("/icon/pk/").append(i).append("_").append(j + 1).append(".png").toString());
            }
        }
        GameImages.touchMobImage = GameScreen.loadImage("/game/touchmob.png");
        GameImages.popupTimeImage = GameScreen.loadImage("/game/popupTime.png");
        GameImages.goldIcons = new Image[3];
        for (int i = 0; i < 3; ++i) {
            GameImages.goldIcons[i] = GameScreen.loadImage(new StringBuffer().append("/game/iconGold").append(i).append(".png").toString());
        }
        // loadCheckIcons has its own null guard, so this call does no work if the check icons are
        // already loaded.
        loadCheckIcons();
        HitScreen.loadImages();
    }
    
    /**
     * Loads the two check images only while checkImages is null; releaseImages resets it, so they
     * load again after a release.
     */
    public static void loadCheckIcons() {
        if (GameImages.checkImages == null) {
            GameImages.checkImages = new Image[2];
            for (int i = 0; i < 2; ++i) {
                GameImages.checkImages[i] = GameScreen.loadImage(new StringBuffer().append("/game/check").append(i).append(".png").toString());
            }
            return;
        }
    }
    
    public static void loadIconBom() {
        GameImages.iconBomImage = GameScreen.loadImage("/icon/iconbom.png");
    }
    
    /**
     * Reloads both button images on every call and publishes the scaled size of button0 alone as
     * SoftKeyScreen's button width and height.
     */
    public static void loadButtons() {
        GameImages.buttonImages = new Image[2];
        for (int i = 0; i < 2; ++i) {
            GameImages.buttonImages[i] = GameScreen.loadImage(new StringBuffer().append("/game/button").append(i).append(".png").toString());
        }
        SoftKeyScreen.buttonWidth = ScaledGraphics.getScaledWidth(GameImages.buttonImages[0]);
        SoftKeyScreen.buttonHeight = ScaledGraphics.getScaledHeight(GameImages.buttonImages[0]);
    }
    
    /**
     * Has no guard, so each call loads every HUD image again; it also sets
     * SoftKeyScreen.headerHeight to 26, which drawHeaderBar adds to its base y.
     */
    public static void loadHud() {
        (GameImages.dPadImages = new Image[2])[0] = GameScreen.loadImage("/game/dPad_0_x1.png");
        GameImages.dPadImages[1] = GameScreen.loadImage("/game/dPad_1_x1.png");
        GameImages.managunImage = GameScreen.loadImage("/game/managun.png");
        GameImages.vetBanhXeImage = GameScreen.loadImage("/eff/vetbanhxe.png");
        SpeechBubble.frameSprite = GameScreen.loadImage("/popup/chatpopup0.png");
        SpeechBubble.tailSprite = GameScreen.loadImage("/popup/chatpopup1.png");
        GameImages.erImage = GameScreen.loadImage("/hd/er.png");
        SoftKeyScreen.headerHeight = 26;
        GameScreen.loadImage("/hd/flare.png");
        // Only the rows are allocated here; the outer two-row array comes from the static block.
        GameImages.bongImages[0] = new Image[3];
        GameImages.bongImages[1] = new Image[3];
        for (int i = 0; i < 3; ++i) {
            GameImages.bongImages[0][i] = GameScreen.loadImage(new StringBuffer().append("/img/bong").append(i).append(".png").toString());
            GameImages.bongImages[1][i] = GameScreen.loadImage(new StringBuffer().append("/img/bongTaget").append(i).append(".png").toString());
        }
        GameImages.waterImage = GameScreen.loadImage("/img/water.png");
        GameImages.dustImage = GameScreen.loadImage("/img/du1.png");
        GameImages.metalTileImage = GameScreen.loadImage("/popup/TileMetal.png");
        // Fills the arrays made by the static block; SoftKeyScreen.inputHeight is then taken from
        // the scaled height of tf0.
        for (int i = 0; i < 3; ++i) {
            GameImages.tfImages[i] = GameScreen.loadImage(new StringBuffer().append("/hd/tf").append(i).append(".png").toString());
            GameImages.tfFocusImages[i] = GameScreen.loadImage(new StringBuffer().append("/hd/tfFocus").append(i).append(".png").toString());
        }
        SoftKeyScreen.inputHeight = ScaledGraphics.getScaledHeight(GameImages.tfImages[0]);
        // tileImages[0] is the tile drawPanel and drawHeaderBar repeat on a 44 px wide grid.
        GameImages.tileImages = new Image[2];
        for (int i = 0; i < 2; ++i) {
            GameImages.tileImages[i] = GameScreen.loadImage(new StringBuffer().append("/game/tile").append(i).append(".png").toString());
        }
        // drawFrame and drawPanel read this array, so loadHud must run before either draws.
        GameImages.shopPopupParts = new Image[8];
        for (int i = 0; i < 8; ++i) {
            GameImages.shopPopupParts[i] = GameScreen.loadImage(new StringBuffer().append("/shoppopup/").append(i).append(".png").toString());
        }
        GameImages.manaImage = GameScreen.loadImage("/game/manaB.png");
        GameImages.manaBgImage = GameScreen.loadImage("/game/manaBG.png");
        GameImages.manaLightImage = GameScreen.loadImage("/game/manaLight.png");
        GameImages.manaPerImage = GameScreen.loadImage("/game/manaPer.png");
        GameImages.titleImages = new Image[3];
        for (int i = 0; i < 3; ++i) {
            GameImages.titleImages[i] = GameScreen.loadImage(new StringBuffer().append("/selectedServer/title").append(i).append(".png").toString());
        }
        GameImages.lominMoveImages = new Image[2];
        for (int i = 0; i < 2; ++i) {
            GameImages.lominMoveImages[i] = GameScreen.loadImage(new StringBuffer().append("/eff/lomin/move").append(i).append(".png").toString());
        }
        GameImages.popupImages = new Image[4];
        for (int i = 0; i < 4; ++i) {
            GameImages.popupImages[i] = GameScreen.loadImage(new StringBuffer().append("/popup/popup").append(i).append(".png").toString());
        }
        GameImages.popupPtImage = GameScreen.loadImage("/popup/popuppt2.png");
        GameImages.touchImage = GameScreen.loadImage("/game/touch.png");
        // The arrow image is loaded only on touch devices.
        if (GameScreen.touchEnabled) {
            GameImages.muitenImage = GameScreen.loadImage("/game/muiten.png");
        }
        GameImages.shopArrowImage = GameScreen.loadImage("/shop/arrow.png");
    }
    
    /**
     * Runs its body once: dungsungImage is the marker and releaseImages never clears it, so later
     * calls return at once.
     */
    public static void loadTabs() {
        if (GameImages.dungsungImage != null) {
            return;
        }
        GameImages.dungsungImage = GameScreen.loadImage("/game/dungsung.png");
        GameImages.mapTabImages = new Image[3];
        for (int i = 0; i < 3; ++i) {
            GameImages.mapTabImages[i] = GameScreen.loadImage(new StringBuffer().append("/tab/map").append(i).append(".png").toString());
        }
        // The tab6, tab4 and item tab images load only when touch is off or stateDefault equals
        // stateRunning; otherwise those fields are left untouched.
        if (!GameScreen.touchEnabled || GameScreen.stateDefault == GameScreen.stateRunning) {
            GameImages.tab6Image = GameScreen.loadImage("/tab/6.png");
            GameImages.tab4Image = GameScreen.loadImage("/tab/4.png");
            GameImages.tabItemImages = new Image[3];
            for (int i = 0; i < 3; ++i) {
                GameImages.tabItemImages[i] = GameScreen.loadImage(new StringBuffer().append("/tab/item").append(i).append(".png").toString());
            }
        }
        GameImages.buiImage = GameScreen.loadImage("/eff/bui.png");
        // Each money icon's scaled width and height are stored beside it, narrowed to byte.
        GameImages.moneyIconImages = new Image[3];
        for (int i = 0; i < 3; ++i) {
            GameImages.moneyIconImages[i] = GameScreen.loadImage(new StringBuffer().append("/game/iconMoney").append(i).append(".png").toString());
            GameImages.moneyIconWidths[i] = (byte)ScaledGraphics.getScaledWidth(GameImages.moneyIconImages[i]);
            GameImages.moneyIconHeights[i] = (byte)ScaledGraphics.getScaledHeight(GameImages.moneyIconImages[i]);
        }
        GameImages.popupCheckImages = new Image[2];
        GameImages.materialImages = new Image[2];
        for (int i = 0; i < 2; ++i) {
            GameImages.popupCheckImages[i] = GameScreen.loadImage(new StringBuffer().append("/popup/check").append(i).append(".png").toString());
            GameImages.materialImages[i] = GameScreen.loadImage(new StringBuffer().append("/game/nguyenLieu").append(i).append(".png").toString());
            GameImages.materialIconWidths[i] = (byte)ScaledGraphics.getScaledWidth(GameImages.materialImages[i]);
            GameImages.materialIconHeights[i] = (byte)ScaledGraphics.getScaledHeight(GameImages.materialImages[i]);
        }
        // The popup check icon size is taken from popupCheckImages[0] alone.
        GameImages.checkIconWidth = (byte)ScaledGraphics.getScaledWidth(GameImages.popupCheckImages[0]);
        GameImages.checkIconHeight = (byte)ScaledGraphics.getScaledHeight(GameImages.popupCheckImages[0]);
        GameImages.focusImage = GameScreen.loadImage("/img/focus.png");
        (GameImages.planeImages = new Image[2])[0] = GameScreen.loadImage("/img/plane.png");
        GameImages.planeImages[1] = GameScreen.loadImage("/img/quatquay.png");
        GameImages.flyImage = GameScreen.loadImage("/img/fly.png");
        GameImages.tabNumberImage = GameScreen.loadImage("/tab/tabNumber.png");
        GameImages.mailImage = GameScreen.loadImage("/game/mail.png");
    }
    
    /**
     * Nulls the images loaded by loadEffects, including the vetXeuiImage marker, plus khienImage
     * and checkImages, so loadEffects, loadKhien and loadCheckIcons reload on their next call; HUD
     * and tab images are kept.
     */
    public static void releaseImages() {
        GameImages.lobomImages = null;
        GameImages.vetXeuiImage = null;
        GameImages.missImage = null;
        GameImages.doImage = null;
        GameImages.spImage = null;
        GameImages.btImages = null;
        GameImages.chetImage = null;
        GameImages.dieImages = null;
        GameImages.iconBomImages = null;
        GameImages.pkImages = null;
        GameImages.goldIcons = null;
        GameImages.nuocImages = null;
        GameImages.checkImages = null;
        GameImages.khienImage = null;
        BaseObject.clearImages();
    }
    
    /**
     * Draws a style-0 frame, then clips to the inner area and covers it with tile0 on a 44 by 46
     * grid. The count (width - 10) / 44 + 1 rounds up: width 100 gives 90 / 44 + 1 = 3 columns
     * spanning 132 px, and the clip trims the overflow. The clip stays set when the method
     * returns.
     */
    public static void drawPanel(final ScaledGraphics scaledGraphics, final int x, final int y, final int width, final int height) {
        // highlightRow -1 puts drawFrame's line at y + 5 - 3 = y + 2, above the striped area that
        // starts at y + 5.
        drawFrame(scaledGraphics, x, y, width, height, 0, -1);
        scaledGraphics.setClip(x + 5, y + 4, width - 10, height - 8);
        for (int i = 0; i < (width - 10) / 44 + 1; ++i) {
            for (int j = 0; j < (height - 8) / 46 + 1; ++j) {
                scaledGraphics.drawImage(GameImages.tileImages[0], x + 5 + i * 44, y + 4 + j * 46, 0);
            }
        }
    }
    
    // Striped background in the given color style, framed by the eight shop popup border parts
    public static void drawFrame(final ScaledGraphics clipGraphics, final int x, final int y, final int width, final int height, final int style, final int highlightRow) {
        // Fill and stripe colors are indexed by style, so style must be 0, 1 or 2.
        clipGraphics.setColor(frameFillColors[style]);
        clipGraphics.fillRect(x + 5, y + 5, width - 10, height - 9);
        clipGraphics.setColor(frameStripeColors[style]);
        // One 1 px stripe every 3 px: height 50 gives (50 - 9) / 3 = 13 stripes at y + 5 through y
        // + 41.
        for (int i = 0; i < (height - 9) / 3; ++i) {
            clipGraphics.fillRect(x + 5, y + 5 + i * 3, width - 10, 1);
        }
        if (style < 2) {
            clipGraphics.setColor(frameLineColors[style]);
            // highlightRow counts in 3 px stripe steps and is drawn only above y + height - 3:
            // with height 50, row 14 lands at y + 47 and is skipped.
            if (y + 5 + highlightRow * 3 < y + height - 3) {
                clipGraphics.fillRect(x + 5, y + 5 + highlightRow * 3, width - 10, 1);
            }
        }
        // The right corners sit 15 px in from the right edge and the bottom corners 8 px up from
        // the bottom.
        clipGraphics.drawImage(GameImages.shopPopupParts[0], x, y, 0);
        clipGraphics.drawImage(GameImages.shopPopupParts[1], x + width - 15, y, 0);
        clipGraphics.drawImage(GameImages.shopPopupParts[2], x, y + height - 8, 0);
        clipGraphics.drawImage(GameImages.shopPopupParts[3], x + width - 15, y + height - 8, 0);
        // Edge pieces go every 20 px from x + 15; the integer division leaves a gap that the extra
        // pieces at x + width - 35 close. Width 100: 70 / 20 = 3 pieces at x + 15, 35, 55, then
        // one at x + 65, 20 px before the right corner at x + 85.
        for (int j = 0; j < (width - 30) / 20; ++j) {
            clipGraphics.drawImage(GameImages.shopPopupParts[4], x + 15 + j * 20, y, 0);
            clipGraphics.drawImage(GameImages.shopPopupParts[5], x + 15 + j * 20, y + height - 5, 0);
        }
        clipGraphics.drawImage(GameImages.shopPopupParts[5], x + width - 35, y + height - 5, 0);
        clipGraphics.drawImage(GameImages.shopPopupParts[4], x + width - 35, y, 0);
        // Side pieces go every 20 px from y + 8, with a last pair at y + height - 28 to close the
        // gap: height 50 gives 34 / 20 = 1 piece at y + 8, then one at y + 22, 20 px above the
        // bottom corners at y + 42.
        for (int k = 0; k < (height - 16) / 20; ++k) {
            clipGraphics.drawImage(GameImages.shopPopupParts[6], x, y + 8 + k * 20, 0);
            clipGraphics.drawImage(GameImages.shopPopupParts[7], x + width - 5, y + 8 + k * 20, 0);
        }
        clipGraphics.drawImage(GameImages.shopPopupParts[7], x + width - 5, y + height - 28, 0);
        clipGraphics.drawImage(GameImages.shopPopupParts[6], x, y + height - 28, 0);
    }
    
    /**
     * Repeats tile0 across the screen, positioned 46 px above baseY + SoftKeyScreen.headerHeight,
     * then draws a 2 px line at that y with a 1 px line just above it. The count screenWidth / 44
     * + 1 rounds up: width 240 gives 6 tiles covering 264 px. headerHeight is set by loadHud.
     */
    public static void drawHeaderBar(final ScaledGraphics clipGraphics, final int baseY) {
        for (int i = 0; i < GameScreen.screenWidth / 44 + 1; ++i) {
            clipGraphics.drawImage(GameImages.tileImages[0], i * 44, baseY - 46 + SoftKeyScreen.headerHeight, 0);
        }
        clipGraphics.setColor(-15461356);
        clipGraphics.fillRect(0, baseY + SoftKeyScreen.headerHeight, GameScreen.screenWidth, 2);
        clipGraphics.setColor(-9475741);
        clipGraphics.fillRect(0, baseY + SoftKeyScreen.headerHeight - 1, GameScreen.screenWidth, 1);
    }
    
    /**
     * Starts an AnimatedEffect at (x, y) and adds a SpriteAnimation of lobomImages[0] to
     * MapScreen.effectList; lobomImages is null after releaseImages, so loadEffects must have run
     * since the last release.
     */
    public static void spawnEffect(final int x, final int y, final int dx, final int dy) {
        AnimatedEffect.spawn(0, x, y, 0, 1);
        final SpriteAnimation element = new SpriteAnimation(x, y, GameImages.lobomImages[0], 3, -1, 1, 0);
        element.frameDelay = 100;
        MapScreen.effectList.addElement(element);
    }
}
