package unnamed;

final class ClearTargetTask implements Action {
    private ItemData eachItem;

    public ClearTargetTask(InventoryScreen screen, ItemData item) {
        this.eachItem = item;
    }

    public final void run() {
        ItemStats stats = InventoryScreen.getItemData(
                InventoryScreen.instance, this.eachItem);
        stats.detailsRequested = false;
        stats.primaryKeys = null;
        InventoryScreen.refreshFrom(InventoryScreen.getInstance(), 0);
    }
}
