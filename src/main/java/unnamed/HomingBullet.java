/*
 * A projectile that re-aims at its target every update, at half the target's height above its base
 * point, and moves speed pixels along that angle. On arrival it dies, spawns effect 27 and applies
 * the hit. The owner's local-player status decides between a direct hit and consuming a matching
 * pending hit from the owner's delayedAttacks. It also keeps a trail of short sprite animations
 * that update and render advance and draw.
 */
package unnamed;

import main.GameScreen;
import java.util.Vector;

public final class HomingBullet extends BaseObject
{
    private byte speed;
    private short angle;
    private Unit target;
    /**
     * Trail sprites are created, advanced and removed here; each one is dropped once its animation
     * finishes.
     */
    private Vector trail = new Vector();

    public HomingBullet(int x, int y, byte unused, Unit owner, Unit target)
    {
        this.x = x;
        this.y = y;
        this.weaponType = 3;
        this.speed = 20;
        this.owner = owner;
        this.target = target;
        BaseObject.loadImages(30, false);
    }

    public final void update()
    {
        if (this.target != null && !this.dead)
        {
            // The y difference is negated for the angle, and dy is negated again below, so the
            // angle is taken with y pointing up and converted back to screen coordinates.
            this.angle = (short)MathUtil.angleOf(this.target.x - this.x, -(this.target.y - this.target.height / 2 - this.y));
            // The shift by 10 removes the fixed-point scale of the trig values, so the step length
            // is speed pixels split between x and y.
            int dx = this.speed * MathUtil.cosine(MathUtil.normalizeAngle(this.angle)) >> 10;
            int dy = -(this.speed * MathUtil.sine(MathUtil.normalizeAngle(this.angle))) >> 10;
            this.x += dx;
            this.y += dy;

            hitCheck:
            {
                // Getting closer than one step to the aim point counts as arrival, so the bullet
                // cannot step past the target without hitting.
                if (MathUtil.distance(this.x, this.y, this.target.x, this.target.y - this.target.height / 2) < this.speed)
                {
                    this.dead = true;
                    AnimatedEffect.spawn(27, this.x, this.y, 0, 1);
                    HomingBullet self = this;

                    if (self.target != null)
                    {
                        if (self.owner == PlayerActor.getLocalPlayer())
                        {
                            // Targets in action state 9 or 3 take no damage and are not registered
                            // as hits.
                            if (self.target.actionState != 9 && self.target.actionState != 3)
                            {
                                self.target.onDamage(0);
                                PlayerActor.registerHit(self.target);
                            }
                        }
                        else
                        {
                            if (self.owner.delayedAttacks != null)
                            {
                                // Searches newest to oldest for a server-sent hit result waiting
                                // for this bullet.
                                for (int i = self.owner.delayedAttacks.size() - 1; i >= 0; --i)
                                {
                                    PendingHit pending;
                                    Unit victim;

                                    if ((pending = (PendingHit)self.owner.delayedAttacks.elementAt(i)).targetKind == 0)
                                    {
                                        victim = MapScreen.findPlayerById(pending.targetId);
                                    }
                                    else
                                    {
                                        victim = MapScreen.findMobById(pending.targetId);
                                    }

                                    // A match needs the victim to be found, its id to equal the
                                    // target's, and both kinds to be 0 or both to be 3.
                                    if (victim != null && pending.targetId == self.target.id && (pending.targetKind == 0 && self.target.kind == 0 || pending.targetKind == 3 && self.target.kind == 3))
                                    {
                                        victim.onDamage(0);
                                        self.dead = true;

                                        // The local player's own result goes to onHit; any other
                                        // victim's result goes to onHeal, each with the stored hp,
                                        // damage and hit type.
                                        if (victim.id != PlayerActor.getLocalPlayer().id)
                                        {
                                            victim.onHeal(pending.remainingHp, pending.damage, pending.hitType);
                                        }
                                        else
                                        {
                                            victim.onHit(pending.remainingHp, pending.damage, pending.hitType);
                                        }

                                        self.owner.delayedAttacks.removeElement(pending);
                                        // Leaving the labelled block skips the fallback onDamage
                                        // call below, so a matched hit is applied only once.
                                        break hitCheck;
                                    }
                                }
                            }

                            // Reached when no pending hit matched or the list is null, so only
                            // onDamage(0) runs, without any stored result.
                            self.target.onDamage(0);
                        }
                    }
                }
            }

            // In low-memory mode a trail sprite is added only on even frames, which halves the
            // trail's size.
            if (!GameScreen.lowMemory || GameScreen.frameCount % 2 == 0)
            {
                SpriteAnimation anim = new SpriteAnimation(this.x, this.y, BaseObject.hieuung2Image, 5, -1, 2);
                this.trail.addElement(anim);
            }

            for (int i = 0; i < this.trail.size(); ++i)
            {
                SpriteAnimation anim = (SpriteAnimation)this.trail.elementAt(i);
                anim.update();

                if (anim.finished)
                {
                    // i-- keeps the loop on the element that shifts into the removed slot.
                    this.trail.removeElementAt(i--);
                }
            }
        }
        else
        {
            // Without a target the bullet is dead at once; once it is dead the trail is no longer
            // advanced.
            this.dead = true;
        }
    }

    public final void render(ScaledGraphics g)
    {
        // The trail is painted first, so the bullet image is drawn on top of it.
        for (int i = 0; i < this.trail.size(); ++i)
        {
            SpriteAnimation anim;
            (anim = (SpriteAnimation)this.trail.elementAt(i)).paint(g);
        }

        g.drawImage(BaseObject.bulletAngleImage, this.x, this.y, 3);
    }
}
