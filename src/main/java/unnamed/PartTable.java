/*
 * Holds PartCell slots sized by kind.
 */
package unnamed;

public final class PartTable {
    public PartCell[] cells;

    /**
     * Kinds 0-3 give 4, 9, 10, 5 slots; any other kind leaves cells null.
     */
    public PartTable(int kind) {
        if (kind == 0) {
            cells = new PartCell[4];
        }
        if (kind == 1) {
            cells = new PartCell[9];
        }
        if (kind == 2) {
            cells = new PartCell[10];
        }
        if (kind == 3) {
            cells = new PartCell[5];
        }
    }
}
