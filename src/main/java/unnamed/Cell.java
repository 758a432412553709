package unnamed;

final class Cell {
	public int size;
	public int y;
	public int posX;
	public int posY;
	
	public Cell(final Snow snow, final int row, final int index) {
		this.posX = 0;
		this.posY = index;
	}
}
