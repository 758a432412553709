/*
 * Action that asks the server to renew an item when the inventory screen allows the purchase. It
 * then shows a waiting dialog, requests a fresh inventory and clears the screen's ammo and price
 * selection.
 */
package unnamed;

import java.util.Vector;

final class RenewItemAction implements Action {
    private ItemData target;

    public RenewItemAction(InventoryScreen screen, ItemData item) {
        target = item;
    }

    /**
     * Nothing happens when canBuy refuses; the tab sent is the second panel's when that panel has
     * focus, otherwise the main one.
     */
    public final void run() {
        if (InventoryScreen.getInstance().canBuy(target)) {
            byte tab = (InventoryScreen.isSecondFocus(InventoryScreen.getInstance()) ? InventoryScreen.getInstance().secondTab : InventoryScreen.getInstance().tab);
            PacketSender.getInstance().sendRenewal(tab, target.slot, InventoryScreen.getPriceKind(InventoryScreen.getInstance()), InventoryScreen.getPriceIndex(InventoryScreen.getInstance()));
            DialogScreen.getInstance().showOptions(new Vector(), Labels.waitText, false);
            PacketSender.getInstance().requestInventory(1);
            InventoryScreen.clearBuyingAmmo(InventoryScreen.getInstance(), false);
            InventoryScreen.clearChoosingPrice(InventoryScreen.getInstance(), false);
        }
    }
}
