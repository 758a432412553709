/*
 * Shows a result panel that slides into view, counts six figures up from zero to their targets,
 * and lists text lines with check marks. When a reward amount or item id is given, it also offers
 * three boxes; one of them opens and reveals the reward. The constructor fixes targets, per-frame
 * steps and panel geometry, and loads the box images only when there is a reward. update advances
 * the slide, counters, box animation, sparks and an optional per-second countdown, while
 * handleInput moves a selection over boxes 0–2 and the OK button (selection 3). Both the OK action
 * 1001 and the countdown reaching zero clear GameScreen.popup and call sendResultClosed, and a
 * non-null cellImage is the shared signal that the box row exists.
 */
package unnamed;

import javax.microedition.lcdui.Image;
import java.util.Vector;

public final class LuckyResultPopup extends PopupScreen implements IntListener {
    private int panelX;
    private int panelY;
    private int panelWidth;
    private int panelHeight;
    private int buttonIndex;  // which of the two buttons has the focus (0 or 1)
    /**
     * Vertical slide offset added to all drawing; each update moves it half the remaining distance
     * toward targetOffsetY, using integer division.
     */
    private int offsetY;
    private int targetOffsetY;
    /**
     * Final values of the six counters; each is paired with a Shown value and a Step below.
     */
    private int row1LeftTarget;
    private int row1RightTarget;
    private int row2LeftTarget;
    private int row3LeftTarget;
    private int row2RightTarget;
    private int row3RightTarget;
    /**
     * Pixel height of each text line and of each of the three stat rows; it drives both layout and
     * panelHeight.
     */
    private int rowHeight = 18;
    /**
     * Values currently displayed; each update raises them by their Step and clamps them at the
     * target, so they count up from 0.
     */
    private int row1LeftShown;
    private int row1RightShown;
    private int row2LeftShown;
    private int row3LeftShown;
    private int row2RightShown;
    private int row3RightShown;
    /**
     * Per-update increments, derived in the constructor as target/20 with a minimum of 1.
     */
    private byte row1LeftStep;
    private byte row1RightStep;
    private byte row2LeftStep;
    private byte row3LeftStep;
    private byte row2RightStep;
    private byte row3RightStep;
    /**
     * -1 disables the countdown; otherwise update decrements it once per second of wall-clock
     * time.
     */
    public byte countdown = -1;
    private String[] lines;
    private Image titleImage;
    private Image titleBackground;
    private Image statIcons;
    private boolean[] checked;
    public long lastTick;
    private int maxLineWidth;
    private Image cellImage;
    private Image giftImage;
    private Image openBoxFrames;
    /**
     * -1 until a box is opened; while it is -1, the key and touch box selection in handleInput
     * stays active.
     */
    private byte chosenBox = -1;
    /**
     * Counts updates since a box was opened and holds at 29; render uses openFrame/5, so it steps
     * through source frames 0 to 5.
     */
    private byte openFrame;
    /**
     * Pixels the reward icon and text have risen; it grows once openFrame reaches 20.
     */
    private byte rewardRise;
    /**
     * 0, 1 or 2 marks a box, and 3 marks the OK button.
     */
    private byte selection;
    private short rewardItemId = -1;
    private int rewardItemCount = -1;
    private int rewardAmount = -1;
    /**
     * Horizontal pitch of the three boxes: the scaled cell width plus an 8-pixel gap.
     */
    private int cellSize;
    private Vector sparks;
    /**
     * Set when a pointer press lands on a box, so that the later release confirms that box.
     */
    private boolean pointerHeld;
    private int bgAngle = 0;

