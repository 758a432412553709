package unnamed;

public final class Slot {
		public String value;
		public byte id;
		public byte cost;
	}
