/*
 * Wraps a MIDP Graphics so callers draw in logical units. Each drawing and clipping call
 * multiplies its coordinates and sizes by the static scale before delegating, and the getters
 * divide device values back by it. The graphics field must be set before any call.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ScaledGraphics
{
	public Graphics graphics;
	/**
	 * Shared by all instances; 1 leaves coordinates unchanged.
	 */
	public static int scale = 1;

	public final void drawImage(Image image, int x, int y, int anchor)
	{
		x *= scale;
		y *= scale;
		graphics.drawImage(image, x, y, anchor);
	}

	public final void drawLine(int x1, int y1, int x2, int y2)
	{
		x1 *= scale;
		y1 *= scale;
		x2 *= scale;
		y2 *= scale;
		graphics.drawLine(x1, y1, x2, y2);
	}

	public final void drawRect(int x, int y, int w, int h, boolean fill)
	{
		// Outlines with four one-unit strips; the bottom strip is one unit wider so it also covers
		// the corner at (x + w, y + h), so w = 10 spans 11 units.
		fillRect(x, y, 1, h);
		fillRect(x + w, y, 1, h);
		fillRect(x, y, w, 1);
		fillRect(x, y + h, w + 1, 1);
	}

	public final void drawRegion(Image image, int x, int y, int w, int h, int transform, int dstX, int dstY, int anchor)
	{
		// The source rectangle is scaled too, so it is also given in logical units.
		dstX *= scale;
		dstY *= scale;
		x *= scale;
		y *= scale;
		w *= scale;
		h *= scale;
		graphics.drawRegion(image, x, y, w, h, transform, dstX, dstY, anchor);
	}

	public final void fillRect(int x, int y, int w, int h)
	{
		x *= scale;
		y *= scale;
		w *= scale;
		h *= scale;
		graphics.fillRect(x, y, w, h);
	}

	public final int getOffsetX() {
		// Integer division truncates, so with scale 2 a device offset of 5 reads as 2.
		return graphics.getTranslateX() / scale; }

	public final int getOffsetY() {
		return graphics.getTranslateY() / scale; }

	public final void setClip(int x, int y, int w, int h)
	{
		x *= scale;
		y *= scale;
		w *= scale;
		h *= scale;
		graphics.setClip(x, y, w, h);
	}

	public final void setColor(int color) {
		graphics.setColor(color); }

	public final void translate(int x, int y)
	{
		x *= scale;
		y *= scale;
		graphics.translate(x, y);
	}

	public static int getScaledWidth(Image image) {
		return image.getWidth() / scale; }

	public static int getScaledHeight(Image image) {
		return image.getHeight() / scale; }

	public final void drawFilteredImage(Image image, int x, int y, int flip, int anchor)
	{
		x *= scale;
		y *= scale;
		// Draws nothing when rotateImage returns null.
		image = MathUtil.rotateImage(image, flip, false);
		if (image != null) graphics.drawImage(image, x, y, anchor);
	}

	public final void drawImageAt(Image image, int x, int y, int flip, boolean isSmall)
	{
		drawImage(image, x, y, 0);
	}
}