    /**
     * Advances every animation by one step: sparks, box opening, title rotation, slide, counters
     * and the countdown.
     */
    public final void update() {
        if (sparks != null) {
            for (int i = 0; i < sparks.size(); ++i) {
                final Spark spark;
                (spark = (Spark) sparks.elementAt(i)).update();
            }
        }
        if (cellImage != null) {
            if (chosenBox != -1) {
                ++openFrame;
                // Clamping at 29 keeps the open animation on its last frame, since 29/5 = 5.
                if (openFrame >= 30) openFrame = 29;
                if (openFrame >= 20) {
                    // Sparks are spawned only on the single update where openFrame equals 20.
                    // Their x is the chosen box's centre in screen space: with cellSize 40, box 0
                    // sits 40 px left of the panel centre, box 1 at the centre and box 2 40 px
                    // right.
                    if (openFrame == 20) {
                        for (int j = 0; j < 20; ++j)
                            sparks.addElement(new Spark(panelX + panelWidth / 2 + cellSize / 2 - cellSize * 3 / 2 + cellSize * chosenBox, panelY + panelHeight + cellSize / 2, MathUtil.nextRandom(8) + 5, MathUtil.nextRandom(180), 0));
                    }
                    ++rewardRise;
                    // After the reward has risen 40 px, clearing the id and amount hides its icon
                    // and text in render.
                    if (rewardRise > 40) {
                        rewardItemId = -1;
                        rewardAmount = -1;
                    }
                }
            }
        }
        bgAngle += 10;
        bgAngle = MathUtil.normalizeAngle(bgAngle);
        // The slide halves the remaining gap each update; for example -200 becomes -100, then -50,
        // then -25, then -13.
        if (offsetY != targetOffsetY) offsetY += (targetOffsetY - offsetY) / 2;
        if (row3RightShown < row3RightTarget) row3RightShown += row3RightStep;
        if (row3RightShown > row3RightTarget) row3RightShown = row3RightTarget;
        if (row2RightShown < row2RightTarget) row2RightShown += row2RightStep;
        if (row2RightShown > row2RightTarget) row2RightShown = row2RightTarget;
        if (row1LeftShown < row1LeftTarget) row1LeftShown += row1LeftStep;
        if (row1LeftShown > row1LeftTarget) row1LeftShown = row1LeftTarget;
        if (row3LeftShown < row3LeftTarget) row3LeftShown += row3LeftStep;
        if (row3LeftShown > row3LeftTarget) row3LeftShown = row3LeftTarget;
        if (row1RightShown < row1RightTarget) row1RightShown += row1RightStep;
        if (row1RightShown > row1RightTarget) row1RightShown = row1RightTarget;
        if (row2LeftShown < row2LeftTarget) row2LeftShown += row2LeftStep;
        if (row2LeftShown > row2LeftTarget) row2LeftShown = row2LeftTarget;
        if (countdown != -1) {
            // The timing uses the clock rather than frame count, so the countdown runs at one step
            // per second whatever the frame rate.
            if (main.GameScreen.now() - lastTick >= 1000L) {
                lastTick = main.GameScreen.now();
                --countdown;
                // with the OK button selected and no box opened, open a random box before closing
                if (countdown == 2 && selection == 3 && chosenBox == -1) {
                    // Picks a box with MathUtil.nextRandom(3) and opens it, so the player still
                    // sees a reward before the popup closes at zero.
                    selection = (byte) MathUtil.nextRandom(3);
                    confirmChoice();
                }
                // Closes the popup the same way the OK button does.
                if (countdown == 0) {
                    main.GameScreen.popup = null;
                    PacketSender.getInstance().sendResultClosed();
                }
            }
        }
    }

    /**
     * Each key flag is cleared when handled, so a held key moves the selection only once. Keys 4
     * and 6 step between boxes, clamped to 0..2.
     */
    public final void handleInput() {
        if (chosenBox == -1) {
            if (main.GameScreen.keyDown[4]) {
                main.GameScreen.keyDown[4] = false;
                selection--;
                if (selection < 0) selection = 0;
            } else if (main.GameScreen.keyDown[6]) {
                main.GameScreen.keyDown[6] = false;
                selection++;
                if (selection > 2) selection = 2;
            } else if (main.GameScreen.keyDown[2] || main.GameScreen.keyDown[8]) {
                main.GameScreen.keyDown[2] = false;
                main.GameScreen.keyDown[8] = false;
                // Keys 2 and 8 toggle focus: from any box to OK (3), and from OK back to the
                // middle box (1). buttonIndex follows, becoming 1 only on OK.
                if (selection == 0 || selection == 1 || selection == 2) {
                    selection = 3;
                } else {
                    selection = 1;
                }
                if (selection == 3) buttonIndex = 1;
                else buttonIndex = 0;
            } else if (main.GameScreen.keyDown[5]) {
                if (selection != 3) { // selection 3 is the OK button
                    main.GameScreen.keyDown[5] = false;
                    confirmChoice();
                }
            }
            
            // Touch/pointer controls
            if (main.GameScreen.pointerClick[0]) {
                // Hit boxes use each box's left edge, which is its drawn centre minus cellSize/2,
                // because render draws boxes centred.
                for (int i = 0; i < 3; ++i) {
                    if (main.GameScreen.isPointerInRect(panelX + panelWidth / 2 - cellSize * 3 / 2 + cellSize * i, 
                                       panelY + panelHeight, cellSize, cellSize)) {
                        pointerHeld = true;
                        main.GameScreen.pointerClick[0] = false;
                        selection = (byte) i;
                    }
                }
            }
        }
        // This check sits outside the chosenBox test so that the release after a box press is
        // still seen; pointerHeld can only be set while no box is open.
        if (pointerHeld && main.GameScreen.pointerUp[0]) {
            main.GameScreen.pointerUp[0] = false;
            pointerHeld = false;
            confirmChoice();
        }
        // The base class then handles the popup's own buttons, such as the OK button.
        super.handleInput();
    }

