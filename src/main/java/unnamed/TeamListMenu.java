/*
 * Shows squads or players as a horizontally scrolling strip of cards, with soft-key buttons built
 * through DialogScreen. setPlayers loads the list, after which handleInput maps keys and touches
 * to a selection and a scroll target. update eases scrollPos toward that target, adds fling
 * momentum and springs back past the ends. onButton sends join, invite or cancel requests and
 * closes the screen.
 */
package unnamed;

import javax.microedition.lcdui.Image;
import main.GameScreen;
import java.util.Vector;

public final class TeamListMenu extends BaseScreen implements IntListener
{
    private static TeamListMenu instance;
    /**
     * MODE_JOIN shows squad cards with badge, level and member count, and offers join or cancel;
     * MODE_INVITE shows name-only cards with an invite button.
     */
    public static byte MODE_JOIN = 0;
    public static byte MODE_INVITE = 1;
    public int mode;
    private Vector players;
    private int scrollStart;
    private int viewWidth;
    private int selectedIndex = 0;
    private int itemWidth;
    private int startY;
    /**
     * targetScroll and scrollPos are pixel offsets of the strip; maxScroll is the largest offset
     * that still fills the view.
     */
    private int targetScroll;
    private int scrollPos;
    private int scrollDelta;
    private int flingVelocity;
    private int maxScroll;
    private int scrollAtTouch = 0;
    private int touchX;
    /**
     * scrollVelocity keeps the leftover of the easing step in sixteenths of a pixel between
     * frames.
     */
    private int scrollVelocity;
    private int settleTimer;
    private boolean touchActive = false;
    private boolean dragged;
    private boolean selectionChanged;
    private long holdStartTick;
    /**
     * frameCount counts this screen's input frames. touchTime and holdStartTick are readings of
     * it, taken at touch start and at the last fling sample.
     */
    private long frameCount;
    private long touchTime;

    /**
     * Creates one shared instance on first use and then keeps returning it.
     */
    public static TeamListMenu getInstance()
    {
        if (TeamListMenu.instance == null)
        {
            return TeamListMenu.instance = new TeamListMenu();
        }
        else
        {
            return TeamListMenu.instance;
        }
    }

    /**
     * itemWidth here is only a default, because setPlayers replaces it with the popup image's
     * scaled width.
     */
    public TeamListMenu()
    {
        this.viewWidth = GameScreen.screenWidth;
        this.itemWidth = 100;
        this.scrollStart = 0;

        // Screens shorter than 300 pixels start the strip 6 pixels higher.
        if (GameScreen.screenHeight < 300)
        {
            this.startY = (short)(SoftKeyScreen.headerHeight - 6);
            this.itemWidth = 70;
        }
        else
        {
            this.startY = (short)SoftKeyScreen.headerHeight;
        }

        this.extraButton = new MenuButton("Đóng", this, 1002);
    }

    public final void setPlayers(Vector list)
    {
        InventoryScreen.loadImages();
        // Walks backwards, so removing the local player's own entry does not shift entries still
        // to be visited. The list is changed in place and then kept: labels longer than 9
        // characters are cut to 9 plus "...".
        int i = list.size() - 1;

        while (true)
        {
            if (i < 0)
            {
                this.players = list;

                // Installs DialogScreen as the overlay if none is set, so the buttons from
                // buildMenu appear.
                if (GameScreen.overlay == null)
                {
                    GameScreen.overlay = DialogScreen.getInstance();
                }

                this.buildMenu();
                this.itemWidth = ScaledGraphics.getScaledWidth(InventoryScreen.popupImage);
                // For example, 5 cards 100 wide in a 240-pixel view give 260. With 2 cards the
                // result, -40, is raised to 0, so the strip does not scroll.
                this.maxScroll = list.size() * this.itemWidth - this.viewWidth;

                if (this.maxScroll < 0)
                {
                    this.maxScroll = 0;
                }

                this.targetScroll = 0;
                this.scrollPos = 0;
                this.setActive();
                return;
            }

            SquadEntry data;

            if ((data = (SquadEntry)list.elementAt(i)).label.length() > 9)
            {
                data.label = new StringBuffer(String.valueOf(data.label.substring(0, 9))).append("...").toString();
            }

            if (data.playerId == PlayerActor.getLocalPlayer().id)
            {
                list.removeElement(data);
            }

            --i;
        }
    }

