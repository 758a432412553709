/*
 * Draws a border of 48-pixel tiles around the play area, in one of two styles chosen by whether
 * stateDefault equals stateRunning. One style uses four corner images and four edge images; the
 * other reuses a single corner image and a single edge image, oriented by drawRegion's transform
 * argument. loadImages fills the arrays that render reads using the same state test, so it has to
 * run first in that state.
 */
package unnamed;

import javax.microedition.lcdui.Image;
import main.GameScreen;

public final class HitScreen
{
    /**
     * Index 0 holds the corner tile and index 1 the edge tile for the non-running style.
     */
    private static Image[] frameImages = new Image[2];
    private static Image[] cornerImages;
    private static Image[] edgeImages;

    public static void render(ScaledGraphics g)
    {
        if (GameScreen.stateDefault == GameScreen.stateRunning)
        {
            GameScreen.applyCamera(g);
            int y = SoftKeyScreen.slotSize;
            g.drawImage(cornerImages[0], 0, SoftKeyScreen.headerHeight, 0);
            g.drawImage(cornerImages[1], GameScreen.screenWidth - 48, SoftKeyScreen.headerHeight, 0);
            g.drawImage(cornerImages[2], 0, GameScreen.screenHeight - SoftKeyScreen.slotSize - 48, 0);
            g.drawImage(cornerImages[3], GameScreen.screenWidth - 48, GameScreen.screenHeight - SoftKeyScreen.slotSize - 48, 0);
            // The clip spans only the gap between the corners, because the loop draws one tile
            // more than fits. For example, a width of 240 gives (240-96)/48+1 = 4 tiles at x 48,
            // 96, 144 and 192, and the clip ends at x 192, so the fourth tile cannot cover the
            // right corner.
            g.setClip(48, SoftKeyScreen.headerHeight, GameScreen.screenWidth - 96, GameScreen.screenHeight);
            int i = 0;

            for (; i < (GameScreen.screenWidth - 96) / 48 + 1; ++i)
            {
                g.drawImage(edgeImages[0], 48 + i * 48, SoftKeyScreen.headerHeight, 0);
                g.drawImage(edgeImages[2], 48 + i * 48, GameScreen.screenHeight - SoftKeyScreen.slotSize - 48, 0);
            }

            GameScreen.applyCamera(g);
            // The vertical clip sits between the top and bottom corners, leaving out the header,
            // 96 pixels of corners and the slot row.
            g.setClip(0, SoftKeyScreen.headerHeight + 48, GameScreen.screenWidth, GameScreen.screenHeight - SoftKeyScreen.headerHeight - y - 96);
            i = 0;

            for (; i < (GameScreen.screenHeight - SoftKeyScreen.headerHeight - y - 96) / 48 + 1; ++i)
            {
                g.drawImage(edgeImages[3], 0, SoftKeyScreen.headerHeight + 48 + i * 48, 0);
                g.drawImage(edgeImages[1], GameScreen.screenWidth - 48, SoftKeyScreen.headerHeight + 48 + i * 48, 0);
            }
        }
        else
        {
            // Inside this branch the state test is always true, so y is 0 on touch screens and
            // -slotSize otherwise. A negative y lifts the bottom corners and edges above the
            // soft-key row.
            int y = -(GameScreen.touchEnabled && GameScreen.stateDefault != GameScreen.stateRunning ? 0 : SoftKeyScreen.slotSize);
            // The same corner image is drawn at all four corners, and the transform argument of
            // each drawRegion orients its copy.
            g.drawImage(frameImages[0], GameScreen.screenWidth, SoftKeyScreen.headerHeight, 24);
            g.drawRegion(frameImages[0], 0, 0, 48, 48, 2, 24, SoftKeyScreen.headerHeight + 24, 3);
            g.drawRegion(frameImages[0], 0, 0, 48, 48, 4, 0, GameScreen.screenHeight + y, 36);
            g.drawRegion(frameImages[0], 0, 0, 48, 48, 1, GameScreen.screenWidth, GameScreen.screenHeight + y, 40);
            g.setClip(48, SoftKeyScreen.headerHeight, GameScreen.screenWidth - 96, GameScreen.screenHeight - SoftKeyScreen.headerHeight + y);
            int i = 0;

            // Top edges are drawn as stored and bottom edges are drawn with a transform, both from
            // the one edge image.
            for (; i < (GameScreen.screenWidth - 96) / 48 + 1; ++i)
            {
                g.drawImage(frameImages[1], 48 + i * 48, SoftKeyScreen.headerHeight, 0);
                g.drawRegion(frameImages[1], 0, 0, 48, 48, 1, 48 + i * 48, GameScreen.screenHeight - 48 + y, 0);
            }

            GameScreen.applyCamera(g);
            g.setClip(0, SoftKeyScreen.headerHeight + 48, GameScreen.screenWidth, GameScreen.screenHeight - SoftKeyScreen.headerHeight - 96 + y);
            i = 0;

            // The left and right columns use separate loops with the same count and different
            // transforms.
            for (; i < (GameScreen.screenHeight - SoftKeyScreen.headerHeight - 96) / 48 + 1; ++i)
            {
                g.drawRegion(frameImages[1], 0, 0, 48, 48, 4, 0, SoftKeyScreen.headerHeight + 48 + i * 48, 0);
            }

            i = 0;

            for (; i < (GameScreen.screenHeight - SoftKeyScreen.headerHeight - 96) / 48 + 1; ++i)
            {
                g.drawRegion(frameImages[1], 0, 0, 48, 48, 7, GameScreen.screenWidth - 48, SoftKeyScreen.headerHeight + 48 + i * 48, 0);
            }

            GameScreen.applyCamera(g);
        }
    }

    public static void loadImages()
    {
        int i;

        // In low-memory mode the non-running images are not loaded, so frameImages keeps whatever
        // it held before.
        if (GameScreen.stateDefault == GameScreen.stateRunning)
        {
            cornerImages = new Image[4];
            edgeImages = new Image[4];

            for (i = 0; i < 4; ++i)
            {
                cornerImages[i] = GameScreen.loadImage("/game/hitScreen0" + i + ".png");
                edgeImages[i] = GameScreen.loadImage("/game/hitScreen1" + i + ".png");
            }
        }
        else if (!GameScreen.lowMemory)
        {
            for (i = 0; i < 2; ++i)
            {
                frameImages[i] = GameScreen.loadImage("/game/hitScr" + i + ".png");
            }
        }
    }
}
