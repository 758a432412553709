package unnamed;

// weapon 16: a one-shot burst on the target (or in front of the owner),
// hitting what the owner's pending attacks hold around it
public final class Burst extends BaseObject {

    /**
     * Without a target the burst sits 40 px ahead along the owner's facing; with facing -1 that is
     * owner.x2 - 40.
     */
    public Burst(Unit owner, boolean flag, Unit target) {
        this.owner = owner;
        this.paused = flag;
        this.direction = owner.getFacing();
        if (target != null) {
            this.x = target.x2;
            this.y = target.y2;
        } else {
            this.x = owner.x2 + 40 * this.direction;
            this.y = owner.y2;
        }
    }

    public final void update() {
        if (!this.dead) {
            // Marked dead before the effect is applied, so the burst hits and spawns its effects
            // only on its first update.
            this.dead = true;
            applyAreaEffect(this.x, this.y, this.owner, this.direction);
            AnimatedEffect.spawn(0, this.x, this.y, 0, 1);
            GameImages.spawnEffect(this.x, this.y, 0, 0);
        }
    }
}
