/*
 * Builds and opens a menu of the shop items whose type matches this action's type. Each button
 * shows the item's stats title and, on a second line, its first positive price.
 */
package unnamed;

import java.util.Vector;

final class ItemListAction implements Action
{
    private byte type;
    private MapScreen screen;

    public ItemListAction(MapScreen screen, byte type)
    {
        this.screen = screen;
        this.type = type;
    }

    public final void run()
    {
        Vector list = new Vector();
        int money = PlayerActor.counter;
        int index = 0;

        while (true)
        {
            // After the last item the menu opens with a delay of 80.
            if (index >= MapScreen.getShopItems().size())
            {
                MapScreen.menuDelay = 80;
                MapScreen.openMenu(list);
                return;
            }

            if (this.type == ((ItemData)MapScreen.getShopItems().elementAt(index)).type)
            {
                ItemData item;
                ItemStats stats = MapScreen.findItemStats((short)(item = (ItemData)MapScreen.getShopItems().elementAt(index)).id);
                String priceText = "";
                int priceIndex = 0;

                // Only the first positive price is shown; zero or negative entries are skipped,
                // and if none is positive the price text stays empty. For example, prices {0, 500}
                // with 300 money give "#500" plus the suffix.
                while (priceIndex < item.prices.length)
                {
                    if (item.prices[priceIndex] <= 0)
                    {
                        ++priceIndex;
                    }
                    else
                    {
                        // The ice map shows the stone suffix and every other map the money suffix.
                        priceText = new StringBuffer(String.valueOf(priceText)).append(item.prices[priceIndex]).append(MapLoader.mapId == MapLoader.typeIce ? Fonts.stoneSuffix : Fonts.moneySuffix).toString();

                        // Values above the player's amount get a '#' marker
                        if (item.prices[priceIndex] > money)
                        {
                            priceText = new StringBuffer("#").append(priceText).toString();
                        }

                        break;
                    }
                }

                // Each button runs a UseItemAction for its item and takes its icon from the item's
                // stats.
                MenuButton menuButton;
                (menuButton = new MenuButton(new StringBuffer(String.valueOf(stats.title)).append("\n").append(priceText).toString(), new UseItemAction(this.screen, item))).iconId = stats.iconId;
                list.addElement(menuButton);
            }

            ++index;
        }
    }
}
