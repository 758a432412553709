package unnamed;

public final class MapPoint {
	public int x;
	public int y;
	public int targetId = -1;
	public byte slot = -1;
	public byte count;
	public byte kind;
	public boolean done;

	public MapPoint() {
	}

	public MapPoint(int x, int y) {
		this.x = x;
		this.y = y;
	}

	public MapPoint(int x, int y, byte kind) {
		this.x = x;
		this.y = y;
		this.kind = kind;
	}
}
