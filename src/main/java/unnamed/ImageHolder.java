/*
 * Mutable box holding a single Image reference that callers can replace.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class ImageHolder {

    public Image image;
}