    /**
     * Opens the selected box and moves focus to OK; update starts the open animation on its next
     * call, because chosenBox is no longer -1.
     */
    private void confirmChoice() {
        chosenBox = selection;
        selection = 3;
    }

    /**
     * Draws the panel, title, check lines, three stat rows and box row, all shifted by offsetY;
     * the sparks are drawn last.
     */
    public final void render(final ScaledGraphics g) {
        g.translate(0, offsetY);
        MenuPainter.drawTiledRect(panelX, panelY, panelWidth, panelHeight, g);
        main.GameScreen.applyCamera(g);
        // The slide offset is applied again after applyCamera, so the title and contents move
        // together with the panel.
        g.translate(0, offsetY);
        if (!main.GameScreen.lowMemory)
            g.drawFilteredImage(titleBackground, panelX + panelWidth / 2, SoftKeyScreen.headerHeight + (panelY - SoftKeyScreen.headerHeight) / 2, bgAngle, 3);
        g.drawImage(titleImage, panelX + panelWidth / 2, SoftKeyScreen.headerHeight + (panelY - SoftKeyScreen.headerHeight) / 2, 3);
        // From here on, coordinates are relative to the panel's top-left corner.
        g.translate(panelX, panelY);
        // rowY is the vertical centre of the current row, starting 5 px below half a row.
        int rowY = rowHeight / 2 + 5;
        for (int k = 0; k < lines.length; ++k) {
            // The checkbox column sits 4 px left of a block centred on the widest line, and the
            // text starts 8 px to the right of it.
            Fonts.textFont.drawString(g, lines[k], panelWidth / 2 - maxLineWidth / 2 - 4 + 8, rowY - Fonts.textFont.getHeight() / 2, 0);
            g.drawImage(GameImages.checkImages[0], panelWidth / 2 - maxLineWidth / 2 - 4, rowY, 3);
            if (checked[k])
                g.drawImage(GameImages.checkImages[1], panelWidth / 2 - maxLineWidth / 2 - 4, rowY, 3);
            rowY += rowHeight;
        }
        final int row1Y = rowY;
        // While a counter is still climbing, its icon jitters by a random offset each frame; it
        // holds still once the counter reaches its target.
        g.drawRegion(statIcons, 0, 32, 32, 32, 0, 20 + (row1LeftShown != row1LeftTarget ? MathUtil.nextRandom(2) - 1 : 0), row1Y + (row1LeftShown != row1LeftTarget ? MathUtil.nextRandom(2) - 1 : 0), 3);
        Fonts.textFont.drawString(g, new StringBuffer().append("").append(row1LeftShown).toString(), 50, row1Y - Fonts.textFont.getHeight() / 2, 0);
        // The icon's x comes from the width of the target value, not the shown one, so it stays
        // put as digits are added during counting.
        g.drawRegion(statIcons, 0, 96, 32, 32, 0, panelWidth - 20 + 5 - 30 - Fonts.textFont.stringWidth(new StringBuffer().append("").append(row1RightTarget).toString()) + (row1RightShown != row1RightTarget ? MathUtil.nextRandom(2) - 1 : 0), row1Y + (row1RightShown != row1RightTarget ? MathUtil.nextRandom(2) - 1 : 0), 3);
        Fonts.textFont.drawString(g, new StringBuffer().append("").append(row1RightShown).toString(), panelWidth - 20 + 5, row1Y - Fonts.textFont.getHeight() / 2 + 1, 1);
        final int row2Y = row1Y + rowHeight;
        g.drawRegion(statIcons, 0, 64, 32, 32, 0, 20 + (row2LeftShown != row2LeftTarget ? MathUtil.nextRandom(2) - 1 : 0), row2Y + (row2LeftShown != row2LeftTarget ? MathUtil.nextRandom(2) - 1 : 0), 3);
        Fonts.textFont.drawString(g, new StringBuffer().append("").append(row2LeftShown).toString(), 50, row2Y - Fonts.textFont.getHeight() / 2, 0);
        g.drawImage(GameImages.popupCheckImages[1], panelWidth - 20 + 5 - 30 - Fonts.textFont.stringWidth(new StringBuffer().append("").append(row2RightTarget).toString()) + (row2RightShown != row2RightTarget ? MathUtil.nextRandom(2) - 1 : 0), row2Y + (row2RightShown != row2RightTarget ? MathUtil.nextRandom(2) - 1 : 0), 3);
        Fonts.textFont.drawString(g, new StringBuffer().append("").append(row2RightShown).toString(), panelWidth - 20 + 5, row2Y - Fonts.textFont.getHeight() / 2, 1);
        final int row3Y = row2Y + rowHeight;
        // The third-row left icon is a cell image of the local player's torso part.
        BigImageCache.drawRegion(g, PlayerActor.partTables[MapScreen.findItemStats((PlayerActor.getLocalPlayer()).torsoPart).partIndex].cells[PlayerActor.animTable[0][0][0]].imageId, 20 + (row3LeftShown != row3LeftTarget ? MathUtil.nextRandom(2) - 1 : 0), row3Y - Fonts.textFont.getHeight() / 2 + 4 + (row3LeftShown != row3LeftTarget ? MathUtil.nextRandom(2) - 1 : 0), 0, 3);
        Fonts.textFont.drawString(g, new StringBuffer().append("").append(row3LeftShown).toString(), 50, row3Y - Fonts.textFont.getHeight() / 2, 0);
        g.drawImage(GameImages.moneyIconImages[1], panelWidth - 20 + 5 - 30 - Fonts.textFont.stringWidth(new StringBuffer().append("").append(row3RightTarget).toString()) + (row3RightShown != row3RightTarget ? MathUtil.nextRandom(2) - 1 : 0), row3Y + (row3RightShown != row3RightTarget ? MathUtil.nextRandom(2) - 1 : 0), 3);
        Fonts.textFont.drawString(g, new StringBuffer().append("").append(row3RightShown).toString(), panelWidth - 20 + 5, row3Y - Fonts.textFont.getHeight() / 2, 1);
        // The box row is drawn just below the panel, with box centres at panelHeight + cellSize/2.
        if (cellImage != null) {
            for (int box = 0; box < 3; ++box) {
                g.drawImage(cellImage, panelWidth / 2 + cellSize / 2 - cellSize * 3 / 2 + cellSize * box, panelHeight + cellSize / 2, 3);
                if (box == chosenBox) {
                    // The source y is (openFrame/5)*32; for example, openFrame 12 gives frame 2
                    // and source y 64.
                    g.drawRegion(openBoxFrames, 0, openFrame / 5 << 5, 32, 32, 0, panelWidth / 2 + cellSize / 2 - cellSize * 3 / 2 + cellSize * box, panelHeight + cellSize / 2, 3);
                    // A non-(-1) rewardItemCount selects the item branch, which shows the icon and
                    // a "+count" label; otherwise the plain amount is shown. Both rise by
                    // rewardRise.
                    if (openFrame > 20) {
                        if (rewardItemCount != -1) {
                            if (rewardItemId != -1) {
                                final ItemStats item;
                                if ((item = MapScreen.findItemStats(rewardItemId)) != null)
                                    BigImageCache.drawRegion(g, (item).iconId, panelWidth / 2 + cellSize / 2 - cellSize * 3 / 2 + cellSize * box, panelHeight + cellSize / 2 - rewardRise, 2, 3);
                                Fonts.highlightFont.drawString(g, new StringBuffer().append("+").append(rewardItemCount).toString(), panelWidth / 2 + cellSize / 2 - cellSize * 3 / 2 + cellSize * box, panelHeight + cellSize / 2 - rewardRise + 10, 2);
                            }
                        } else {
                            if (rewardAmount != -1) Fonts.highlightFont.drawString(g, new StringBuffer().append("+").append(rewardAmount).toString(), panelWidth / 2 + cellSize / 2 - cellSize * 3 / 2 + cellSize * box, panelHeight + cellSize / 2 - rewardRise + 10, 2);
                        }
                    }
                } else {
                    // Unopened boxes show the gift image, and the currently selected one jitters.
                    g.drawImage(giftImage, panelWidth / 2 + cellSize / 2 - cellSize * 3 / 2 + cellSize * box + (selection == box ? -1 + MathUtil.nextRandom(2) : 0), panelHeight + cellSize / 2 + (selection == box ? -1 + MathUtil.nextRandom(2) : 0), 3);
                }
            }
        }
        super.render(g);
        main.GameScreen.applyCamera(g);
        // Sparks are drawn after applyCamera without the slide offset, which matches their
        // screen-space spawn coordinates.
        if (sparks != null) {
            for (int i = 0; i < sparks.size(); ++i) {
                final Spark spark;
                (spark = (Spark) sparks.elementAt(i)).render(g);
            }
        }
    }

