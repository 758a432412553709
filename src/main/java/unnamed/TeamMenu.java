/*
 * Runs a team lobby scene over the loaded map. Two team sprites are placed off-screen at opposite
 * edges, each with a queued point at the screen's horizontal center, and every member is lined up
 * beside its team's sprite on each update. setMembers supplies the member list, which update and
 * render read without a null check, so it must be set first. Tapping the top bar or pressing Menu
 * opens a small menu for chatting, inviting or leaving. Chat text and incoming messages appear as
 * speech bubbles that update keeps above their members.
 */
package unnamed;

import java.util.Vector;

public final class TeamMenu extends TileScreen implements StringListener, IntListener {

    public static TeamMenu instance;
    /**
     * The two team sprites, built once in the constructor: index 0 starts on the left, index 1 on
     * the right.
     */
    private Mob[] teams = new Mob[2];
    public Vector members;
    /**
     * Set when a tap lands on the top bar, so the menu opens on the matching release.
     */
    private boolean topBarPressed;

    public static TeamMenu getInstance() {
        if (instance == null) {
            instance = new TeamMenu();
            return instance;
        }
        return instance;
    }

    /**
     * Replaces the member list and reruns the scene setup before entering.
     */
    public final void setMembers(final Vector members) {
        this.members = members;
        this.build();
        super.enter();
    }

    @Override
    public final void enter() {
        this.build();
        super.enter();
    }

    /**
     * Creates the soft keys and sets the camera: cameraY and maxCameraY go to the map bottom (map
     * height minus screen height), while targetCameraY and cameraX are set to 0.
     */
    private void build() {
        GameImages.loadEffects();
        main.GameScreen.overlay = null;
        this.leftButton = new MenuButton("Menu", this, 1003);
        this.rightButton = new MenuButton("Close", this, 1004);
        int maxY = MapLoader.mapHeight - main.GameScreen.screenHeight;
        MapScreen.targetCameraY = maxY;
        MapScreen.cameraY = maxY;
        MapScreen.maxCameraY = maxY;
        MapScreen.targetCameraY = 0;
        MapScreen.cameraX = 0;
    }

    /**
     * Menu items report ids 1005, 1001 and 1002 back to onButton.
     */
    private void showChatMenu() {
        final Vector items;
        (items = new Vector()).addElement(new MenuButton("Chat", this, 1005));
        items.addElement(new MenuButton("Mời", this, 1001));
        items.addElement(new MenuButton("Thoát", this, 1002));
        MapScreen.menuOffset = 55;
        MapScreen.openMenu(items);
    }

    /**
     * Team 0 starts 50 pixels left of the screen, facing right, one tile below MapLoader.originY.
     * Team 1 starts 50 pixels past the right edge, facing left, three tiles below it.
     */
    public TeamMenu() {
        for (int i = 0; i < 2; ++i) {
            (this.teams[i] = new Mob()).id = i;
            this.teams[i].typeId = 40;
            this.teams[i].name = "Đội " + (i + 1);
            this.teams[i].maxHp = 100;
            this.teams[i].hp = 100;
            this.teams[i].mobKind = 4;
        }
        this.teams[0].facing = 1;
        this.teams[1].facing = -1;
        this.teams[0].x2 = -50;
        this.teams[0].startX = -50;
        this.teams[0].x = -50;
        final int firstY = MapLoader.originY + MapLoader.tileSize;
        this.teams[0].y2 = firstY;
        this.teams[0].startY = firstY;
        this.teams[0].y = firstY;
        this.teams[0].commandQueue.addElement(new MapPoint(main.GameScreen.screenWidth / 2, this.teams[0].y, (byte) (-1)));
        final int secondX = main.GameScreen.screenWidth + 50;
        this.teams[1].x2 = secondX;
        this.teams[1].startX = secondX;
        this.teams[1].x = secondX;
        final int secondY = MapLoader.originY + MapLoader.tileSize * 3;
        this.teams[1].y2 = secondY;
        this.teams[1].startY = secondY;
        this.teams[1].y = secondY;
        this.teams[1].commandQueue.addElement(new MapPoint(main.GameScreen.screenWidth / 2, this.teams[1].y, (byte) 1));
    }

