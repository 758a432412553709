/*
 * Simulates snowflakes with positions held in tenths of a pixel. The int constructor scatters a
 * number of flakes scaled to the screen area around the camera. update() moves each flake down and
 * sideways under a wind shared by all instances, and recycles or removes flakes past a height near
 * the map bottom. render() then draws those within the camera's horizontal span.
 */
package unnamed;

import javax.microedition.lcdui.Image;
import main.GameScreen;
import java.util.Vector;

/**
 * Falling snow particle system with wind simulation.
 *
 * When {@code removeOnFall} is true, flakes that hit the bottom are
 * removed instead of recycled, and the global snow reference is cleared
 * once the last one is gone. The wind state is shared by all instances.
 */
public final class Snow {

    private byte mode = 0;
    private int flakeCount = 0;
    /**
     * windLevel rests at 5, and windDirection is picked as 1 or -1 once, when the class loads.
     */
    private static int windLevel = 5, gustTimer, windDirection = MathUtil.randomChoice(1, -1);
    private Vector flakes = new Vector();
    private Image flakeImage;
    public boolean removeOnFall = false;

    /** Creates a system without flakes. */
    public Snow() {
    }

    /** Creates flakes spread around the camera, their number taken from the screen area. */
    public Snow(int state) {
        flakeCount = 1000;
        GameScreen.now();
        // One flake per 500 square pixels, so a 240x320 screen gives 153 flakes; this replaces the
        // earlier value of 1000.
        flakeCount = GameScreen.screenWidth * GameScreen.screenHeight / 500;
        flakeImage = GameScreen.loadImage("/game/tuyet.png");
        for (int k = 0; k < flakeCount; k++) {
            Snowflake flake = new Snowflake(this, 0, (MapScreen.cameraY - (GameScreen.screenHeight << 1)
                    + MathUtil.nextRandom(GameScreen.screenHeight << 1)) * 10);
            // The y spread starts half a screen above the camera top and covers two screen
            // heights; x covers one screen width either side of the camera.
            flake.posY = (MapScreen.cameraY - GameScreen.centerY + MathUtil.nextRandom(GameScreen.screenHeight << 1)) * 10;
            flake.posX = (MapScreen.cameraX - GameScreen.screenWidth + MathUtil.nextRandom(GameScreen.screenWidth << 1)) * 10;
            flake.size = MathUtil.nextRandom(3);
            flake.y = 16 + (MathUtil.nextRandom(3) << 2);
            MathUtil.randomChoice(-1, 1);
            MathUtil.nextRandom(flake.y);
            MathUtil.nextRandom(20);
            flakes.addElement(flake);
        }
    }

    public final void render(ScaledGraphics g) {
        GameScreen.applyCamera(g);
        g.translate(-MapScreen.cameraX, -MapScreen.cameraY);
        for (int i = 0; i < flakeCount; i++) {
            Snowflake flake = (Snowflake) flakes.elementAt(i);
            // A flake is drawn only when strictly inside the camera's width and below its top
            // edge; the source row 5*(2-size) picks one of the stacked 5x5 frames.
            if (flake.posX / 10 > MapScreen.cameraX && flake.posX / 10 < MapScreen.cameraX + GameScreen.screenWidth
                    && flake.posY / 10 > MapScreen.cameraY) {
                g.drawRegion(flakeImage, 0, 5 * (2 - flake.size), 5, 5, 0, flake.posX / 10, flake.posY / 10, 0);
            }
        }
    }

    public final void update() {
        int roll = 1;
        // A gust can start only on frames where frameCount % 6 == 3, the roll is 0 and the wind is
        // calm at 5; once the gust timer runs out, windLevel drops by 1 every 4 frames until it is
        // back at 5.
        if (GameScreen.frameCount % 6 == 3) {
            roll = MathUtil.nextRandom(15);
        }
        if (roll == 0 && windLevel == 5) {
            windLevel = 5 + MathUtil.nextRandom(20);
            gustTimer = 50 + MathUtil.nextRandom(100);
        }
        if (gustTimer > 0) {
            gustTimer--;
        }
        if (gustTimer == 0 && windLevel > 5 && GameScreen.frameCount % 4 == 2) {
            windLevel--;
        }
        for (int n = 0; n < flakeCount; n++) {
            Snowflake flake = (Snowflake) flakes.elementAt(n);
            // With size 2 a flake falls 18 tenths per update; sideways it moves (size+1)*2 plus
            // windLevel times direction, so size 0 in calm wind heading -1 moves 2 - 5 = -3
            // tenths.
            flake.posY += (flake.size + 4) * 3;
            flake.posX += (flake.size + 1 << 1) + windLevel * windDirection;
            // Smaller flakes stop higher: size 0 at 80 pixels above mapHeight, size 2 at 40.
            if (flake.posY / 10 > MapLoader.mapHeight - (4 - flake.size) * 20) {
                if (removeOnFall) {
                    // flakeCount follows the vector size so the loop bound shrinks with each
                    // removal, and MapScreen.snow is cleared when the last flake goes.
                    flakes.removeElement(flake);
                    flakeCount = flakes.size();
                    if (flakes.size() == 0) {
                        MapScreen.snow = null;
                    }
                } else {
                    // Recycled flakes use the same spread around the camera as the constructor.
                    flake.posY = (MapScreen.cameraY - GameScreen.centerY + MathUtil.nextRandom(GameScreen.screenHeight << 1)) * 10;
                    flake.posX = (MapScreen.cameraX - GameScreen.screenWidth + MathUtil.nextRandom(GameScreen.screenWidth << 1)) * 10;
                }
            }
        }
    }
}
