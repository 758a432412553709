package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import main.GameScreen;
import java.util.Vector;

/**
 * Friend list shown as one horizontal strip of cards. itemHeight is used as each card's width and
 * scroll values are in x pixels. Menu actions use button ids 1001 to 1009.
 */
public final class FriendScreen extends TileScreen implements IntListener {
    // temporaries that go into the DialogScreen option list
    private MenuButton closeButton;
    private MenuButton actionButton;
    private MenuButton deleteButton;
    private int selectedIndex;
    public Vector friends;
    private int scrollStart;
    private int viewWidth;

    private int itemHeight;
    private int listY;
    private int targetScroll;
    private int scrollPos;
    private int scrollVelocity;
    private int scrollDelta;

    private int maxScroll;
    public boolean needsReload;
    public boolean groupMode;

    private int scrollAtTouch = 0;
    private int touchX;
    private int settleTimer;
    private int flingVelocity;
    private boolean touchActive = false;
    private boolean dragged;
    private boolean keyNavigated;
    private long touchTime;
    private long tick;
    private long holdStartTick;
    public static boolean refreshPending;
    public static FriendScreen instance;

    /**
     * Lazily creates a single shared screen; later calls return the same object.
     */
    public static FriendScreen getInstance() {
        if (instance == null) {
            instance = new FriendScreen();
        }
        return instance;
    }


    public FriendScreen() {
        viewWidth = GameScreen.screenWidth;
        itemHeight = 100;
        scrollStart = 0;
        // Short screens (under 300 px) use 70 px cards and move the list 6 px up into the header.
        if (GameScreen.screenHeight < 300) {
            listY = (short) (SoftKeyScreen.headerHeight - 6);
            itemHeight = 70;
        } else {
            listY = (short) SoftKeyScreen.headerHeight;
        }
        closeButton = new MenuButton("Đóng", this, 1001);
    }

