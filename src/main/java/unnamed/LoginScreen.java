package unnamed;

public final class LoginScreen extends GameScreen implements IntListener {
    private int left, top;
    private int panelWidth, panelHeight;
    private MenuItem accountField, passwordField;

    public LoginScreen() {
        this.mode = GameScreen.dialogMode;
        panelWidth = 160;
        panelHeight = 100;
        left = (main.canvas.screenWidth - panelWidth) / 2;
        top = (main.canvas.screenHeight - panelHeight) / 2 - 50;
        accountField=new MenuItem();
        accountField.label="Email/số điện thoại";
        
        accountField.setWidth(panelWidth - 20);
        accountField.height = BattleMenu.menuY + 2;
        accountField.focused = true;
        accountField.setInputType(0);
        
        passwordField=new MenuItem();
        passwordField.label="Mật khẩu";
        passwordField.setWidth(panelWidth - 20);
        passwordField.height = BattleMenu.menuY + 2;
        passwordField.focused = false;
        passwordField.setInputType(2);

        accountField.x = left + 10;
        accountField.y = top + (panelHeight - (accountField.height << 1)) / 3;
        passwordField.x = left + 10;
        passwordField.y = top + ((panelHeight - (accountField.height << 1)) / 3 << 1) + accountField.height;

        main.canvas.overlay = DialogScreen
                .getInstance();
        GameScreen2.currentState = 1;

        MenuList options = new MenuList();
        options.addElement(new MenuButton("Cập nhật\nthông tin", this, 1001));
        options.addElement(new MenuButton("Đóng", this, 1002));

        DialogScreen
                .getInstance()
                .showOptionsWithTitle(
                        options,
                        "Thông tin dùng để lấy lại mật khẩu hoặc đăng nhập từ máy khác.",
                        "train", true);
    }

    public final void onReset() {

    }

    public final void update() {
        accountField.update();
        passwordField.update();
        if (main.canvas.keyDown[2] || main.canvas.keyDown[8]) {
            main.canvas.keyDown[2] = false;
            main.canvas.keyDown[8] = false;
            if (accountField.focused) {
                accountField.focused = false;
                passwordField.focused = true;
                this.focusedButton = passwordField.submitButton;
            } else if (passwordField.focused) {
                accountField.focused = true;
                passwordField.focused = false;
                this.focusedButton = accountField.submitButton;
            }
        }
    }

    public final void onSelect(int key) {
        if (accountField.focused) {
            accountField.onKey(key);
        } else if (passwordField.focused) {
            passwordField.onKey(key);
        }
        super.onSelect(key);
    }

    public final void render(ScaledGraphics s) {
        GameImages.drawPanel(s, left, top, panelWidth, panelHeight);
        main.canvas.applyCamera(s);
        accountField.render(s);
        passwordField.render(s);
        main.canvas.applyCamera(s);
        super.render(s);
    }

    public final void onButton(int id) {
        switch (id) {
        case 1001:
            if (!accountField.getText().equals("") && !passwordField.getText().equals("")) {
                PacketSender.getInstance().sendStringPair(accountField.getText(),
                        passwordField.getText());
                break;
            }
            return;
        case 1002:
            if (accountField.focused && !accountField.getText().equals("")) {
                accountField.submitButton.activate();
                return;
            }
            if (passwordField.focused && !passwordField.getText().equals("")) {
                passwordField.submitButton.activate();
                return;
            }
            break;
        default:
            return;
        }
        main.canvas.popup = null;
        main.canvas.overlay = null;
        GameScreen2.currentState = -1;
    }
}
