/*
 * A deferred action that marks one item's stats as no longer requesting details, drops its
 * primaryKeys, and refreshes the shared inventory screen from index 0.
 */
package unnamed;

final class ClearItemDetailsTask implements Action {
    private ItemData item;

    public ClearItemDetailsTask(InventoryScreen screen, ItemData item) {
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
