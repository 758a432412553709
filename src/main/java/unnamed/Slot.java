package unnamed;

public final class Slot {
		public String storeName;
		public byte listLoadCount;
		public byte readCount;
	}
