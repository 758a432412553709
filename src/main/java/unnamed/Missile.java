/*
 * A homing projectile: it picks or is given a target, follows a HomingPath toward it, leaves a
 * smoke trail, and resolves the hit when the path reports done. Both constructors end in start,
 * which builds the path from the launch point and the target. If there is no target, start marks
 * the missile dead at once. Each update advances the path and copies its position. Once the path
 * is done, update applies the damage, spawns an explosion, sends attack packets when the local
 * player fired, and marks the missile dead. Render draws the trail and then the rocket frame
 * chosen by the path's row and transform.
 */
package unnamed;

import main.GameScreen;
import java.util.Vector;

public final class Missile extends BaseObject {
    public Unit target;
    public HomingPath course;
    /**
     * Smoke puffs owned by this missile; update advances and prunes them, and render paints them
     * beneath the rocket.
     */
    private Vector effects = new Vector();
    private byte frameIndex;
    private byte spriteWidth;
    /**
     * Height of one of the five stacked frame rows, so row n starts at n * spriteHeight.
     */
    private byte spriteHeight;

    /**
     * Auto-targeting constructor: it searches for the nearest opposed unit within range of the
     * owner and then launches toward it.
     */
    public Missile(int x, int y, Unit shooter, short range, int facing, int image, boolean active) {
        loadImages(5, false);
        this.isSkill = active;
        frameIndex = (byte)image;
        owner = shooter;
        this.range = range;
        // Every candidate must be strictly nearer than bestDist, so a unit exactly at range is
        // never taken and, on a tie, the earlier candidate wins. Mobs are tried first, then other
        // players, then the local player, and each later group can replace the choice.
        int bestDist = this.range;
        Unit bestTarget = null;
        // nearest valid vehicle within range
        for (int i = 0; i < MapScreen.mobs.size(); i++) {
            Mob mob = (Mob)MapScreen.mobs.elementAt(i);
            // Mobs of kind 3 are never targeted; a mob that fails isValidTarget is still allowed
            // when its kind is 5.
            if (mob.mobKind == 3) continue;
            if (mob.id == owner.id && owner.kind == 3 || !isValidTarget(mob) && mob.mobKind != 5) continue;
            if (mob == null || mob.stunTimer != 0 || mob.actionState == 3 || mob.actionState == 14 || mob.actionState == 9) continue;
            // Only owners in stance 0, 1, 10 or 11 lock onto anything; in any other stance
            // bestTarget stays null and start marks the missile dead.
            if (!(owner.stance == 0 || owner.stance == 1 || owner.stance == 10 || owner.stance == 11)) continue;
            int dist = MathUtil.distance(mob.x2, mob.y2, owner.x, owner.y);
            if (dist >= bestDist) continue;
            if (!areOpposed(owner, mob)) continue;
            bestDist = dist;
            bestTarget = mob;
        }
        // nearer players override the vehicle choice
        for (int i = 0; i < MapScreen.players.size(); i++) {
            PlayerActor player = (PlayerActor)MapScreen.players.elementAt(i);
            if (player.id == owner.id && owner.kind == 0 || player == null || player.actionState == 9 || player.actionState == 3 || player.hitTimer != -1 || !areOpposed(owner, player)) continue;
            int dist = MathUtil.distance(player.x2, player.y2, owner.x, owner.y);
            if (!(owner.stance == 0 || owner.stance == 1 || owner.stance == 10 || owner.stance == 11)) continue;
            if (dist >= bestDist) continue;
            // An owner in stance 0 only hits players in stance 0, and one in stance 1 hits stance
            // 0 or 1. The check after these drops owners in stance 10 or 11, so they never pick a
            // non-local player.
            if (owner.stance == 0 && player.stance != 0) continue;
            if (owner.stance == 1 && player.stance != 0 && player.stance != 1) continue;
            if (owner.stance != 0 && owner.stance != 1) continue;
            bestDist = dist;
            bestTarget = player;
        }
        // The local player is checked separately with wider stance pairs: owners in 0 or 10 take
        // it when it is in 0 or 10, and owners in 1 or 11 take it in 0, 1, 10 or 11. bestDist is
        // not updated here because nothing is compared after this check.
        if (!(PlayerActor.getLocalPlayer().id == owner.id && owner.kind == 0) && PlayerActor.getLocalPlayer().actionState != 9 && PlayerActor.getLocalPlayer().actionState != 3 && areOpposed(owner, PlayerActor.getLocalPlayer())) {
            int dist = MathUtil.distance(PlayerActor.getLocalPlayer().x2, PlayerActor.getLocalPlayer().y2, owner.x, owner.y);
            if (owner.stance == 0 || owner.stance == 1 || owner.stance == 10 || owner.stance == 11) {
                if (dist < bestDist) {
                    if (owner.stance == 0 || owner.stance == 10) {
                        if (PlayerActor.getLocalPlayer().stance == 0 || PlayerActor.getLocalPlayer().stance == 10) {
                            bestTarget = PlayerActor.getLocalPlayer();
                        }
                    } else if (owner.stance == 1 || owner.stance == 11) {
                        if (PlayerActor.getLocalPlayer().stance == 0 || PlayerActor.getLocalPlayer().stance == 1 || PlayerActor.getLocalPlayer().stance == 10 || PlayerActor.getLocalPlayer().stance == 11) {
                            bestTarget = PlayerActor.getLocalPlayer();
                        }
                    }
                }
            }
        }
        this.target = bestTarget;
        this.range = range;
        // start reads direction for the launch smoke and reads target to build the path, so both
        // must be set before it is called.
        this.direction = (byte)facing;
        start(x, y, shooter);
        // The rocket image is split into five rows of equal height; render picks the row from
        // course.frameRow.
        spriteWidth = (byte)ScaledGraphics.getScaledWidth(BaseObject.rocketImages[image]);
        spriteHeight = (byte)(ScaledGraphics.getScaledHeight(BaseObject.rocketImages[image]) / 5);
    }

