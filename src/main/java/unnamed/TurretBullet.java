/*
 * A homing projectile that follows a HomingPath toward its target unit and, on arrival, resolves
 * the owner's most recent queued hit. update copies the path position each frame. When the path
 * finishes, or the bullet comes within 10 of the target's mid-body, it applies the last
 * PendingHit, spawns an impact effect and marks itself dead. render draws the image centred while
 * on screen and not dead.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class TurretBullet extends BaseObject {
    private Unit target;
    private Image image;
    private HomingPath course;

    public TurretBullet(int x, int y, Unit owner, Unit target, int unusedKind, int variant) {
        this.target = target;
        this.owner = owner;
        if (this.image == null) {
            this.image = main.GameScreen.loadImage("/bullet/dantru.png");
        }
        this.x = x;
        this.y = y;
        this.course = new HomingPath();
        // Variant 0 gives the path a speed value of 240; any other variant gives 320.
        this.course.init(x, y, (short)(variant == 0 ? 240 : 320), target);
    }

    public final void update() {
        if (this.target == null) {
            this.dead = true;
            return;
        } else {
            // The aim point is the middle of the target's body, half its height above its feet.
            if (MathUtil.distance(this.x, this.y, this.target.x2, this.target.y2 - this.target.height / 2) < 10) {
                this.course.done = true;
            }
            if (this.course != null) {
                this.course.update();
                if (this.course.done) {
                    if (!this.dead) {
                        Unit effectTarget;
                        PendingHit trigger;
                        int lastIndex;
                        // Each bullet consumes only the newest queued hit; the local player
                        // receives onHit, while every other target receives onHeal.
                        if (this.owner.delayedAttacks != null && (lastIndex = this.owner.delayedAttacks.size() - 1) >= 0) {
                            trigger = (PendingHit) this.owner.delayedAttacks.elementAt(lastIndex);
                            if (trigger.targetKind == 0) {
                                effectTarget = MapScreen.findPlayerById(trigger.targetId);
                            } else {
                                effectTarget = MapScreen.findMobById(trigger.targetId);
                            }
                            if (effectTarget != null) {
                                if (effectTarget.id != PlayerActor.getLocalPlayer().id) {
                                    effectTarget.onHeal(trigger.remainingHp, trigger.damage, trigger.hitType);
                                } else {
                                    effectTarget.onHit(trigger.remainingHp, trigger.damage, trigger.hitType);
                                }
                                effectTarget.onDamage(this.direction);
                            }
                            // The entry is removed even when its target is gone, so the queue
                            // cannot keep stale ids.
                            this.owner.delayedAttacks.removeElement(trigger);
                        }
                        AnimatedEffect.spawn(3, this.x, this.y, 0, 1);
                    }
                    this.dead = true;
                    return;
                } else {
                    this.x = this.course.x;
                    this.y = this.course.y;
                    return;
                }
            } else {
                return;
            }
        }
    }

    public final void render(ScaledGraphics g) {
        if (!this.isOnScreen() || this.dead) {
            return;
        } else {
            // Anchor 3 centres the image on (x, y).
            g.drawImage(this.image, this.x, this.y, 3);
            return;
        }
    }
}
