/*
 * Chat entry panel shown at the bottom of the screen. open stores the listener and shows the
 * panel. update drives the input field and forwards text the field marks as submitted. render
 * draws a black panel with three coloured strips above the field. The soft keys with ids 8000 and
 * 8001 send text or delete a character. On touch devices the panel closes after each send or
 * delete.
 */
package unnamed;

import main.GameScreen;

public final class ChatDialog extends SoftKeyScreen implements IntListener {
    public boolean active = false;
    private StringListener listener;
    public InputField inputBox;
    /**
     * Time of the last accepted OK press, in milliseconds; presses within 1000 ms of it are
     * ignored.
     */
    private long lastSendTime = 0L;
    private int scrollY;
    private int panelY;
    private int panelWidth;
    private int panelHeight;
    private String prompt;
    /**
     * Shared instance returned by getInstance, created on the first call.
     */
    private static ChatDialog instance;

    public static ChatDialog getInstance() {
        if (instance == null) {
            instance = new ChatDialog();
            return instance;
        }
        return instance;
    }

    public ChatDialog() {
        inputBox = new InputField();
        inputBox.hint = "chat";
        inputBox.focused = true;
        inputBox.setMaxLength(80);
        leftButton = new MenuButton("OK", this, 8000);
        rightButton = new MenuButton("X\u00f3a", this, 8001);
        middleButton = null;
        // The field is 4 px narrower than the screen, centred, and sits directly above the
        // soft-key row.
        inputBox.width = GameScreen.screenWidth - 4;
        inputBox.height = SoftKeyScreen.inputHeight + 2;
        panelWidth = inputBox.width + 28;
        panelHeight = inputBox.height + 26;
        inputBox.x = GameScreen.screenWidth / 2 - inputBox.width / 2;
        inputBox.y = GameScreen.screenHeight - inputBox.height - SoftKeyScreen.buttonHeight;
        scrollY = 0;
        panelY = inputBox.y - 5;
        // The panel runs from 5 px above the field to the bottom of the screen, replacing the
        // height set a few steps earlier.
        panelHeight = GameScreen.screenHeight - panelY;
    }

    public final void open(StringListener listener, String prompt) {
        rightButton.label = "\u0110\u00f3ng";
        this.prompt = prompt;
        // While a popup is showing, the panel stays closed, but the right button label is still
        // changed.
        if (GameScreen.popup == null) {
            if (GameScreen.touchEnabled) {
                inputBox.open();
            }
            active = true;
            this.listener = listener;
        }
    }

    public final void handleInput() {
        super.handleInput();
    }

    public final void update() {
        if (!active) {
            return;
        }
        inputBox.focused = true;
        inputBox.update();
        // The submitted flag is raised when the native text box closes (see TextBoxCommand).
        // Clearing it here forwards the text only once, even if it is empty.
        if (inputBox.submitted) {
            inputBox.submitted = false;
            listener.onTextReceived(inputBox.getText());
            inputBox.setText("");
            rightButton.label = "\u0110\u00f3ng";
            if (GameScreen.touchEnabled) {
                active = false;
            }
        }
    }

    public final void render(ScaledGraphics g) {
        if (!active) {
            return;
        }
        g.setColor(0);
        g.fillRect(0, panelY, panelWidth, panelHeight);
        g.setColor(-13291219);
        g.fillRect(0, panelY - 2, panelWidth, 2);
        g.setColor(-9475741);
        g.fillRect(0, panelY - 3, panelWidth, 2);
        g.setColor(-13948117);
        g.fillRect(0, panelY - 4, panelWidth, 2);
        inputBox.paint(g);
        super.render(g);
    }

    public final void onButton(int funcID) {
        switch (funcID) {
            case 8000:
                if (listener != null) {
                    long currentTime;
                    // Rate limit: with the last send at 10000 ms, a press at 10600 ms gives 600 <
                    // 1000, so it returns and leaves the text untouched.
                    if ((currentTime = System.currentTimeMillis()) - lastSendTime < 1000L) {
                        return;
                    }
                    lastSendTime = currentTime;
                    // Empty text is not forwarded, but the field is still cleared and the timer
                    // restarted.
                    if (!inputBox.getText().equals("")) {
                        listener.onTextReceived(inputBox.getText());
                    }
                    inputBox.setText("");
                    rightButton.label = "\u0110\u00f3ng";
                    if (GameScreen.touchEnabled) {
                        active = false;
                        return;
                    }
                }
                break;

            case 8001:
                // The dialog closes when deletion leaves the field empty, and on touch devices it
                // closes on every delete.
                inputBox.deleteLast();
                if (inputBox.getText().equals("")) {
                    active = false;
                }
                if (GameScreen.touchEnabled) {
                    active = false;
                }
        }
    }
}