    /**
     * Rebuilds the soft-key buttons for the current selection; a selectedIndex past the end counts
     * as no selection.
     */
    private void buildMenu()
    {
        SquadEntry selected = null;

        if (this.selectedIndex < this.players.size())
        {
            selected = (SquadEntry)this.players.elementAt(this.selectedIndex);
        }

        Vector menu = new Vector();

        // In join mode an entry of kind 1 offers cancel (1004) and any other kind offers join
        // (1001), styled 2 when the local player has a badge. Without a selection only the close
        // button is shown.
        if (this.mode == MODE_JOIN)
        {
            MenuButton button;

            if (selected != null)
            {
                if (selected.kind == 1)
                {
                    button = new MenuButton("Bỏ\nyêu cầu", this, 1004);
                }
                else
                {
                    button = new MenuButton("Vào đội", this, 1001);

                    if (PlayerActor.getLocalPlayer().badgeId != -1)
                    {
                        button.style = 2;
                    }
                }

                menu.addElement(button);
            }
        }
        else
        {
            menu.addElement(new MenuButton("Mời", this, 1003));
        }

        menu.addElement(new MenuButton("Đóng", this, 1002));
        DialogScreen.getInstance().showOptions(menu, "", false);
    }

    public final void update()
    {
        // settleTimer delays a menu rebuild after a quick tap; the rebuild happens on the frame it
        // reaches 0.
        if (this.settleTimer > 0)
        {
            --this.settleTimer;

            if (this.settleTimer == 0)
            {
                this.buildMenu();
            }
        }

        if (this.flingVelocity != 0)
        {
            // Past either end the fling loses a quarter of its speed per frame and moves only a
            // twentieth of it, which brakes the overscroll quickly.
            if (this.scrollPos < 0 || this.scrollPos > this.maxScroll)
            {
                this.flingVelocity -= this.flingVelocity / 4;
                this.scrollPos += this.flingVelocity / 20;

                if (this.flingVelocity / 10 <= 1)
                {
                    this.flingVelocity = 0;
                }
            }

            if (this.scrollPos < 0)
            {
                // Overscroll is capped at half the view width. The fling then stops and the target
                // returns to the edge.
                if (this.scrollPos < -this.viewWidth / 2)
                {
                    this.scrollPos = -this.viewWidth / 2;
                    this.targetScroll = 0;
                    this.flingVelocity = 0;
                }
            }
            else if (this.scrollPos > this.maxScroll)
            {
                if (this.scrollPos > this.maxScroll + this.viewWidth / 2)
                {
                    this.scrollPos = this.maxScroll + this.viewWidth / 2;
                    this.targetScroll = this.maxScroll;
                    this.flingVelocity = 0;
                }
            }
            else
            {
                // Inside the range a velocity of 100 moves 10 pixels and then decays to 90. The
                // fling ends once velocity/10 reaches 0.
                this.scrollPos += this.flingVelocity / 10;
            }

            this.targetScroll = this.scrollPos;
            this.flingVelocity -= this.flingVelocity / 10;

            if (this.flingVelocity / 10 == 0)
            {
                this.flingVelocity = 0;
            }
        }
        else if (this.scrollPos < 0)
        {
            // With no fling, an overscrolled strip springs back to the nearest end.
            this.targetScroll = 0;
        }
        else if (this.scrollPos > this.maxScroll)
        {
            this.targetScroll = this.maxScroll;
        }

        if (this.scrollPos != this.targetScroll)
        {
            // Ease toward the scroll target, keeping the fractional remainder in 1/16 steps
            this.scrollDelta = this.targetScroll - this.scrollPos << 2;
            // For example, a gap of 10 adds 40, which moves 2 pixels and keeps 8 as remainder.
            // Each frame closes about a quarter of the gap, and a negative sum keeps a floored
            // remainder as well.
            this.scrollVelocity += this.scrollDelta;
            this.scrollPos += this.scrollVelocity >> 4;
            this.scrollVelocity &= 15;
        }
    }

