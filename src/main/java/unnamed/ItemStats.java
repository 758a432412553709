/*
 * Describes an item: its identity, text and prices, plus two keyed attribute lists. Each list is
 * held as parallel key and value arrays and read by linear lookup. Static tables give each
 * attribute index its maximum, with a separate table for type 6.
 */
package unnamed;

public final class ItemStats {
	private static int[] primaryTable = new int[]{672, 1900, 144, 64, 117, 3, 280, 64, 110, 300, 110, 110, 110, 69, 110, 110, 110, 110, 144, 100, 110, 110, 110, 110, 110, 110, 110, 100, 100};
	private static int[] specialTable = new int[]{1000, 1000, 1, 1, 1, 1, 1, 1, 1, 170, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1};
	public static String[] attributeNames = new String[]{"Tấn công", "T.Độ bắn", "Chính xác", "Headshot", "Giáp", "Bắn L.Tục", "Rút máu", "Choáng", "", "Phạm vi", "", "", "Tỉ lệ", "", "Kháng bom", "K.Choáng", "Hồi máu", "Máu", "Chính xác", "Exp", "", "", "", "", "", "", "Bất tỉnh", "", "Mức kháng"};
	public static byte[] categoryOrder = new byte[]{-1, 0, 1, 3, 2, 7, 4, -1, -1, -1, 5, 6, -1, -1, -1, -1};
	public short id;
	public short iconId;
	public byte partIndex;  // index into PlayerActor.partTables (-112: the byte after the icon id)
	public String title;
	public String description;
	public String caption;
	public byte category;
	public byte subType;
	public short cooldown;
	public int cost;
	public int duration;
	public byte rank;
	public byte level;
	public static byte stackableRank = 1;
	public byte[] rentDays;
	public int[] prices;
	public int[] coinPrices;
	public byte[] primaryKeys;
	public byte[] secondaryKeys;
	public int[] primaryValues;
	public int[] secondaryValues;
	public short durability;
	public short[] requirements = new short[2];
	public byte slot;
	public int daysLeft;
	public int quantity;
	public byte rarity = 0;
	public byte upgradeLevel = 0;
	public boolean detailsRequested;
	public int weight;
	public int breakChance;

	/**
	 * Returns the value paired with the first matching key, or 0 when there is no key array or no
	 * match.
	 */
	public final int findPrimaryValue(int key) {
		if(this.primaryKeys != null) {
			for(int index = 0; index < this.primaryKeys.length; ++index) {
				if(this.primaryKeys[index] == key) {
					return this.primaryValues[index];
				}
			}

			return 0;
		} else {
			return 0;
		}
	}

	/**
	 * Performs the same lookup on the secondary lists, but secondaryKeys must not be null.
	 */
	public final int findSecondaryValue(int key) {
		for(int index = 0; index < this.secondaryKeys.length; ++index) {
			if(this.secondaryKeys[index] == key) {
				return this.secondaryValues[index];
			}
		}

		return 0;
	}

	public static int maxAttributeValue(int tableType, int index) {
		// Type 6 reads the 20-entry special table; any other type reads the 29-entry primary
		// table, whose length matches attributeNames. The index must fit the chosen table.
		return tableType == 6?specialTable[index]:primaryTable[index];
	}
}
