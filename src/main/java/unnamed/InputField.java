/*
 * Edits a one-line text field in two ways. On keypad phones handleKey uses multi-tap: pressing the
 * same digit again within 800 ms replaces the last character with the key's next letter. On touch
 * screens update opens a MIDP TextBox, and its listener writes the result back. paint draws a
 * three-part frame or a plain box, then the hint or the masked, scrolled text, and a blinking
 * caret. The clear button's action is run, which deletes the last character.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

import main.GameMidlet;
import main.GameScreen;

// One-line text input field: keypad multi-tap, or the native TextBox on touch screens.
// Its run() (the clear button's action) deletes the last character.
public final class InputField implements Action {
	// 0 = lower case, 2 = upper case letters (long press of '#')
	public static int displayMode = 0;
	/**
	 * Indexed by the key code minus 48 ('0'). Key '2' cycles a, b, c, 2.
	 */
	private static final String[] keyLetters = { " 0", ".,?!'-@:/1", "abc2", "def3", "ghi4", "jkl5", "mno6", "pqrs7", "tuv8", "wxyz9" };

	public String hint = "";
	public String text = "";
	public int x;
	public int y;
	public int width;
	public int height;
	public boolean focused;
	public boolean submitted;
	public boolean focusRequested;
	public Action action;
	public MenuButton clearButton;
	// 0 any, 1 numeric, 2 password, 3 letters and digits
	private int inputMode;
	private int maxLength = 100;
	/**
	 * A value of -1 means no multi-tap is pending, so the next digit starts a new character.
	 */
	private int lastKey = -1;
	private int tapIndex;
	private long lastKeyTime;
	private int caretTick;

	public InputField() {
		// The field is its own action, so the clear button calls run().
		this.action = this;
		this.clearButton = new MenuButton("Xóa", this);
	}

	public final String getText() {
		return this.text;
	}

	public final void setText(String s) {
		this.text = s;
		this.lastKey = -1;
	}

	public final void setWidth(int w) {
		this.width = w;
	}

	public final void setMaxLength(int n) {
		this.maxLength = n;
	}

	public final void setInputMode(int mode) {
		this.inputMode = mode;
	}

	public final void run() {
		deleteLast();
	}

	public final void deleteLast() {
		if (this.text.length() > 0) {
			this.text = this.text.substring(0, this.text.length() - 1);
		}
		this.lastKey = -1;
	}

	// Edit the text in the phone's own editor; TextBoxCommand writes it back
	public final void open() {
		// Mode 3 maps to ANY here; only handleKey limits it to letters and digits.
		int constraints = this.inputMode == 1 ? TextField.NUMERIC : this.inputMode == 2 ? TextField.PASSWORD : TextField.ANY;
		// The capacity is at least the current text length, so a text longer than maxLength (set
		// through setText) still fits when setString is called.
		TextBox textBox = new TextBox(this.hint, null, Math.max(this.maxLength, this.text.length()), constraints);
		textBox.setString(this.text);
		textBox.addCommand(new Command("OK", Command.OK, 0));
		textBox.addCommand(new Command("Hủy", Command.CANCEL, 1));
		textBox.setCommandListener(new TextBoxCommand(this, textBox));
		Display.getDisplay(GameMidlet.midlet).setCurrent(textBox);
	}

	// Per frame: caret blink, end of a multi-tap, taps on the field
	public final void update() {
		this.caretTick++;
		// After 800 ms without a key, the next press of the same key appends a new character.
		if (this.lastKey >= 0 && System.currentTimeMillis() - this.lastKeyTime > 800L) {
			this.lastKey = -1;
		}
		if (!GameScreen.touchEnabled) {
			return;
		}
		if (this.focusRequested) {
			this.focusRequested = false;
			open();
		} else if (GameScreen.pointerClick[0] && GameScreen.isPointerInRect(this.x, this.y, this.width, this.height)) {
			// The click is consumed so nothing else reacts to it.
			GameScreen.pointerClick[0] = false;
			this.focused = true;
			open();
		}
	}

	public final void handleKey(int key) {
		if (!this.focused) {
			return;
		}
		if (key == 8 || key == -8) {
			deleteLast();
			return;
		}
		// In numeric mode, digits skip multi-tap and fall through to the keyboard branch, which
		// appends them as they are.
		if (key >= 48 && key <= 57 && this.inputMode != 1) {
			String letters = keyLetters[key - 48];
			if (this.inputMode == 3) {
				// In mode 3, keys 0 and 1 give only their own digit.
				letters = key == 48 || key == 49 ? String.valueOf((char) key) : letters;
			}
			// tapIndex wraps: five presses of '2' give a, b, c, 2, then a again. The length check
			// stops the replace from running after a deletion has emptied the text.
			if (key == this.lastKey && System.currentTimeMillis() - this.lastKeyTime <= 800L && this.text.length() > 0) {
				this.tapIndex = (this.tapIndex + 1) % letters.length();
				this.text = this.text.substring(0, this.text.length() - 1);
			} else {
				this.tapIndex = 0;
				// The limit blocks only new characters; cycling replaces one, so it still works
				// when the text is full.
				if (this.text.length() >= this.maxLength) {
					return;
				}
			}
			char c = letters.charAt(this.tapIndex);
			this.text += displayMode == 2 ? Character.toUpperCase(c) : c;
			this.lastKey = key;
			this.lastKeyTime = System.currentTimeMillis();
			return;
		}
		// a character typed on a full keyboard
		if (key < 32 || key == 35 || key == 42 || this.text.length() >= this.maxLength) {
			return;
		}
		char c = (char) key;
		boolean digit = c >= '0' && c <= '9';
		boolean letter = (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z');
		if ((this.inputMode == 1 && !digit) || (this.inputMode == 3 && !digit && !letter)) {
			return;
		}
		this.text += c;
		this.lastKey = -1;
	}

	public final void paint(ScaledGraphics g) {
		Image[] frame = this.focused ? GameImages.tfFocusImages : GameImages.tfImages;
		if (frame != null && frame[0] != null && frame[1] != null && frame[2] != null) {
			int left = ScaledGraphics.getScaledWidth(frame[0]);
			int right = ScaledGraphics.getScaledWidth(frame[2]);
			// At least 1, so the loop still advances if the middle image has zero width.
			int tile = Math.max(1, ScaledGraphics.getScaledWidth(frame[1]));
			int tileHeight = ScaledGraphics.getScaledHeight(frame[1]);
			int top = this.y + (this.height - tileHeight) / 2;
			for (int i = this.x + left; i < this.x + this.width - right; i += tile) {
				// The last tile is cut to end at the right cap. With width 100, caps 10 and tile
				// 30, tiles start at x+10, x+40 and x+70 with widths 30, 30 and 20.
				g.drawRegion(frame[1], 0, 0, Math.min(tile, this.x + this.width - right - i), tileHeight, 0, i, top, 0);
			}
			g.drawImage(frame[0], this.x, top, 0);
			g.drawImage(frame[2], this.x + this.width - right, top, 0);
		} else {
			g.setColor(0x202020);
			g.fillRect(this.x, this.y, this.width, this.height);
			g.setColor(this.focused ? 0xFFE04A : 0x808080);
			g.drawRect(this.x, this.y, this.width, this.height, false);
		}
		int textY = this.y + this.height / 2 - Fonts.textFont.getHeight() / 2;
		if (this.text.length() == 0 && !this.focused) {
			Fonts.greyFont.drawString(g, this.hint, this.x + 5, textY, 0);
			return;
		}
		String shown = this.text;
		if (this.inputMode == 2) {
			StringBuffer stars = new StringBuffer();
			for (int i = 0; i < shown.length(); i++) {
				stars.append('*');
			}
			shown = stars.toString();
		}
		// keep the end of a long text in view
		while (shown.length() > 0 && Fonts.textFont.stringWidth(shown) > this.width - 12) {
			shown = shown.substring(1);
		}
		if (this.text.length() == 0) {
			Fonts.greyFont.drawString(g, this.hint, this.x + 5, textY, 0);
		} else {
			Fonts.textFont.drawString(g, shown, this.x + 5, textY, 0);
		}
		// The caret shows for 8 frames, then hides for 8.
		if (this.focused && this.caretTick / 8 % 2 == 0) {
			int caretX = this.x + 6 + (this.text.length() == 0 ? 0 : Fonts.textFont.stringWidth(shown));
			g.setColor(0xFFFFFF);
			g.fillRect(caretX, textY, 1, Fonts.textFont.getHeight());
		}
	}
}
