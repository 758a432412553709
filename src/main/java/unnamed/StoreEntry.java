/*
 * Plain record of a store name with two byte counters.
 */
package unnamed;

public final class StoreEntry {
		public String storeName;
		public byte listLoadCount;
		public byte readCount;
	}
