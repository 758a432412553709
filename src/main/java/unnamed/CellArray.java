package unnamed;

public final class CellArray {
    public Cell2[] cells;

    public CellArray(int i) {
        if (i == 0) {
            cells = new Cell2[4];
        }
        if (i == 1) {
            cells = new Cell2[9];
        }
        if (i == 2) {
            cells = new Cell2[10];
        }
        if (i == 3) {
            cells = new Cell2[5];
        }
    }
}