    public final void handleInput()
    {
        super.handleInput();
        ++this.frameCount;

        // Keeps the counter from going negative if it overflows.
        if (this.frameCount < 0L)
        {
            this.frameCount = 0L;
        }

        this.selectionChanged = false;

        // Keys 4 and 6 move the selection left and right with wraparound. An empty list keeps the
        // index at 0.
        if (GameScreen.keyDown[4])
        {
            GameScreen.keyDown[4] = false;
            --this.selectedIndex;

            if (this.selectedIndex < 0)
            {
                this.selectedIndex = this.players.size() > 0 ? this.players.size() - 1 : 0;
            }

            this.selectionChanged = true;
        }
        else if (GameScreen.keyDown[6])
        {
            GameScreen.keyDown[6] = false;
            ++this.selectedIndex;

            if (this.selectedIndex >= this.players.size())
            {
                this.selectedIndex = 0;
            }

            this.selectionChanged = true;
        }

        // While a dialog text field is open, a click above its bottom edge is consumed here, so it
        // does not start a drag.
        if (GameScreen.pointerClick[0] && DialogScreen.inputField != null && GameScreen.isPointerInRect(0, 0, GameScreen.screenWidth, DialogScreen.bottomY - 5))
        {
            GameScreen.pointerClick[0] = false;
        }

        // A click inside the card strip starts a touch, recording the scroll position and frame it
        // began at.
        if (GameScreen.pointerClick[0] && GameScreen.isPointerInRect(0, this.startY, this.viewWidth, this.itemWidth))
        {
            GameScreen.pointerClick[0] = false;
            this.scrollAtTouch = this.scrollPos;
            this.touchTime = this.frameCount;
            this.touchActive = true;
        }

        if (this.touchActive)
        {
            int pointerDelta = GameScreen.getPointerDeltaX();
            long tickDelta = this.frameCount - this.touchTime;

            if (GameScreen.pointerDown[0])
            {
                // Every third global frame samples the finger's x and the time, giving the
                // reference that the fling speed is measured against on release.
                if (GameScreen.frameCount % 3 == 0)
                {
                    this.touchX = GameScreen.pointerX[0];
                    this.holdStartTick = this.frameCount;
                }

                this.flingVelocity = 0;
                int index;

                // Movement under 20 pixels counts as a tap on a card. For example, scroll 150,
                // finger at x 130 and width 100 select index 2.
                if (Math.abs(pointerDelta) < 20 && (index = (this.targetScroll + GameScreen.pointerX[0]) / this.itemWidth) >= 0 && index < this.players.size())
                {
                    this.selectedIndex = index;
                }

                if (MathUtil.absValue(pointerDelta) >= 20)
                {
                    this.dragged = true;
                }
                else if (tickDelta > 3L && tickDelta < 8L)
                {
                    this.dragged = false;
                }

                // The strip follows the finger from where it was at touch start; past either end
                // it moves at a third of the finger's distance.
                this.targetScroll = this.scrollAtTouch + pointerDelta;

                if (this.targetScroll < 0 || this.targetScroll > this.maxScroll)
                {
                    this.targetScroll = this.scrollAtTouch + pointerDelta / 3;
                }

                this.scrollPos = this.targetScroll;
            }

            if (GameScreen.pointerUp[0])
            {
                this.touchActive = false;
                int elapsed = (int)(this.frameCount - this.holdStartTick);
                int dist;

                // A release more than 40 pixels from the last sample, within 10 frames of it and
                // inside the range starts a fling. For example, 60 pixels over 3 frames gives
                // 60/3*10 = 200.
                if (MathUtil.absValue(dist = this.touchX - GameScreen.pointerX[0]) > 40 && elapsed < 10 && elapsed > 0 && this.targetScroll > 0 && this.targetScroll < this.maxScroll)
                {
                    this.flingVelocity = dist / elapsed * 10;
                }

                this.holdStartTick = -1L;

                // A tap of 4 frames or less rebuilds the menu 5 frames later through settleTimer;
                // a longer press without a drag rebuilds it at once.
                if (Math.abs(pointerDelta) < 20)
                {
                    if (tickDelta <= 4L)
                    {
                        this.dragged = false;
                        this.settleTimer = 5;
                    }
                    else if (!this.dragged)
                    {
                        this.buildMenu();
                    }
                }

                // Clears the pointer state so no other handler acts on the same release.
                GameScreen.pointerDown[0] = false;
                GameScreen.pointerUp[0] = false;
            }
        }

        if (this.selectionChanged)
        {
            this.buildMenu();
            int j = this.itemWidth;
            // Centres the selected card. For example, index 3, width 100 and a 240 view give
            // 300-120+50 = 230, which is then clamped to the scroll range.
            this.targetScroll = this.selectedIndex * j - this.viewWidth / 2 + j / 2;

            if (this.targetScroll > this.maxScroll)
            {
                this.targetScroll = this.maxScroll;
            }
            else if (this.targetScroll < 0)
            {
                this.targetScroll = 0;
            }
        }
    }

