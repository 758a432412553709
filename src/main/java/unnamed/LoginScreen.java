/*
 * Runs the title and login screen: a panning map backdrop with wandering mobs, two header frames
 * (server and account), a logo, and optional login or character-name forms, all driven through the
 * shared DialogScreen option menu. onShow restores the saved login record and may start a
 * connection. update reacts to justConnected by loading map 0 and sending ready, then animates the
 * mobs, camera, fields and loading bars. handleInput and onButton turn keys, taps and menu ids
 * 1001 to 1022 into form changes and PacketSender calls. Server outcomes come back through
 * loginWith, completeLogin, onLoginError and showCharCreate, and saveSession writes the record in
 * the same field order onShow reads it.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Image;
import main.GameScreen;
import java.util.Vector;

public final class LoginScreen extends TileScreen implements IntListener {

    /**
     * Created lazily by getInstance; static methods such as applySavedLogin go through it.
     */
    public static LoginScreen instance;

    /**
     * Static and shared; loadImages and releaseImages both use its null state as the loaded flag
     * for all three images.
     */
    private static Image[] frameImages;
    /**
     * Index into the parallel serverNames, serverHosts and serverPorts arrays; it is restored from
     * and saved to the login record.
     */
    private int serverIndex;
    /**
     * Counts 0 to 19 while downloading and 0 to 12 while connecting; while connecting, render uses
     * it as the number of dots in the server bar.
     */
    private int animFrame;
    /**
     * 0 is the server frame, 1 the account frame, and -1 none, which happens after a pointer drags
     * off a pressed frame.
     */
    private int focusIndex;

    /**
     * Two rows of six colours, one row per frame state (0 normal, 1 highlighted); drawFrame paints
     * the border stripes from them.
     */
    private int[][] frameColors;
    public boolean connecting;
    public boolean downloading = false;
    public boolean loginPending = false;
    /**
     * True when the last login used the guest credentials; it hides the welcome-back greeting and
     * is persisted in the record.
     */
    private boolean guestLogin;
    /**
     * While true, update skips the mob and NPC simulation and render fills the screen black
     * instead of drawing the map.
     */
    public boolean idle = true;

    private int frameWidth;
    private int frameHeight;

    private int formX;
    private int formY;
    private int formWidth;
    private boolean inLoginForm;
    private boolean inCharForm;
    private int formHeight;
    private int charFormHeight;

    private int logoY;
    private boolean framePressed = false;
    private int logoTargetY;
    /**
     * Stays -1 until setAccountType is called; it is written to the record as a single byte.
     */
    private byte accountType = -1;
    /**
     * Either 1 or -1; update flips it when the camera reaches either horizontal edge.
     */
    private byte panDir = 1;
    /**
     * Guest credentials; an empty guestUser means no guest account, which decides the choices
     * offered in showLoginMenu and cases 1013 and 1017.
     */
    private static String guestUser = "";
    private static String guestPassword = "";

    /**
     * Null until showCharCreate first builds it; update and onKey touch it only while inCharForm
     * is set, and case 1016 checks for null.
     */
    private static InputField charNameField;
    private static InputField emailField;
    private InputField passwordField;
    /**
     * 0 selects the email field and 1 the password field; up and down wrap between the two.
     */
    private int fieldIndex;

    /**
     * While true, left/right switch between header frames and the dialog's own keys are disabled
     * (see setFramesFocused).
     */
    private boolean framesFocused = true;
    private Image loadingImage;
    private Image logoImage;

    public static boolean loginFlag;
    public static boolean justConnected;
    public static boolean registered;
    /**
     * Latched true once MapLoader reports all images loaded, and cleared when a new map load
     * starts or on reset; render draws the world only after that.
     */
    private static boolean worldReady;

    private static String[] serverNames = {"Server 1"};
    /**
     * Parallel to serverNames and serverPorts; the server picker is offered in case 1001 only when
     * more than one host is listed.
     */
    public static String[] serverHosts = {"203.0.113.1"};
    public static int[] serverPorts = {12000};

    public static LoginScreen getInstance() {
        return instance != null ? instance : (instance = new LoginScreen());
    }

    public LoginScreen() {
        this.frameColors = new int[2][];
        this.frameColors[0] = new int[]{-15198184, -4410711, -7042168, -10987432, -7042168, -14145496};
        this.frameColors[1] = new int[]{-15198184, -4745067, -9422797, -10987432, -9422797, -14145496};
        this.formWidth = 160;
        this.formHeight = 100;
        this.charFormHeight = 70;
        // Half the screen width, but at least 120; a 176-wide screen gives 88, which is raised to
        // 120.
        this.frameWidth = GameScreen.screenWidth / 2;
        if (this.frameWidth < 120) {
            this.frameWidth = 120;
        }
        this.middleButton = new MenuButton(Labels.chooseText, this, 1001);
        this.leftButton = new MenuButton(Labels.enterText, this, 1002);
        emailField = new InputField();
        emailField.hint = "Email/Số di động";
        emailField.setWidth(this.formWidth - 20);
        emailField.height = SoftKeyScreen.inputHeight + 2;
        emailField.setInputMode(0);
        this.passwordField = new InputField();
        this.passwordField.hint = "Mật khẩu";
        this.passwordField.setWidth(this.formWidth - 20);
        this.passwordField.height = SoftKeyScreen.inputHeight + 2;
        this.passwordField.setInputMode(2);
    }

    public final void releaseImages() {
        if (frameImages == null) {
            return;
        }
        frameImages = null;
        this.loadingImage = null;
        this.logoImage = null;
    }

    public final void loadImages() {
        // frameHeight is read from frame image 0 here, so drawFrame and render need loadImages to
        // have run before they lay out the header.
        if (frameImages != null) {
            return;
        }
        frameImages = new Image[2];

        for (int i = 0; i < 2; ++i) {
            frameImages[i] = GameScreen.loadImage(new StringBuffer("/selectedServer/khung").append(i).append(".png").toString());
        }

        this.loadingImage = GameScreen.loadImage("/selectedServer/loading.png");
        this.frameHeight = ScaledGraphics.getScaledHeight(frameImages[0]);
        this.logoImage = GameScreen.loadImage("/img/xforce.png");
    }

    /**
     * When not connected, the saved record is restored and, if connect is true, a connection to
     * the chosen server starts with a waiting dialog. When already connected, the account prompt
     * is shown instead. The form and logo positions are recomputed on every call.
     */
    public final void onShow(boolean connect) {
        super.enter();
        GameScreen.overlay = DialogScreen.getInstance();
        MapScreen.viewMode = 1;
        if (!ConnectionUtil.getInstance().isConnected()) {
            byte[] data;
            // Restore the last saved login record
            if ((data = SaveListStore.readRecord("avlogin")) != null) {
                ByteArrayInputStream bytes = new ByteArrayInputStream(data);
                DataInputStream input = new DataInputStream(bytes);

                try {
                    emailField.setText(input.readUTF());
                    this.passwordField.setText(input.readUTF());
                    guestUser = input.readUTF();
                    guestPassword = input.readUTF();
                    this.serverIndex = input.readByte();
                    this.accountType = input.readByte();
                    String playerName = input.readUTF();
                    if (PlayerActor.getLocalPlayer() != null) {
                        PlayerActor.getLocalPlayer().name = playerName;
                    }

                    this.guestLogin = input.readBoolean();
                    input.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (connect) {
                GameScreen.connect(serverHosts[this.serverIndex], serverPorts[this.serverIndex]);
                this.connecting = true;
                DialogScreen.getInstance().showOptions(new Vector(), "Đang kết nối...", true);
            }
        } else {
            this.showAccountPrompt();
        }

        this.formX = GameScreen.centerX - formWidth / 2;
        this.formY = SoftKeyScreen.headerHeight + (GameScreen.screenHeight - DialogScreen.getInstance().panelHeight) / 2;
        // Centres the form in the space between the header and the dialog panel; with header 20,
        // screen 320, panel 80 and form 100, formY = 20 + (320 - 80 - 20) / 2 - 50 = 80.
        this.formY = SoftKeyScreen.headerHeight + (GameScreen.screenHeight - DialogScreen.getInstance().panelHeight - SoftKeyScreen.headerHeight) / 2 - formHeight / 2;
        this.logoTargetY = (SoftKeyScreen.slotSize + (GameScreen.screenHeight - SoftKeyScreen.slotSize - DialogScreen.getInstance().panelHeight) / 2) - 20;
    }

    /**
     * Both branches add a single button with id 1005, which triggers the data download. The
     * greeting is shown only for a non-guest with a saved email.
     */
    public final void showAccountPrompt() {
        Vector items = new Vector();
        if (BigImageCache.bigImages.size() > 0) {
            items.addElement(new MenuButton("Tải", this, 1005));
            DialogScreen.getInstance().showOptions(items, "Anh cần tải dữ liệu để chơi.", true);
        } else {
            MenuButton button;
            (button = new MenuButton("", this, 1005)).style = 2;
            items.addElement(button);
            middleButton = button;
            DialogScreen.getInstance().showOptions(items, emailField.getText().equals("") || guestLogin ? "" : (new StringBuffer("Chào ")).append(emailField.getText()).append(" đã quay trở lại.").toString(), true);
        }
    }

    /**
     * Clears loginPending and, unless the character form is open, rebuilds the main menu. Pending
     * big images take priority, showing only a download button. With a saved guest or email the
     * menu has new game, continue and account, with continue preselected; otherwise it has new
     * game and account.
     */
    public final void showLoginMenu() {
        this.loginPending = false;
        this.middleButton = new MenuButton(Labels.chooseText, this, 1001);
        Vector items = new Vector();
        if (BigImageCache.bigImages.size() > 0) {
            MenuButton button = new MenuButton("Tải", this, 1005);
            items.addElement(button);
            this.middleButton = button;
            DialogScreen.getInstance().showOptions(items, "Anh cần tải dữ liệu để chơi.", true);
        } else if (!this.inCharForm) {
            int index = 0;
            if (!guestUser.equals("") || !emailField.getText().equals("")) {
                items.addElement(new MenuButton(Labels.newGameText, this, 1017));
                String suffix = !emailField.getText().equals("") ? (new StringBuffer("\n")).append(emailField.getText()).toString() : "";
                // The suffix includes its leading line break, so at most six characters of the
                // email show; "\nabcdefghij" becomes "\nabcdef..".
                if (suffix.length() > 7) {
                    suffix = (new StringBuffer(String.valueOf(suffix.substring(0, 7)))).append("..").toString();
                }

                index = 1;
                items.addElement(new MenuButton((new StringBuffer("Chơi\ntiếp")).append(suffix).toString(), this, 1018));
                items.addElement(new MenuButton("Tài\nkhoản", this, 1013));
                DialogScreen.getInstance().selectedIndex = 1;
            } else {
                items.addElement(new MenuButton(Labels.newGameText, this, 1017));
                items.addElement(new MenuButton("Tài\nkhoản", this, 1013));
                DialogScreen.getInstance().selectedIndex = 0;
            }

            DialogScreen.getInstance().showOptions(items, !emailField.getText().equals("") && !this.guestLogin ? (new StringBuffer("Chào ")).append(emailField.getText()).append(" đã quay trở lại.").toString() : "Dùng tài khoản cũ hoặc bấm chơi để chơi mới", true);
            // Set after showOptions so this index is the one left selected.
            DialogScreen.getInstance().selectedIndex = index;
            // Focus moves to the dialog so its keys work while the menu is shown.
            this.setFramesFocused(false);
        }

        this.connecting = false;
    }

    /**
     * Each frame: restores the dialog overlay if nothing covers the screen, handles a fresh
     * connection, simulates the backdrop unless idle, pans the camera, updates the active form's
     * fields, advances the loading animation and eases the logo.
     */
    public final void update() {
        if (GameScreen.overlay == null && GameScreen.transition == null) {
            GameScreen.overlay = DialogScreen.getInstance();
            this.showLoginMenu();
        }

        if (!worldReady && MapLoader.isAllImagesLoaded()) {
            worldReady = true;
        }

        // On a fresh connection without cached big images, the backdrop world is rebuilt on map 0
        // with empty layers and the server is told the client is ready. Otherwise the login menu
        // is shown directly.
        if (justConnected) {
            justConnected = false;
            if (!BigImageCache.loaded) {
                getInstance();
                worldReady = false;
                MapLoader.loadMap(0);
                MapScreen.clearWorld();
                MapScreen.targetCameraX = 0;
                MapScreen.cameraX = 0;
                MapScreen.cameraY = MapScreen.targetCameraY = GameScreen.screenHeight;

                for (int i = 0; i < MapScreen.layerCount; ++i) {
                    MapScreen.layers[i] = new Vector();
                }

                PacketSender.getInstance().sendReady();
            } else {
                getInstance().showLoginMenu();
            }
        }

        int i;
        Mob mob;
        MapActor actor;
        if (!this.idle) {
            for (i = 0; i < MapScreen.layerCount; ++i) {
                // Layers are cleared and refilled every frame, so they hold only the actors
                // updated in this pass, sorted by lane.
                MapScreen.layers[i].removeAllElements();
            }

            for (i = 0; i < MapScreen.mobs.size(); ++i) {
                if ((mob = (Mob) MapScreen.mobs.elementAt(i)) != null) {
                    // Idle passengers occasionally wander a random distance left or right
                    if (mob.actionState == 0 && mob.typeId != 41 && MathUtil.nextRandom(5) == 1) {
                        byte dir = (byte) MathUtil.randomChoice(1, -1);
                        mob.knockBack(MathUtil.nextRandom(50) * dir, dir);
                    }

                    mob.update();
                    MapScreen.layers[mob.getLane()].addElement(mob);
                }
            }

            // NPCs take part only while connected and once the justConnected handling above has
            // run.
            if (ConnectionUtil.getInstance().isConnected() && !justConnected) {
                for (i = 0; i < MapScreen.npcs.size(); ++i) {
                    if ((actor = (MapActor) MapScreen.npcs.elementAt(i)) != null) {
                        actor.update();
                        MapScreen.layers[actor.getLane()].addElement(actor);
                    }
                }
            }
        }

        // Pan the background map back and forth behind the menu
        MapScreen.cameraX += 2 * this.panDir;
        // Pins the view so the bottom of the map sits just above the dialog panel: the view ends
        // at mapHeight + panelHeight.
        MapScreen.cameraY = MapLoader.mapHeight - GameScreen.screenHeight + DialogScreen.getInstance().panelHeight;
        // The camera moves 2 per frame and reverses once past the right limit or at 0, so it can
        // overshoot either edge by up to 2.
        if (MapScreen.cameraX > MapLoader.mapWidth - GameScreen.screenWidth) {
            this.panDir = -1;
        } else if (MapScreen.cameraX <= 0) {
            this.panDir = 1;
        }

        if (this.inLoginForm) {
            emailField.update();
            this.passwordField.update();
        } else if (this.inCharForm) {
            charNameField.update();
        }

        if (this.downloading) {
            ++this.animFrame;
            if (this.animFrame >= 20) {
                this.animFrame = 0;
            }
        } else if (this.connecting) {
            ++this.animFrame;
            if (this.animFrame >= 13) {
                this.animFrame = 0;
            }
        }

        if (this.logoY != this.logoTargetY) {
            // Halves the remaining gap each frame with integer division; going from 0 toward 100
            // gives 50, 75, 87, 93, 96, 98, 99 and then stays at 99, since 1 / 2 is 0.
            this.logoY += (this.logoTargetY - this.logoY) / 2;
        }

    }

    public final void onKey(int index) {
        if (this.inLoginForm) {
            if (emailField.focused) {
                emailField.handleKey(index);
            } else if (this.passwordField.focused) {
                this.passwordField.handleKey(index);
            }
        } else if (this.inCharForm && charNameField.focused) {
            charNameField.handleKey(index);
        }

        // The focused field handles the key first, then the base screen handles it.
        super.onKey(index);
    }

    /**
     * The dialog's keys are disabled while the header frames have focus, so arrow keys act on only
     * one of the two.
     */
    private void setFramesFocused(boolean first) {
        this.framesFocused = first;
        DialogScreen.getInstance().keysEnabled = !first;
    }

    public final void handleInput() {
        // Base input handling is skipped while connecting or downloading, which locks the dialog
        // until the wait ends.
        if (!this.connecting && !this.downloading) {
            super.handleInput();
        }

        // Up and down cycle the login fields while the form is open; otherwise up gives focus to
        // the header frames and down gives it back to the dialog.
        if (GameScreen.keyDown[2]) {
            GameScreen.keyDown[2] = false;
            if (this.inLoginForm) {
                --this.fieldIndex;
                if (this.fieldIndex < 0) {
                    this.fieldIndex = 1;
                }

                this.updateFieldFocus();
            } else {
                this.setFramesFocused(true);
            }
        } else if (GameScreen.keyDown[8]) {
            GameScreen.keyDown[8] = false;
            if (this.inLoginForm) {
                ++this.fieldIndex;
                if (this.fieldIndex > 1) {
                    this.fieldIndex = 0;
                }

                this.updateFieldFocus();
            } else {
                this.setFramesFocused(false);
            }
        } else if (GameScreen.keyDown[4] || GameScreen.keyDown[6]) {
            // Left and right toggle between the two frames only while the frames have focus;
            // otherwise the key flags are left for the dialog.
            if (this.framesFocused) {
                GameScreen.keyDown[6] = false;
                GameScreen.keyDown[4] = false;
                if (this.focusIndex == 0) {
                    this.focusIndex = 1;
                } else {
                    this.focusIndex = 0;
                }
            }
        } else if (GameScreen.keyDown[13] && this.loginPending) {
            GameScreen.exitGame();
        }

        if (GameScreen.pointerClick[0]) {
            // The two header halves act as tap targets, centred at a quarter and at three quarters
            // of the screen width; on a 240-wide screen with frameWidth 120 they span 0 to 120 and
            // 120 to 240.
            if (GameScreen.isPointerInRect(GameScreen.screenWidth / 4 - this.frameWidth / 2, 0, this.frameWidth, SoftKeyScreen.headerHeight)) {
                this.framePressed = true;
                GameScreen.pointerClick[0] = false;
                this.focusIndex = 0;
            }

            if (GameScreen.isPointerInRect(GameScreen.screenWidth / 4 * 3 - this.frameWidth / 2, 0, this.frameWidth, SoftKeyScreen.headerHeight)) {
                this.framePressed = true;
                GameScreen.pointerClick[0] = false;
                this.focusIndex = 1;
            }
        }

        if (this.framePressed) {
            // Dragging off the pressed frame cancels the selection
            if (GameScreen.pointerDown[0] && (this.focusIndex == 0 && !GameScreen.isPointerInRect(GameScreen.screenWidth / 4 - this.frameWidth / 2, 0, this.frameWidth, SoftKeyScreen.headerHeight) || this.focusIndex == 1 && !GameScreen.isPointerInRect(GameScreen.screenWidth / 4 * 3 - this.frameWidth / 2, 0, this.frameWidth, SoftKeyScreen.headerHeight))) {
                this.focusIndex = -1;
            }

            // Releasing the pointer acts as pressing the choose button only if the pointer stayed
            // on the frame, so a drag-off cancels.
            if (GameScreen.pointerUp[0]) {
                GameScreen.pointerUp[0] = false;
                GameScreen.pointerDown[0] = false;
                this.framePressed = false;
                if (this.focusIndex != -1) {
                    this.onButton(1001);
                }
            }
        }

    }

    private void updateFieldFocus() {
        if (this.fieldIndex == 1) {
            emailField.focused = false;
            this.passwordField.focused = true;
            // The right soft key follows focus so it always clears the field being edited.
            rightButton = this.passwordField.clearButton;
        } else if (this.fieldIndex == 0) {
            emailField.focused = true;
            this.passwordField.focused = false;
            rightButton = emailField.clearButton;
        } else {
            emailField.focused = false;
            this.passwordField.focused = false;
        }

    }

    /**
     * Draws the left cap image at x and its mirror (transform 2) at the right end. Between them it
     * draws horizontal stripes from frameColors[state], working inward from the top and bottom
     * edges, and fills a black 16-pixel band at y + 4. inset is the cap width, so with width 120
     * and a 10-wide cap each stripe spans 100.
     */
    private void drawFrame(ScaledGraphics g, int x, int y, int width, int state) {
        // If frame images are not loaded, nothing is drawn; state must be 0 or 1 to index both
        // frameImages and frameColors.
        if (frameImages != null && frameImages[state] != null && frameImages[0] != null) {
            int inset = 0;
            if (frameImages[0] != null) {
                inset = ScaledGraphics.getScaledWidth(frameImages[0]);
            }

            if (frameImages[state] != null) {
                g.drawImage(frameImages[state], x, y, 0);
            }

            if (frameImages[state] != null) {
                g.drawRegion(frameImages[state], 0, 0, 10, 24, 2, x + width - 10, y, 0);
            }

            g.setColor(this.frameColors[state][0]);
            g.fillRect(x + inset, y, width - (inset << 1), 1);
            g.fillRect(x + inset, y + this.frameHeight - 1, width - (inset << 1), 1);
            g.setColor(this.frameColors[state][1]);
            g.fillRect(x + inset, y + 1, width - (inset << 1), 1);
            g.setColor(this.frameColors[state][2]);
            g.fillRect(x + inset, y + 2, width - (inset << 1), 1);
            g.setColor(this.frameColors[state][0]);
            g.fillRect(x + inset, y + 3, width - (inset << 1), 1);
            g.setColor(this.frameColors[state][3]);
            g.fillRect(x + inset, y + this.frameHeight - 2, width - (inset << 1), 1);
            g.setColor(this.frameColors[state][4]);
            g.fillRect(x + inset, y + this.frameHeight - 3, width - (inset << 1), 1);
            g.setColor(this.frameColors[state][5]);
            g.fillRect(x + inset, y + this.frameHeight - 4, width - (inset << 1), 1);
            g.setColor(0);
            g.fillRect(x + inset, y + 4, width - (inset << 1), 16);
        }
    }

    /**
     * Draws one lane's actors in list order; a layer index past the array is ignored.
     */
    static void drawObjects(ScaledGraphics g, int layer) {
        if (layer < MapScreen.layers.length) {
            for (int i = 0; i < MapScreen.layers[layer].size(); ++i) {
                GameActor actor = (GameActor) MapScreen.layers[layer].elementAt(i);
                // units paint their sprite and overlays; map objects draw themselves
                actor.paint(g);
                if (!(actor instanceof Unit)) {
                    actor.draw(g);
                }
            }
        }

    }

    public final void render(ScaledGraphics g) {
        GameScreen.applyCamera(g);
        // The world is drawn in back-to-front order: background, tile layers 0 to 4, actor layers
        // 0 to 3 translated by the camera, tile layer 5, then foreground.
        if (!this.idle && worldReady) {
            MapLoader.drawBackground(g);
            MapLoader.drawLayer(g, 0);
            MapLoader.drawLayer(g, 1);
            MapLoader.drawLayer(g, 2);
            MapLoader.drawLayer(g, 3);
            MapLoader.drawLayer(g, 4);
            GameScreen.applyCamera(g);
            g.translate(-MapScreen.cameraX, -MapScreen.cameraY);
            drawObjects(g, 0);
            drawObjects(g, 1);
            drawObjects(g, 2);
            drawObjects(g, 3);
            MapLoader.drawLayer(g, 5);
            MapLoader.drawForeground(g);
        } else {
            g.setColor(0);
            g.fillRect(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
        }

        GameScreen.applyCamera(g);
        GameImages.drawHeaderBar(g, 0);
        GameScreen.applyCamera(g);
        // A focused frame blinks: it uses state 1 on 3 of every 6 frames (frameCount % 6 of 3, 4
        // or 5).
        this.drawFrame(g, GameScreen.screenWidth / 4 - this.frameWidth / 2, (SoftKeyScreen.headerHeight - this.frameHeight) / 2, this.frameWidth, this.focusIndex == 0 && this.framesFocused && GameScreen.frameCount % 6 > 2 ? 1 : 0);
        // The server bar animates while connecting, shows all 12 dots once connected, and none
        // otherwise; the account bar is full whenever an email is entered.
        this.drawLoadingBar(g, GameScreen.screenWidth / 4, SoftKeyScreen.headerHeight / 2 + this.frameHeight / 2, this.connecting ? this.animFrame : (ConnectionUtil.getInstance().isConnected() ? 12 : 0));
        this.drawFrame(g, GameScreen.screenWidth / 4 * 3 - this.frameWidth / 2, (SoftKeyScreen.headerHeight - this.frameHeight) / 2, this.frameWidth, this.focusIndex == 1 && this.framesFocused && GameScreen.frameCount % 6 > 2 ? 1 : 0);
        this.drawLoadingBar(g, GameScreen.screenWidth / 4 * 3, SoftKeyScreen.headerHeight / 2 + this.frameHeight / 2, emailField.getText().equals("") ? 0 : 12);
        Fonts.textFont.drawString(g, (new StringBuffer("Máy chủ: ")).append(serverNames[this.serverIndex]).toString(), GameScreen.screenWidth / 4 - this.frameWidth / 2 + this.frameWidth / 2, (SoftKeyScreen.headerHeight - this.frameHeight) / 2 + this.frameHeight / 2 - Fonts.textFont.getHeight() / 2 - 1, 2);
        String username = emailField.getText();
        String accountLabel;
        // Names longer than 10 characters are cut to 9 plus "..", so a 12-character name shows as
        // 11 characters.
        if (username.length() > 10) {
            username = (new StringBuffer(String.valueOf(username.substring(0, 9)))).append("..").toString();
        }

        accountLabel = username.equals("") ? "Chưa có" : username;
        Fonts.textFont.drawString(g, (new StringBuffer("Tài khoản: ")).append(accountLabel).toString(), GameScreen.screenWidth / 4 * 3 - this.frameWidth / 2 + this.frameWidth / 2, (SoftKeyScreen.headerHeight - this.frameHeight) / 2 + this.frameHeight / 2 - Fonts.textFont.getHeight() / 2 - 1, 2);
        if (this.inCharForm) {
            GameImages.drawPanel(g, this.formX, this.formY, this.formWidth, this.charFormHeight);
            GameScreen.applyCamera(g);
            Fonts.textFont.drawString(g, "Anh tên gì ?", this.formX + this.formWidth / 2, this.formY + 10, 2);
            charNameField.paint(g);
        } else if (this.inLoginForm) {
            GameImages.drawPanel(g, this.formX, this.formY, this.formWidth, this.formHeight);
            GameScreen.applyCamera(g);
            emailField.paint(g);
            this.passwordField.paint(g);
        }

        // The logo is hidden while either form is open, because the form occupies that area.
        if (!this.inLoginForm && !this.inCharForm && this.logoImage != null) {
            g.drawImageAt(this.logoImage, GameScreen.centerX - ScaledGraphics.getScaledWidth(this.logoImage) / 2, this.logoY - ScaledGraphics.getScaledHeight(this.logoImage) / 2, 0, false);
        }

        GameScreen.applyCamera(g);
        Fonts.textFont.drawString(g, (new StringBuffer()).append(GameScreen.getVersion()).toString(), GameScreen.screenWidth - 2, SoftKeyScreen.headerHeight + 1, 1);
        if (GameScreen.menuState == 0) {
            Fonts.textFont.drawString(g, "In house test", GameScreen.screenWidth - 2, SoftKeyScreen.headerHeight + Fonts.textFont.getHeight(), 1);
        }

    }

    /**
     * The bar image is centred on (x, y) by anchor 3, and each dot is 2x2 on a 3-pixel pitch
     * starting at x - 17; a count of 12 fills up to x + 18.
     */
    private void drawLoadingBar(ScaledGraphics g, int x, int y, int count) {
        if (this.loadingImage == null) {
            return;
        }
        g.drawImage(this.loadingImage, x, y, 3);
        g.setColor(-131840);

        for (int i = 0; i < count; ++i) {
            g.fillRect(x - 28 + 11 + i * 3, y - 1, 2, 2);
        }

    }

    /**
     * Handles every menu and soft-key id used by this screen; ids not listed do nothing.
     */
    public final void onButton(int id) {
        switch (id) {
            case 1001:
                // Choosing is ignored while a login is pending. With focus 0 it opens the server
                // picker only when there is more than one server; any other focus opens the login
                // form.
                if (!this.loginPending) {
                    this.setFramesFocused(false);
                    if (this.focusIndex == 0) {
                        if (serverHosts.length > 1) {
                            Vector items = new Vector();
                            MenuButton first = new MenuButton(serverNames[0], new ChoiceAction(this, 0));
                            MenuButton second = new MenuButton(serverNames[1], new ChoiceAction(this, 1));
                            items.addElement(first);
                            items.addElement(second);
                            DialogScreen.getInstance().showOptions(items, "Anh muốn vào máy chủ nào ?", true);
                            break;
                        }
                    } else {
                        this.showLoginForm();
                    }
                }
                break;
            case 1002:
                // Login needs both fields filled. The session is saved before the server answers,
                // so the typed credentials persist even if the login later fails.
                if (emailField.getText().equals("") || this.passwordField.getText().equals("")) {
                    break;
                }

                PacketSender.getInstance().login(emailField.getText(), this.passwordField.getText());
                this.saveSession();
                this.loginPending = true;
                this.logoTargetY = SoftKeyScreen.slotSize + (GameScreen.screenHeight - SoftKeyScreen.slotSize - DialogScreen.getInstance().panelHeight) / 2 - 20;
                DialogScreen.getInstance().showOptions(new Vector(), "Đang đăng nhập...", true);
                break;
            case 1003: {
                String email = emailField.getText();
                String password = this.passwordField.getText();
                emailField.setText(email);
                this.passwordField.setText(password);
                // The account name is sent only when an email was entered; the form then closes
                // back to the main menu.
                if (!email.equals("")) {
                    PacketSender.getInstance().sendAccountName(email);
                }

                this.guestLogin = false;
                this.enter();
                this.inLoginForm = false;
                this.logoTargetY = SoftKeyScreen.slotSize + (GameScreen.screenHeight - SoftKeyScreen.slotSize - DialogScreen.getInstance().panelHeight) / 2 - 20;
                this.showLoginMenu();
                break;
            }
            case 1004:
                if (emailField.focused) {
                    emailField.clearButton.activate();
                } else if (this.passwordField.focused) {
                    this.passwordField.clearButton.activate();
                }
                break;
            case 1005:
                // Releasing the cache starts the data download; the dialog has no buttons, so it
                // simply waits.
                BigImageCache.releaseAll();
                DialogScreen.getInstance().showOptions(new Vector(), "Đang tải dữ liệu...", true);
                break;
            case 1010:
                GameScreen.popup = null;
                // Clears the popup and all world lists before re-entering, so the backdrop
                // restarts empty.
                MapScreen.mobs.removeAllElements();
                MapScreen.players.removeAllElements();
                MapScreen.npcs.removeAllElements();
                this.enter();
                break;
            case 1011:
                GameScreen.connect(serverHosts[this.serverIndex], serverPorts[this.serverIndex]);
                this.connecting = true;
                DialogScreen.getInstance().showOptions(new Vector(), "Đang kết nối...", true);
                break;
            case 1012: {
                Vector items = new Vector();
                MenuButton first = new MenuButton(serverNames[0], new ChoiceAction(this, 0));
                MenuButton second = new MenuButton(serverNames[1], new ChoiceAction(this, 1));
                items.addElement(first);
                items.addElement(second);
                DialogScreen.getInstance().showOptions(items, "Anh muốn vào máy chủ nào ?", true);
                break;
            }
            case 1013:
                // With no guest account, the login form opens at once. With one, the user is
                // warned that the unregistered character will be lost; if that character has no
                // name, the confirm button (1020) fires immediately.
                if (guestUser.equals("")) {
                    this.showLoginForm();
                } else {
                    Vector items = new Vector();
                    MenuButton button = new MenuButton("Tiếp tục\nchơi mới", this, 1020);
                    items.addElement(button);
                    items.addElement(new MenuButton(Labels.noText, this, 1016));
                    if (!PlayerActor.getLocalPlayer().name.equals("")) {
                        DialogScreen.getInstance().showOptions(items, (new StringBuffer("Nhân vật ")).append(PlayerActor.getLocalPlayer().name).append(" chưa đăng ký. Anh sẽ bị mất nếu tiếp tục.").toString(), true);
                    } else {
                        button.activate();
                    }
                }
                break;
            case 1014:
                this.inLoginForm = false;
                this.logoTargetY = SoftKeyScreen.slotSize + (GameScreen.screenHeight - SoftKeyScreen.slotSize - DialogScreen.getInstance().panelHeight) / 2 - 20;
                this.showLoginMenu();
                PacketSender.getInstance().requestPasswordRecovery();
                break;
            case 1015:
                // A blank name (after trimming) is refused, but the untrimmed text is what gets
                // sent.
                if (charNameField.getText().trim().equals("")) {
                    break;
                }

                PacketSender.getInstance().createCharacter(charNameField.getText(), 0);
                DialogScreen.getInstance().showOptions(new Vector(), "Đang tạo nhân vật...", true);
                this.inCharForm = false;
                break;
            case 1016:
                // Cancel clears a non-empty name first; a second press, with the field empty,
                // closes the form. If the field was never created it closes directly.
                if (charNameField != null) {
                    if (charNameField.getText().equals("")) {
                        this.inCharForm = false;
                        this.showLoginMenu();
                    } else {
                        charNameField.clearButton.activate();
                    }
                } else {
                    this.inCharForm = false;
                    this.showLoginMenu();
                }
                break;
            case 1017:
                // New game starts quick play directly when there is no guest account; otherwise it
                // uses the same warning flow as 1013, confirming through 1019.
                if (guestUser.equals("")) {
                    this.startLogin();
                } else {
                    Vector items = new Vector();
                    MenuButton button = new MenuButton("Tiếp tục\nchơi mới", this, 1019);
                    items.addElement(button);
                    items.addElement(new MenuButton(Labels.noText, this, 1016));
                    if (!PlayerActor.getLocalPlayer().name.equals("")) {
                        DialogScreen.getInstance().showOptions(items, (new StringBuffer("Nhân vật ")).append(PlayerActor.getLocalPlayer().name).append(" chưa đăng ký. Anh sẽ bị mất nếu tiếp tục.").toString(), true);
                    } else {
                        button.activate();
                    }
                }
                break;
            case 1018:
                // Continue prefers the saved guest credentials over the email and password.
                if (!guestUser.equals("")) {
                    PacketSender.getInstance().login(guestUser, guestPassword);
                } else {
                    PacketSender.getInstance().login(emailField.getText(), this.passwordField.getText());
                }

                this.loginPending = true;
                DialogScreen.getInstance().showOptions(new Vector(), "Đang đăng nhập...", true);
                break;
            case 1019:
                this.startLogin();
                break;
            case 1020:
                this.showLoginForm();
                break;
            case 1021:
                // Without touch input, "close" first clears the focused field
                if (!GameScreen.touchEnabled && emailField.focused && !emailField.getText().equals("")) {
                    emailField.clearButton.activate();
                } else if (!GameScreen.touchEnabled && this.passwordField.focused && !this.passwordField.getText().equals("")) {
                    this.passwordField.clearButton.activate();
                } else {
                    this.inLoginForm = false;
                    this.logoTargetY = SoftKeyScreen.slotSize + (GameScreen.screenHeight - SoftKeyScreen.slotSize - DialogScreen.getInstance().panelHeight) / 2 - 20;
                    emailField.setText("");
                    this.passwordField.setText("");
                    this.showLoginMenu();
                }
                break;
            case 1022:
                this.inLoginForm = false;
                this.logoTargetY = SoftKeyScreen.slotSize + (GameScreen.screenHeight - SoftKeyScreen.slotSize - DialogScreen.getInstance().panelHeight) / 2 - 20;
                this.showLoginMenu();
                // Choosing from the form returns to the menu and drops the guest credentials; the
                // email and password typed in the fields are kept.
                guestUser = guestPassword = "";
        }

    }

    /**
     * Quick play asks the server to create or reuse an account; the reply comes back through
     * loginWith.
     */
    private void startLogin() {
        PacketSender.getInstance().requestQuickPlay();
        this.loginPending = true;
        DialogScreen.getInstance().showOptions(new Vector(), "Đang đăng nhập...", true);
    }

    /**
     * Resets scene, popup and player state so a reconnect starts clean; the single button triggers
     * case 1011.
     */
    public final void showReconnect() {
        this.loadImages();
        GameScreen.transition = null;
        MapLoader.mapType = 0;
        MapScreen.viewMode = 1;
        PlayerActor.instance = null;
        GameScreen.subScene = null;
        GameScreen.popup = null;
        Vector items = new Vector();
        items.addElement(new MenuButton("Kết nối", this, 1011));
        this.inLoginForm = false;
        this.inCharForm = false;
        DialogScreen.getInstance().showOptions(items, "Anh cần kết nối lại.", true);
    }

    private void showLoginForm() {
        this.inLoginForm = true;
        emailField.focused = true;
        this.passwordField.focused = false;
        // Spread the two fields evenly over the form height
        emailField.x = this.formX + 10;
        // Uses the same three-gap layout as the account popup; with formHeight 100 and field
        // height 22, the email field is at formY + 18 and the password field at formY + 58.
        emailField.y = this.formY + (this.formHeight - (this.passwordField.height << 1)) / 3;
        this.passwordField.x = this.formX + 10;
        this.passwordField.y = this.formY + (this.formHeight - (this.passwordField.height << 1)) / 3 * 2 + this.passwordField.height;
        Vector items = new Vector();
        items.addElement(new MenuButton("Quên\nmật\nkhẩu", this, 1014));
        items.addElement(new MenuButton(Labels.chooseText, this, 1022));
        items.addElement(new MenuButton(Labels.closeText, this, 1021));
        rightButton = emailField.clearButton;
        DialogScreen.getInstance().showOptions(items, "Nhập email/ số điện thoại của anh", true);
        // Preselects the middle button, id 1022.
        DialogScreen.getInstance().selectedIndex = 1;
        this.logoTargetY = this.formY - 25;
    }

    /**
     * Writes eight fields in the order onShow reads them. The player name is written as an empty
     * string when there is no local player, so the reader always finds a string at that position.
     */
    public final void saveSession() {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream output = new DataOutputStream(bytes);

        try {
            output.writeUTF(emailField.getText());
            output.writeUTF(this.passwordField.getText());
            output.writeUTF(guestUser);
            output.writeUTF(guestPassword);
            output.writeByte((byte) this.serverIndex);
            output.writeByte(this.accountType);
            if (PlayerActor.getLocalPlayer() != null) {
                output.writeUTF(PlayerActor.getLocalPlayer().name);
            } else {
                output.writeUTF("");
            }

            output.writeBoolean(this.guestLogin);
            SaveListStore.writeRecord("avlogin", bytes.toByteArray());
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * The type is truncated to a byte, the size stored in the record.
     */
    public final void setAccountType(short type) {
        this.accountType = (byte) type;
    }

    public final void loginWith(String user, String password, byte mode) {
        // Mode 0 stores guest credentials and blanks the email form; any other mode stores an
        // email login and clears the guest credentials. Either way the session is saved and a
        // login is sent.
        if (mode == 0) {
            guestUser = user;
            guestPassword = password;
            emailField.setText("");
            this.passwordField.setText("");
            this.guestLogin = true;
            PacketSender.getInstance().login(guestUser, guestPassword);
        } else {
            guestUser = "";
            guestPassword = "";
            emailField.setText(user);
            this.passwordField.setText(password);
            this.guestLogin = false;
            PacketSender.getInstance().login(user, password);
        }

        this.saveSession();
        DialogScreen.getInstance().showOptions(new Vector(), "Đang đăng nhập...", true);
        this.loginPending = true;
    }

    /**
     * Replaces any guest credentials with the given email login and saves it, creating the
     * singleton if needed.
     */
    public static void applySavedLogin(String user, String password) {
        guestPassword = "";
        guestUser = "";
        emailField.setText(user);
        getInstance().passwordField.setText(password);
        getInstance().guestLogin = false;
        getInstance().saveSession();
    }

    public final void showCharCreate(String message) {
        if (!message.equals("")) {
            // A non-empty message is shown for a duration of 1500.
            GameScreen.addMessageWithDuration(message, 1500);
        }

        // Outside the paused state, a fresh empty name field is built each call and the character
        // form opens. In the paused state, SceneLoader is prepared and two Placeholder objects are
        // created instead.
        if (GameScreen.stateDefault != GameScreen.statePaused) {
            Vector items = new Vector();
            items.addElement(new MenuButton("Ok", this, 1015));
            items.addElement(new MenuButton("Thôi", this, 1016));
            DialogScreen.getInstance().showOptions(items, "Chào mừng tân binh, yêu cầu cung cấp lý lịch của anh", true);
            charNameField = new InputField();
            charNameField.hint = "";
            charNameField.setWidth(this.formWidth - 20);
            charNameField.height = SoftKeyScreen.inputHeight + 2;
            charNameField.focused = true;
            charNameField.setInputMode(3);
            charNameField.setText("");
            charNameField.x = this.formX + 10;
            // Centres the field in the character form, then lowers it by 10 to clear the prompt
            // text; with charFormHeight 70 and field height 22, y = formY + 34.
            charNameField.y = this.formY + this.charFormHeight / 2 - charNameField.height / 2 + 10;
            rightButton = charNameField.clearButton;
            // On touch devices the field also requests focus, which opens text entry at once.
            if (GameScreen.touchEnabled) {
                charNameField.focusRequested = true;
            }

            this.inCharForm = true;
        } else {
            SceneLoader.prepare();
            new Placeholder(this, false);
            new Placeholder(this, true);
        }

    }

    public final void completeLogin() {
        this.inLoginForm = false;
        this.saveSession();
    }

    public final void stopWaiting() {
        this.inLoginForm = false;
        this.showLoginMenu();
    }

    /**
     * Returns to the idle state, so update stops simulating and render draws black until idle is
     * cleared.
     */
    public final void reset() {
        this.connecting = false;
        this.downloading = false;
        this.idle = true;
        worldReady = false;
    }

    /**
     * A failed login reopens the form with the previous fields intact and shows the reason as a
     * message.
     */
    public final void onLoginError(String reason) {
        this.loginPending = false;
        this.connecting = false;
        this.showLoginForm();
        GameScreen.addMessage(reason);
    }

    /**
     * Package-level static accessors for the private serverIndex.
     */
    static int getServerIndex(LoginScreen screen) {
        return screen.serverIndex;
    }

    static void setServerIndex(LoginScreen screen, int index) {
        screen.serverIndex = index;
    }

}
