/*
 * Options screen singleton with two persisted toggles: Options.enabled, shown as the "Âm thanh"
 * row, and keyboardOn, shown as the "Phím ảo" row. show loads the check icons, installs the dialog
 * overlay with a "Chọn" and a "Đóng" button that call back into onButton, and activates the
 * screen. render draws both rows with check boxes, and handleInput toggles a row on a tap that is
 * released without leaving it. Every toggle is written straight to the "options" record, and a
 * static initializer reads that record back when the class is first initialized.
 */
package unnamed;

import main.GameScreen;
import java.util.Vector;

public final class OptionsMenu extends BaseScreen implements IntListener {
    private static OptionsMenu instance;
    /**
     * Row picked by the last tap: 0 for Options.enabled, 1 for keyboardOn, and -1 after a press
     * was dragged off its row. It starts at 0, so "Chọn" before any tap toggles Options.enabled.
     */
    private int selectedIndex;
    public static boolean keyboardOn = true;
    /**
     * True from a press on a row until the pointer is released.
     */
    private boolean selecting;

    public static OptionsMenu getInstance() {
        if (instance == null) {
            return (instance = new OptionsMenu());
        }
        return instance;
    }

    public final void show() {
        GameImages.loadCheckIcons();

        // Keeps an existing overlay and installs DialogScreen only when none is set.
        if (GameScreen.overlay == null) {
            GameScreen.overlay = DialogScreen.getInstance();
        }

        Vector menu = new Vector();
        // Button ids 1001 and 1000 come back through onButton.
        menu.addElement(new MenuButton("Chọn", this, 1001));
        menu.addElement(new MenuButton("Đóng", this, 1000));
        DialogScreen.getInstance().showOptions(menu, "", true);
        setActive();
    }

    public final void update() {
    }

    public final void render(ScaledGraphics g) {
        InventoryScreen.paintBackground(0, SoftKeyScreen.headerHeight, GameScreen.screenWidth, DialogScreen.bottomY - SoftKeyScreen.headerHeight, g);

        GameImages.drawHeaderBar(g, 0);
        Fonts.titleFont.drawString(g, "CÀI ĐẶT", 10, SoftKeyScreen.headerHeight / 2 - Fonts.titleFont.getHeight() / 2, 0);

        Fonts.textFont.drawString(g, "Âm thanh", GameScreen.screenWidth / 2, SoftKeyScreen.headerHeight + 40, 2);
        // Each row draws the empty box 10 px left of its centred label and overlays the check
        // image when the option is on; the rows sit 40 and 80 px below the header.
        g.drawImage(GameImages.checkImages[0], GameScreen.screenWidth / 2 - Fonts.textFont.stringWidth("Âm thanh") / 2 - 10, SoftKeyScreen.headerHeight + 40 + Fonts.textFont.getHeight() / 2, 3);
        if (Options.enabled) {
            g.drawImage(GameImages.checkImages[1], GameScreen.screenWidth / 2 - Fonts.textFont.stringWidth("Âm thanh") / 2 - 10, SoftKeyScreen.headerHeight + 40 + Fonts.textFont.getHeight() / 2, 3);
        }


        Fonts.textFont.drawString(g, "Phím ảo", GameScreen.screenWidth / 2, SoftKeyScreen.headerHeight + 80, 2);
        g.drawImage(GameImages.checkImages[0], GameScreen.screenWidth / 2 - Fonts.textFont.stringWidth("Phím ảo") / 2 - 10, SoftKeyScreen.headerHeight + 80 + Fonts.textFont.getHeight() / 2, 3);
        if (keyboardOn) {
            g.drawImage(GameImages.checkImages[1], GameScreen.screenWidth / 2 - Fonts.textFont.stringWidth("Phím ảo") / 2 - 10, SoftKeyScreen.headerHeight + 80 + Fonts.textFont.getHeight() / 2, 3);
        }

        super.render(g);
    }

    public final void handleInput() {
        if (GameScreen.pointerClick[0]) {
            for (int n = 0; n < 2; n++) {
                // Hit boxes are 80 by 40, start 25 px left of the check box, are centred on it
                // vertically and are spaced 40 px apart; both rows take x from the width of "Âm
                // thanh". Clearing pointerClick[0] consumes the tap.
                if (GameScreen.isPointerInRect(GameScreen.screenWidth / 2 -
                        Fonts.textFont.stringWidth("Âm thanh") / 2 - 10 - 25,
                        SoftKeyScreen.headerHeight + 40 + Fonts.textFont.getHeight() / 2 - 20 + n *
                        40, 80, 40)) {
                    selectedIndex = n;
                    selecting = true;
                    GameScreen.pointerClick[0] = false;
                    break;
                }
            }
        }
        if (selecting) {
            // Leaving the row while the pointer is held cancels the press for good; moving back
            // does not restore it.
            if (GameScreen.pointerDown[0] && !GameScreen.isPointerInRect(GameScreen.screenWidth / 2 -
                    Fonts.textFont.stringWidth("Âm thanh") / 2 - 10 - 25,
            		SoftKeyScreen.headerHeight + 40 +
                    Fonts.textFont.getHeight() / 2 - 20 + selectedIndex *
                    40, 80, 40)) {
                selectedIndex = -1;
            }
            // Release consumes pointerUp[0] and toggles and saves only a press that was not
            // cancelled.
            if (GameScreen.pointerUp[0]) {
                GameScreen.pointerUp[0] = false;
                selecting = false;
                if (selectedIndex != -1) {
                    switch (selectedIndex) {
                        case 0:
                            Options.enabled = !Options.enabled;
                            break;
                        case 1:
                            keyboardOn = !keyboardOn;
                            break;
                    }
                    save();
                }
            }
        }
    }

    public final void onButton(int id) {
        switch (id) {
            case 1000:
                GameScreen.subScene = null;
                GameScreen.overlay = null;
                break;
            case 1001:
                // "Chọn" toggles the remembered row only when stateDefault equals stateNone;
                // otherwise it closes. After a cancelled press it toggles nothing but still saves.
                if (GameScreen.stateDefault == GameScreen.stateNone) {
                    switch (selectedIndex) {
                        case 0:
                            Options.enabled = !Options.enabled;
                            break;
                        case 1:
                            keyboardOn = !keyboardOn;
                            break;
                    }
                    save();
                } else {
                    onButton(1000);
                }
                break;
        }
    }

    // The toggles are kept in the record store: sound, on-screen pad
    private static void save() {
        // Record layout: byte 0 for Options.enabled and byte 1 for keyboardOn, with 1 meaning on
        // and 0 meaning off.
        SaveListStore.writeRecord("options", new byte[] { (byte) (Options.enabled ? 1 : 0), (byte) (keyboardOn ? 1 : 0) });
    }

    static {
        // Runs once at class initialization. A missing record, or one not exactly two bytes long,
        // keeps the defaults, and any byte other than 1 reads as off.
        byte[] saved = SaveListStore.readRecord("options");
        if (saved != null && saved.length == 2) {
            Options.enabled = saved[0] == 1;
            keyboardOn = saved[1] == 1;
        }
    }
}