    /**
     * 1001 is the action id given to the OK button in the constructor.
     */
    public final void onButton(final int action) {
        switch (action) {
            case 1001:
                main.GameScreen.popup = null;
                PacketSender.getInstance().sendResultClosed();
                break;
            default:
        }
    }

    public LuckyResultPopup(final byte result, final int row1Left, final int row1Right, final int row2Left, final int row3Left, final int row2Right, final int row3Right, final String[] lines, final boolean[] checked, final int rewardAmount, final int rewardItemId, final int rewardItemCount) {
        this.mode = PopupScreen.MODE_PAUSED;
        this.rewardItemId = (short) rewardItemId;
        this.rewardItemCount = rewardItemCount;
        this.rewardAmount = rewardAmount;
        // The box images load only when there is a reward; a null cellImage turns off the box row
        // everywhere.
        if (rewardAmount != -1 || rewardItemId != -1) {
            this.cellImage = main.GameScreen.loadImage("/dialucky/celldialucky.png");
            this.giftImage = main.GameScreen.loadImage("/dialucky/hopqua.png");
            this.openBoxFrames = main.GameScreen.loadImage("/dialucky/hop.png");
            this.cellSize = (byte) (ScaledGraphics.getScaledWidth(this.cellImage) + 8);
        }
        this.row3RightTarget = row3Right;
        // The (byte) cast keeps only the low byte of target/20, and any result of 0 or below
        // becomes 1. For example, a target of 100 gives a step of 5.
        this.row3RightStep = (byte) (row3Right / 20);
        if (this.row3RightStep <= 0) this.row3RightStep = 1;
        this.row2RightTarget = row2Right;
        this.row2RightStep = (byte) (row2Right / 20);
        if (this.row2RightStep <= 0) this.row2RightStep = 1;
        this.row1LeftTarget = row1Left;
        this.row1LeftStep = (byte) (row1Left / 20);
        if (this.row1LeftStep <= 0) this.row1LeftStep = 1;
        this.row3LeftTarget = row3Left;
        this.row3LeftStep = (byte) (row3Left / 20);
        if (this.row3LeftStep <= 0) this.row3LeftStep = 1;
        this.row1RightTarget = row1Right;
        this.row1RightStep = (byte) (row1Right / 20);
        if (this.row1RightStep <= 0) this.row1RightStep = 1;
        this.row2LeftTarget = row2Left;
        this.row2LeftStep = (byte) (row2Left / 20);
        if (this.row2LeftStep <= 0) this.row2LeftStep = 1;
        this.checked = checked;
        this.panelWidth = 190;
        this.lines = lines;
        for (int i = 0; i < lines.length; ++i)
            if (Fonts.textFont.stringWidth(lines[i]) > this.maxLineWidth)
                this.maxLineWidth = Fonts.textFont.stringWidth(lines[i]);
        // Height covers the text lines, three stat rows and a 10 px margin; two lines give 2*18 +
        // 54 + 10 = 100.
        this.panelHeight = this.lines.length * this.rowHeight + 3 * this.rowHeight + 10;
        this.panelX = ((main.GameScreen.screenWidth) - (this.panelWidth)) / 2;
        // The panel is centred in the area below the header, then moved 22 px down.
        this.panelY = ((main.GameScreen.screenHeight) - SoftKeyScreen.headerHeight - (this.panelHeight)) / 2 + 22;
        // Raising the panel by half a cell leaves room for the box row beneath it.
        if (this.cellImage != null)
            this.panelY -= this.cellSize / 2;
        super.middleButton = new MenuButton("OK", this, 1001);
        String titleName;
        if (result == 1)
            titleName = "win";
        else if (result == -1)
            titleName = "thatbai";
        else
            titleName = "ketthuc";
        this.titleImage = main.GameScreen.loadImage(new StringBuffer().append("/game/").append(titleName).append(".png").toString());
        if (!main.GameScreen.lowMemory)
            this.titleBackground = main.GameScreen.loadImage("/game/bgKetThuc.png");
        this.statIcons = main.GameScreen.loadImage("/game/iconKetThuc.png");
        // Starting at twice the panel height above its place, the panel slides down to target 0;
        // for a height of 100 it starts at -200.
        this.offsetY = this.targetOffsetY = -this.panelHeight << 1;
        this.targetOffsetY = 0;
        super.middleButton.posX = main.GameScreen.screenWidth / 2;
        // The OK button sits below the panel and, when present, below the box row as well.
        super.middleButton.posY = this.panelY + this.panelHeight + SoftKeyScreen.buttonHeight / 2 + (this.cellImage != null ? this.cellSize : 0);
        this.sparks = new Vector();
    }
}
