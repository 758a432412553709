/*
 * Effect that spawns temporary Mob waves in map rows 0..3, the base row first and then rows
 * further out, and moves each 3 px per update along its facing. A wave in actionState 0 inside the
 * window between minX and maxX gets setProfile(0, 6, 300). Past maxX its dropOffset falls by 2 per
 * update until y + dropOffset is above MapScreen.cameraY, and then it is removed. The effect is
 * finished once no waves remain.
 */
package unnamed;

import java.util.Vector;

public final class WaveSpawner extends Effect {
    private Unit owner;
    private Vector spawned;
    private int maxX;
    private int minX;
    private byte baseRow;
    private byte rowSpread;
    private int originX;
    private byte tickCount;
    private byte direction;
    private int spread;

    public WaveSpawner(int originX, byte row, short shift, Unit owner) {
        this.spawned = new Vector();
        this.originX = originX;
        this.owner = owner;
        this.baseRow = row;
        // direction and spread must be set before spawnAt, which derives minX, maxX and the spawn
        // x from them.
        this.spread = shift;
        this.direction = owner.getFacing();
        this.spawnAt(row);
        this.rowSpread = 0;
    }

    private void spawnAt(int row) {
        // Rows outside 0..3 are ignored, so at most four waves ever exist, one per row.
        if (row < 0 || row >= 4) {
            return;
        }

        Mob wave = new Mob();
        wave.facing = this.owner.facing;
        wave.team = this.owner.team;
        wave.state = this.owner.state;
        wave.typeId = Mob.stopTypeId;
        // The window starts 150 px behind originX and ends spread px ahead of it, both relative to
        // direction; each wave starts 100 px behind originX.
        this.minX = this.originX - 150 * this.direction;
        this.maxX = this.originX + this.spread * this.direction;
        wave.x2 = this.originX - 100 * this.direction;
        wave.startX = wave.x2;
        wave.x = wave.x2;
        // Centre of the row's tile band, e.g. originY 100, tileSize 40 and row 2 give 100 + 80 +
        // 20 = 200.
        wave.y2 = MapLoader.originY + row * MapLoader.tileSize + (MapLoader.tileSize / 2);
        wave.startY = wave.y2;
        wave.y = wave.y2;
        wave.dropOffset = -100;
        wave.syncPosition();
        wave.id = 100;
        wave.maxHp = 100;
        wave.hp = 100;
        wave.mobKind = 5;

        if (this.owner == PlayerActor.getLocalPlayer()) {
            wave.lastAttackTick = this.owner.id;
        }

        this.spawned.addElement(wave);
    }

    public final void update() {
        for (int i = this.spawned.size() - 1; i >= 0; --i) {
            Mob wave = (Mob) this.spawned.elementAt(i);
            wave.update();
            wave.facing = wave.getFacing();
            wave.x += 3 * wave.getFacing();
            // The window test flips with direction, because minX lies behind and maxX ahead of
            // originX.
            if (this.direction == 1) {
                if (wave.x >= this.minX && wave.x <= this.maxX && wave.actionState == 0) {
                    wave.setActionState(0);
                    wave.setProfile((byte) 0, (byte) 6, (short) 300);
                }
            } else if (wave.x <= this.minX && wave.x >= this.maxX && wave.actionState == 0) {
                wave.setActionState(0);
                wave.setProfile((byte) 0, (byte) 6, (short) 300);
            }
            if ((wave.x > this.maxX && this.direction == 1)
                    || (wave.x < this.maxX && this.direction == -1)) {
                wave.dropOffset -= 2;
                if (wave.y + wave.dropOffset < MapScreen.cameraY) {
                    this.spawned.removeElement(wave);
                }
            }
        }
        if (this.spawned.size() == 0) {
            this.finished = true;
        }
    }

    public final void updateTimers() {
        ++this.tickCount;
        // On every second tick, at most twice, adds the rows rowSpread above and below the base
        // row.
        if (this.tickCount % 2 == 0) {
            if (this.rowSpread < 2) {
                this.rowSpread++;
                this.spawnAt(this.baseRow - this.rowSpread);
                this.spawnAt(this.baseRow + this.rowSpread);
            }
        }
    }

    public final void paint(ScaledGraphics g) {
        for (int i = 0; i < this.spawned.size(); ++i) {
            Mob wave = (Mob) this.spawned.elementAt(i);
            wave.paint(g);
        }
    }
}