    // Lines the member up beside the team sprite's anchor point, spaced 20 pixels apart.
    private void placeMember(final int side, final PlayerActor player, final int slot) {
        // Without a loaded sheet and frames the member keeps its previous position.
        if (this.teams[side].sheet == null || this.teams[side].sheet.frames == null) {
            return;
        }
        final FrameData frame = this.teams[side].sheet.frames[this.teams[side].frame];
        for (int i = 0; i < frame.xCoords.length; ++i) {
            // Only the first part with flag 2 in the current frame serves as the anchor.
            if (frame.flags[i] == 2) {
                final ShortRect region = this.teams[side].sheet.getRegion(frame.flags[i]);
                // When facing -1, members extend rightward from the part's left edge; otherwise
                // they extend leftward from its right edge. Example facing 1: team x 100, part x
                // -10, part width 30 and slot 2 give 100 - 10 + 30 - 40 + 15 = 95.
                if (this.teams[side].facing == -1) {
                    player.x2 = this.teams[side].x2 + frame.xCoords[i] + slot * 20 + 15;
                    player.y2 = this.teams[side].y2 + frame.yCoords[i] + 15;
                    break;
                }
                player.x2 = this.teams[side].x2 + frame.xCoords[i] + region.right - slot * 20 + 15;
                player.y2 = this.teams[side].y2 + frame.yCoords[i] + 15;
                break;
            }
        }
    }

    @Override
    public final void handleInput() {
        if (MapScreen.menuOpen) {
            MapScreen.getInstance().updateMenuInput();
        } else {
            // A tap on the top bar, excluding its right-most 70 pixels, arms the menu; the release
            // opens it.
            if (main.GameScreen.pointerClick[0] && main.GameScreen.isPointerInRect(0, 0, main.GameScreen.screenWidth - 70, SoftKeyScreen.headerHeight)) {
                main.GameScreen.pointerClick[0] = false;
                this.topBarPressed = true;
                MapScreen.getInstance().pressState = 0;
            }
            if (this.topBarPressed && main.GameScreen.pointerUp[0]) {
                main.GameScreen.pointerUp[0] = false;
                MapScreen.getInstance().pressState = -1;
                this.showChatMenu();
                this.topBarPressed = false;
            }
        }
        super.handleInput();
    }

    @Override
    public final void update() {
        // Map effects are updated here and removed once finished.
        for (int i = 0; i < MapScreen.effects.size(); ++i) {
            final Effect effect;
            (effect = (Effect) MapScreen.effects.elementAt(i)).update();
            if (effect.finished) {
                MapScreen.effects.removeElement(effect);
            }
        }
        // Team sprites move and sync their positions before members are placed against them.
        for (int i = 0; i < 2; ++i) {
            this.teams[i].update();
            this.teams[i].syncPosition();
        }
        byte firstSlot = 0;
        byte secondSlot = 0;
        // Members with team 1 line up on team 0, and every other member on team 1, each side
        // numbering slots from 0 in list order. A bubble follows its member 45 pixels above and is
        // dropped when advance reports it done.
        for (int j = 0; j < this.members.size(); ++j) {
            final PlayerActor player;
            if ((player = (PlayerActor) this.members.elementAt(j)).bubble != null) {
                player.bubble.setPosition(player.x2, player.y2 - 45);
                if (player.bubble.advance()) {
                    player.bubble = null;
                }
            }
            if (player.team == 1) {
                this.placeMember(0, player, firstSlot);
                ++firstSlot;
            } else {
                this.placeMember(1, player, secondSlot);
                ++secondSlot;
            }
        }
        if (MapScreen.menuOpen) {
            MapScreen.getInstance().updateMenuTimers();
        }
    }

