/*
 * Runs a pick-one-of-nine gift screen over a 3x3 grid of boxes. The player moves a highlight and
 * presses Open, which sends the pick to the server and loops the chosen box's lid animation.
 * showReward delivers the result and lets the lid finish; update then fires sparks, floats the
 * reward icon up and back down, and finally reveals the other eight rewards. state goes from 0 to
 * 1 to 2 across that sequence, and revealStage counts lid frames from -1 (idle) to 5; render reads
 * both to decide what each cell shows. init must run before render, because it loads the images
 * and buttons.
 */
package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Image;
import java.util.Vector;

public final class LuckyDraw extends BaseScreen implements IntListener {

    /**
     * Single shared screen. selected is not cleared by Close, so the last pick carries over to the
     * next opening.
     */
    private static LuckyDraw instance;
    private int originX;
    private int originY;
    private int boardWidth;
    private int boardHeight;
    private int cellInner;
    private int cellWidth;
    private int cellHeight;
    /**
     * Chosen cell as a row-major index 0..8 (row = selected / 3, column = selected % 3), or -1
     * when nothing is chosen; Open does nothing while it is -1.
     */
    private int selected = -1;
    /**
     * Lid animation frame: -1 means no reveal has started, 0..5 picks a 32-pixel-tall strip of
     * lidImage, and 5 is the last frame.
     */
    private int revealStage = -1;
    /**
     * Highest lid frame before wrapping. It is 2 while waiting for the server, so frames cycle 0,
     * 1, 2, 0; showReward raises it to 5 so the animation runs through.
     */
    private int maxReveal;
    private int bonus;
    private int offsetY;
    /**
     * Rotation of the selection highlight, advanced by 5 each update and wrapped by
     * MathUtil.normalizeAngle.
     */
    private int spinAngle;
    private short rewardId = -1;
    /**
     * Rewards for the eight unchosen cells, consumed in cell order with the selected cell skipped.
     */
    private short[] rewardIds;
    /**
     * Number of 6-frame ticks left in the current rise or fall of the reward icon.
     */
    private byte frameCounter;
    /**
     * Per-update change to offsetY: -1 while the reward icon rises, 1 while it falls.
     */
    private byte step = -1;
    private Image cellImage;
    private Image giftImage;
    private Image lidImage;
    private Vector effects;
    /**
     * 0 until the lid finishes, 1 while the reward icon rises and falls out of the opened box, 2
     * once every cell's reward is shown.
     */
    private byte state;
    private MenuButton openButton;
    private FloatingText floatText;
    /**
     * Set to 1 while the pointer is held on Open or Close, so the HUD draws that key pressed and
     * the action fires on release.
     */
    private byte openPressed;
    private byte closePressed;

    public static LuckyDraw getInstance() {
        if (instance == null) {
            instance = new LuckyDraw();
            return instance;
        }
        return instance;
    }

    /**
     * Sizes the board as three 48-by-43 cells and centers it. On a 240-by-320 screen the board is
     * 144 by 129, with its origin at (48, 95).
     */
    public LuckyDraw() {
        this.cellWidth = 48;
        this.cellHeight = 43;
        this.cellInner = 44;
        this.boardWidth = 3 * this.cellWidth;
        this.boardHeight = 3 * this.cellHeight;
        this.originX = (main.GameScreen.screenWidth - this.boardWidth) / 2;
        this.originY = (main.GameScreen.screenHeight - this.boardHeight) / 2;
    }

