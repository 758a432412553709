package unnamed;

import javax.microedition.lcdui.Image;

public final class ItemEntry {
	public String name;
	public byte kind;
	public byte[] data;
	public Image icon;
}
