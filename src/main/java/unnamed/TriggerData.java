package unnamed;

public final class TriggerData {
	public int x;
	public int y;
	public int range;
	public byte mode;
	public byte team;
	public byte ownerId = -1;
}
