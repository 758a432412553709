package unnamed;

public final class WaveSpawner extends Effect {
    private Unit owner;
    private MenuList spawned;
    private int max_x;
    private int min_x;
    private byte base_y;
    private byte current_level;
    private int origin_x;
    private byte tick_count;
    private byte direction;
    private int spread;

    public WaveSpawner(int destX, byte level, short shift, Unit owner) {
        this.spawned = new MenuList();
        this.origin_x = destX;
        this.owner = owner;
        this.base_y = level;
        this.spread = shift;
        this.direction = owner.getFacing();
        this.spawnAt(level);
        this.current_level = 0;
    }

    private void spawnAt(int level) {
        if (level < 0 || level >= 4) {
            return;
        }

        Passenger wave = new Passenger();
        wave.level = this.owner.level;
        wave.timer = this.owner.timer;
        wave.state = this.owner.state;
        wave.typeId = 12;
        this.min_x = this.origin_x - 150 * this.direction;
        this.max_x = this.origin_x + this.spread * this.direction;
        wave.x2 = this.origin_x - 100 * this.direction;
        wave.startX = wave.x2;
        wave.x = wave.x2;
        wave.y2 = MapLoader.originY + level * MapLoader.tileSize + (MapLoader.tileSize / 2);
        wave.startY = wave.y2;
        wave.y = wave.y2;
        wave.chargeTimer = -100;
        wave.syncPosition();
        wave.targetId = 100;
        wave.maxHp = 100;
        wave.hp = 100;
        wave.kind2 = 5;

        if (this.owner == PlayerActor.getLocalPlayer()) {
            wave.lastAttackTick = this.owner.targetId;
        }

        this.spawned.addElement(wave);
    }

    public final void update() {
        for (int i = this.spawned.size() - 1; i >= 0; --i) {
            Passenger wave = (Passenger) this.spawned.elementAt(i);
            wave.update();
            wave.level = wave.getFacing();
            wave.x += 3 * wave.getFacing();
            if (this.direction == 1) {
                if (wave.x >= this.min_x && wave.x <= this.max_x && wave.state2 == 0) {
                    wave.setActionState(0);
                    wave.setProfile((byte) 0, (byte) 6, (short) 300);
                }
            } else if (wave.x <= this.min_x && wave.x >= this.max_x && wave.state2 == 0) {
                wave.setActionState(0);
                wave.setProfile((byte) 0, (byte) 6, (short) 300);
            }
            if ((wave.x > this.max_x && this.direction == 1)
                    || (wave.x < this.max_x && this.direction == -1)) {
                wave.chargeTimer -= 2;
                if (wave.y + wave.chargeTimer < GameScreen2.cameraY) {
                    this.spawned.removeElement(wave);
                }
            }
        }
        if (this.spawned.size() == 0) {
            this.finished = true;
        }
    }

    public final void reset2() {
        ++this.tick_count;
        if (this.tick_count % 2 == 0) {
            if (this.current_level < 2) {
                this.current_level++;
                this.spawnAt(this.base_y - this.current_level);
                this.spawnAt(this.base_y + this.current_level);
            }
        }
    }

    public final void paint(ScaledGraphics g) {
        for (int i = 0; i < this.spawned.size(); ++i) {
            Passenger wave = (Passenger) this.spawned.elementAt(i);
            wave.paint(g);
        }
    }
}
