package unnamed;

final class ConfirmAction implements Action
{
    private ItemData item;

    public ConfirmAction(InventoryScreen i, ItemData itemData)
    {
        this.item = itemData;
    }

    public final void run()
    {
        if (InventoryScreen.getInstance().canUseItem(this.item) && InventoryScreen.getSelected(InventoryScreen.getInstance()) != -1)
        {
            PacketSender.getInstance().sendBuyItem(this.item.id, InventoryScreen.getSubIndexB(InventoryScreen.getInstance()), InventoryScreen.getSubIndex(InventoryScreen.getInstance()));
            DialogScreen.getInstance().showOptions(new MenuList(), Labels.waitText, false);
            InventoryScreen.clearSubMode(InventoryScreen.getInstance(), false);
            InventoryScreen.clearBusy(InventoryScreen.getInstance(), false);
        }
    }
}
