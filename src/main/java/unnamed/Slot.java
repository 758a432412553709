package unnamed;

public final class Slot {
		public String label;
		public byte index;
		public byte level;
	}
