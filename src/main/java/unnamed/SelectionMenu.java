/*
 * A singleton popup of stacked input fields in a centred panel, shown over the shared dialog,
 * which supplies the title and buttons. showMenu lays out and focuses the fields and must run
 * before update, input or render. Keys move focus with wrap-around or go to the focused field.
 */
package unnamed;

import java.util.Vector;

public final class SelectionMenu extends PopupScreen implements IntListener {
	private static SelectionMenu instance;
	private int panelX;
	private int panelY;
	private int panelWidth;
	private int panelHeight;
	private int selected;
	private InputField[] items;

	public static SelectionMenu getInstance() {
		return instance == null?(instance = new SelectionMenu()):instance;
	}

	/**
	 * labels, inputModes and items need at least labels.length entries, and labels must not be
	 * empty, since items[0] is focused.
	 */
	public final void showMenu(String caption, String[] labels, byte[] inputModes, Vector buttons, InputField[] items) {
		int rowHeight = SoftKeyScreen.inputHeight + 2;
		this.panelWidth = 140;
		// The height is the rows plus 10-unit gaps above, between and below them: with rowHeight
		// 22 and three labels, 66 + 40 = 106.
		this.panelHeight = labels.length * rowHeight + (labels.length + 1) * 10;
		this.panelX = (main.GameScreen.screenWidth - this.panelWidth) / 2;
		this.panelY = (DialogScreen.bottomY - this.panelHeight) / 2;
		this.items = items;

		for(int index = 0; index < labels.length; ++index) {
			items[index].hint = labels[index];
			items[index].setWidth(this.panelWidth - 20);
			items[index].height = rowHeight;
			items[index].setInputMode(inputModes[index]);
			items[index].x = this.panelX + (this.panelWidth - items[index].width) / 2;
			items[index].y = this.panelY + 10 + (rowHeight + 10) * index;
		}

		items[0].focused = true;
		this.selected = 0;
		this.activate();
		// An existing overlay is kept; only a missing one is replaced by the dialog.
		if(main.GameScreen.overlay == null) {
			main.GameScreen.overlay = DialogScreen.getInstance();
		}

		DialogScreen.getInstance().showOptionsWithTitle(buttons, caption, "train", true);
	}

	public final void update() {
		for(int index = 0; index < this.items.length; ++index) {
			this.items[index].update();
		}

	}

	public final void handleInput() {
		// Each key flag is cleared when read, so one press moves one step. The selection wraps
		// from first to last and back.
		if(main.GameScreen.keyDown[2]) {
			main.GameScreen.keyDown[2] = false;
			--this.selected;
			if(this.selected < 0) {
				this.selected = this.items.length - 1;
			}

			this.refreshSelection();
		} else if(main.GameScreen.keyDown[8]) {
			main.GameScreen.keyDown[8] = false;
			++this.selected;
			if(this.selected >= this.items.length) {
				this.selected = 0;
			}

			this.refreshSelection();
		}

	}

	private void refreshSelection() {
		for(int index = 0; index < this.items.length; ++index) {
			this.items[index].focused = false;
		}

		this.items[this.selected].focused = true;
	}

	public final void onKey(int key) {
		for(int index = 0; index < this.items.length; ++index) {
			if(this.items[index].focused) {
				this.items[index].handleKey(key);
			}
		}

		// The focused field sees the key before the base popup does.
		super.onKey(key);
	}

	public final void render(ScaledGraphics g) {
		GameImages.drawPanel(g, this.panelX, this.panelY, this.panelWidth, this.panelHeight);

		for(int index = 0; index < this.items.length; ++index) {
			this.items[index].paint(g);
		}

		main.GameScreen.applyCamera(g);
	}

	public final void onButton(int buttonId) {
	}

	public static void closeMenu() {
		main.GameScreen.popup = null;
		main.GameScreen.overlay = null;
	}

	public static void resetMenu() {
		// After a reset, showMenu must run again before update, handleInput or render, which all
		// read items.
		getInstance().items = null;
		getInstance().selected = 0;
	}
}
