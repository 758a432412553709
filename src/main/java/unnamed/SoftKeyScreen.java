/*
 * Base screen that holds three soft-key buttons and turns pointer taps and keys into
 * MenuButton.activate() calls. handleInput() works as press, drag, release: a tap inside a
 * button's box marks it 1, dragging off clears the mark, and the release activates a marked
 * button. Keys 5, 12 and 13 trigger the middle, left and right buttons; left and right go to
 * ChatDialog's buttons while it is active. render() passes the buttons and their marks to the HUD
 * painter. onKey() and update() are empty here.
 */
package unnamed;

import main.GameScreen;

public class SoftKeyScreen {
    public MenuButton leftButton;      // Left button
    public MenuButton middleButton;    // Middle button
    public MenuButton rightButton;     // Right button
    public static int inputHeight;
    public static int headerHeight;
    /**
     * Used both for hit boxes here and for drawing in MenuPainter, so a change moves both.
     */
    public static int buttonWidth = 90;  // Standard button width (pixels)
    public static int buttonHeight = 30;  //Standard button height
    public static int slotSize = 32;
    /**
     * True from a tap landing on a button until the pointer is released.
     */
    private boolean selecting = false;  /// Selection active flag
    /**
     * 1 while pressed, else 0; the HUD painter uses these as button image indices.
     */
    public byte leftSelected;
    public byte middleSelected;
    public byte rightSelected;

    public void onKey(int action) {
    }

    public void update() {
    }

