package unnamed;

final class ItemListAction implements Action
{
    private byte type;
    private GameScreen2 screen;

    public ItemListAction(GameScreen2 screen, byte type)
    {
        this.screen = screen;
        this.type = type;
    }

    public final void run()
    {
        MenuList list = new MenuList();
        int i = PlayerActor.counter;
        int i2 = 0;

        while (true)
        {
            if (i2 >= GameScreen2.getItems().size())
            {
                GameScreen2.menuDelay = 80;
                GameScreen2.openMenu(list);
                return;
            }

            int i3;

            if (this.type == (i3 = ((ItemData)GameScreen2.getItems().elementAt(i2)).type))
            {
                ItemData item;
                ItemStats stats = GameScreen2.findItemStats((short)(item = (ItemData)GameScreen2.getItems().elementAt(i2)).id);
                String s = "";
                int i4 = 0;

                while (i4 < item.prices.length)
                {
                    if (item.prices[i4] <= 0)
                    {
                        ++i4;
                    }
                    else
                    {
                        int i5 = item.prices[i4];
                        s = new StringBuffer(String.valueOf(s)).append(i5).append(MapLoader.mapId == MapLoader.typeIce ? Fonts.suffixMain : Fonts.suffixAlt).toString();

                        // Values above the player's amount get a '#' marker
                        if (item.prices[i4] > i)
                        {
                            s = new StringBuffer("#").append(s).toString();
                        }

                        break;
                    }
                }

                MenuButton menuButton;
                (menuButton = new MenuButton(new StringBuffer(String.valueOf(stats.title)).append("\n").append(s).toString(), new UseItemAction(this.screen, item))).iconId = stats.maxValue;
                list.addElement(menuButton);
            }

            ++i2;
        }
    }
}
