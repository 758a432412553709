/*
 * Particle that flies on a gravity arc from its launch point, drawing a small sprite plus two
 * trailing pixels. It ends once it passes the right or bottom screen edge, and all sparks share
 * one sprite sheet loaded on first construction.
 */
package unnamed;

import javax.microedition.lcdui.Image;

import main.GameScreen;

public class Spark {
    private int originX;
    private int posX;
    private int posY;
    private int originY;
    private int color;
    private short angle;
    private short age;
    private byte gravity;
    private byte speed;
    private int[] trailX;
    private int[] trailY;
    public boolean finished;
    private static Image sparkImage;

    public Spark(int x, int y, int speed, int angle, int color) {
        this.color = 16711680;
        age = 0;
        trailX = new int[2];
        trailY = new int[2];
        posY = y;
        originY = y;
        posX = x;
        originX = x;
        gravity = 2;
        this.speed = (byte)speed;
        this.angle = (short)angle;
        for (int i = 0; i < 2; ++i) {
            trailX[i] = posX;
            trailY[i] = posY;
        }
        this.color = color;
        if (sparkImage == null) {
            sparkImage = GameScreen.loadImage("/eff/st.png");
        }
    }

    /**
     * Trail slots shift before the new position is computed, so index 0 holds the last position
     * and index 1 the one before it.
     */
    public final void update() {
        ++age;
        trailX[1] = trailX[0];
        trailY[1] = trailY[0];
        trailX[0] = posX;
        trailY[0] = posY;
        // Position is recomputed from the origin and age rather than accumulated. Gravity lowers
        // the height by gravity * age * age / 2; with gravity 2 at age 10 that is 100 pixels.
        int dx = MathUtil.getScaledCosine(angle) * speed * age / 10000;
        int dy = speed * MathUtil.getScaledSine(angle) * age / 10000 - gravity * age * age / 2;
        posX = originX + dx;
        posY = originY - dy;
        // Only the right and bottom edges end a spark; one leaving by the left or top keeps
        // running.
        if (posX > GameScreen.screenWidth || posY > GameScreen.screenHeight) {
            finished = true;
        }
    }

    public final void render(ScaledGraphics g) {
        g.drawRegion(sparkImage, 0, 33, 11, 11, 0, posX, posY, 3);
        for (int i = 0; i < 2; ++i) {
            g.setColor(color);
            g.fillRect(trailX[i], trailY[i], 1, 1);
        }
    }

    public Spark() {
    }
}
