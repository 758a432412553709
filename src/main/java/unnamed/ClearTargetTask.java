package unnamed;

final class ClearTargetTask implements Action {
    private ItemData item;

    public ClearTargetTask(InventoryScreen screen, ItemData item) {
        this.item = item;
    }

    public final void run() {
        ItemStats stats = InventoryScreen.getStats(
                InventoryScreen.instance, this.item);
        stats.detailsRequested = false;
        stats.primaryKeys = null;
        InventoryScreen.refreshFrom(InventoryScreen.getInstance(), 0);
    }
}