    /**
     * Constructor for a known target: it skips the search and always uses the first rocket image.
     */
    public Missile(int x, int y, Unit target, Unit shooter, int targetId, boolean active) {
        loadImages(5, false);
        this.isSkill = active;
        frameIndex = 0;
        course = new HomingPath();
        this.target = target;
        start(x, y, shooter);
        spriteWidth = (byte)ScaledGraphics.getScaledWidth(BaseObject.rocketImages[0]);
        spriteHeight = (byte)(ScaledGraphics.getScaledHeight(BaseObject.rocketImages[0]) / 5);
    }

    private void start(int x, int y, Unit shooter) {
        course = new HomingPath();
        super.x = x;
        super.y = y;
        owner = shooter;
        if (target != null) {
            // The y difference is negated so the angle counts upward while screen y grows
            // downward. The path starts at angle - 90, and the launch heading is then turned by
            // 90: facing -1 subtracts 90, any other facing adds 90. Example: a target straight to
            // the right gives 0, so a facing -1 owner launches at -90 before normalizing.
            int angle = MathUtil.angleOf(target.x2 - x, -(target.y2 - y));
            course.init(x, y, MathUtil.normalizeAngle(angle - 90), target);
            angle += owner.facing == -1 ? -90 : 90;
            // Owners that are mobs of kind 14 always launch at angle 0, whatever their facing.
            if (owner.kind == 3 && ((Mob)owner).mobKind == 14) {
                angle = 0;
            }
            course.setAngle(MathUtil.normalizeAngle(angle));
            // The launch puff goes into the shared effect pool, so it outlives this missile; its
            // last argument follows direction.
            SpriteAnimation khoi = new SpriteAnimation(x - 5, y, BaseObject.khoiImage, 4, -1, 2, direction == -1 ? 0 : 2);
            Effect.sharedPool.addElement(khoi);
        } else {
            // With no target there is nothing to home on; render skips dead missiles and update
            // skips the hit branch.
            dead = true;
        }
    }

