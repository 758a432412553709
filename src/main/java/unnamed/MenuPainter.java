/*
 * Draws up to three soft-key buttons and tiled panels. drawButtons() centres each button on its
 * own posX/posY when both are positive, and otherwise places it in a fixed bottom-left,
 * bottom-centre or bottom-right slot sized by SoftKeyScreen.buttonWidth and buttonHeight.
 * drawLabel() paints the background image for the button's state with the label on it. The fixed
 * slots match the rectangles SoftKeyScreen.handleInput() tests, so moving one means moving the
 * other.
 */
package unnamed;

import main.GameScreen;

public final class MenuPainter {
    /**
     * Holds only the last measured width; it is used just to skip labels that measure zero.
     */
    private static int labelWidth = 0;  // width of the last measured label

    /**
     * A null button or a null label is skipped; each state byte indexes buttonImages, so it must
     * be a valid index, such as the 0 or 1 SoftKeyScreen passes.
     */
    public final void drawButtons(ScaledGraphics graphics, MenuButton leftButton, MenuButton middleButton, MenuButton rightButton, byte leftState, byte middleState, byte rightState) {
        Fonts gameFont = Fonts.textFont;  //font chu
        // Left button
        if (leftButton != null && leftButton.label != null) {  // Check button
            labelWidth = gameFont.stringWidth(leftButton.label);  // Width of text
            if (labelWidth > 0) {
                // Custom positions are centre points: posX 200 and posY 150 with a 90x30 button
                // put the top-left corner at 155,135.
                if (leftButton.posX > 0 && leftButton.posY > 0) {
                    drawLabel(graphics, leftButton.posX - SoftKeyScreen.buttonWidth / 2, 
                        leftButton.posY - SoftKeyScreen.buttonHeight / 2, 
                        leftButton.label, leftState);  // Draw at custom position
                } else {
                    // Bottom-left slot: x 1, top at screenHeight - 29, so a 30-high button ends
                    // one pixel below screenHeight - 1.
                    drawLabel(graphics, 1, GameScreen.screenHeight - SoftKeyScreen.buttonHeight + 1, leftButton.label, leftState);  /// Left side only
                }
            }
        }

        // Middle button
        if (middleButton != null && middleButton.label != null) {
            labelWidth = gameFont.stringWidth(middleButton.label); 
            if (labelWidth > 0) {
                if (middleButton.posX > 0 && middleButton.posY > 0) {
                    drawLabel(graphics, middleButton.posX - SoftKeyScreen.buttonWidth / 2, 
                        middleButton.posY - SoftKeyScreen.buttonHeight / 2, 
                        middleButton.label, middleState);
                } else {
                    drawLabel(graphics, GameScreen.centerX - SoftKeyScreen.buttonWidth / 2, 
                        GameScreen.screenHeight - SoftKeyScreen.buttonHeight + 1, 
                        middleButton.label, middleState);  /// Centered at bottom
                }
            }
        }

        // Right button
        if (rightButton != null && rightButton.label != null) {
            labelWidth = gameFont.stringWidth(rightButton.label);
            if (labelWidth > 0) {
                if (rightButton.posX > 0 && rightButton.posY > 0) {
                    drawLabel(graphics, rightButton.posX - SoftKeyScreen.buttonWidth / 2, 
                        rightButton.posY - SoftKeyScreen.buttonHeight / 2, 
                        rightButton.label, rightState);
                } else {
                    drawLabel(graphics, GameScreen.screenWidth - SoftKeyScreen.buttonWidth - 1, 
                        GameScreen.screenHeight - SoftKeyScreen.buttonHeight + 1, 
                        rightButton.label, rightState);  /// Right side only
                }
            }
        }
    }

    private static void drawLabel(ScaledGraphics graphics, int xPos, int yPos, String label, byte state) {
        // Button images are loaded lazily on the first draw.
        if (GameImages.buttonImages == null) {
            GameImages.loadButtons();  // Load button images
        }

        graphics.drawImage(GameImages.buttonImages[state], xPos, yPos, 0);  // Draw button background
        // The label is placed at the button's horizontal centre, and vertically at the image's
        // half height minus the font's half height.
        Fonts.textFont.drawString(graphics, label, xPos + SoftKeyScreen.buttonWidth / 2, 
            yPos + ScaledGraphics.getScaledHeight(GameImages.buttonImages[state]) / 2 - Fonts.textFont.getHeight() / 2, 
            2);  
    }

    /**
     * Draws the border through GameImages.drawFrame even when the tile image is missing; only the
     * tile fill needs it.
     */
    public static void drawTiledRect(int xPos, int yPos, int width, int height, ScaledGraphics graphics) {
        if (GameImages.metalTileImage != null) {
            int tileW = ScaledGraphics.getScaledWidth(GameImages.metalTileImage);  //Tile width
            int tileH = ScaledGraphics.getScaledHeight(GameImages.metalTileImage);  //Tile height

            graphics.setClip(xPos, yPos, width, height);  // Set clipping area

            // width/tileW+1 columns cover any remainder under the clip: width 100 with 32-pixel
            // tiles draws 4 columns, the last one cut off.
            for (int x = 0; x < width / tileW + 1; x++) {
                for (int y = 0; y < height / tileH + 1; y++) {
                    graphics.drawImage(GameImages.metalTileImage, xPos + x * tileW, yPos + y * tileH, 0);  //Tile pattern
                }
            }
        }

        GameImages.drawFrame(graphics, xPos, yPos, width, height, 0, -1);  //Border
    }
}
