package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

// The game's fonts: a MIDP system font and a colour, drawn through ScaledGraphics
public final class Fonts {
	// Plain white text
	public static Fonts textFont;
	// Bold titles
	public static Fonts titleFont;
	// Yellow highlight (toasts of another style, speaker names)
	public static Fonts highlightFont;
	// Red warning (unaffordable prices, '#' lines, enemy names)
	public static Fonts warningFont;
	// Green bonus (stat bonuses, allied names)
	public static Fonts bonusFont;
	// Grey placeholder text of empty input fields
	public static Fonts greyFont;
	// Black text on the white speech bubbles
	public static Fonts bubbleFont, bubblePlainFont;

	// Currency and unit suffixes
	public static String moneySuffix = " xu";
	public static String goldSuffix = " lượng";
	public static String pointsSuffix = " điểm";
	public static String[] extraCurrencySuffixes = { " vé", " sao" };
	public static String shellSuffix = " vỏ sò";
	public static String timesSuffix = " lần";
	public static String expSuffix = " exp";
	public static String stoneSuffix = " đá";
	public static String unit = "";

	private Font face;
	private int color;

	public Fonts(int style, int color) {
		// Scale 3 or more uses large, 2 medium, anything else small; sizes are fixed here, so init
		// must run after scale is set.
		int size = ScaledGraphics.scale >= 3 ? Font.SIZE_LARGE : ScaledGraphics.scale == 2 ? Font.SIZE_MEDIUM : Font.SIZE_SMALL;
		this.face = Font.getFont(Font.FACE_SYSTEM, style, size);
		this.color = color;
	}

	public static void init() {
		textFont = new Fonts(Font.STYLE_PLAIN, 0xFFFFFF);
		titleFont = new Fonts(Font.STYLE_BOLD, 0xFFFFFF);
		highlightFont = new Fonts(Font.STYLE_BOLD, 0xFFE04A);
		warningFont = new Fonts(Font.STYLE_PLAIN, 0xFF4A3A);
		bonusFont = new Fonts(Font.STYLE_PLAIN, 0x5AE05A);
		greyFont = new Fonts(Font.STYLE_PLAIN, 0x9A9A9A);
		bubbleFont = new Fonts(Font.STYLE_BOLD, 0x000000);
		bubblePlainFont = new Fonts(Font.STYLE_PLAIN, 0x000000);
	}

	// Draw s with its top at y; align 0 = left of x, 1 = right of x, 2 = centred on x
	public final void drawString(ScaledGraphics g, String s, int x, int y, int align) {
		if (s == null) {
			return;
		}
		int anchor = align == 1 ? Graphics.RIGHT : align == 2 ? Graphics.HCENTER : Graphics.LEFT;
		g.graphics.setFont(this.face);
		g.graphics.setColor(this.color);
		// Logical coordinates are multiplied by the scale: at scale 2, x 10 is drawn at device x
		// 20.
		g.graphics.drawString(s, x * ScaledGraphics.scale, y * ScaledGraphics.scale, anchor | Graphics.TOP);
	}

	// Line height in logical pixels
	public final int getHeight() {
		// Integer division: a 15-pixel face at scale 2 gives a height of 7.
		return this.face.getHeight() / ScaledGraphics.scale;
	}

	// Width of s in logical pixels
	public final int stringWidth(String s) {
		// Also integer division, so widths round down.
		return this.face.stringWidth(s) / ScaledGraphics.scale;
	}

	// Split text into lines no wider than maxWidth; '\n' is a hard break
	public final String[] wrap(String text, int maxWidth) {
		Vector lines = new Vector();
		int start = 0;
		while (true) {
			// Empty text gives one empty line, and a trailing '\n' adds a final empty line.
			int end = text.indexOf('\n', start);
			wrapParagraph(end < 0 ? text.substring(start) : text.substring(start, end), maxWidth, lines);
			if (end < 0) {
				break;
			}
			start = end + 1;
		}
		String[] result = new String[lines.size()];
		lines.copyInto(result);
		return result;
	}

	private void wrapParagraph(String text, int maxWidth, Vector lines) {
		String line = "";
		int i = 0;
		while (i < text.length()) {
			int space = text.indexOf(' ', i);
			String word = space < 0 ? text.substring(i) : text.substring(i, space);
			i = space < 0 ? text.length() : space + 1;
			String joined = line.length() == 0 ? word : line + " " + word;
			if (stringWidth(joined) <= maxWidth) {
				line = joined;
				continue;
			}
			if (line.length() > 0) {
				lines.addElement(line);
			}
			// a word wider than the whole line is broken between characters
			while (word.length() > 1 && stringWidth(word) > maxWidth) {
				int n = word.length() - 1;
				while (n > 1 && stringWidth(word.substring(0, n)) > maxWidth) {
					n--;
				}
				lines.addElement(word.substring(0, n));
				word = word.substring(n);
			}
			// The rest of a broken word starts the next line.
			line = word;
		}
		// The last line is always added, even when empty.
		lines.addElement(line);
	}
}