    @Override
    public final void render(final ScaledGraphics g) {
        // Map layers 0 to 5 and the foreground come first; everything after is drawn in map
        // coordinates offset by the camera.
        MapLoader.drawBackground(g);
        MapLoader.drawLayer(g, 0);
        MapLoader.drawLayer(g, 1);
        MapLoader.drawLayer(g, 2);
        MapLoader.drawLayer(g, 3);
        MapLoader.drawLayer(g, 4);
        MapLoader.drawLayer(g, 5);
        MapLoader.drawForeground(g);
        PlayerActor actor = null;
        main.GameScreen.applyCamera(g);
        g.translate(-MapScreen.cameraX, -MapScreen.cameraY);
        for (int i = 0; i < MapScreen.effects.size(); ++i) {
            final Effect effect;
            (effect = (Effect) MapScreen.effects.elementAt(i)).paint(g);
        }
        // Each group of members is drawn just before its team sprite, so the sprite covers them
        // where they overlap: team 1 members go with team 0, and team -1 members with team 1.
        for (int i = 0; i < this.members.size(); ++i) {
            actor = (PlayerActor) this.members.elementAt(i);
            if (actor.team == 1) {
                actor.drawCharacter(g, actor.x2, actor.y2, true);
                if (actor.bubble != null) {
                    actor.bubble.paint(g);
                }
            }
        }
        if (this.teams[0].sheet != null && this.teams[0].sheet.frames != null) {
            this.teams[0].drawSprite(g);
        }
        for (int i = 0; i < this.members.size(); ++i) {
            actor = (PlayerActor) this.members.elementAt(i);
            if (actor.team == -1) {
                actor.drawCharacter(g, actor.x2, actor.y2, true);
                if (actor.bubble != null) {
                    actor.bubble.paint(g);
                }
            }
        }
        // The right team sprite is drawn only once its sheet is loaded and its image is present.
        if (this.teams[1].sheet != null && this.teams[1].sheet.loaded && this.teams[1].sheet.image != null) {
            this.teams[1].drawSprite(g);
        }
        // Top bar and overlay are drawn in screen space.
        main.GameScreen.applyCamera(g);
        MapScreen.getInstance().drawTopBar(g);
        if (MapScreen.getInstance().overlayLevel > 5) {
            MapScreen.getInstance().drawOverlay(g);
        }
    }

    @Override
    public final void onTextReceived(final String text) {
        PacketSender.getInstance().sendChat(text);
        final GameActor member;
        if ((member = this.findMember(PlayerActor.getLocalPlayer().id)) != null) {
            member.bubble = new SpeechBubble(150, text);
        }
    }

    @Override
    public final void onButton(final int id) {
        switch (id) {
            default: {
                return;
            }
            case 1005: {
                ChatDialog.getInstance().open(this, "");
                return;
            }
            // Invite requests the invite list and flags FriendScreen to reload in group mode.
            case 1001: {
                PacketSender.getInstance().requestInviteList();
                FriendScreen.getInstance().needsReload = true;
                FriendScreen.getInstance().groupMode = true;
                return;
            }
            // Leave clears the selected slot and sends action code 11.
            case 1002: {
                MapScreen.selectedSlot = -1;
                PacketSender.getInstance().sendActionCode(11, (byte) (-1), (byte) (-1), (byte) (-1));
                return;
            }
            case 1003: {
                this.showChatMenu();
                return;
            }
            case 1004: {
                MapScreen.menuOpen = false;
                return;
            }
        }
    }

    /**
     * Linear search by id; returns null when no list is set or no member matches.
     */
    public final PlayerActor findMember(final int id) {
        if (this.members != null) {
            for (int i = 0; i < this.members.size(); ++i) {
                final PlayerActor player;
                if ((player = (PlayerActor) this.members.elementAt(i)).id == id) {
                    return player;
                }
            }
            return null;
        }
        return null;
    }

    public final void removeMember(final int id) {
        final PlayerActor member;
        if ((member = this.findMember(id)) != null) {
            this.members.removeElement(member);
        }
    }

    /**
     * Shows a received message over the sender; ignored if the sender is not in the list.
     */
    public final void showBubble(final int id, final String text) {
        final GameActor member;
        if ((member = this.findMember(id)) != null) {
            member.bubble = new SpeechBubble(150, text);
        }
    }
}
