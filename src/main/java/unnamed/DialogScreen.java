/*
 * Runs the dialog panel along the bottom of the screen. A left column shows the speaker's wrapped
 * text, avatar and name, and a right area holds a horizontally scrolling row of option buttons.
 * showOptions or showOptionsWithTitle must run first: they load the options, bind them to the soft
 * keys, size the items and reset the scroll state. After that, handleInput turns keys and pointer
 * drags into a selection and a scroll target, update eases the drawn position toward that target
 * and runs flings and countdowns, and render draws the result. Most scroll state is static, so
 * every instance shares it; getInstance hands out one lazily built instance.
 */
package unnamed;

import javax.microedition.lcdui.Image;
import main.GameScreen;
import java.util.Vector;

public final class DialogScreen
        extends SoftKeyScreen implements IntListener {

    private static DialogScreen instance;
    /**
     * MenuButton list shared with the caller's Vector; the show methods may append a style-2
     * padding button to it.
     */
    public Vector options;
    public int selectedIndex;
    /**
     * Width of the options area: the screen width minus the left text column.
     */
    private int viewWidth;
    private int itemWidth;
    public int panelHeight;
    /**
     * Top edge of the panel as drawn; the show methods set it to bottomY, and update slides it up
     * whenever it lies lower.
     */
    private int scrollTop;
    /**
     * Width of the left text column: a third of the screen width, capped at 100.
     */
    public static int leftX;
    public static int bottomY;
    /**
     * Scroll offset the row is heading for; scrollPos is the offset actually drawn, and both are
     * kept within 0..maxScroll except while dragging or flinging.
     */
    private static int scrollTarget;
    private static int scrollPos;
    private static int maxScroll;
    /**
     * Scratch values for easing: scrollVelocity carries the sub-pixel remainder in its low 4 bits
     * between frames.
     */
    private static int scrollDelta;
    private static int scrollVelocity;
    private static int flingDecay;
    /**
     * frameCounter, itemTotal and cycleIndex drive the timed offset cycling in update while
     * showingMob is set.
     */
    public static int frameCounter;
    public static int itemTotal;
    public static int cycleIndex;
    /**
     * Per-entry offsets eased exactly like the scroll position; currentOffsets is what paintBars
     * receives.
     */
    public static int[] targetOffsets;
    public static int[] currentOffsets;
    public static int[] offsetVelocity;
    public static int[] offsetMomentum;
    /**
     * Per-option countdown that render passes to drawFrame as the selected button's bounce,
     * restarted whenever it drops below zero.
     */
    private byte[] bounceFrames;
    /**
     * Dialog text wrapped to the left column's width minus 14.
     */
    private String[] lines;
    public boolean keysEnabled;
    public boolean active;
    public boolean showingMob;
    private static Image avatarImage;
    public String speakerName;
    public static InputField inputField;
    private String[] hints;
    private long lastTime;
    public byte lineHeight;
    /**
     * Option count before any padding button is added; key wrap-around and pointer clamping use
     * it, so the padding button can never be reached that way.
     */
    private byte optionCount;
    /**
     * Avatar key of the last show call; a repeated key reuses the loaded image instead of
     * reloading it.
     */
    private String lastAvatarKey;
    public String text;
    private int maxTop;
    /**
     * Scroll offset the current drag is measured from.
     */
    private int dragStartScroll;
    private int dragLastX;
    /**
     * Frames left before a short tap activates the selection.
     */
    private int snapDelay;
    /**
     * Fling speed in fifteenths of a pixel per frame, set on release and reduced by update.
     */
    private int flingSpeed;
    private int dragX;
    private boolean dragging;
    /**
     * pressTime, frameTime and releaseTime are counted in handleInput calls, not milliseconds.
     */
    private long pressTime;
    private long frameTime;
    private long releaseTime;

    /**
     * Builds the instance on first use and returns the same one afterwards.
     */
    public static DialogScreen getInstance() {
        if (instance == null) {
            return instance = new DialogScreen();
        }
        return instance;
    }

    public DialogScreen() {
        this.keysEnabled = true;
        this.active = true;
        this.lastAvatarKey = "";
        this.dragStartScroll = 0;

        // Example: a 240-px screen gives leftX 80 and viewWidth 160; a 360-px screen gives 120,
        // capped to 100, so viewWidth is 260.
        if ((DialogScreen.leftX = GameScreen.screenWidth / 3) > 100) {
            DialogScreen.leftX = 100;
        }
        this.viewWidth = GameScreen.screenWidth - DialogScreen.leftX;
        this.itemWidth = 60;
        this.panelHeight = 60;

        if (GameScreen.touchEnabled) {
            this.panelHeight = 65;
        }

        // bottomY is static, so the latest constructor or showOptionsWithTitle call sets the panel
        // position for every user.
        DialogScreen.bottomY = GameScreen.screenHeight - this.panelHeight;
    }

    public final void setHints(String[] values) {
        this.hints = values;
    }

    /**
     * Switches the panel to text entry. The field sits inside the options area, the middle soft
     * key becomes the given button and the right key the field's clear button. Resetting lastTime
     * restarts the once-per-second countdown in update. Both show methods set inputField back to
     * null, which ends entry mode.
     */
    public final void openInputField(MenuButton menuButton) {
        this.lastTime = GameScreen.now();
        DialogScreen.inputField = new InputField();
        DialogScreen.inputField.text = "";
        DialogScreen.inputField.focused = true;
        DialogScreen.inputField.setMaxLength(30);
        DialogScreen.inputField.width = this.viewWidth - 20;
        DialogScreen.inputField.height = SoftKeyScreen.inputHeight + 2;
        DialogScreen.inputField.x = DialogScreen.leftX + 5;
        // Places the field's bottom edge 5 px above the panel's bottom edge.
        DialogScreen.inputField.y = DialogScreen.bottomY + this.panelHeight - DialogScreen.inputField.height - 5;

        this.middleButton = menuButton;
        this.rightButton = DialogScreen.inputField.clearButton;
    }

    /**
     * Loads a new option row and resets selection, scroll and bounce state. options and menuList
     * are the same object, so a padding button added here also lands in the caller's Vector, and
     * every later menuList.size() check counts it. Example: one option becomes [option, padding],
     * which takes the two-item branch, so left and middle are the option and right is null.
     */
    public final void showOptions(Vector menuList, String text, boolean keysEnabled) {
        this.showingMob = false;
        this.keysEnabled = keysEnabled;
        this.text = text;
        this.optionCount = (byte) menuList.size();
        this.active = true;
        this.lineHeight = (byte) Fonts.highlightFont.getHeight();
        this.options = menuList;
        this.speakerName = MapScreen.getTargetName();

        String key = "";
        // A mob id other than -1 picks that mob's avatar, unless InventoryScreen is in a mode
        // other than 100 while showing tab 2, which clears the avatar.
        if (MapScreen.mobId != -1) {
            key = new StringBuffer(String.valueOf(MapScreen.mobId)).toString();

            if (InventoryScreen.mode != 100 && InventoryScreen.getInstance().tab == 2) {
                avatarImage = null;
                key = "";
            }
        } else {
            DialogScreen.avatarImage = null;
        }

        // Before the map has loaded, on the login screen, or with mob id -2, the "train" avatar
        // and its fixed speaker name take over.
        if (!MapLoader.mapDone) {
            key = "train";
        }

        if (GameScreen.currentScreen == LoginScreen.instance || MapScreen.mobId == -2) {
            key = "train";
        }

        if (key.equals("train")) {
            this.speakerName = "Stephen";
        }

        // An empty or missing target name falls back to the local player's name.
        if (this.speakerName == null || this.speakerName.equals("")) {
            this.speakerName = PlayerActor.getLocalPlayer().name;
        }

        // Loads only when the key changed and is not empty; each path that leaves the key empty
        // has already cleared avatarImage.
        if (!key.equals(this.lastAvatarKey) && !key.equals("")) {
            DialogScreen.avatarImage = GameScreen.loadImage(new StringBuffer("/avatarMob/").append(key).append(".png").toString());
        }
        this.lastAvatarKey = key;
        // A lone option gets a style-2 padding partner, so the row never has fewer than two items.
        if (this.options.size() <= 1) {
            final MenuButton menuButton = new MenuButton("", this, 1005);
            menuButton.style = 2;
            this.options.addElement(menuButton);
        }

        // Three items fill left, middle and right; two put the first item on both left and middle
        // and the second on right. Any style-2 padding button is unbound, leaving that soft key
        // empty.
        if (menuList.size() == 3) {
            this.leftButton = (MenuButton) this.options.elementAt(0);
            this.middleButton = (MenuButton) this.options.elementAt(1);
            this.rightButton = (MenuButton) this.options.elementAt(2);
            if (this.leftButton.style == 2) {
                this.leftButton = null;
            }
            if (this.middleButton.style == 2) {
                this.middleButton = null;
            }
            if (this.rightButton.style == 2) {
                this.rightButton = null;
            }
        } else if (menuList.size() == 2) {
            this.middleButton = (MenuButton) this.options.elementAt(0);
            this.rightButton = (MenuButton) this.options.elementAt(1);
            this.leftButton = (MenuButton) this.options.elementAt(0);
            if (this.leftButton.style == 2) {
                this.leftButton = null;
            }
            if (this.rightButton.style == 2) {
                this.rightButton = null;
            }
        } else if (menuList.size() == 1) {
            this.leftButton = null;
            this.rightButton = null;
            this.middleButton = (MenuButton) this.options.elementAt(0);
        }


        // Example: viewWidth 160 with 2 options gives (160-10)/2 = 75; with 4 options it gives 37,
        // which is raised to 50 and makes the row scroll.
        this.itemWidth = (this.viewWidth - 10) / this.options.size();

        if (this.itemWidth < 50) {
            this.itemWidth = 50;
        }

        for (int i = 0; i < menuList.size(); i++) {
            final MenuButton element = (MenuButton) menuList.elementAt(i);
            element.lines = Fonts.textFont.wrap(element.label, this.itemWidth - 12);
        }

        // Must follow wrapping, because it edits the wrapped lines.
        this.parseMobIds();
        this.scrollTop = DialogScreen.bottomY;
        this.selectedIndex = 0;
        // Scroll range is the row's width minus the visible width. Example: 4 items of 50 with
        // viewWidth 160 gives 200-148 = 52; a row that fits gives 0.
        if ((DialogScreen.maxScroll = this.options.size() * this.itemWidth - (this.viewWidth - 12)) < 0) {
            DialogScreen.maxScroll = 0;
        }
        DialogScreen.scrollTarget = 0;
        DialogScreen.scrollPos = 0;
        DialogScreen.flingDecay = 50;
        this.maxTop = this.options.size() * this.itemWidth - 1;
        if (this.maxTop > this.viewWidth - 2) {
            this.maxTop = this.viewWidth - 2;
        }
        this.bounceFrames = new byte[this.options.size()];
        for (int j = 0; j < this.bounceFrames.length; ++j) {
            // Random start values make the buttons bounce out of step; for a 60-px panel the bound
            // passed is (51/3)<<1 = 34.
            this.bounceFrames[j] = (byte) MathUtil.nextRandom((this.panelHeight - 9) / 3 << 1);
        }
        this.lines = Fonts.textFont.wrap(text, DialogScreen.leftX - 14);
        // Clearing inputField leaves entry mode, so a new option row always starts with keys and
        // pointer active.
        GameScreen.mainMenu = null;
        DialogScreen.inputField = null;
    }

    // A "#mob<id>" suffix in an option line sets the icon to draw and is cut from the text
    private void parseMobIds() {
        for (int i = 0; i < this.options.size(); i++) {
            final MenuButton menuButton = (MenuButton) this.options.elementAt(i);
            for (int j = 0; j < menuButton.lines.length; ++j) {
                final int index;
                if ((index = menuButton.lines[j].indexOf("#mob")) != -1) {
                    // The marker is searched in each wrapped line separately, so it takes effect
                    // only if wrapping keeps it in one line; non-digit text after it makes
                    // parseInt throw NumberFormatException.
                    menuButton.iconId = (short) Integer.parseInt(menuButton.lines[j].substring(index + 4));
                    menuButton.lines[j] = menuButton.lines[j].substring(0, index);
                }
            }
        }
    }

    /**
     * Does the same as showOptions, but the caller supplies the avatar key, text is not stored,
     * and the avatar is not cleared for an empty key. On touch screens it raises panelHeight to 70
     * and moves bottomY. Items get no 50-px minimum width, and labels wrap at itemWidth-8.
     */
    public final void showOptionsWithTitle(Vector menuList, String text, String avatarKey, boolean keysEnabled) {
        this.showingMob = false;
        this.keysEnabled = keysEnabled;
        this.optionCount = (byte) menuList.size();
        this.active = true;
        this.lineHeight = (byte) Fonts.highlightFont.getHeight();
        this.options = menuList;
        this.speakerName = MapScreen.getTargetName();

        String key = new StringBuffer().append(avatarKey).toString();
        if (!MapLoader.mapDone) {
            key = "train";
        }

        if (GameScreen.currentScreen == LoginScreen.instance) {
            key = "train";
        }
        if (key.equals("train")) {
            this.speakerName = "Stephen";
        }
        if (!key.equals(this.lastAvatarKey)) {
            DialogScreen.avatarImage = GameScreen.loadImage(new StringBuffer("/avatarMob/").append(key).append(".png").toString());
        }

        this.lastAvatarKey = key;

        // panelHeight and bottomY stay at these values for later showOptions calls, which reset
        // neither.
        if (GameScreen.touchEnabled) {
            this.panelHeight = 70;
        }

        DialogScreen.bottomY = GameScreen.screenHeight - this.panelHeight;
        if (this.options.size() <= 1) {
            final MenuButton menuButton = new MenuButton("", this, 1005);
            menuButton.style = 2;
            this.options.addElement(menuButton);
        }

        if (menuList.size() == 3) {
            this.leftButton = (MenuButton) this.options.elementAt(0);
            this.middleButton = (MenuButton) this.options.elementAt(1);
            this.rightButton = (MenuButton) this.options.elementAt(2);
            if (this.leftButton.style == 2) {
                this.leftButton = null;
            }
            if (this.middleButton.style == 2) {
                this.middleButton = null;
            }
            if (this.rightButton.style == 2) {
                this.rightButton = null;
            }
        } else if (menuList.size() == 2) {
            this.middleButton = (MenuButton) this.options.elementAt(0);
            this.rightButton = (MenuButton) this.options.elementAt(1);
            this.leftButton = (MenuButton) this.options.elementAt(0);
            if (this.leftButton.style == 2) {
                this.leftButton = null;
            }
            if (this.rightButton.style == 2) {
                this.rightButton = null;
            }
        } else if (menuList.size() == 1) {
            this.leftButton = null;
            this.rightButton = null;
            this.middleButton = (MenuButton) this.options.elementAt(0);
        }

        this.itemWidth = (this.viewWidth - 10) / this.options.size();
        for (int i = 0; i < menuList.size(); i++) {
            final MenuButton element = (MenuButton) menuList.elementAt(i);
            element.lines = Fonts.textFont.wrap(element.label, this.itemWidth - 8);
        }

        this.parseMobIds();
        this.scrollTop = DialogScreen.bottomY;
        this.selectedIndex = 0;
        if ((DialogScreen.maxScroll = this.options.size() * this.itemWidth - (this.viewWidth - 12)) < 0) {
            DialogScreen.maxScroll = 0;
        }
        DialogScreen.scrollTarget = 0;
        DialogScreen.scrollPos = 0;
        DialogScreen.flingDecay = 50;
        this.maxTop = this.options.size() * this.itemWidth - 1;
        if (this.maxTop > this.viewWidth - 2) {
            this.maxTop = this.viewWidth - 2;
        }
        this.bounceFrames = new byte[this.options.size()];
        for (int j = 0; j < this.bounceFrames.length; ++j) {
            this.bounceFrames[j] = (byte) MathUtil.nextRandom((this.panelHeight - 9) / 3 << 1);
        }
        this.lines = Fonts.textFont.wrap(text, DialogScreen.leftX - 14);
        GameScreen.mainMenu = null;
        DialogScreen.inputField = null;
    }

    /**
     * Rewraps only the dialog text, leaving options and scroll untouched.
     */
    public final void setLines(String text) {
        this.lines = Fonts.textFont.wrap(text, DialogScreen.leftX - 14);
    }

    /**
     * Runs once per frame. It does nothing while the panel is inactive or the local player is in
     * state 6 before the map has loaded. In entry mode only the input field and its submit action
     * run.
     */
    public final void handleInput() {
        boolean moved = false;
        if ((!MapLoader.mapDone && PlayerActor.getLocalPlayer().state == 6) || !this.active) {
            return;
        }
        if (DialogScreen.inputField != null) {
            DialogScreen.inputField.update();
            // the middle button sends the text: FIRE, or the phone's editor closed
            if ((GameScreen.keyDown[5] || DialogScreen.inputField.submitted) && this.middleButton != null) {
                GameScreen.keyDown[5] = false;
                DialogScreen.inputField.submitted = false;
                this.middleButton.activate();
            }
            return;
        }

        // Frame clock for tap, hold and fling timing, restarted at 0 if it ever wraps negative.
        this.frameTime++;
        if (this.frameTime < 0L) {
            this.frameTime = 0L;
        }
        // Key slot 4 moves the selection back and slot 6 forward, wrapping at both ends; with 3
        // options, back from 0 gives 2.
        if (this.keysEnabled) {
            if (GameScreen.keyDown[4]) {
                GameScreen.keyDown[4] = false;
                moved = true;
                --this.selectedIndex;
                if (this.selectedIndex < 0) {
                    this.selectedIndex = this.optionCount - 1;
                }
            } else if (GameScreen.keyDown[6]) {
                GameScreen.keyDown[6] = false;
                moved = true;
                ++this.selectedIndex;
                if (this.selectedIndex >= this.optionCount) {
                    this.selectedIndex = 0;
                }
            }

            if (GameScreen.keyDown[5]) {
                GameScreen.keyDown[5] = false;
                // Clearing both the down and up flags keeps this press from being handled again
                // later.
                GameScreen.keyUp[5] = false;
                this.activateSelected();
            }
        }

        // A press in the options area starts a drag and selects the item under the pointer.
        // Example: leftX 80, scrollTarget 20, pointer x 150 and itemWidth 50 give (20+150-80)/50 =
        // 1.
        if (GameScreen.pointerClick[0] && GameScreen.isPointerPressedIn(DialogScreen.leftX, this.scrollTop + 1, this.viewWidth - 10, this.panelHeight - 2)) {
            this.dragX = GameScreen.pointerPressX[0];
            GameScreen.pointerClick[0] = false;
            this.pressTime = this.frameTime;
            this.dragStartScroll = DialogScreen.scrollPos;
            this.dragging = true;
            this.flingSpeed = 0;
            this.selectedIndex = (DialogScreen.scrollTarget + GameScreen.pointerX[0] - DialogScreen.leftX) / this.itemWidth;

            if (this.selectedIndex < 0) {
                this.selectedIndex = 0;
            }
            if (this.selectedIndex >= this.optionCount) {
                this.selectedIndex = this.optionCount - 1;
            }
        }
        if (this.dragging) {
            final long heldFrames = this.frameTime - this.pressTime;
            // Positive when the pointer moved left since the last frame.
            final int pixelsDragged = this.dragX - GameScreen.pointerX[0];
            this.dragX = GameScreen.pointerX[0];

            // Finger/pointer currently held
            if (GameScreen.pointerDown[0]) {
                // Update drag sample every other frame for fling calc
                if (this.frameTime % 2L == 0L) {
                    this.dragLastX = GameScreen.pointerX[0];
                    this.releaseTime = this.frameTime;
                }
                this.flingSpeed = 0;

                // Inside the range the row follows the pointer pixel for pixel. At or beyond an
                // edge, including the 0 offset when a drag starts, it moves by half of
                // getPointerDeltaX from dragStartScroll, which gives a stretchy feel.
                if (DialogScreen.scrollTarget > 0 && DialogScreen.scrollTarget < DialogScreen.maxScroll) {
                    DialogScreen.scrollTarget = pixelsDragged + this.dragStartScroll;
                    this.dragStartScroll = DialogScreen.scrollTarget;
                } else {
                    DialogScreen.scrollTarget = this.dragStartScroll + GameScreen.getPointerDeltaX() / 2;
                }
                // Drawn position snaps to the target so the row keeps up with the finger without
                // easing lag.
                DialogScreen.scrollPos = DialogScreen.scrollTarget;

                // The selection tracks the pointer only during the first 20 frames of a hold;
                // after that a drag scrolls without changing it.
                if (heldFrames < 20L) {
                    this.selectedIndex = (DialogScreen.scrollTarget + GameScreen.pointerX[0] - DialogScreen.leftX) / this.itemWidth;
                    if (this.selectedIndex < 0) {
                        this.selectedIndex = 0;
                    }
                    if (this.selectedIndex >= this.optionCount) {
                        this.selectedIndex = this.optionCount - 1;
                    }
                }
            }

            if (GameScreen.pointerUp[0]) {
                this.dragging = false;

                final int delta = this.dragLastX - GameScreen.pointerX[0];
                final int sampleFrames = (int) (this.frameTime - this.releaseTime);

                // A release more than 20 px from the last sample, within 20 frames of it and
                // inside the range starts a fling. Example: 30 px over 2 frames gives 30/2*10 =
                // 150.
                if (MathUtil.absValue(delta) > 20 && sampleFrames < 20 && DialogScreen.scrollTarget > 0 && DialogScreen.scrollTarget < DialogScreen.maxScroll) {
                    this.flingSpeed = delta / sampleFrames * 10;
                }
                this.releaseTime = -1L;

                // A release with little total movement counts as a tap: one of 4 frames or fewer
                // is deferred through snapDelay, and a longer hold activates at once.
                if (MathUtil.absValue(GameScreen.getPointerDeltaX()) < 10) {
                    if (heldFrames <= 4L) {
                        this.snapDelay = 5;
                    } else {
                        this.activateSelected();
                    }
                }

                this.dragging = false;
                // Clears the pointer flags so the same release is not read again.
                GameScreen.pointerDown[0] = false;
                GameScreen.pointerUp[0] = false;
            }
        }

        if (moved) {
            // Centres the selected item and then clamps. Example: index 2, itemWidth 50 and
            // viewWidth 160 give 100-74+25 = 51, within maxScroll 52.
            if ((DialogScreen.scrollTarget = this.selectedIndex * this.itemWidth - (this.viewWidth - 12) / 2 + this.itemWidth / 2) > DialogScreen.maxScroll) {
                DialogScreen.scrollTarget = DialogScreen.maxScroll;
            }
            if (DialogScreen.scrollTarget < 0) {
                DialogScreen.scrollTarget = 0;
            }
            // Reaching the first or last item jumps straight there, so a wrap-around does not
            // animate across the whole row.
            if (this.selectedIndex == this.optionCount - 1 || this.selectedIndex == 0) {
                DialogScreen.scrollPos = DialogScreen.scrollTarget;
            }
        }
        // Soft-key handling in the parent runs after the panel has taken its own keys and pointer
        // events.
        super.handleInput();
    }

    private void activateSelected() {
        // Checks against options.size(), which includes padding, and ignores style-2 padding
        // buttons.
        if ((0 <= this.selectedIndex) & (this.selectedIndex < this.options.size())) {
            final MenuButton menuButton = (MenuButton) this.options.elementAt(this.selectedIndex);
            if (menuButton.style != 2) {
                menuButton.activate();
            }
        }
    }

    /**
     * Key codes reach the input field only in entry mode; otherwise they are dropped.
     */
    public final void onKey(final int key) {
        if (DialogScreen.inputField != null) {
            DialogScreen.inputField.handleKey(key);
        }
    }

    public final void render(final ScaledGraphics g) {
        // Nothing is drawn until a show method has supplied options and wrapped text.
        if (this.options == null) {
            return;
        }
        if (this.lines == null) {
            return;
        }
        GameScreen.applyCamera(g);

        // Tiles of 44x46 cover the panel area, with one extra row and column so partial tiles fill
        // the edges.
        for (int i = 0; i < this.viewWidth / 44 + 1; i++) {
            for (int j = 0; j < this.panelHeight / 46 + 1; j++) {
                g.drawImage(GameImages.tileImages[0], i * 44, DialogScreen.bottomY + j * 46, 0);
            }
        }

        g.setColor(0);
        // Black panel body from scrollTop down, then three 2-px colour bands above it as a border.
        g.fillRect(DialogScreen.leftX - 11, this.scrollTop, this.viewWidth + 11, GameScreen.screenHeight - this.scrollTop);
        g.setColor(-13291219);
        g.fillRect(DialogScreen.leftX - 11, this.scrollTop - 2, this.viewWidth + 11, 2);
        g.setColor(-9475741);
        g.fillRect(DialogScreen.leftX - 11, this.scrollTop - 3, this.viewWidth + 11, 2);
        g.setColor(-13948117);
        g.fillRect(DialogScreen.leftX - 11, this.scrollTop - 4, this.viewWidth + 11, 2);

        int width = 0;
        // The widest line fixes a shared left edge, so the text block is centred in the left
        // column while the lines stay left-aligned.
        for (int j = 0; j < this.lines.length; ++j) {
            final int stringWidth;
            if ((stringWidth = Fonts.textFont.stringWidth(this.lines[j])) > width) {
                width = stringWidth;
            }
        }

        GameScreen.applyCamera(g);

        if (!DialogScreen.getInstance().showingMob) {
            for (int k = 0; k < this.lines.length; ++k) {
                // A line starting with "#" is drawn in the warning font without the "#".
                if (this.lines[k].length() > 1 && this.lines[k].substring(0, 1).equals("#")) {
                    Fonts.warningFont.drawString(g, this.lines[k].substring(1), (DialogScreen.leftX - 12) / 2 - width / 2, DialogScreen.bottomY + this.panelHeight / 2 + (this.lineHeight - Fonts.textFont.getHeight()) - this.lines.length * this.lineHeight / 2 + k * this.lineHeight, 0);
                } else {
                    Fonts.textFont.drawString(g, this.lines[k], (DialogScreen.leftX - 12) / 2 - width / 2, DialogScreen.bottomY + this.panelHeight / 2 + (this.lineHeight - Fonts.textFont.getHeight()) - this.lines.length * this.lineHeight / 2 + k * this.lineHeight, 0);
                }
            }
        } else {
            GameScreen.applyCamera(g);
            // In mob mode the left column shows InventoryScreen bars at the eased offsets, clipped
            // to that column, instead of the text.
            g.setClip(0, DialogScreen.bottomY, DialogScreen.leftX - 12, GameScreen.screenHeight - DialogScreen.bottomY);
            InventoryScreen.getInstance().paintBars(g, DialogScreen.currentOffsets);
        }

        GameScreen.applyCamera(g);
        g.drawImage(GameImages.tileImages[1], DialogScreen.leftX - 11, this.scrollTop, 0);
        g.drawRegion(GameImages.tileImages[1], 0, 0, 11, 70, 2, GameScreen.screenWidth - 11, this.scrollTop - 2, 0);

        if (DialogScreen.inputField == null) {
            if (DialogScreen.getInstance().showingMob) {
                g.setColor(-16777216);
                g.fillRect(DialogScreen.leftX + 1, this.scrollTop, this.viewWidth - 12, this.panelHeight);
            }
            // Items are laid out at fixed x positions, and the translate by -scrollPos scrolls
            // them inside the clip.
            g.setClip(DialogScreen.leftX + 1, this.scrollTop, this.viewWidth - 12, this.panelHeight);
            g.translate(-DialogScreen.scrollPos, 0);

            for (int l = 0; l < this.options.size(); ++l) {
                final MenuButton menuButton = (MenuButton) this.options.elementAt(l);
                // Stops at the end of bounceFrames in case options grew after the last show call.
                if (l >= this.bounceFrames.length) {
                    break;
                }
                int frameStyle;
                int bounce;
                // Frame style 1 marks the selected real button, 2 a padding button and 0 the rest;
                // only the selected item bounces, by half its countdown.
                if (l == this.selectedIndex && menuButton.style != 2) {
                    frameStyle = 1;
                    bounce = this.bounceFrames[l] / 2;
                } else {
                    frameStyle = ((menuButton.style == 2) ? 2 : 0);
                    bounce = (l == this.selectedIndex) ? (this.bounceFrames[l] / 2) : 0;
                }
                GameImages.drawFrame(g, DialogScreen.leftX + l * this.itemWidth + 1, this.scrollTop + 5, this.itemWidth - 2, this.panelHeight - 10, frameStyle, (byte) bounce);
                --this.bounceFrames[l];
                if (this.bounceFrames[l] < 0) {
                    // Restart value for a 60-px panel: (41/3)<<1 = 26.
                    this.bounceFrames[l] = (byte) ((this.panelHeight - 19) / 3 << 1);
                }
                if (menuButton.lines != null) {
                    // Centres the label lines, plus countdown lines while secondsLeft is positive,
                    // around the panel's middle at a pitch of font height + 2.
                    int textY = this.scrollTop + this.panelHeight / 2 - (menuButton.lines.length + ((menuButton.secondsLeft > 0 && menuButton.details != null) ? menuButton.details.length : 0)) * (Fonts.textFont.getHeight() + 2) / 2;
                    g.setColor(0);
                    g.drawRect(0, this.scrollTop, GameScreen.screenWidth, this.panelHeight, true);
                    // An item with an icon draws the first sprites3 frame of that template 21 px
                    // below the panel middle and moves the text up to 23 px above the middle.
                    if (menuButton.iconId != -1) {
                        final int iconX = DialogScreen.leftX + l * this.itemWidth + this.itemWidth / 2;
                        final int iconY = this.scrollTop + this.panelHeight / 2 + 21;
                        SpriteSheet sprite;
                        if ((sprite = MobTemplate.find(menuButton.iconId)) != null && sprite.sprites3 != null) {
                            final int frameIndex = sprite.sprites3[0];
                            final FrameData frameData = sprite.frames[frameIndex];
                            for (int part = 0; part < frameData.xCoords.length; ++part) {
                                sprite.drawRegionIfLoaded(g, sprite.getRegion(frameData.flags[part]), 0, iconX + frameData.xCoords[part], iconY + frameData.yCoords[part] + 1, 20);
                            }
                        }
                        textY = this.scrollTop + this.panelHeight / 2 - 23;
                    }
                    for (int lineIndex = 0; lineIndex < menuButton.lines.length; ++lineIndex) {
                        if (menuButton.lines[lineIndex].length() > 1 && menuButton.lines[lineIndex].substring(0, 1).equals("#")) {
                            Fonts.warningFont.drawString(g, menuButton.lines[lineIndex].substring(1), DialogScreen.leftX + l * this.itemWidth + this.itemWidth / 2, textY, 2);
                        } else {
                            Fonts.textFont.drawString(g, menuButton.lines[lineIndex], DialogScreen.leftX + l * this.itemWidth + this.itemWidth / 2, textY, 2);
                        }
                        textY += Fonts.textFont.getHeight() + (GameScreen.touchEnabled ? 3 : 0);
                    }
                    // While a countdown runs, its formatted time appears under the label.
                    if (menuButton.secondsLeft > 0 && menuButton.details != null) {
                        for (int detailIndex = 0; detailIndex < menuButton.details.length; ++detailIndex) {
                            Fonts.textFont.drawString(g, menuButton.details[detailIndex], DialogScreen.leftX + l * this.itemWidth + this.itemWidth / 2, textY, 2);
                            textY += Fonts.textFont.getHeight() + (GameScreen.touchEnabled ? 3 : 0);
                        }
                    }
                }
            }
        }
        GameScreen.applyCamera(g);
        g.drawImage(GameImages.titleImages[1], 0, DialogScreen.bottomY - 34, 0);
        g.drawImage(GameImages.titleImages[0], DialogScreen.leftX - 12, DialogScreen.bottomY - 27, 0);
        // Repeats the 19-px title tile from x 23 toward the column edge, then draws one last tile
        // flush against it. Example: leftX 80 gives (80-12-23)/19 = 2 tiles at 23 and 42, with the
        // last at 49.
        for (int tile = 0; tile < (DialogScreen.leftX - 12 - 23) / 19; ++tile) {
            g.drawImage(GameImages.titleImages[2], 23 + tile * 19, DialogScreen.bottomY - 27, 0);
        }
        g.drawImage(GameImages.titleImages[2], DialogScreen.leftX - 12 - 19, DialogScreen.bottomY - 27, 0);
        if (DialogScreen.avatarImage != null) {
            // Avatar is centred in the left column, sitting on top of the title bar.
            g.drawImageAt(DialogScreen.avatarImage, DialogScreen.leftX / 2 - ScaledGraphics.getScaledWidth(DialogScreen.avatarImage) / 2, DialogScreen.bottomY - 27 - ScaledGraphics.getScaledHeight(DialogScreen.avatarImage), 0, false);
        }
        Fonts.highlightFont.drawString(g, this.speakerName, DialogScreen.leftX / 2 + 10, DialogScreen.bottomY - 27 + 14 - Fonts.highlightFont.getHeight() / 2 - 2 + ((GameScreen.stateDefault == GameScreen.stateRunning) ? 1 : 0), 2);
        GameScreen.applyCamera(g);
        if (DialogScreen.inputField != null) {
            if (this.hints != null) {
                // Hints stack upward from the input field, with index 0 closest to it; null
                // entries leave a gap.
                for (int hintIndex = 0; hintIndex < this.hints.length; ++hintIndex) {
                    if (this.hints[hintIndex] != null) {
                        Fonts.textFont.drawString(g, this.hints[hintIndex], DialogScreen.inputField.x + 5, DialogScreen.inputField.y - 1 - Fonts.textFont.getHeight() * (hintIndex + 1), 0);
                    }
                }
            }
            DialogScreen.inputField.paint(g);
            GameScreen.applyCamera(g);
        }
    }

    /**
     * Per-frame animation and timers; does nothing before the first show call.
     */
    public final void update() {
        if (this.options == null) {
            return;
        }
        // A deferred tap from handleInput activates the selection when this reaches 0, five frames
        // later.
        if (this.snapDelay > 0) {
            --this.snapDelay;
            if (this.snapDelay == 0) {
                this.activateSelected();
            }
        }
        if (this.flingSpeed != 0) {
            // Past either edge, the fling is capped at ±500 and loses a fifth per frame; it stops
            // once |speed/10| is 10 or less, that is below 110.
            if (DialogScreen.scrollPos < 0 || DialogScreen.scrollPos > DialogScreen.maxScroll) {
                if (this.flingSpeed > 500) {
                    this.flingSpeed = 500;
                } else if (this.flingSpeed < -500) {
                    this.flingSpeed = -500;
                }
                this.flingSpeed -= this.flingSpeed / 5;
                if (MathUtil.absValue(this.flingSpeed / 10) <= 10) {
                    this.flingSpeed = 0;
                }
            }
            // Moves by speed/15 with the target following, then applies friction of speed/20 plus
            // 1 toward zero. Example: 150 moves 10 px, then drops to 150-(7+1) = 142.
            DialogScreen.scrollPos += this.flingSpeed / 15;
            DialogScreen.scrollTarget = DialogScreen.scrollPos;
            if (this.flingSpeed != 0) {
                this.flingSpeed -= this.flingSpeed / 20 + (this.flingSpeed > 0 ? 1 : -1);
            }
        } else if (DialogScreen.scrollPos < 0) {
            DialogScreen.scrollTarget = 0;
        } else if (DialogScreen.scrollPos > DialogScreen.maxScroll) {
            DialogScreen.scrollTarget = DialogScreen.maxScroll;
        }
        if (DialogScreen.scrollPos != DialogScreen.scrollTarget) {
            // Easing: four times the gap is added to the accumulator, the position moves by
            // accumulator>>4 (about a quarter of the gap), and the low 4 bits carry over. Example:
            // target 52 from 0 moves 13 px, then 9, then keeps 12 as a remainder.
            DialogScreen.scrollDelta = DialogScreen.scrollTarget - DialogScreen.scrollPos << 2;
            DialogScreen.scrollVelocity += DialogScreen.scrollDelta;
            DialogScreen.scrollPos += DialogScreen.scrollVelocity >> 4;
            DialogScreen.scrollVelocity &= 0xF;
        }
        if (DialogScreen.currentOffsets != null) {
            for (int i = 0; i < DialogScreen.currentOffsets.length; ++i) {
                if (DialogScreen.currentOffsets[i] != DialogScreen.targetOffsets[i]) {
                    DialogScreen.offsetVelocity[i] = DialogScreen.targetOffsets[i] - DialogScreen.currentOffsets[i] << 2;
                    DialogScreen.offsetMomentum[i] += DialogScreen.offsetVelocity[i];
                    DialogScreen.currentOffsets[i] += DialogScreen.offsetMomentum[i] >> 4;
                    DialogScreen.offsetMomentum[i] &= 0xF;
                }
            }
        }
        // Once a second each running countdown drops by 1 and its text is rewrapped; reaching 0
        // runs the button's fallbackAction if it has one.
        if (GameScreen.now() - this.lastTime >= 1000L) {
            this.lastTime = GameScreen.now();
            for (int j = 0; j < this.options.size(); ++j) {
                final MenuButton menuButton;
                if ((menuButton = (MenuButton) this.options.elementAt(j)).secondsLeft > 0) {
                    --menuButton.secondsLeft;
                    menuButton.details = Fonts.textFont.wrap(GameScreen.formatDuration(menuButton.secondsLeft), this.itemWidth - 8);
                    if (menuButton.secondsLeft == 0 && menuButton.fallbackAction != null) {
                        menuButton.fallbackAction.run();
                    }
                }
            }
        }
        if (this.scrollTop > DialogScreen.bottomY) {
            int step;
            // Slides the panel up by half the remaining gap, at least 1 px: a 40-px gap closes as
            // 20, 10, 5 and so on.
            if ((step = this.scrollTop - DialogScreen.bottomY >> 1) <= 0) {
                step = 1;
            }
            this.scrollTop -= step;
        }

        if (DialogScreen.flingDecay != 0) {
            // Halves each frame, 50, 25, 12, 6, 3, 1, 0, and then stays 0.
            DialogScreen.flingDecay >>= 1;
            if (DialogScreen.flingDecay < 0) {
                DialogScreen.flingDecay = 0;
            }
        }

        // In mob mode with more than one entry, once the counter passes 50 (every 51 frames) each
        // of the first itemTotal targets moves right by leftX. After the last cycle the first two
        // entries restart, the first from -leftX. The offset arrays must already be allocated and
        // at least itemTotal long.
        if (this.showingMob && DialogScreen.offsetMomentum.length > 1 && ++DialogScreen.frameCounter > 50) {
            DialogScreen.frameCounter = 0;
            ++DialogScreen.cycleIndex;
            for (int k = 0; k < DialogScreen.itemTotal; ++k) {
                DialogScreen.targetOffsets[k] += DialogScreen.leftX;
            }
            if (DialogScreen.cycleIndex >= DialogScreen.currentOffsets.length) {
                DialogScreen.cycleIndex = 0;
                DialogScreen.currentOffsets[0] = -DialogScreen.leftX;
                DialogScreen.targetOffsets[0] = 0;
                if (DialogScreen.itemTotal > 1) {
                    DialogScreen.targetOffsets[1] = 0;
                    DialogScreen.currentOffsets[1] = 0;
                }
            }
            return;
        }
    }

    /**
     * Ignores every id it receives.
     */
    public final void onButton(int id) {
    }
}
