/*
 * Plain holder pairing a name and byte id with a byte array and an Image.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class BigImageEntry {
	public String name;
	public byte imageId;
	public byte[] data;
	public Image icon;
}
