package unnamed;

import javax.microedition.lcdui.Image;
import main.GameScreen;

public final class TeamListMenu extends BaseScreen implements IntListener
{
    private static TeamListMenu instance;
    public static byte MODE_JOIN = 0;
    public static byte MODE_INVITE = 1;
    public int mode;
    private MenuList players;
    private int scrollStart;
    private int viewWidth;
    private int selectedIndex = 0;
    private int itemWidth;
    private int startY;
    private int scrollY;
    private int targetScrollY;
    private int velScrollY;
    private int velScrollY2;
    private int maxScrollY;
    private int lastScrollY = 0;
    private int lastTouchX;
    private int scrollAccum;
    private int velocityDecel;
    private boolean flag = false;
    private boolean dragged;
    private boolean selectionChanged;
    private long selectTime;
    private long frameCount;
    private long pressTime;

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

    public TeamListMenu()
    {
        this.viewWidth = GameScreen.screenWidth;
        this.itemWidth = 100;
        this.scrollStart = 0;

        if (GameScreen.screenHeight < 300)
        {
            this.startY = (short)(BattleMenu.menuX - 6);
            this.itemWidth = 70;
        }
        else
        {
            this.startY = (short)BattleMenu.menuX;
        }

        this.extraButton = new MenuButton("Đóng", this, 1002);
    }

    public final void setPlayers(MenuList list)
    {
        InventoryScreen.loadImages();
        int i = list.size() - 1;

        while (true)
        {
            if (i < 0)
            {
                this.players = list;

                if (GameScreen.overlay == null)
                {
                    DialogScreen dialog;
                    GameScreen.overlay = dialog = DialogScreen.getInstance();
                }

                this.buildMenu();
                this.itemWidth = ScaledGraphics.getScaledWidth(InventoryScreen.popupImage);
                this.maxScrollY = list.size() * this.itemWidth - this.viewWidth;

                if (this.maxScrollY < 0)
                {
                    this.maxScrollY = 0;
                }

                this.scrollY = 0;
                this.targetScrollY = 0;
                this.setActive();
                return;
            }

            ObjectData data;

            if ((data = (ObjectData)list.elementAt(i)).label.length() > 9)
            {
                data.label = new StringBuffer(String.valueOf(data.label.substring(0, 9))).append("...").toString();
            }

            if (data.x == PlayerActor.getLocalPlayer().targetId)
            {
                list.removeElement(data);
            }

            --i;
        }
    }

