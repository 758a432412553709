package unnamed;

import javax.microedition.lcdui.Image;

import main.GameScreen;

// Message popup with configurable buttons
// Shows text with scrolling background pattern
public final class MessagePopup extends PopupScreen {
	private String[] lines;   // Text split into wrapped lines
	private boolean dismissed;
	public boolean visible;
	private Image lineImage;  // Border line image
	private int height;       // Computed popup height
	private int padding;
	private int[] stripeX;    // X-positions for scrolling border decoration

	public MessagePopup() {
		this.padding = 30;

		// Reduce padding on tiny screens
		if (GameScreen.screenWidth <= 176) {
			this.padding = 10;
		}

		// Pre-compute border stripe positions
		this.stripeX = new int[GameScreen.screenWidth / 47 + 2];
		for (int i = 0; i < this.stripeX.length; i++) {
			this.stripeX[i] = i * 47;
		}
	}

	// Show popup with text and configurable buttons
	// ----------------------------------------
	// - text: Message content (auto-wrapped)
	// - leftBtn / midBtn / rightBtn: Button configuration
	public final void show(String text, MenuButton leftBtn, MenuButton midBtn, MenuButton rightBtn) {
		// Lazy-load border line image
		if (this.lineImage == null) {
			this.lineImage = GameScreen.loadImage("/popup/line.png");
		}

		// Wrap width leaves both paddings plus 40 px. For example, width 240 with padding 30 gives
		// 140 px.
		this.lines = Fonts.textFont.wrap(text, GameScreen.screenWidth - ((this.padding << 1) + 40));
		this.leftButton = leftBtn;
		this.middleButton = midBtn;
		this.rightButton = rightBtn;
		this.dismissed = false;
		// Height is fixed at 80 unless there are 5 or more lines. For example, 6 lines of a 14 px
		// font gives 6 * 14 + 20 = 104.
		this.height = 80;

		if (this.lines.length >= 5) {
			this.height = this.lines.length * Fonts.textFont.getHeight() + 20;
		}
	}

	public final void render(ScaledGraphics g) {
		if (GameScreen.now() <= 400L)
			return;
		GameScreen.applyCamera(g);

		// Draw popup background
		int y = GameScreen.screenHeight - this.height - 38;
		g.setColor(0);
		g.fillRect(0, y + 12, GameScreen.screenWidth, this.height - 24);

		// Draw top and bottom border lines
		for (int i = 0; i < GameScreen.screenWidth / 52 + 1; i++) {
			g.drawImage(this.lineImage, i * 52, y - 6, 0);
			g.drawRegion(this.lineImage, 0, 0, 52, 6, 1, i * 52, y + this.height, 0);
		}

		// Draw stripe decorations
		for (int i = 0; i < this.stripeX.length; i++) {
			g.drawRegion(GameImages.tileImages[1], 0, 0, 11, 70, 5, this.stripeX[i], y, 0);
			g.drawRegion(GameImages.tileImages[1], 0, 0, 11, 70, 7, this.stripeX[i], y + this.height - 12, 0);
		}

		// Draw text lines (vertically centered)
		int lineOffset = this.height / 2;
		for (int i = 0; i < this.lines.length; i++) {
			Fonts.textFont.drawString(g, this.lines[i], GameScreen.centerX, y + lineOffset
					- Fonts.textFont.getHeight() * this.lines.length / 2 + Fonts.textFont.getHeight() * i, 2);
		}
		super.render(g);
	}

	// Animate scrolling border pattern
	public final void update() {
		super.update();
		for (int i = 0; i < this.stripeX.length; i++) {
			this.stripeX[i]--;
			if (this.stripeX[i] <= -47) {
				this.stripeX[i] += this.stripeX.length * 47;
			}
		}
	}
}