    public final void update() {
        if (course != null) {
            course.update();
            if (course.done) {
                // start marks target-less missiles dead, so target is non-null inside this branch.
                if (!dead) {
                    // Shots by the local player apply the effect straight to the target; shots by
                    // anyone else replay the PendingHit entries queued on the owner, which carry
                    // the hp and damage to show.
                    if (owner == PlayerActor.getLocalPlayer()) {
                        target.onDamage(direction);
                        PlayerActor.registerHit(target);
                    } else if (owner.delayedAttacks != null) {
                        // apply the hits queued for this shot
                        for (int i = owner.delayedAttacks.size() - 1; i >= 0; --i) {
                            Unit target;
                            PendingHit attack = (PendingHit)owner.delayedAttacks.elementAt(i);
                            if (attack.targetKind == 0) {
                                target = MapScreen.findPlayerById(attack.targetId);
                            } else {
                                target = MapScreen.findMobById(attack.targetId);
                            }
                            if (target != null) {
                                if (target.id != PlayerActor.getLocalPlayer().id) {
                                    target.onHeal(attack.remainingHp, attack.damage, attack.hitType);
                                } else {
                                    target.onHit(attack.remainingHp, attack.damage, attack.hitType);
                                }
                                target.onDamage(direction);
                            }
                            owner.delayedAttacks.removeElement(attack);
                        }
                    }
                    // The explosion spawns at the impact point for every hit, whoever fired.
                    AnimatedEffect.spawn(3, x, y, 0, 1);
                    // Only the shooter's own client reports a normal shot, sending kind 0 for a
                    // player target and 1 for anything else; skill shots report through the chain
                    // below instead.
                    if (PlayerActor.getLocalPlayer().id == owner.id && !isSkill) {
                        PacketSender.getInstance().sendAttack(owner.stance, owner.getFacing(), target.kind == 0 ? 0 : 1, target.id);
                    }
                    // A skill shot chains lightning from the impact point over the shooter's
                    // shadowList, and the shooter's client sends one attack covering every unit in
                    // that list. Without a shadowList, nothing chains.
                    if (isSkill) {
                        Unit shooter = owner;
                        Lightning lightning = new Lightning();
                        if (shooter.shadowList != null) {
                            lightning.style = 1;
                            lightning.start(x, y, shooter, shooter.shadowList, false, true);
                            if (PlayerActor.getLocalPlayer().id == shooter.id) {
                                PacketSender.getInstance().sendAttackOnTargets(shooter.stance, shooter.getFacing(), shooter.shadowList);
                            }
                        }
                    }
                }
                dead = true;
            } else {
                x = course.x;
                y = course.y;
                // On low-memory devices smoke spawns only on even frames, which halves the number
                // of puffs.
                if (!GameScreen.lowMemory || GameScreen.frameCount % 2 == 0) {
                    // The shift by 10 divides by 1024, placing the puff behind the heading: for a
                    // cosine of 1024, -20 * 1024 >> 10 gives -20.
                    int offsetX = -20 * MathUtil.cosine(course.angle) >> 10;
                    int offsetY = -20 * MathUtil.sine(course.angle) >> 10;
                    SpriteAnimation smoke = new SpriteAnimation(x + offsetX, y + offsetY, BaseObject.hieuung2Image, 5, -1, 2);
                    effects.addElement(smoke);
                }
            }
        }
        // Puffs keep updating even after the missile is dead. removeElementAt(i--) steps back one
        // place so the element shifted into slot i is not skipped.
        for (int i = 0; i < effects.size(); ++i) {
            SpriteAnimation anim = (SpriteAnimation)effects.elementAt(i);
            anim.update();
            if (anim.finished) {
                effects.removeElementAt(i--);
            }
        }
        // counter cycles through 0, 1, 2, 3 and back to 0.
        ++counter;
        if (counter >= 4) {
            counter = 0;
        }
    }

    public final void render(ScaledGraphics g) {
        // A dead missile draws nothing, including any puffs it still holds.
        if (!isOnScreen() || dead) {
            return;
        }
        for (int i = 0; i < effects.size(); ++i) {
            SpriteAnimation anim = (SpriteAnimation)effects.elementAt(i);
            anim.paint(g);
        }
        // The source rectangle is row course.frameRow of the sheet, one spriteHeight tall, drawn
        // with the path's transform at the missile's position.
        g.drawRegion(BaseObject.rocketImages[frameIndex], 0, course.frameRow * spriteHeight, spriteWidth, spriteHeight, course.frameTransform, x, y, 3);
    }
}
