package unnamed;

import main.GameScreen;

public final class MapActor extends GameActor {
    private boolean soundPlayed = false;
    public int animType;
    public static MenuList pool = new MenuList();

    public MapActor() {
        this.kind = 2;
    }

    private int leftBound(int margin) {
        if (path == null) {
            return this.x;
        } else {
            return this.x - path.halfWidth - margin;
        }
    }

    private int rightBound(int margin) {
        if (path == null) {
            return this.x;
        } else {
            return this.x + path.halfWidth + margin;
        }
    }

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
        ++this.heightOffset;
        if (this.heightOffset > 5) {
            this.heightOffset = 0;
        }

        this.updateEffect();
        if (path == null || path.image == null) {
            path = ItemSprite.getOrLoad(animType);
            if (path != null && path.frameData != null) {
                this.dir = (byte) MathUtil2.nextRandom(path.frameData.length);
            }
        } else {
            if (path.mode == 0 && GameScreen.idleTicks % 3 == 0 && path.frameData != null) {
                ++this.dir;
                if (this.dir >= path.frameData.length) {
                    this.dir = 0;
                }
            }

            if (!soundPlayed && MapLoader.collisionGrid != null) {
                soundPlayed = true;
                MapLoader.markBlocked(this);
            }

            if (this.effect != null) {
                this.effect.setPosition(this.x, this.y + path.baseY - 5);
                if (this.effect.advance()) {
                    this.effect = null;
                }
            }
        }
    }

    public final void draw(ScaledGraphics g) {
        boolean visible = path != null && path.image != null ? GameScreen.isSpriteVisible(x, y, path.rectHeight) : false;
        if (visible) {
            this.drawFrames(g, this.x, this.y);
            if (path.label != null) {
                Fonts.labelFont.drawString(g, path.label, x, y - path.halfHeight - Fonts.labelFont.getHeight() - 2, 2);
            }

            drawEffects(g);
        }
    }

    public final void drawFrames(ScaledGraphics g, int x, int y) {
        if (path.mode == 0) {
            g.drawImage(GameImages.bongImages[0][0], x, y, 3);
            FrameData frame = path.frameData[dir];

            for (int i = 0; i < frame.xCoords.length; ++i) {
                ShortRect rect = path.getRect(frame.flags[i]);
                path.drawRegion(g, rect, level == -1 ? 0 : 2,
                        x - level * frame.xCoords[i], y + frame.yCoords[i] + 1,
                        0 | 0x10 | (level == -1 ? 4 : 8));
            }
        } else {
            path.drawAt(g, x, y);
            if (this.maxHp > 0) {
                g.setColor(-16777216);
                g.fillRect(x - 16, y - path.halfHeight - 16, 32, 6);
                g.setColor(-65536);
                int barWidth = this.hp * 100 / this.maxHp * 30 / 100;
                g.fillRect(x - 15, y - path.halfHeight - 15, barWidth, 4);
            }
        }

        // type 148 also draws the local player's mount
        if (this.animType == 148
                && PlayerActor.getLocalPlayer().rideId != -1
                && PlayerActor.getLocalPlayer().mount != null
                && PlayerActor.getLocalPlayer().mount.frameTable != null) {
            byte direction = PlayerActor.getLocalPlayer().mount.frameTable[PlayerActor.getLocalPlayer().direction2][0];
            PlayerActor.getLocalPlayer().drawMountParts(g, x - 20, y - 22, 1, direction);
        }
    }

    public final void drawShadow(ScaledGraphics g, int drawX, int drawY) {
        g.drawImage(GameImages.focusImage, this.x, this.y + this.heightOffset + path.baseY - Fonts.smallFont.getHeight() - 5, 33);
    }

    public final void onDamage(int amount) {
        this.hp -= amount;
        if (this.hp < 0) {
            this.hp = 0;
        }

        this.shots.addElement(new FloatingText(this.x, this.y - path.halfHeight, MathUtil2.randomChoice(1, -1), MathUtil2.randomChoice(-1, -2), amount, 5));
    }

    public final int getX() {
        return this.x;
    }
}
