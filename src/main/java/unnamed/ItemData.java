/*
 * Plain holder for an item entry's id, rental days, prices, level requirement and display text.
 */
package unnamed;

public final class ItemData {
	public int id;
	public int daysLeft;
	public byte[] rentDays;
	public byte type;
	public byte group;
	public byte slot = -1;
	public byte frameType;
	public byte category;
	public int levelRequired;
	public int[] prices;
	public int[] coinPrices;
	public String caption;
	public boolean highlighted;
	public String[] nameLines;
}
