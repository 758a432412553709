/*
 * A map position with an optional NPC and slot; the three-argument constructor stores its byte as
 * facing.
 */
package unnamed;

public final class MapPoint {
	public int x;
	public int y;
	public int npcId = -1;
	public byte slot = -1;
	public byte arrivalState;
	public byte facing;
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
		this.facing = kind;
	}
}
