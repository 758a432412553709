package unnamed;

public final class EnemyUnit extends Passenger {
    public EnemyUnit() {
        this.kind = 3;
        this.groupId = GameActor.kindA;
    }

    public final void update() {
        super.update();
    }

    public final void moveToTarget() {
        if (this.path == null) {
            return;
        }
        ++this.recoverTime;
        if (this.recoverTime >= this.path.sprites2.length) {
            this.recoverTime = 0;
        }

        this.dir = this.path.sprites2[this.recoverTime];
    }

    public final void handleArrival() {
        Effect2.spawn(31, this.x, this.y2, 0, 1);
        GameScreen2.vehicles.removeElement(this);
    }

    public final void paint(ScaledGraphics g) {
        if (!this.isVisibleOnScreen() || !this.visible) {
            return;
        }
        super.drawSprite(g);
        this.draw(g);
    }

    public final void pushNearby() {
        if (PlayerActor.getLocalPlayer().state2 != 9 && PlayerActor.getLocalPlayer().state2 != 3
                && !PlayerActor.getLocalPlayer().invincible) {
            int pLane = (PlayerActor.getLocalPlayer().y - MapLoader.originY)
                    / MapLoader.tileSize;
            if ((this.stance == 0 || this.stance == 1)
                    && this.path != null
                    && MathUtil.absDiff(this.x, PlayerActor.getLocalPlayer().x2) <= this.path.frameWidth / 2
                    && this.getLane() == pLane) {
                PlayerActor.getLocalPlayer().startDash(this.level == -1 ? -1 : 1);
            }
        }

        for (int i = 0; i < GameScreen2.players.size(); ++i) {
            PlayerActor player = (PlayerActor) GameScreen2.players.elementAt(i);
            if (player == null || player.state2 == 9 || player == null || player.state2 == 3) {
                continue;
            }

            int enemyLane = this.getLane();
            if ((this.stance == 0 || this.stance == 1)
                    && this.path != null
                    && MathUtil.absDiff(this.x, player.x2) <= this.path.frameWidth / 2
                    && player.getLane() == enemyLane) {
                player.startDash(this.level == -1 ? -1 : 1);
            }
        }
    }

    public final void drawHpBar(ScaledGraphics g, int x, int y) {
        if (this.displayHp <= 0 || this.hp >= this.maxHp) {
            return;
        }
        g.setColor(-16777216);
        g.fillRect(x - 15 - 1, y - 2 - 1, 15 + 15 + 2, 3 + 3);
        g.setColor(-4408646);
        g.fillRect(x - 15, y - 2, this.displayHp * 100 / this.maxHp  * 15 * 2 / 100, 2);

    }

    public final byte currentDirection() {
        return 1;
    }

    public final void updateDying() {
    	if (this.path == null || this.path.image == null) return;
        if (this.recoverTime >= this.path.sprites1.length) {
            this.recoverTime = 0;
            this.state2 = 9;
        } else {
            this.dir = this.path.sprites1[this.recoverTime];
            ++this.recoverTime;
        }
    }

    public final void onHit(int hpCap, int damage, int hitType) {
        if (damage != -1) {
            this.hp -= damage;
        }
        if (hpCap != -1 && this.hp > 0) {
            this.hp = hpCap;
        }

        if (this.hp <= 0) {
            this.hp = 0;
            this.effect = null;
        }

        if (this.state2 == 3 || this.state2 == 9) {
            return;
        }

        if (damage == -1) {
            this.shots.addElement(new FloatingText(this.x2,
                                                   this.y2 - this.height,
                                                   MathUtil2.randomChoice(1, -1),
                                                   MathUtil2.randomChoice(-1, -2),
                    "Đở", 11));
        } else if (damage != 0) {
            this.shakeCount = 0;
            this.shots.addElement(new FloatingText(this.x2,
                                                   this.y2 - this.height,
                                                   MathUtil2.randomChoice(1, -1),
                                                   MathUtil2.randomChoice(-1, -2), -damage,
                    0));
        }
    }
}
