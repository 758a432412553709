package unnamed;

public final class ItemData {
	public int id;
	public int value;
	public byte[] data;
	public byte type;
	public byte slot = -1;
	public byte quality;
	public byte tier;
	public int count;
	public int[] statIds;
	public int[] statValues;
	public String name;
	public boolean locked;
	public String[] descriptions;
}