    /**
     * Loads the three images and places the Open and Close soft keys at the bottom-left and
     * bottom-right corners.
     */
    public final void init() {
        this.cellImage = main.GameScreen.loadImage("/dialucky/celldialucky.png");
        this.giftImage = main.GameScreen.loadImage("/dialucky/hopqua.png");
        this.lidImage = main.GameScreen.loadImage("/dialucky/hop.png");
        this.openButton = new MenuButton("Mở", this, 1000);
        this.openButton.posX = SoftKeyScreen.buttonWidth / 2;
        this.openButton.posY = main.GameScreen.screenHeight - SoftKeyScreen.buttonHeight / 2 - 2;
        this.extraButton = new MenuButton("Đóng", this, 1001);
        this.extraButton.posX = main.GameScreen.screenWidth - SoftKeyScreen.buttonWidth / 2;
        this.extraButton.posY = main.GameScreen.screenHeight - SoftKeyScreen.buttonHeight / 2 - 2;
        // cancelButton doubles as the "picking allowed" flag: handleInput only moves the selection
        // while it is non-null, and Open (1000) clears it.
        this.cancelButton = this.openButton;
        this.offsetY = 0;
        this.frameCounter = 0;
        this.setActive();
        MapScreen.updateCamera();
    }

    @Override
    public final void update() {
        this.spinAngle += 5;
        this.spinAngle = MathUtil.normalizeAngle(this.spinAngle);
        // Nothing animates until Open has set revealStage to 0.
        if (this.revealStage != -1) {
            // Reward icon motion runs only after the lid has finished (state 1) and showReward has
            // supplied a reward.
            if (this.state == 1 && this.rewardId != -1) {
                // offsetY drifts by step every update, while frameCounter counts down once per 6
                // frames: three ticks of rising after showReward, then six ticks of falling.
                this.offsetY += this.step;
                if (main.GameScreen.frameCount % 6 == 0) {
                    --this.frameCounter;
                    if (this.frameCounter == 0) {
                        // End of the fall. The icon is pinned 15 pixels below its start, state
                        // becomes 2, and 10 sparks burst from the center of each of the other
                        // eight cells, 80 in all.
                        if (this.step == 1) {
                            this.offsetY = 15;
                            this.state = 2;
                            Random r = new Random();
                            for (int i = 0; i < 9; ++i) {
                                if (i == this.selected) continue;
                                for (int j = 0; j < 10; ++j) {
                                    this.effects.addElement(new Spark(this.originX + i % 3 * this.cellWidth + (this.cellWidth - this.cellInner) / 2 + this.cellInner / 2, this.originY + i / 3 * this.cellHeight + (this.cellHeight - this.cellInner) / 2 + this.cellInner / 2, Math.abs(r.nextInt() % 8) + 3, MathUtil.nextRandom(180), 0));
                                }
                            }
                        }
                        // Also reached at the end of the rise, so the phase that follows is always
                        // a six-tick fall.
                        this.step = 1;
                        this.frameCounter = 6;
                    }
                }
            }
            // Lid frames advance once per 6 frames and stop at 5.
            if (main.GameScreen.frameCount % 6 == 0 && this.revealStage < 5) {
                ++this.revealStage;
                // While waiting for the server, wrap back to frame 0 after frame 2.
                if (this.revealStage > this.maxReveal && this.maxReveal == 2) {
                    this.revealStage = 0;
                }
                // Last lid frame reached. effects is replaced with 20 colored sparks scattered a
                // few pixels around the selected box, state becomes 1, and a positive bonus floats
                // up as a "+bonus" label from the same spot.
                if (this.revealStage == 5) {
                    final Random r = new Random();
                    int[] color = new int[]{0xFF0000, 16776960, 65280, 0xFFFFFF, 255, 65535, 0xF0F0F0, 12632256};
                    this.effects = new Vector();
                    for (int i = 0; i < 20; ++i) {
                        // Cell center is originX + column*48 + (48-44)/2 + 44/2. For cell 5 (row
                        // 1, column 2) that is originX + 120 in x, and originY + 43 + 0 + 22 =
                        // originY + 65 in y, because (43-44)/2 truncates to 0.
                        this.effects.addElement(new Spark(this.originX + this.selected % 3 * this.cellWidth + (this.cellWidth - this.cellInner) / 2 + this.cellInner / 2 - 3 + MathUtil.nextRandom(6), this.originY + this.selected / 3 * this.cellHeight + (this.cellHeight - this.cellInner) / 2 + this.cellInner / 2 - 7 - 2 + MathUtil.nextRandom(4), Math.abs(r.nextInt() % 8) + 3, MathUtil.nextRandom(180), color[MathUtil.nextRandom(color.length)]));
                    }
                    this.state = 1;
                    if (this.bonus > 0) {
                        this.floatText = new FloatingText(this.originX + this.selected % 3 * this.cellWidth + (this.cellWidth - this.cellInner) / 2 + this.cellInner / 2, this.originY + this.selected / 3 * this.cellHeight + (this.cellHeight - this.cellInner) / 2 + this.cellInner / 2 - 7, MathUtil.randomChoice(1, -1), MathUtil.randomChoice(-1, -2), "+" + this.bonus, 1);
                    }
                }
            }
        }
        // Sparks keep updating after the reveal ends; effects stays null until the first reveal
        // reaches frame 5.
        if (this.effects != null) {
            for (int i = 0; i < this.effects.size(); ++i) {
                final Spark spark = (Spark) this.effects.elementAt(i);
                spark.update();
            }
        }
        // The label is dropped once it reports finished.
        if (this.floatText != null) {
            this.floatText.move();
            if (this.floatText.finished) {
                this.floatText = null;
            }
        }
    }