    /**
     * Acts on the selected entry. If selectedIndex is past the end, data stays null and no request
     * is sent.
     */
    public final void onButton(int id)
    {
        SquadEntry data = null;

        if (this.selectedIndex < this.players.size())
        {
            data = (SquadEntry)this.players.elementAt(this.selectedIndex);
        }

        switch (id)
        {
            // Join sends a request for the entry's squad but keeps the screen open.
            case 1001:
                if (data != null)
                {
                    PacketSender.getInstance().sendJoinTeamRequest(data.squadId);
                    GameScreen.addMessage("Đã gửi yêu cầu");
                }

                break;

            // Close clears the sub-scene. Invite mode returns to the world map's focus menu, and
            // join mode removes the overlay.
            case 1002:
                GameScreen.subScene = null;

                if (this.mode == MODE_INVITE)
                {
                    WorldMapScreen.getInstance().showFocusMenu();
                }
                else
                {
                    GameScreen.overlay = null;
                }

                break;

            // Invite and cancel reuse the close path through onButton(1002) after sending.
            case 1003:
                if (data != null)
                {
                    PacketSender.getInstance().sendGroupInvite(data.playerId);
                    GameScreen.addMessage("Đã gửi yêu cầu");
                    this.onButton(1002);
                }

                break;

            case 1004:
                if (data != null)
                {
                    PacketSender.getInstance().sendCancelJoinRequest(data.squadId);
                    GameScreen.addMessage("Đã gửi yêu cầu");
                    this.onButton(1002);
                }
        }
    }

    /**
     * Reloads the list in full through setPlayers, which rebuilds the menu and resets the scroll
     * to 0.
     */
    public final void refresh(Vector list)
    {
        this.setPlayers(list);
    }

    public final void render(ScaledGraphics g)
    {
        GameScreen.applyCamera(g);
        TileScreen.drawBackground(g);
        GameImages.drawHeaderBar(g, 0);
        FloatingText.drawStats(g, GameScreen.screenWidth - 5, SoftKeyScreen.headerHeight / 2, true, false, true);
        Fonts.titleFont.drawString(g, this.mode == MODE_JOIN ? "DANH SÁCH ĐỘI" : "MỜI", (SoftKeyScreen.headerHeight - Fonts.titleFont.getHeight()) / 2, SoftKeyScreen.headerHeight / 2 - Fonts.titleFont.getHeight() / 2, 0);
        // Shifts the drawing origin to the strip's top and by the scroll offset, so cards are
        // drawn at index times itemWidth.
        g.translate(0, this.startY);
        g.translate(-this.scrollPos, 10);
        int index;

        // Draws only the visible cards plus a margin. For example, scroll 250, width 100 and
        // screen 240 draw indices 1 to 4.
        if ((index = this.scrollPos / this.itemWidth - 1) < 0)
        {
            index = 0;
        }

        int end;

        if ((end = index + GameScreen.screenWidth / this.itemWidth + 2) > this.players.size())
        {
            end = this.players.size();
        }

        for (; index < end; ++index)
        {
            SquadEntry entry = (SquadEntry)this.players.elementAt(index);
            // Each card is centred at index*itemWidth+1+itemWidth/2, and the focus frame is
            // layered over the selected one.
            g.drawImage(InventoryScreen.popupImage, index * this.itemWidth + 1 + this.itemWidth / 2, 3 + this.itemWidth / 2, 3);

            if (this.selectedIndex == index)
            {
                g.drawImage(InventoryScreen.focusImages[0], index * this.itemWidth + 1 + this.itemWidth / 2, 3 + this.itemWidth / 2, 3);
            }

            if (this.mode != MODE_JOIN)
            {
                Fonts.textFont.drawString(g, entry.label, index * this.itemWidth + 1 + this.itemWidth / 2, 3 + this.itemWidth / 2 - Fonts.textFont.getHeight() / 2, 2);
            }
            else
            {
                // Join cards draw the badge 14 pixels above centre, then stack level, member count
                // and label upward from the bottom margin.
                Image image;

                if ((image = BigImageCache.getTileImage(entry.badgeId).image) != null)
                {
                    g.drawImage(image, index * this.itemWidth + 1 + this.itemWidth / 2, 3 + this.itemWidth / 2 - 14, 3);
                }

                Fonts.textFont.drawString(g, new StringBuffer("Lv ").append(entry.level).toString(), index * this.itemWidth + 1 + this.itemWidth / 2, 3 + this.itemWidth - 6 - 3 - Fonts.textFont.getHeight() * 3, 2);
                Fonts.textFont.drawString(g, new StringBuffer(String.valueOf(entry.memberCount)).append(" người").toString(), index * this.itemWidth + 1 + this.itemWidth / 2, 3 + this.itemWidth - 6 - 3 - (Fonts.textFont.getHeight() << 1), 2);
                Fonts.textFont.drawString(g, entry.label, index * this.itemWidth + 1 + this.itemWidth / 2, 3 + this.itemWidth - 6 - 3 - Fonts.textFont.getHeight(), 2);
            }
        }

        GameScreen.applyCamera(g);
    }
}
