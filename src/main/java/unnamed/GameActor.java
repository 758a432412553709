/*
 * Base for map actors that carry health, team, a speech bubble and floating texts. Each update
 * moves and ages the bubble and texts, dropping finished ones; draw paints the bubble, a focus
 * marker on the local actor and each live text by style. Position is read through x2 and y2, while
 * drawing and rows use y.
 */
package unnamed;

import java.util.Vector;

public abstract class GameActor extends Actor {
	public static byte shieldGroup = 1;
	public static byte progressSpriteGroup = 2;
	public static byte timedBarGroup = 3;
	public static byte[] badgeTeams = new byte[]{2, 3, 4, 5, 6, 10, 7};
	public int hp;
	public int x2;
	public int y2;
	public int id = -1;
	public byte frame;
	public byte facing = 1;
	public byte state = 1;
	public int maxHp = 0;
	public SpriteSheet sheet;
	public SpeechBubble bubble;
	public boolean invincible;
	public boolean visible = true;
	public byte heightOffset;
	public byte inZone;
	public int team;
	public byte weaponKind = 4;
	public Vector floatingTexts = new Vector();
	public String name = "";
	public byte nameWidth;
	public int height;
	public byte direction;

	public final void setName(String name) {
		this.name = name;
		// The width is cached for drawing and stored as a byte, so names wider than 127 pixels
		// wrap around.
		this.nameWidth = (byte)Fonts.textFont.stringWidth(name);
	}

	public final void updateEffect() {
		if(this.bubble != null) {
			// The bubble sits 45 units above the actor and is dropped once advance reports that it
			// is over.
			this.bubble.setPosition(this.x2, this.y2 - 45);
			if(this.bubble.advance()) {
				this.bubble = null;
			}

		}
	}

	public final void updateInZone() {
		if(BaseObject.areOpposed(this, PlayerActor.getLocalPlayer())) {
			this.inZone = 1;
		} else {
			this.inZone = 0;
		}

	}

	public void update() {
		this.updateEffect();

		// Walks backwards so that removing a finished text does not shift an unvisited element
		// into the current index. A text is moved before its check, so it is removed on the same
		// tick it finishes.
		for(int index = this.floatingTexts.size() - 1; index >= 0; --index) {
			FloatingText text;
			(text = (FloatingText)this.floatingTexts.elementAt(index)).move();
			if(text.finished) {
				this.floatingTexts.removeElement(text);
			}
		}

	}

	public void paint(ScaledGraphics g) {
	}

	public void draw(ScaledGraphics g) {
		// The bubble is hidden while any overlay is open.
		if(this.bubble != null && main.GameScreen.overlay == null) {
			this.bubble.paint(g);
		}

		// The marker is placed using y rather than y2, offset by heightOffset and raised by the
		// actor's height.
		if(this.kind != 3 && this == MapScreen.localActor) {
			this.drawFocus(g, this.getX(), this.y + this.heightOffset - this.height);
		}

		for(int index = 0; index < this.floatingTexts.size(); ++index) {
			FloatingText text = (FloatingText)this.floatingTexts.elementAt(index);
			if(!text.finished && main.GameScreen.isOnScreen(text.posX, text.posY)) {
				// Styles 4 and 11 draw a 32 by 32 cell from a vertical image strip at row
				// text.frame. Styles not listed here draw nothing.
				switch(text.style) {
					case 0:
						Fonts.titleFont.drawString(g, text.label, text.posX, text.posY, 2);
						break;
					case 1:
						Fonts.textFont.drawString(g, text.label, text.posX, text.posY, 2);
						break;
					case 2:
						Fonts.titleFont.drawString(g, text.label, text.posX, text.posY, 2);
						break;
					case 4:
						g.drawRegion(GameImages.missImage, 0, 32 * text.frame, 32, 32, 0, text.posX, text.posY, 3);
						break;
					case 5:
						Fonts.textFont.drawString(g, text.label, text.posX, text.posY, 2);
						break;
					case 8:
						Fonts.titleFont.drawString(g, text.label, text.posX, text.posY, 2);
						break;
					case 11:
						g.drawRegion(GameImages.doImage, 0, 32 * text.frame, 32, 32, 0, text.posX, text.posY, 3);
				}
			}
		}

	}

	public void drawFocus(ScaledGraphics g, int x, int y) {
		g.drawImage(GameImages.focusImage, x, y, 33);
	}

	public final int getRow() {
		// Rows above originY give -1; otherwise this is integer division, so with originY 40 and
		// tileSize 24 a y of 100 gives 60 / 24 = 2.
		return this.y < MapLoader.originY?-1:(this.y - MapLoader.originY) / MapLoader.tileSize;
	}

	public static int rowOf(int y) {
		return y < MapLoader.originY?-1:(y - MapLoader.originY) / MapLoader.tileSize;
	}

	public int measureHeight() {
		return 0;
	}

	public void onDamage(int amount) {
	}

	public void onEvent(int event) {
	}

	public void onTick() {
	}

	public int getX() {
		return this.x2;
	}

	public int getY() {
		return this.y2;
	}

	public int getDrawY() {
		return this.y;
	}

	public int getWidth() {
		// Every actor reports the local player's body width, not a width of its own.
		return PlayerActor.getLocalPlayer().bodyWidth;
	}
}