    @Override
    public final void handleInput() {
        // Direction keys and board taps only work before Open is pressed. Keys 2, 8, 4 and 6 move
        // up, down, left and right inside the grid. From -1, down gives 2 and right gives 0,
        // because in Java -1 / 3 is 0 and -1 % 3 is -1; up and left do nothing.
        if (this.cancelButton != null) {
            if (main.GameScreen.keyDown[2]) {
                main.GameScreen.keyDown[2] = false;
                if (this.selected / 3 > 0) {
                    this.selected -= 3;
                }
            } else if (main.GameScreen.keyDown[8]) {
                main.GameScreen.keyDown[8] = false;
                if (this.selected / 3 < 2) {
                    this.selected += 3;
                }
            } else if (main.GameScreen.keyDown[4]) {
                main.GameScreen.keyDown[4] = false;
                if (this.selected % 3 > 0) {
                    --this.selected;
                }
            } else if (main.GameScreen.keyDown[6]) {
                main.GameScreen.keyDown[6] = false;
                if (this.selected % 3 < 2) {
                    ++this.selected;
                }
            }
            // A tap inside the board selects the cell under it and consumes the click. For
            // example, a tap 100 pixels right of and 50 below the origin gives row 50/43 = 1 and
            // column 100/48 = 2, so cell 5.
            if (main.GameScreen.pointerClick[0] && main.GameScreen.isPointerInRect(this.originX, this.originY, this.boardWidth, this.boardHeight)) {
                main.GameScreen.pointerClick[0] = false;
                // cells form a 3x3 grid, indexed row by row
                this.selected = (main.GameScreen.pointerY[0] - this.originY) / this.cellHeight * 3 + (main.GameScreen.pointerX[0] - this.originX) / this.cellWidth;
            }
        }
        // Soft-key taps only mark the key as pressed; the action runs on pointer release, so
        // render can show the pressed state in between.
        if (main.GameScreen.pointerClick[0]) {
            if (this.cancelButton != null && main.GameScreen.isPointerInRect(this.cancelButton.posX - SoftKeyScreen.buttonWidth / 2, this.cancelButton.posY - SoftKeyScreen.buttonHeight / 2, SoftKeyScreen.buttonWidth, SoftKeyScreen.buttonHeight)) {
                main.GameScreen.pointerClick[0] = false;
                this.openPressed = 1;
            }
            if (this.extraButton != null && main.GameScreen.isPointerInRect(this.extraButton.posX - SoftKeyScreen.buttonWidth / 2, this.extraButton.posY - SoftKeyScreen.buttonHeight / 2, SoftKeyScreen.buttonWidth, SoftKeyScreen.buttonHeight)) {
                main.GameScreen.pointerClick[0] = false;
                this.closePressed = 1;
            }
        }
        if (main.GameScreen.pointerUp[0]) {
            if (this.openPressed == 1) {
                this.openPressed = 0;
                main.GameScreen.pointerUp[0] = false;
                this.cancelButton.activate();
            }
            if (this.closePressed == 1) {
                this.closePressed = 0;
                main.GameScreen.pointerUp[0] = false;
                this.extraButton.activate();
            }
        }
        super.handleInput();
    }

