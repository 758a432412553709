package unnamed;

public final class CellArray {
    public Cell2[] cells;

    public CellArray(int kind) {
        if (kind == 0) {
            cells = new Cell2[4];
        }
        if (kind == 1) {
            cells = new Cell2[9];
        }
        if (kind == 2) {
            cells = new Cell2[10];
        }
        if (kind == 3) {
            cells = new Cell2[5];
        }
    }
}
