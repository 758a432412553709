/*
 * Shows a centred panel with an account field and a password field, with a dialog offering to
 * update the account details or close. The constructor lays out both fields, sets the shared
 * dialog as the overlay and sets the map state to 1. handleInput moves focus between the two
 * fields, onKey sends typed keys to whichever field has focus, and onButton either sends both
 * texts to the server or clears the focused field. Closing resets popup, overlay and map state
 * together, undoing what the constructor set.
 */
package unnamed;

import java.util.Vector;

/**
 * Fields are positioned once in the constructor, so left/top assume the screen size stays fixed
 * while the popup is open.
 */
public final class AccountInfoPopup extends PopupScreen implements IntListener {
    private int left, top;
    private int panelWidth, panelHeight;
    private InputField accountField, passwordField;

    public AccountInfoPopup() {
        this.mode = PopupScreen.MODE_ACTIVE;
        panelWidth = 160;
        panelHeight = 100;
        left = (main.GameScreen.screenWidth - panelWidth) / 2;
        // The panel sits 50 pixels above true vertical centre, leaving room for the dialog below;
        // with a 320-high screen, top = (320 - 100) / 2 - 50 = 60.
        top = (main.GameScreen.screenHeight - panelHeight) / 2 - 50;
        accountField=new InputField();
        accountField.hint="Email/số điện thoại";
        
        accountField.setWidth(panelWidth - 20);
        accountField.height = SoftKeyScreen.inputHeight + 2;
        accountField.focused = true;
        // The account field starts focused, so typing goes to it until the focus is toggled.
        accountField.setInputMode(0);
        
        passwordField=new InputField();
        passwordField.hint="Mật khẩu";
        passwordField.setWidth(panelWidth - 20);
        passwordField.height = SoftKeyScreen.inputHeight + 2;
        passwordField.focused = false;
        // Mode 2 is the same input mode LoginScreen uses for its password field.
        passwordField.setInputMode(2);

        accountField.x = left + 10;
        // The free height (panel minus two field heights) is split into thirds, with one gap above
        // each field; with field height 22, free = 56 and gap = 18, so this field sits at top +
        // 18.
        accountField.y = top + (panelHeight - (accountField.height << 1)) / 3;
        passwordField.x = left + 10;
        // The second field sits below two gaps plus the first field's height; continuing the
        // example, top + 36 + 22 = top + 58.
        passwordField.y = top + ((panelHeight - (accountField.height << 1)) / 3 << 1) + accountField.height;

        // onButton clears this overlay and resets currentState to -1 when the popup closes.
        main.GameScreen.overlay = DialogScreen
                .getInstance();
        MapScreen.currentState = 1;

        Vector options = new Vector();
        options.addElement(new MenuButton("Cập nhật\nthông tin", this, 1001));
        options.addElement(new MenuButton("Đóng", this, 1002));

        DialogScreen
                .getInstance()
                .showOptionsWithTitle(
                        options,
                        "Thông tin dùng để lấy lại mật khẩu hoặc đăng nhập từ máy khác.",
                        "train", true);
    }

    public final void update() {

    }

    public final void handleInput() {
        accountField.update();
        passwordField.update();
        // With only two fields, up (2) and down (8) both just toggle focus; the flags are cleared
        // so the same press is not handled again elsewhere.
        if (main.GameScreen.keyDown[2] || main.GameScreen.keyDown[8]) {
            main.GameScreen.keyDown[2] = false;
            main.GameScreen.keyDown[8] = false;
            if (accountField.focused) {
                accountField.focused = false;
                passwordField.focused = true;
                // The right soft key always becomes the clear button of the field that now has
                // focus.
                this.rightButton = passwordField.clearButton;
            } else if (passwordField.focused) {
                accountField.focused = true;
                passwordField.focused = false;
                this.rightButton = accountField.clearButton;
            }
        }
    }

    public final void onKey(int key) {
        if (accountField.focused) {
            accountField.handleKey(key);
        } else if (passwordField.focused) {
            passwordField.handleKey(key);
        }
        // The focused field sees the key first, then the base popup handles it as well.
        super.onKey(key);
    }

    public final void render(ScaledGraphics s) {
        GameImages.drawPanel(s, left, top, panelWidth, panelHeight);
        // The camera is reset after drawing the panel so the fields are painted in screen
        // coordinates, and again before the base popup draws its buttons.
        main.GameScreen.applyCamera(s);
        accountField.paint(s);
        passwordField.paint(s);
        main.GameScreen.applyCamera(s);
        super.render(s);
    }

    public final void onButton(int id) {
        switch (id) {
        case 1001:
            // Both fields must be non-empty; otherwise the early return keeps the popup open and
            // nothing is sent.
            if (!accountField.getText().equals("") && !passwordField.getText().equals("")) {
                PacketSender.getInstance().sendAccountUpdate(accountField.getText(),
                        passwordField.getText());
                // Breaking out of the switch reaches the shared close steps at the end.
                break;
            }
            return;
        case 1002:
            // Close clears a non-empty focused field first; only a second press, once the focused
            // field is empty, reaches the close steps.
            if (accountField.focused && !accountField.getText().equals("")) {
                accountField.clearButton.activate();
                return;
            }
            if (passwordField.focused && !passwordField.getText().equals("")) {
                passwordField.clearButton.activate();
                return;
            }
            break;
        // Unknown ids return without closing.
        default:
            return;
        }
        // Popup, overlay and map state are reset together, undoing all three settings made in the
        // constructor.
        main.GameScreen.popup = null;
        main.GameScreen.overlay = null;
        MapScreen.currentState = -1;
    }
}