    @Override
    public final void render(final ScaledGraphics g) {
        // Cells are drawn in board-relative space, with i as the column and j as the row, each
        // clipped to its 44-pixel inner square.
        main.GameScreen.applyCamera(g);
        g.setColor(0xFFFFFF);
        g.translate(this.originX, this.originY);
        for (int i = 0; i < 3; ++i) {
            for (int j = 0; j < 3; ++j) {
                g.setClip(i * this.cellWidth + (this.cellWidth - this.cellInner) / 2, j * this.cellHeight + (this.cellHeight - this.cellInner) / 2, this.cellInner, this.cellInner);
                g.drawImage(this.cellImage, i * this.cellWidth + (this.cellWidth - this.cellInner) / 2 + this.cellInner / 2, j * this.cellHeight + (this.cellHeight - this.cellInner) / 2 + this.cellInner / 2, 3);
                // A gift box is drawn in every cell until state 2, except the selected one once
                // its lid animation has begun. The selected box also gets the spinning highlight
                // and shakes by a couple of random pixels each frame.
                if (this.state != 2 && (this.selected != i + j * 3 || this.selected == i + j * 3 && this.revealStage == -1)) {
                    if (i + j * 3 == this.selected) {
                        g.drawFilteredImage(InventoryScreen.domImage, i * this.cellWidth + (this.cellWidth - this.cellInner) / 2 + this.cellInner / 2, j * this.cellHeight + (this.cellHeight - this.cellInner) / 2 + this.cellInner / 2, this.spinAngle, 3);
                    }
                    g.drawImage(this.giftImage, i * this.cellWidth + (this.cellWidth - this.cellInner) / 2 + this.cellInner / 2 + (i + j * 3 == this.selected ? MathUtil.nextRandom(4) - 2 : 0), j * this.cellHeight + (this.cellHeight - this.cellInner) / 2 + this.cellInner / 2 + (i + j * 3 == this.selected ? MathUtil.nextRandom(4) - 2 : 0), 3);
                }
            }
        }
        g.setClip(0, 0, this.boardWidth, this.boardHeight);
        if (this.revealStage != -1) {
            if (this.state != 2) {
                // The lid frame is row revealStage of lidImage, 32 pixels per frame, drawn 7
                // pixels above the cell center.
                g.drawRegion(this.lidImage, 0, this.revealStage << 5, 32, 32, 0, this.selected % 3 * this.cellWidth + (this.cellWidth - this.cellInner) / 2 + this.cellInner / 2, this.selected / 3 * this.cellHeight + (this.cellHeight - this.cellInner) / 2 + this.cellInner / 2 - 7, 3);
            }
            // Once the lid is done and a reward is known, state 2 adds the spinning highlight
            // clipped to the chosen cell. The reward icon is then drawn 15 pixels above center
            // plus offsetY, and shakes only in state 2.
            if (this.state != 0 && this.rewardId != -1) {
                g.setClip(this.selected % 3 * this.cellWidth + (this.cellWidth - this.cellInner) / 2, this.selected / 3 * this.cellHeight + (this.cellHeight - this.cellInner) / 2, this.cellInner, this.cellInner);
                if (this.state == 2) {
                    g.drawFilteredImage(InventoryScreen.domImage, this.selected % 3 * this.cellWidth + (this.cellWidth - this.cellInner) / 2 + this.cellInner / 2, this.selected / 3 * this.cellHeight + (this.cellHeight - this.cellInner) / 2 + this.cellInner / 2, this.spinAngle, 3);
                }
                g.setClip(0, 0, this.boardWidth, this.boardHeight);
                final ItemStats item;
                if ((item = MapScreen.findItemStats(this.rewardId)) != null) {
                    BigImageCache.drawRegion(g, item.iconId, this.selected % 3 * this.cellWidth + (this.cellWidth - this.cellInner) / 2 + this.cellInner / 2 + (this.state == 2 ? MathUtil.nextRandom(4) - 2 : 0), this.selected / 3 * this.cellHeight + (this.cellHeight - this.cellInner) / 2 + this.cellInner / 2 - 15 + (this.state == 2 ? MathUtil.nextRandom(4) - 2 : 0) + this.offsetY, 2, 3);
                }
            }
            ItemStats item;
            int i = 0;
            // In state 2 the other rewards fill the remaining cells in row-major order, so
            // rewardIds needs at least eight entries; i advances only on unselected cells.
            if (this.rewardIds != null && this.state == 2) {
                for (int j = 0; j < 9; ++j) {
                    if (j != this.selected) {
                        item = MapScreen.findItemStats(this.rewardIds[i++]);
                        if (item != null) {
                            BigImageCache.drawRegion(g, item.iconId, j % 3 * this.cellWidth + (this.cellWidth - this.cellInner) / 2 + this.cellInner / 2, j / 3 * this.cellHeight + (this.cellHeight - this.cellInner) / 2 + this.cellInner / 2, 2, 3);
                        }
                    }
                }
            }
            // Clears the board translation, because spark coordinates were built with originX and
            // originY already added.
            main.GameScreen.applyCamera(g);
            if (this.effects != null) {
                for (i = 0; i < this.effects.size(); ++i) {
                    final Spark spark = (Spark) this.effects.elementAt(i);
                    spark.render(g);
                }
            }
        }
        main.GameScreen.applyCamera(g);
        if (this.floatText != null) {
            Fonts.textFont.drawString(g, this.floatText.label, this.floatText.posX, this.floatText.posY, 2);
        }
        main.GameScreen.hud.drawButtons(g, this.cancelButton, this.okButton, this.extraButton, this.openPressed, (byte) 0, this.closePressed);
    }