    private void buildMenu()
    {
        ObjectData selected = null;

        if (this.selectedIndex < this.players.size())
        {
            selected = (ObjectData)this.players.elementAt(this.selectedIndex);
        }

        MenuList menu = new MenuList();

        if (this.mode == 0)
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
                        button.align = 2;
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

    public final void onEnter()
    {
        if (this.velocityDecel > 0)
        {
            --this.velocityDecel;

            if (this.velocityDecel == 0)
            {
                TeamListMenu self = this;
                this.buildMenu();
            }
        }

        if (this.velScrollY2 != 0)
        {
            if (this.targetScrollY < 0 || this.targetScrollY > this.maxScrollY)
            {
                this.velScrollY2 -= this.velScrollY2 / 4;
                this.targetScrollY += this.velScrollY2 / 20;

                if (this.velScrollY2 / 10 <= 1)
                {
                    this.velScrollY2 = 0;
                }
            }

            if (this.targetScrollY < 0)
            {
                if (this.targetScrollY < -this.viewWidth / 2)
                {
                    this.targetScrollY = -this.viewWidth / 2;
                    this.scrollY = 0;
                    this.velScrollY2 = 0;
                }
            }
            else if (this.targetScrollY > this.maxScrollY)
            {
                if (this.targetScrollY > this.maxScrollY + this.viewWidth / 2)
                {
                    this.targetScrollY = this.maxScrollY + this.viewWidth / 2;
                    this.scrollY = this.maxScrollY;
                    this.velScrollY2 = 0;
                }
            }
            else
            {
                this.targetScrollY += this.velScrollY2 / 10;
            }

            this.scrollY = this.targetScrollY;
            this.velScrollY2 -= this.velScrollY2 / 10;

            if (this.velScrollY2 / 10 == 0)
            {
                this.velScrollY2 = 0;
            }
        }
        else if (this.targetScrollY < 0)
        {
            this.scrollY = 0;
        }
        else if (this.targetScrollY > this.maxScrollY)
        {
            this.scrollY = this.maxScrollY;
        }

        if (this.targetScrollY != this.scrollY)
        {
            // Ease toward the scroll target, keeping the fractional remainder in 1/16 steps
            this.velScrollY = this.scrollY - this.targetScrollY << 2;
            this.scrollAccum += this.velScrollY;
            this.targetScrollY += this.scrollAccum >> 4;
            this.scrollAccum &= 15;
        }
    }

    public final void handleInput()
    {
        super.handleInput();
        ++this.frameCount;

        if (this.frameCount < 0L)
        {
            this.frameCount = 0L;
        }

        this.selectionChanged = false;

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

        if (GameScreen.pointerClick[0] && DialogScreen.bubble != null && GameScreen.isPointerInRect(0, 0, GameScreen.screenWidth, DialogScreen.bottomY - 5))
        {
            GameScreen.pointerClick[0] = false;
        }

        if (GameScreen.pointerClick[0] && GameScreen.isPointerInRect(0, this.startY, this.viewWidth, this.itemWidth))
        {
            GameScreen.pointerClick[0] = false;
            this.lastScrollY = this.targetScrollY;
            this.pressTime = this.frameCount;
            this.flag = true;
        }

        if (this.flag)
        {
            int i = GameScreen.getPointerDeltaX();
            long l = this.frameCount - this.pressTime;

            if (GameScreen.pointerDown[0])
            {
                if (GameScreen.idleTicks % 3 == 0)
                {
                    this.lastTouchX = GameScreen.pointerX[0];
                    this.selectTime = this.frameCount;
                }

                this.velScrollY2 = 0;
                int index;

                if (Math.abs(i) < 20 && (index = (this.scrollY + GameScreen.pointerX[0]) / this.itemWidth) >= 0 && index < this.players.size())
                {
                    this.selectedIndex = index;
                }

                if (MathUtil2.absValue(i) >= 20)
                {
                    this.dragged = true;
                }
                else if (l > 3L && l < 8L)
                {
                    this.dragged = false;
                }

                this.scrollY = this.lastScrollY + i;

                if (this.scrollY < 0 || this.scrollY > this.maxScrollY)
                {
                    this.scrollY = this.lastScrollY + i / 3;
                }

                this.targetScrollY = this.scrollY;
            }

            if (GameScreen.pointerDragged[0])
            {
                this.flag = false;
                int elapsed = (int)(this.frameCount - this.selectTime);
                int dist;

                if (MathUtil2.absValue(dist = this.lastTouchX - GameScreen.pointerX[0]) > 40 && elapsed < 10 && elapsed > 0 && this.scrollY > 0 && this.scrollY < this.maxScrollY)
                {
                    this.velScrollY2 = dist / elapsed * 10;
                }

                this.selectTime = -1L;

                if (Math.abs(i) < 20)
                {
                    if (l <= 4L)
                    {
                        this.dragged = false;
                        this.velocityDecel = 5;
                    }
                    else if (!this.dragged)
                    {
                        TeamListMenu self = this;
                        this.buildMenu();
                    }
                }

                GameScreen.pointerDown[0] = false;
                GameScreen.pointerDragged[0] = false;
            }
        }

        if (this.selectionChanged)
        {
            this.buildMenu();
            int j = this.itemWidth;
            this.scrollY = this.selectedIndex * j - this.viewWidth / 2 + j / 2;

            if (this.scrollY > this.maxScrollY)
            {
                this.scrollY = this.maxScrollY;
            }
            else if (this.scrollY < 0)
            {
                this.scrollY = 0;
            }
        }
    }

    public final void onButton(int action)
    {
        ObjectData data = null;

        if (this.selectedIndex < this.players.size())
        {
            data = (ObjectData)this.players.elementAt(this.selectedIndex);
        }

        switch (action)
        {
            case 1001:
                if (data != null)
                {
                    PacketSender.getInstance().sendShortCommandH(data.y);
                    GameScreen.addMessage("Đã gửi yêu cầu");
                }

                break;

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

            case 1003:
                if (data != null)
                {
                    PacketSender.getInstance().sendIntCommandE(data.x);
                    GameScreen.addMessage("Đã gửi yêu cầu");
                    this.onButton(1002);
                }

                break;

            case 1004:
                if (data != null)
                {
                    PacketSender.getInstance().sendShortCommandJ(data.y);
                    GameScreen.addMessage("Đã gửi yêu cầu");
                    this.onButton(1002);
                }
        }
    }

    public final void refresh(MenuList list)
    {
        this.setPlayers(list);
    }

    public final void render(ScaledGraphics g)
    {
        GameScreen.applyCamera(g);
        TileScreen.drawBackground(g);
        GameImages.drawWaterLine(g, 0);
        FloatingText.drawStats(g, GameScreen.screenWidth - 5, BattleMenu.menuX / 2, true, false, true);
        Fonts.titleFont.drawText(g, this.mode == 0 ? "DANH SÁCH ĐỘI" : "MỜI", (BattleMenu.menuX - Fonts.titleFont.getHeight()) / 2, BattleMenu.menuX / 2 - Fonts.titleFont.getHeight() / 2, 0);
        g.translate(0, this.startY);
        TeamListMenu self = this;
        g.translate(-self.targetScrollY, 10);
        int index;

        if ((index = self.targetScrollY / self.itemWidth - 1) < 0)
        {
            index = 0;
        }

        int end;

        if ((end = index + GameScreen.screenWidth / self.itemWidth + 2) > self.players.size())
        {
            end = self.players.size();
        }

        for (; index < end; ++index)
        {
            ObjectData entry = (ObjectData)self.players.elementAt(index);
            g.drawImage(InventoryScreen.popupImage, index * self.itemWidth + 1 + self.itemWidth / 2, 3 + self.itemWidth / 2, 3);

            if (self.selectedIndex == index)
            {
                g.drawImage(InventoryScreen.focusImages[0], index * self.itemWidth + 1 + self.itemWidth / 2, 3 + self.itemWidth / 2, 3);
            }

            if (self.mode != 0)
            {
                Fonts.smallFont.drawText(g, entry.label, index * self.itemWidth + 1 + self.itemWidth / 2, 3 + self.itemWidth / 2 - Fonts.smallFont.getHeight() / 2, 2);
            }
            else
            {
                Image image;

                if ((image = BigImageCache.getTileImage(entry.level).image) != null)
                {
                    g.drawImage(image, index * self.itemWidth + 1 + self.itemWidth / 2, 3 + self.itemWidth / 2 - 14, 3);
                }

                Fonts.bodyFont.drawText(g, new StringBuffer("Lv ").append(entry.width).toString(), index * self.itemWidth + 1 + self.itemWidth / 2, 3 + self.itemWidth - 6 - 3 - Fonts.smallFont.getHeight() * 3, 2);
                Fonts.bodyFont.drawText(g, new StringBuffer(String.valueOf(entry.height)).append(" người").toString(), index * self.itemWidth + 1 + self.itemWidth / 2, 3 + self.itemWidth - 6 - 3 - (Fonts.smallFont.getHeight() << 1), 2);
                Fonts.smallFont.drawText(g, entry.label, index * self.itemWidth + 1 + self.itemWidth / 2, 3 + self.itemWidth - 6 - 3 - Fonts.smallFont.getHeight(), 2);
            }
        }

        GameScreen.applyCamera(g);
    }
}
