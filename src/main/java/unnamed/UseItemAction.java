/*
 * Sends a buy request for an item after checking the first positive entry in prices against
 * PlayerActor.counter.
 */
package unnamed;

final class UseItemAction implements Action {
    private ItemData target;

    public UseItemAction(MapScreen screen, ItemData target) {
        this.target = target;
    }

    public final void run() {
        int i = 0;
        // Non-positive prices are skipped. With prices {0, 50} and counter 30, the check stops at
        // 50, sets moneyBlinkTimer to 20 and sends nothing. If no price is positive, the request
        // is sent unchecked.
        while (i < target.prices.length) {
            if (target.prices[i] <= 0) {
                i++;
                continue;
            }
            if (target.prices[i] > PlayerActor.counter) {
                TileScreen.moneyBlinkTimer = 20;
                return;
            }
            break;
        }
        PacketSender.getInstance().sendBuyBattleItem((short) target.id);
    }
}