    /**
     * Record layout: a short count, then per entry an int id and four shorts (iconId, costA,
     * costB, rank). loadState reads the same order, so both must change together.
     */
    private void savePartList() {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
        try {
            dataOutputStream.writeShort((short) friends.size());
            for (int i = 0; i < friends.size(); i++) {
                FriendEntry entry = (FriendEntry) friends.elementAt(i);
                dataOutputStream.writeInt(entry.id);
                dataOutputStream.writeShort(entry.iconId);
                dataOutputStream.writeShort(entry.costA);
                dataOutputStream.writeShort(entry.costB);
                dataOutputStream.writeShort(entry.rank);
            }
            SaveListStore.writeRecord("partCharList", byteArrayOutputStream.toByteArray());
            dataOutputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs only when needsReload is set, and clears it last. A failed read still rewrites the
     * record and rebuilds the layout.
     */
    public final void loadState() {
        if (this.needsReload) {
            byte[] storedData = SaveListStore.readRecord("partCharList");
            if (storedData != null) {
                ByteArrayInputStream inputStream = new ByteArrayInputStream(storedData);
                DataInputStream dataInputStream = new DataInputStream(inputStream);

                try {
                    short count = dataInputStream.readShort();
                    for (int i = 0; i < count; i++) {
                        int id = dataInputStream.readInt();
                        short iconId = dataInputStream.readShort();
                        short costA = dataInputStream.readShort();
                        short costB = dataInputStream.readShort();
                        short rank = dataInputStream.readShort();
                        FriendEntry item = this.findById(id);
                        // Stored parts are applied only to entries whose level is 0. Ids no longer
                        // in the list are skipped and then dropped by the rewrite below.
                        if (item != null && item.level == 0) {
                            item.iconId = iconId;
                            item.costA = costA;
                            item.costB = costB;
                            item.rank = rank;
                        }
                    }
                    dataInputStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            this.savePartList();
            InventoryScreen.loadImages();
            this.itemHeight = ScaledGraphics.getScaledWidth(InventoryScreen.popupImage);
            // For example, 5 friends × 100 px − 240 px view = 260 px of scroll. It is clamped to 0
            // when all cards fit.
            this.maxScroll = this.friends.size() * this.itemHeight - this.viewWidth;
            if (this.maxScroll < 0) {
                this.maxScroll = 0;
            }

            this.targetScroll = 0;
            this.scrollPos = 0;
            // Keeps selectedIndex valid after the list shrank. showFriendMenu indexes friends with
            // it.
            if (this.selectedIndex >= this.friends.size()) {
                this.selectedIndex = 0;
            }
            this.showActionMenu();
            this.enter();
            this.needsReload = false;
            refreshPending = false;
        }
    }

    private void showActionMenu() {
        if (GameScreen.overlay == null) {
            GameScreen.overlay = DialogScreen.getInstance();
        }
        showFriendMenu();
        DialogScreen.getInstance().keysEnabled = false;
    }

    public final void update() {
        // A short tap starts a 5-frame countdown, and the menu is refreshed when it reaches zero.
        if (settleTimer > 0) {
            settleTimer--;
            if (settleTimer == 0) {
                endSwipe();
            }
        }

        if (flingVelocity != 0) {
            // Past either edge the fling loses a quarter per frame and moves only 1/20 of it,
            // which acts as overscroll resistance.
            if (scrollPos < 0 || scrollPos > maxScroll) {
                flingVelocity -= flingVelocity / 4;
                scrollPos += flingVelocity / 20;
                if (flingVelocity / 10 <= 1) {
                    flingVelocity = 0;
                }
            }

            if (scrollPos < 0) {
                // Overscroll is capped at half the view width beyond either end, then springs
                // back.
                if (scrollPos < -viewWidth / 2) {
                    scrollPos = -viewWidth / 2;
                    targetScroll = 0;
                    flingVelocity = 0;
                }
            } else if (scrollPos > maxScroll) {
                if (scrollPos > maxScroll + viewWidth / 2) {
                    scrollPos = maxScroll + viewWidth / 2;
                    targetScroll = maxScroll;
                    flingVelocity = 0;
                }
            } else {
                scrollPos += flingVelocity / 10;
            }

            targetScroll = scrollPos;
            flingVelocity -= flingVelocity / 10;
            if (flingVelocity / 10 == 0) {
                flingVelocity = 0;
            }
        } else if (scrollPos < 0) {
            targetScroll = 0;
        } else if (scrollPos > maxScroll) {
            targetScroll = maxScroll;
        }

        if (scrollPos != targetScroll) {
            // Spring step that moves about a quarter of the gap per frame. For example, gap 100
            // gives delta 400 and a move of 400>>4 = 25. The mask keeps only the remainder below
            // 16 for the next frame.
            scrollDelta = targetScroll - scrollPos << 2;
            scrollVelocity += scrollDelta;
            scrollPos += scrollVelocity >> 4;
            scrollVelocity &= 15;
        }

    }

    public final void refreshMenu() {
        if (DialogScreen.inputField != null) {
            showFriendMenu();
        }
    }

    public final void handleInput() {
        super.handleInput();
        ++tick;
        // Resets the tick counter if it wraps negative, so tick differences stay non-negative.
        if (tick < 0L) {
            tick = 0L;
        }

        keyNavigated = false;
        if (GameScreen.keyDown[4]) {
            GameScreen.keyDown[4] = false;
            // Left and right keys wrap around the ends. With an empty list the index stays 0.
            --selectedIndex;
            if (selectedIndex < 0) {
                selectedIndex = friends.size() > 0 ? friends.size() - 1 : 0;
            }

            keyNavigated = true;
            showFriendMenu();
        } else if (GameScreen.keyDown[6]) {
            GameScreen.keyDown[6] = false;
            ++selectedIndex;
            if (selectedIndex >= friends.size()) {
                selectedIndex = 0;
            }

            keyNavigated = true;
            showFriendMenu();
        }

        // A tap above the dialog while its input field is open closes the input and restores the
        // friend menu.
        if (GameScreen.pointerClick[0] && DialogScreen.inputField != null && GameScreen.isPointerInRect(0, 0, GameScreen.screenWidth, DialogScreen.bottomY - 5)) {
            GameScreen.pointerClick[0] = false;
            showFriendMenu();
        }

        if (GameScreen.pointerClick[0] && GameScreen.isPointerInRect(0, listY, viewWidth, itemHeight)) {
            GameScreen.pointerClick[0] = false;
            scrollAtTouch = scrollPos;
            touchTime = tick;
            touchActive = true;
        }

        if (touchActive) {
            int pointerDelta = GameScreen.getPointerDeltaX();
            long tickDelta = tick - touchTime;
            if (GameScreen.pointerDown[0]) {
                if (GameScreen.frameCount % 3 == 0) {
                    // Sampled every third frame, so a fling measures only the last few frames of
                    // movement, not the whole drag.
                    touchX = GameScreen.pointerX[0];
                    holdStartTick = tick;
                }

                flingVelocity = 0;
                if (Math.abs(pointerDelta) < 20) {
                    // Card under the finger, for example (250 + 80) / 100 = card 3. Selection
                    // follows the finger only while it has moved under 20 px.
                    int index = (targetScroll + GameScreen.pointerX[0]) / itemHeight;
                    if (index >= 0 && index < friends.size()) {
                        selectedIndex = index;
                    }
                }

                if (MathUtil.absValue(pointerDelta) >= 20) {
                    dragged = true;
                } else if (tickDelta > 3L && tickDelta < 8L) {
                    dragged = false;
                }

                targetScroll = scrollAtTouch + pointerDelta;
                if (targetScroll < 0 || targetScroll > maxScroll) {
                    // Dragging beyond the ends moves at one third of the finger distance.
                    targetScroll = scrollAtTouch + pointerDelta / 3;
                }

                scrollPos = targetScroll;
            }

            if (GameScreen.pointerUp[0]) {
                touchActive = false;
                int heldTicks = (int) (tick - holdStartTick);
                int swipeDistance;
                // A fling needs over 40 px of movement within 1 to 9 ticks while strictly inside
                // the scroll range. For example, 90 px / 3 ticks × 10 gives 300. The division
                // truncates before the multiply.
                if (MathUtil.absValue(swipeDistance = touchX - GameScreen.pointerX[0]) > 40 && heldTicks < 10 && heldTicks > 0 && targetScroll > 0 && targetScroll < maxScroll) {
                    flingVelocity = swipeDistance / heldTicks * 10;
                }

                holdStartTick = -1L;
                if (Math.abs(pointerDelta) < 20) {
                    // A release within 4 ticks defers the menu refresh through settleTimer. A
                    // slower release without dragging refreshes at once.
                    if (tickDelta <= 4L) {
                        dragged = false;
                        settleTimer = 5;
                    } else if (!dragged) {
                        endSwipe();
                    }
                }

                GameScreen.pointerDown[0] = false;
                GameScreen.pointerUp[0] = false;
            }
        }

        if (keyNavigated) {
            int height = itemHeight;
            // Centres the selected card. For example, 4×100 − 240/2 + 100/2 = 330, then clamps to
            // [0, maxScroll].
            targetScroll = selectedIndex * height - viewWidth / 2 + height / 2;
            if (targetScroll > maxScroll) {
                targetScroll = maxScroll;
            } else if (targetScroll < 0) {
                targetScroll = 0;
            }
        }

    }

    private void endSwipe() {
        dragged = true;
        showFriendMenu();
    }

    public final void render(ScaledGraphics g) {
        GameScreen.applyCamera(g);
        drawBackground(g);
        GameImages.drawHeaderBar(g, 0);
        FloatingText.drawStats(g, GameScreen.screenWidth - 5, SoftKeyScreen.headerHeight / 2, true, false, true);
        Fonts.titleFont.drawString(g, "BẠN BÈ", (SoftKeyScreen.headerHeight - Fonts.titleFont.getHeight()) / 2, SoftKeyScreen.headerHeight / 2 - Fonts.titleFont.getHeight() / 2, 0);
        g.translate(0, listY);
        if (friends.size() == 0) {
            Fonts.textFont.drawString(g, "Anh chưa có người bạn nào, chọn vào 1 người,", viewWidth / 2, 30, 2);
            Fonts.textFont.drawString(g, " bấm kết bạn để làm bạn với họ.", viewWidth / 2, 45, 2);
        }

        ScaledGraphics canvas = g;
        canvas.translate(-scrollPos, 10);
        // Draws only visible cards plus one extra on each side. For example, scrollPos 250 with
        // 100 px cards on a 240 px screen draws cards 1 to 4.
        int start = scrollPos / itemHeight - 1;
        if (start < 0) {
            start = 0;
        }

        int end = start + GameScreen.screenWidth / itemHeight + 2;
        if (end > friends.size()) {
            end = friends.size();
        }

        FriendEntry entry;
        int i;
        String statusText;
        for (i = start; i < end; ++i) {
            entry = (FriendEntry) friends.elementAt(i);
            canvas.drawImage(InventoryScreen.popupImage, i * itemHeight + 1 + itemHeight / 2, 3 + itemHeight / 2, 3);
            if (entry.online) {
                canvas.drawImage(InventoryScreen.focusImages[2], i * itemHeight + 1 + itemHeight / 2, 3 + itemHeight / 2, 3);
            }

            if (selectedIndex == i) {
                canvas.drawImage(InventoryScreen.focusImages[0], i * itemHeight + 1 + itemHeight / 2, 3 + itemHeight / 2, 3);
            }

            // character preview built from the friend's four part tables
            if (entry.iconId != -1) {
                // Picks the next blink frame index, wrapping back to 0 past the table end.
                int anim = PlayerActor.blinkFrames[0] + 1;
                if (anim >= PlayerActor.blinkFrames.length) {
                    anim = 0;
                }

                int px = i * itemHeight + 1 + itemHeight / 2;
                int py = 3 + itemHeight / 2;
                PartTable torso = PlayerActor.partTables[MapScreen.findItemStats(entry.iconId).partIndex];
                PartTable arm = PlayerActor.partTables[MapScreen.findItemStats(entry.costB).partIndex];
                PartTable leg = PlayerActor.partTables[MapScreen.findItemStats(entry.costA).partIndex];
                PartTable hat = PlayerActor.partTables[MapScreen.findItemStats(entry.rank).partIndex];
                int torsoX = px + 1 * (PlayerActor.animTable[anim][0][1] + torso.cells[PlayerActor.animTable[anim][0][0]].offsetX);
                int torsoY = py - PlayerActor.animTable[anim][0][2] + torso.cells[PlayerActor.animTable[anim][0][0]].offsetY;
                int armX = px + 1 * (PlayerActor.animTable[anim][1][1] + arm.cells[PlayerActor.animTable[anim][1][0]].offsetX);
                int armY = py - PlayerActor.animTable[anim][1][2] + arm.cells[PlayerActor.animTable[anim][1][0]].offsetY;
                int legX = px + 1 * (PlayerActor.animTable[anim][2][1] + leg.cells[PlayerActor.animTable[anim][2][0]].offsetX);
                int legY = py - PlayerActor.animTable[anim][2][2] + leg.cells[PlayerActor.animTable[anim][2][0]].offsetY;
                int hatX = px + 1 * (PlayerActor.animTable[anim][3][1] + hat.cells[PlayerActor.animTable[anim][3][0]].offsetX);
                int hatY = py - PlayerActor.animTable[anim][3][2] + hat.cells[PlayerActor.animTable[anim][3][0]].offsetY;
                BigImageCache.drawRegion(canvas, torso.cells[PlayerActor.animTable[anim][0][0]].imageId, torsoX, torsoY - 1, 0, 0);
                BigImageCache.drawRegion(canvas, arm.cells[PlayerActor.animTable[anim][1][0]].imageId, armX, armY - 1, 0, 0);
                BigImageCache.drawRegion(canvas, leg.cells[PlayerActor.animTable[anim][2][0]].imageId, legX, legY - 1, 0, 0);
                BigImageCache.drawRegion(canvas, hat.cells[PlayerActor.animTable[anim][3][0]].imageId, hatX, hatY - 1, 0, 0);
                canvas.drawImage(GameImages.bongImages[0][0], px, py + 5, 33);
            }

            Fonts.textFont.drawString(canvas, entry.name, i * itemHeight + 1 + itemHeight / 2, 3 + itemHeight - 12 - (Fonts.textFont.getHeight() << 1), 2);
            // price 1 shows the entry's title. Otherwise level 1 reads Online and anything else
            // reads Offline.
            if (entry.price == 1) {
                statusText = new StringBuffer().append(entry.title).toString();
            } else if (entry.level == 1) {
                statusText = "Online";
            } else {
                statusText = "Offline";
            }

            Fonts.textFont.drawString(canvas, statusText, i * itemHeight + 1 + itemHeight / 2, 3 + itemHeight - 6 - 6 - Fonts.textFont.getHeight(), 2);
            if (entry.unread) {
                canvas.drawImage(GameImages.mailImage, i * itemHeight + 1 + 13, 14, 3);
            }
        }

        // Resets the translation applied for the list.
        GameScreen.applyCamera(g);
    }

    public final void onButton(int buttonId) {
        switch (buttonId) {
            case 1001:
                // Close first clears typed text, then closes the input field, and only then
                // leaves. It returns to the team menu in group mode, otherwise to the map.
                if (GameScreen.overlay != null && DialogScreen.inputField != null) {
                    if (!DialogScreen.inputField.getText().equals("")) {
                        DialogScreen.inputField.clearButton.activate();
                    } else {
                        showFriendMenu();
                    }
                } else {
                    GameScreen.overlay = null;
                    if (groupMode) {
                        TeamMenu.getInstance().enter();
                    } else {
                        MapScreen.getInstance().enter();
                    }
                    groupMode = false;
                }
                break;
            case 1003:
                actionButton = new MenuButton("", this, 1005);
                DialogScreen.getInstance().openInputField(actionButton);
                // Opening chat shows this friend's message history and marks it read.
                FriendEntry entry = (FriendEntry) friends.elementAt(selectedIndex);
                DialogScreen.getInstance().setHints(entry.messages);
                entry.unread = false;
                if (GameScreen.touchEnabled) {
                    DialogScreen.inputField.focusRequested = true;
                }
                new OpenFriendMenuAction(this);
                break;
            case 1004:
                FriendEntry friend = (FriendEntry) friends.elementAt(selectedIndex);
                PacketSender.getInstance().sendJoinMap((byte) 1, friend.price);
                break;
            case 1005:
                // Ignored if this screen is no longer current. Empty messages are not sent.
                if (GameScreen.currentScreen == this) {
                    String message = DialogScreen.inputField.getText();
                    DialogScreen.inputField.setText("");
                    if (!message.equals("")) {
                        FriendEntry msgEntry;
                        (msgEntry = (FriendEntry) friends.elementAt(selectedIndex)).pushMessage(new StringBuffer(String.valueOf(PlayerActor.getLocalPlayer().name)).append(": ").append(message).toString());
                        DialogScreen.inputField.setText("");
                        PacketSender.getInstance().sendFriendMessage(1, message, msgEntry.id);
                        DialogScreen.getInstance().setHints(msgEntry.messages);
                    }
                }
                break;
            case 1006:
                FriendEntry invitee = (FriendEntry) friends.elementAt(selectedIndex);
                PacketSender.getInstance().sendFriendInvite((byte) 0, invitee.id, (byte) 0);
                GameScreen.addMessage(new StringBuffer("Đã gửi lời mời tới ").append(invitee.name).toString());
                break;
            case 1007:
                Vector confirm = new Vector();
                confirm.addElement(new MenuButton("Có", this, 1008));
                confirm.addElement(new MenuButton("Không", this, 1009));
                DialogScreen.getInstance().showOptions(confirm, "Anh có muốn xóa người này không?", false);
                break;
            case 1008:
                FriendEntry friendToRemove = (FriendEntry) friends.elementAt(selectedIndex);
                friends.removeElement(friendToRemove);
                // Keeps selectedIndex on the last remaining entry, or 0 once the list is empty.
                if (selectedIndex >= friends.size()) {
                    selectedIndex = friends.size() - 1;
                    if (selectedIndex < 0) {
                        selectedIndex = 0;
                    }
                }

                PacketSender.getInstance().sendDeleteFriend(friendToRemove.id);
                // falls through to rebuild the menu
            case 1009:
                showActionMenu();
                break;
        }

    }

    private void showFriendMenu() {
        Vector buttons = new Vector();
        // Requires selectedIndex to be valid whenever the list is non-empty.
        if (friends.size() > 0) {
            FriendEntry entry = (FriendEntry) friends.elementAt(selectedIndex);
            if (!groupMode) {
                deleteButton = new MenuButton("Xóa", this, 1007);
                buttons.addElement(deleteButton);
            }

            // Only level-1 entries get an action button. In group mode, invite is offered only to
            // friends not already in the team.
            if (entry.level == 1) {
                if (groupMode) {
                    if (TeamMenu.getInstance().findMember(entry.id) == null) {
                        actionButton = new MenuButton("Mời", this, 1006);
                        buttons.addElement(actionButton);
                    }
                } else if (entry.count == 1) {
                    actionButton = new MenuButton("Chơi cùng", this, 1004);
                    buttons.addElement(actionButton);
                } else if (entry.online) {
                    actionButton = new MenuButton("Nhắn tin", this, 1003);
                    buttons.addElement(actionButton);
                }
            }
        }

        // When no other button applies, a blank style-2 filler is added ahead of close.
        if (buttons.size() == 0) {
            MenuButton filler = new MenuButton("", null);
            filler.style = 2;
            buttons.addElement(filler);
        }

        buttons.addElement(closeButton);
        DialogScreen.getInstance().showOptions(buttons, "", false);
    }

    public final void receiveMessage(int friendId, String message) {
        FriendEntry friendEntry;
        // Messages from ids not in the list are dropped. The friend stays unread unless it is the
        // selected one on this screen.
        if ((friendEntry = findById(friendId)) != null) {
            friendEntry.pushMessage(new StringBuffer(String.valueOf(friendEntry.name)).append(": ").append(message).toString());
            friendEntry.unread = true;
            if (GameScreen.currentScreen == this) {
                if (indexOfId(friendId) == selectedIndex) {
                    DialogScreen.getInstance().setHints(friendEntry.messages);
                    friendEntry.unread = false;
                }
            } else {
                // Off screen, the flag marks that the list needs refreshing.
                refreshPending = true;
            }
        }

    }

    /**
     * Linear search returning the first match. It returns null when absent or when friends is
     * null.
     */
    public final FriendEntry findById(int id) {
        if (friends != null) {
            for (int i = 0; i < friends.size(); ++i) {
                FriendEntry item;
                if ((item = (FriendEntry) friends.elementAt(i)).id == id) {
                    return item;
                }
            }
        }

        return null;
    }

    /**
     * Same search as findById, returning the index, or -1.
     */
    private int indexOfId(int id) {
        if (friends != null) {
            for (int i = 0; i < friends.size(); ++i) {
                FriendEntry item;
                if ((item = (FriendEntry) friends.elementAt(i)).id == id) {
                    return i;
                }
            }
        }

        return -1;
    }
}
