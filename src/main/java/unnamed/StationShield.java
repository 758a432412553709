/*
 * Stationary mob of kind 3 in GameActor.shieldGroup. While alive it loops its sprites2 frames;
 * while dying it plays sprites1 once and then sets actionState 9; on death it spawns effect 31 and
 * leaves MapScreen.mobs. In stance 0 or 1 it makes players touching it in its lane start a dash in
 * its facing direction.
 */
package unnamed;

public final class StationShield extends Mob {
    public StationShield() {
        this.kind = 3;
        this.groupId = GameActor.shieldGroup;
    }

    public final void update() {
        super.update();
    }

    public final void moveToTarget() {
        if (this.sheet == null) {
            return;
        }
        // Increments first, then wraps: with four frames and animStep 0, the shown frames run 1,
        // 2, 3, 0, 1 and so on.
        ++this.animStep;
        if (this.animStep >= this.sheet.sprites2.length) {
            this.animStep = 0;
        }

        this.frame = this.sheet.sprites2[this.animStep];
    }

    public final void updateDead() {
        AnimatedEffect.spawn(31, this.x, this.y2, 0, 1);
        MapScreen.mobs.removeElement(this);
    }

    public final void paint(ScaledGraphics g) {
        if (!this.isVisibleOnScreen() || !this.visible) {
            return;
        }
        super.drawSprite(g);
        this.draw(g);
    }

    public final void pushNearby() {
        // The local player is skipped while in actionState 9 or 3 or while invincible. Its lane is
        // its row counted in tiles from MapLoader.originY, e.g. y 185 with originY 100 and
        // tileSize 40 gives lane 2.
        if (PlayerActor.getLocalPlayer().actionState != 9 && PlayerActor.getLocalPlayer().actionState != 3
                && !PlayerActor.getLocalPlayer().invincible) {
            int pLane = (PlayerActor.getLocalPlayer().y - MapLoader.originY)
                    / MapLoader.tileSize;
            // Contact means the same lane and a horizontal distance from x to the player's x2 of
            // at most half the frame width, e.g. 20 px for a 40 px frame. Facing -1 pushes left,
            // and any other facing pushes right.
            if ((this.stance == 0 || this.stance == 1)
                    && this.sheet != null
                    && MathUtil.absDiff(this.x, PlayerActor.getLocalPlayer().x2) <= this.sheet.frameWidth / 2
                    && this.getLane() == pLane) {
                PlayerActor.getLocalPlayer().startDash(this.facing == -1 ? -1 : 1);
            }
        }

        for (int i = 0; i < MapScreen.players.size(); ++i) {
            PlayerActor player = (PlayerActor) MapScreen.players.elementAt(i);
            // Other players get the same test but without the invincibility check.
            if (player == null || player.actionState == 9 || player == null || player.actionState == 3) {
                continue;
            }

            int enemyLane = this.getLane();
            if ((this.stance == 0 || this.stance == 1)
                    && this.sheet != null
                    && MathUtil.absDiff(this.x, player.x2) <= this.sheet.frameWidth / 2
                    && player.getLane() == enemyLane) {
                player.startDash(this.facing == -1 ? -1 : 1);
            }
        }
    }

    public final void drawHpBar(ScaledGraphics g, int x, int y) {
        // The bar is hidden at full health and when displayHp is zero or less; it is a 30 by 2
        // fill inside a 32 by 6 frame.
        if (this.displayHp <= 0 || this.hp >= this.maxHp) {
            return;
        }
        g.setColor(-16777216);
        g.fillRect(x - 15 - 1, y - 2 - 1, 15 + 15 + 2, 3 + 3);
        g.setColor(-4408646);
        // The width truncates the percentage first: displayHp 50 of maxHp 200 gives 25, then 25 *
        // 15 * 2 / 100 = 7 px.
        g.fillRect(x - 15, y - 2, this.displayHp * 100 / this.maxHp  * 15 * 2 / 100, 2);

    }

    public final byte currentDirection() {
        return 1;
    }

    public final void updateDying() {
    	if (this.sheet == null || this.sheet.image == null) return;
        // Shows one sprites1 frame per call; after the last one, animStep resets and actionState 9
        // ends the dying phase.
        if (this.animStep >= this.sheet.sprites1.length) {
            this.animStep = 0;
            this.actionState = 9;
        } else {
            this.frame = this.sheet.sprites1[this.animStep];
            ++this.animStep;
        }
    }

    public final void onHit(int hpCap, int damage, int hitType) {
        // damage -1 leaves hp alone, and an hpCap other than -1 then overwrites a still-positive
        // hp: hp 50, damage 20 and cap 25 give 30, then 25.
        if (damage != -1) {
            this.hp -= damage;
        }
        if (hpCap != -1 && this.hp > 0) {
            this.hp = hpCap;
        }

        if (this.hp <= 0) {
            this.hp = 0;
            this.bubble = null;
        }

        if (this.actionState == 3 || this.actionState == 9) {
            return;
        }

        // Units already in actionState 3 or 9 get no text. Otherwise damage -1 shows "Đở", damage
        // 0 shows nothing, and any other damage resets shakeCount and shows the negated amount,
        // with randomChoice supplying the text's next two arguments.
        if (damage == -1) {
            this.floatingTexts.addElement(new FloatingText(this.x2,
                                                   this.y2 - this.height,
                                                   MathUtil.randomChoice(1, -1),
                                                   MathUtil.randomChoice(-1, -2),
                    "Đở", 11));
        } else if (damage != 0) {
            this.shakeCount = 0;
            this.floatingTexts.addElement(new FloatingText(this.x2,
                                                   this.y2 - this.height,
                                                   MathUtil.randomChoice(1, -1),
                                                   MathUtil.randomChoice(-1, -2), -damage,
                    0));
        }
    }
}
