package unnamed;

final class Cell {
	public int x;
	public int y;
	public int state;
	public int index;
	
	public Cell(final Snow snow, final int row, final int index) {
		this.state = 0;
		this.index = index;
	}
}
