/*
 * Draws a full-screen curtain that closes from the top and bottom, holds, optionally shows a
 * percentage bar while work proceeds, and then opens again. The one live instance sits in
 * main.GameScreen.transition. open creates it and loads the edge images; start and advance drive
 * the bar; hide asks for the opening, which waits until progress equals maxProgress. phase drives
 * the sliding, and savedPhase holds a pending hide until checkComplete applies it.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class ProgressBar {

    /**
     * Height each curtain half covers, from 0 up to half the screen plus one.
     */
    public int slideOffset;
    private int holdTicks = 0;
    private int phase = 0;
    /**
     * Phase to enter once the current one completes; hide sets it to PHASE_SHRINK.
     */
    private int savedPhase = 0;
    private static byte PHASE_GROW = -1;
    private static byte PHASE_SHRINK = 1;
    private static byte PHASE_IDLE = 0;
    public int maxProgress = -1;
    public int progress = -1;
    private int barWidth = main.GameScreen.screenWidth / 2;
    private short fillWidth;
    private short targetPercent;
    private short percent;
    /**
     * Runs once, after the curtain has been fully closed for more than six updates.
     */
    public Action onFinish;
    private String[] lines;
    private static Image[] barImages;

    private ProgressBar() {
    }

    /**
     * If the curtain is already idle the request applies at once; otherwise checkComplete applies
     * it later.
     */
    public static void hide() {
        if (main.GameScreen.transition != null) {
            main.GameScreen.transition.savedPhase = PHASE_SHRINK;
            if (main.GameScreen.transition.phase == PHASE_IDLE) {
                main.GameScreen.transition.checkComplete();
            }
        }
    }

    public static void open(String msg) {
        barImages = new Image[2];
        for (int i = 0; i < barImages.length; i++) {
            barImages[i] = main.GameScreen.loadImage("/game/thanh" + i + ".png");
        }

        main.GameScreen.transition = new ProgressBar();
        main.GameScreen.transition.lines = Fonts.textFont.wrap(msg, main.GameScreen.screenWidth - 40);
        main.GameScreen.transition.phase = PHASE_GROW;
        main.GameScreen.transition.savedPhase = 0;
    }

    public final void update() {
        // Opening waits until advance has counted every step given to start. It then slides out 30
        // pixels per update and, at 0, drops the images and the instance.
        if (this.phase == PHASE_SHRINK) {
            if (this.progress != this.maxProgress) {
                return;
            }
            this.slideOffset -= 30;
            if (this.slideOffset <= 0) {
                this.phase = 0;
                barImages = null;
                main.GameScreen.transition = null;
            }
        } else if (this.phase == PHASE_GROW) {
            // Closing: once at half height the curtain counts hold updates; after six it runs
            // onFinish a single time and checks whether it can move on.
            this.slideOffset += 30;
            if (this.slideOffset >= main.GameScreen.screenHeight / 2 + 1) {
                ++this.holdTicks;
                this.slideOffset = main.GameScreen.screenHeight / 2 + 1;
                if (this.holdTicks > 6) {
                    if (this.onFinish != null) {
                        this.onFinish.run();
                        this.onFinish = null;
                    }
                    this.checkComplete();
                }
            }
        }
        // percent climbs by 3 per update toward targetPercent, and fillWidth follows; percent 45
        // with barWidth 120 gives 54 pixels.
        if (this.targetPercent != this.percent) {
            this.percent += 3;
            if (this.percent > this.targetPercent) {
                this.percent = this.targetPercent;
                if (this.targetPercent == 100) {
                    this.checkComplete();
                }
            }
            this.fillWidth = (short) (this.percent * this.barWidth / 100);
        }
    }

    /**
     * Moves on only when no progress was started or the bar shows 100; it then takes the pending
     * hide, or else goes idle.
     */
    private void checkComplete() {
        if (this.progress == -1 || this.percent == 100) {
            if (this.savedPhase != 0) {
                this.phase = this.savedPhase;
                return;
            }
            this.phase = 0;
        }
    }

    public final void render(ScaledGraphics g) {
        main.GameScreen.applyCamera(g);
        for (int i = 0; i < main.GameScreen.screenWidth / 36 + 1; ++i) {
            g.drawImage(barImages[0], i * 36, this.slideOffset - 12 - 1, 0);
            g.drawImage(barImages[1], i * 36, main.GameScreen.screenHeight - this.slideOffset + (main.GameScreen.touchEnabled ? 1 : 0), 0);
        }
        for (int i = 0; i < main.GameScreen.screenWidth / 44 + 1; ++i) {
            for (int j = 0; j < main.GameScreen.screenHeight / 2 / 46 + 1; ++j) {
                g.drawImage(GameImages.tileImages[0], i * 44, this.slideOffset - 46 - 10 - j * 46, 0);
                g.drawRegion(GameImages.tileImages[0], 0, 0, 44, 46, 1, i * 44, main.GameScreen.screenHeight - this.slideOffset + 10 + j * 46 - 1, 0);
            }
        }
        // The message and bar appear only after start has been called, and only while the closed
        // curtain is holding.
        if (this.maxProgress != -1 && this.phase == PHASE_GROW && this.holdTicks > 0) {
            g.translate((main.GameScreen.screenWidth - this.barWidth) / 2, main.GameScreen.screenHeight - this.slideOffset + 30);
            for (int i = 0; i < this.lines.length; ++i) {
                Fonts.textFont.drawString(g, this.lines[i], -5 + (this.barWidth + 10) / 2, 20 + i * 15, 2);
            }
            MapScreen.drawPanel(g, -5, -6, this.barWidth + 10);
            Fonts.textFont.drawString(g, this.percent + "%", this.barWidth / 2, -7 - Fonts.textFont.getHeight(), 2);
            g.setColor(0xFF00FF00);
            g.setClip(0, 0, this.fillWidth, 10);
            for (int i = 0; i < this.barWidth / 59 + 1; ++i) {
                g.drawImage(GameImages.manaPerImage, i * 59, 1, 0);
            }
            g.setClip(0, 0, this.barWidth, 10);
            g.drawImage(GameImages.manaLightImage, this.fillWidth, 5, 3);
        }
        main.GameScreen.applyCamera(g);
    }

    public final void start(int max) {
        this.progress = 0;
        this.maxProgress = max;
    }

    /**
     * After start(4), three advances give targetPercent 75; advancing past the maximum clamps
     * progress to it and sets 100.
     */
    public final void advance() {
        ++this.progress;
        if (this.progress > this.maxProgress) {
            this.progress = this.maxProgress;
            this.targetPercent = 100;
            return;
        }
        this.targetPercent = (byte) (this.progress * 100 / this.maxProgress);
    }
}
