/*
 * A map object actor (kind 2) loads its sprite sheet lazily from ItemSprite by animType and marks
 * itself once in the collision map. It cycles a small bob offset, animates multi-part frames and
 * draws them, or a single image with an HP bar. Range tests treat sheet.originX as half of its
 * width.
 */
package unnamed;

import main.GameScreen;
import java.util.Vector;

public final class MapActor extends GameActor {
    private boolean blockMarked = false;
    public int animType;
    public static Vector pool = new Vector();

    public MapActor() {
        this.kind = 2;
    }

    /**
     * Extends from x by originX plus margin on each side, and collapses to x alone while no sheet
     * is loaded; e.g. x=100, originX=12, margin=4 gives the span 84..116.
     */
    private int leftBound(int margin) {
        if (sheet == null) {
            return this.x;
        } else {
            return this.x - sheet.originX - margin;
        }
    }

    private int rightBound(int margin) {
        if (sheet == null) {
            return this.x;
        } else {
            return this.x + sheet.originX + margin;
        }
    }

    /**
     * Both ends are inclusive.
     */
    public final boolean isInRange(int x) {
        if (x >= leftBound(0) && x <= rightBound(0)) {
            return true;
        }
        return false;
    }

    public final boolean isInRangeWithMargin(int x, int margin) {
        if (x >= leftBound(margin) && x <= rightBound(margin)) {
            return true;
        }
        return false;
    }

    public final void update() {
        // heightOffset goes 0..5 and wraps, and drawFocus adds it to bob the focus marker.
        ++this.heightOffset;
        if (this.heightOffset > 5) {
            this.heightOffset = 0;
        }

        this.updateEffect();
        // Retried on every update until the sheet and its image exist; the starting frame is
        // random, so copies of one type start out of step.
        if (sheet == null || sheet.image == null) {
            sheet = ItemSprite.getOrLoad(animType);
            if (sheet != null && sheet.frames != null) {
                this.frame = (byte) MathUtil.nextRandom(sheet.frames.length);
            }
        } else {
            // Only objectType 0 animates, advancing one frame every third game frame and wrapping
            // to 0.
            if (sheet.objectType == 0 && GameScreen.frameCount % 3 == 0 && sheet.frames != null) {
                ++this.frame;
                if (this.frame >= sheet.frames.length) {
                    this.frame = 0;
                }
            }

            // The flag limits markBlocked to one call, and that call waits until collisionMap
            // exists, so an actor created before the map loads is marked on a later update.
            if (!blockMarked && MapLoader.collisionMap != null) {
                blockMarked = true;
                MapLoader.markBlocked(this);
            }

            // The bubble is placed relative to the sheet origin and dropped once advance() returns
            // true.
            if (this.bubble != null) {
                this.bubble.setPosition(this.x, this.y + sheet.originY - 5);
                if (this.bubble.advance()) {
                    this.bubble = null;
                }
            }
        }
    }

    public final void draw(ScaledGraphics g) {
        // Nothing is drawn, not even super.draw, until the sheet image is loaded and on screen.
        boolean visible = sheet != null && sheet.image != null ? GameScreen.isSpriteVisible(x, y, sheet.frameWidth) : false;
        if (visible) {
            this.drawFrames(g, this.x, this.y);
            if (sheet.label != null) {
                Fonts.highlightFont.drawString(g, sheet.label, x, y - sheet.frameHeight - Fonts.highlightFont.getHeight() - 2, 2);
            }

            super.draw(g);
        }
    }

    public final void drawFrames(ScaledGraphics g, int x, int y) {
        // objectType 0 builds each frame from sheet regions; any other type draws one image, plus
        // an HP bar when maxHp is positive.
        if (sheet.objectType == 0) {
            g.drawImage(GameImages.bongImages[0][0], x, y, 3);
            FrameData frameData = sheet.frames[frame];

            for (int i = 0; i < frameData.xCoords.length; ++i) {
                ShortRect rect = sheet.getRegion(frameData.flags[i]);
                // The facing sign picks the transform and mirrors each part's x offset.
                sheet.drawRegion(g, rect, facing == -1 ? 0 : 2,
                        x - facing * frameData.xCoords[i], y + frameData.yCoords[i] + 1,
                        0 | 0x10 | (facing == -1 ? 4 : 8));
            }
        } else {
            sheet.drawImageAt(g, x, y);
            if (this.maxHp > 0) {
                g.setColor(-16777216);
                g.fillRect(x - 16, y - sheet.frameHeight - 16, 32, 6);
                g.setColor(-65536);
                // Integer maths scales the hp percentage to a 30 px bar; e.g. hp 50 of 200 gives
                // 25, then 25*30/100 = 7 px.
                int barWidth = this.hp * 100 / this.maxHp * 30 / 100;
                g.fillRect(x - 15, y - sheet.frameHeight - 15, barWidth, 4);
            }
        }

        // type 148 also draws the local player's mount
        if (this.animType == 148
                && PlayerActor.getLocalPlayer().rideId != -1
                && PlayerActor.getLocalPlayer().mount != null
                && PlayerActor.getLocalPlayer().mount.moves != null) {
            // The mount direction is taken from column 0 of the current mountMoveRow.
            byte direction = PlayerActor.getLocalPlayer().mount.moves[PlayerActor.getLocalPlayer().mountMoveRow][0];
            PlayerActor.getLocalPlayer().drawMountParts(g, x - 20, y - 22, 1, direction);
        }
    }

    public final void drawFocus(ScaledGraphics g, int drawX, int drawY) {
        // The marker is placed from the actor's own position plus heightOffset, not from drawX and
        // drawY.
        g.drawImage(GameImages.focusImage, this.x, this.y + this.heightOffset + sheet.originY - Fonts.textFont.getHeight() - 5, 33);
    }

    public final void onDamage(int amount) {
        // hp is clamped at 0, and a floating text with the damage amount is spawned above the
        // sprite with random small offsets.
        this.hp -= amount;
        if (this.hp < 0) {
            this.hp = 0;
        }

        this.floatingTexts.addElement(new FloatingText(this.x, this.y - sheet.frameHeight, MathUtil.randomChoice(1, -1), MathUtil.randomChoice(-1, -2), amount, 5));
    }

    public final int getX() {
        return this.x;
    }
}