    @Override
    public final void onButton(final int id) {
        switch (id) {
            default: {
                return;
            }
            case 1001: {
                this.cellImage = null;
                this.giftImage = null;
                this.lidImage = null;
                this.revealStage = -1;
                this.state = 0;
                main.GameScreen.subScene = null;
                MapScreen.updateCamera();
                return;
            }
            case 1002: {
                this.cancelButton = this.openButton;
                this.revealStage = -1;
                this.state = 0;
                return;
            }
            // Open is ignored with no selection. Otherwise the pick goes to the server and the lid
            // loops on frames 0 to 2 until showReward arrives; clearing cancelButton hides Open
            // and locks the selection.
            case 1000: {
                if (this.selected != -1) {
                    PacketSender.getInstance().sendLuckyDrawPick(this.selected);
                    this.revealStage = 0;
                    this.maxReveal = 2;
                    this.cancelButton = null;
                }
            }
        }
    }

    /**
     * Server result for the pick: the chosen reward, a bonus shown as "+bonus" when positive, and
     * the other cells' rewards. Raising maxReveal to 5 lets the looping lid finish, and
     * frameCounter 3 with step -1 starts the icon's rise.
     */
    public final void showReward(final short reward, final int bonusValue, final short[] rewards) {
        this.rewardId = reward;
        this.bonus = bonusValue;
        this.rewardIds = rewards;
        this.offsetY = 0;
        this.frameCounter = 3;
        this.state = 0;
        this.step = -1;
        this.maxReveal = 5;
    }
}
