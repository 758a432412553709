/*
 * Confirms a shop purchase.
 */
package unnamed;

import java.util.Vector;

final class ConfirmAction implements Action
{
    private ItemData item;

    public ConfirmAction(InventoryScreen i, ItemData itemData)
    {
        this.item = itemData;
    }

    public final void run()
    {
        // The buy request goes out only when the item can be bought and a price row is selected
        // (-1 means none). It then shows the wait text with no option buttons and clears both the
        // ammo-buying and price-choosing states.
        if (InventoryScreen.getInstance().canBuy(this.item) && InventoryScreen.getSelectedPriceRow(InventoryScreen.getInstance()) != -1)
        {
            PacketSender.getInstance().sendBuyItem(this.item.id, InventoryScreen.getPriceKind(InventoryScreen.getInstance()), InventoryScreen.getPriceIndex(InventoryScreen.getInstance()));
            DialogScreen.getInstance().showOptions(new Vector(), Labels.waitText, false);
            InventoryScreen.clearBuyingAmmo(InventoryScreen.getInstance(), false);
            InventoryScreen.clearChoosingPrice(InventoryScreen.getInstance(), false);
        }
    }
}