    // Updates menu state
    public void handleInput() {
        // Check taps for button selection 
        if (GameScreen.pointerClick[0]) {
            // Middle button tap 
            if (middleButton != null && middleButton.label != null) {
                // A non-zero posX means a box centred on posX/posY: 200,150 gives x 155 to 245 and
                // y 135 to 165. Otherwise the fixed bottom-centre slot is used.
                if (middleButton.posX != 0) {
                    if (GameScreen.isPointerInRect(middleButton.posX - buttonWidth / 2, 
                                                 middleButton.posY - buttonHeight / 2, 
                                                 buttonWidth, buttonHeight)) {
                        selecting = true;
                        // Clearing the click flag stops later handlers from seeing this tap. The
                        // two checks below already passed the outer test, though, so overlapping
                        // boxes can mark several buttons.
                        GameScreen.pointerClick[0] = false;
                        middleSelected = 1;
                    }
                } else if (GameScreen.isPointerInRect(GameScreen.centerX - buttonWidth / 2, 
                                                    GameScreen.screenHeight - buttonHeight + 1, 
                                                    buttonWidth, buttonHeight)) {
                    selecting = true;
                    GameScreen.pointerClick[0] = false;
                    middleSelected = 1;
                }
            }

            // Left button tap 
            if (leftButton != null && leftButton.label != null) {
                if (leftButton.posX != 0) {
                    if (GameScreen.isPointerInRect(leftButton.posX - buttonWidth / 2, 
                                                 leftButton.posY - buttonHeight / 2, 
                                                 buttonWidth, buttonHeight)) {
                        selecting = true;
                        GameScreen.pointerClick[0] = false;
                        leftSelected = 1;
                    }
                } else if (GameScreen.isPointerInRect(1, GameScreen.screenHeight - buttonHeight + 1, 
                                                    buttonWidth, buttonHeight)) {
                    selecting = true;
                    GameScreen.pointerClick[0] = false;
                    leftSelected = 1;
                }
            }

            // Right button tap
            if (rightButton != null && rightButton.label != null) {
                if (rightButton.posX != 0) {
                    if (GameScreen.isPointerInRect(rightButton.posX - buttonWidth / 2, 
                                                 rightButton.posY - buttonHeight / 2, 
                                                 buttonWidth, buttonHeight)) {
                        selecting = true;
                        GameScreen.pointerClick[0] = false;
                        rightSelected = 1;
                    }
                } else if (GameScreen.isPointerInRect(GameScreen.screenWidth - buttonWidth - 1, 
                                                    GameScreen.screenHeight - buttonHeight + 1, 
                                                    buttonWidth, buttonHeight)) {
                    selecting = true;
                    GameScreen.pointerClick[0] = false;
                    rightSelected = 1;
                }
            }
        }
        // While the pointer is held, leaving a box clears its mark, and coming back does not
        // restore it, because only buttons still marked 1 are tested.
        if (selecting) {
            if (GameScreen.pointerDown[0]) {
                if (middleButton != null && middleSelected == 1) {
                    if (middleButton.posX != 0) {
                        if (!GameScreen.isPointerInRect(middleButton.posX - buttonWidth / 2, 
                                                      middleButton.posY - buttonHeight / 2, 
                                                      buttonWidth, buttonHeight)) {
                            middleSelected = 0;
                        }
                    } else if (!GameScreen.isPointerInRect(GameScreen.centerX - buttonWidth / 2, 
                                                          GameScreen.screenHeight - buttonHeight + 1, 
                                                          buttonWidth, buttonHeight)) {
                        middleSelected = 0;
                    }
                }
                if (leftButton != null && leftSelected == 1) {
                    if (leftButton.posX != 0) {
                        if (!GameScreen.isPointerInRect(leftButton.posX - buttonWidth / 2, 
                                                      leftButton.posY - buttonHeight / 2, 
                                                      buttonWidth, buttonHeight)) {
                            leftSelected = 0;
                        }
                    } else if (!GameScreen.isPointerInRect(1, GameScreen.screenHeight - buttonHeight + 1, 
                                                          buttonWidth, buttonHeight)) {
                        leftSelected = 0;
                    }
                }
                if (rightButton != null && rightSelected == 1) {
                    if (rightButton.posX != 0) {
                        if (!GameScreen.isPointerInRect(rightButton.posX - buttonWidth / 2, 
                                                      rightButton.posY - buttonHeight / 2, 
                                                      buttonWidth, buttonHeight)) {
                            rightSelected = 0;
                        }
                    } else if (!GameScreen.isPointerInRect(GameScreen.screenWidth - buttonWidth - 1, 
                                                          GameScreen.screenHeight - buttonHeight + 1, 
                                                          buttonWidth, buttonHeight)) {
                        rightSelected = 0;
                    }
                }
            }
            // The release consumes both pointer flags and activates one button at most, preferring
            // middle, then right, then left when several are marked.
            if (GameScreen.pointerUp[0]) {
                GameScreen.pointerDown[0] = false;
                GameScreen.pointerUp[0] = false;
                selecting = false;
                if (middleSelected == 1) {
                    middleSelected = 0;
                    this.middleButton.activate();  
                } else if (rightSelected == 1) {
                    rightSelected = 0;
                    this.rightButton.activate();
                } else if (leftSelected == 1) {
                    leftSelected = 0;
                    this.leftButton.activate();
                }
            }
        }
        // Each key flag is cleared so one press activates once; the pointer flags are cleared too.
        // Key 5 does not check the chat dialog.
        if (GameScreen.keyDown[5]) {
            GameScreen.keyDown[5] = false;
            GameScreen.pointerDown[0] = false;
            GameScreen.pointerUp[0] = false;
            if (this.middleButton != null) {
                this.middleButton.activate();
            }
        }
        if (GameScreen.keyDown[12]) {
            GameScreen.keyDown[12] = false;
            GameScreen.pointerDown[0] = false;
            GameScreen.pointerUp[0] = false;
            // While the chat dialog is active, a missing dialog button makes the key do nothing;
            // the screen's own button is not used as a fallback.
            if (ChatDialog.getInstance().active) {
                if (ChatDialog.getInstance().leftButton != null) {
                    ChatDialog.getInstance().leftButton.activate();  // LEFT: chat dialog button
                }
            } else if (this.leftButton != null) {
                this.leftButton.activate();
            }
        }
        if (GameScreen.keyDown[13]) {
            GameScreen.keyDown[13] = false;
            GameScreen.pointerDown[0] = false;
            GameScreen.pointerUp[0] = false;
            if (ChatDialog.getInstance().active) {
                if (ChatDialog.getInstance().rightButton != null) {
                    ChatDialog.getInstance().rightButton.activate();  // RIGHT: chat dialog button
                }
            } else if (this.rightButton != null) {
                this.rightButton.activate();
            }
        }
    }

    // Renders menu 
    public void render(ScaledGraphics graphics) {
        GameScreen.applyCamera(graphics);  
        // The buttons are hidden while a popup or the main menu is open.
        if (GameScreen.popup == null && GameScreen.mainMenu == null) {
            GameScreen.hud.drawButtons(graphics, this.leftButton, 
                                    this.middleButton, this.rightButton, 
                                    this.leftSelected, this.middleSelected, this.rightSelected);
        }
    }
}
