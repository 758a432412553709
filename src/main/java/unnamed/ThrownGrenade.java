/*
 * Projectile flying a parabolic arc whose position is recomputed each update from speed, launch
 * angle, gravity and age through the 10000-scaled sine and cosine tables. Touching groundY, or
 * reaching maxAge, either starts a shorter arc with stronger gravity from that point or, on the
 * last contact, ends the flight. Ending the flight damages the set target, resolves a skill hit
 * around the landing point or calls applyAreaEffect, and then spawns a landing effect. The first
 * constructor bounces once before landing; the second aims at a distance and lands on first
 * contact when given a victim. Local-player throws of a kind other than 1 send an attack packet.
 */
package unnamed;

import main.GameScreen;

public final class ThrownGrenade extends BaseObject {
    public boolean multiShot;
    private Unit target;
    private int startY;
    private int startX;
    private int groundY;
    /**
     * Starts on the last of eight spin frames; update steps it by direction on every second frame
     * and wraps it within 0..7.
     */
    private byte frameIndex = 7;
    private int launchAngle;
    /**
     * -1 means no flash; any other value sets the map flash on landing.
     */
    private byte targetLevel = -1;
    private byte bounces = 0;
    private byte gravity;
    private byte speed;
    private byte age = 0;
    private byte maxAge = 8;
    private byte kind;

    private static int[] frameTransforms;
    private static int[] frameRows;

    static {
        // Per spin frame, these give the drawRegion transform and the sprite row (0 or 1) used by
        // render; both hold eight entries, matching the wrap in update.
        frameTransforms = new int[]{0, 0, 7, 5, 3, 3, 4, 6};
        frameRows = new int[]{0, 1, 0, 1, 0, 1, 0, 1};
    }

    public ThrownGrenade(int startX, int startY, int direction, Unit owner, int power,
                       byte kind) {
        this.owner = owner;
        this.startY = startY;
        this.startX = startX;
        this.gravity = 5;
        this.speed = 20;
        this.direction = (byte) direction;
        // The angles mirror about 90 degrees, so a 130-degree throw rises like a 50-degree one
        // with negated horizontal motion.
        if (direction == 1) {
            this.launchAngle = 50;
        } else {
            this.launchAngle = 130;
        }
        this.bounces = 2;
        this.x = startX;
        this.y = startY;
        this.age = 0;
        // The landing height is the owner's y2 at throw time, not the start y.
        this.groundY = owner.y2;
        loadImages(1, false);
        this.kind = kind;
        if (this.owner.kind == 0
                && this.owner.id == PlayerActor.getLocalPlayer().id
                && kind != 1) {
            PacketSender.getInstance().sendAttack(
                    PlayerActor.getLocalPlayer().stance,
                    PlayerActor.getLocalPlayer().getFacing(), 0, 0);
        }
    }

    public ThrownGrenade(int fromX, int fromY, int direction, int distance, Unit owner, Unit victim,
                       int power, byte kind) {
        this.owner = owner;
        this.startY = fromY;
        this.startX = fromX;
        this.gravity = 5;
        this.speed = 20;
        this.target = victim;
        this.direction = (byte) direction;
        // Throws shorter than 80 px use the steeper 70 or 110 degrees.
        if (distance < 80) {
            if (direction == 1) {
                this.launchAngle = 70;
            } else {
                this.launchAngle = 110;
            }
        } else {
            if (direction == 1) {
                this.launchAngle = 50;
            } else {
                this.launchAngle = 130;
            }
        }
        this.x = fromX;
        this.y = fromY;
        // age holds maxAge (8) only for the speed formula below and is reset to 0 right after it.
        this.age = this.maxAge;
        if (victim != null) {
            this.bounces = 1;
        } else {
            this.bounces = 2;
        }
        // Chooses speed so that the horizontal offset at age 8 equals distance in the throw
        // direction, since x equals fromX here. If the table held 5000 at the launch angle, a 100
        // px throw would give 100 * 10000 / (5000 * 8) = 25. Leftward throws divide a negative
        // offset by a negative cosine, so speed stays positive; the cast to byte wraps results
        // outside -128..127.
        this.speed = (byte) ((this.x + distance * direction
                - fromX)
                * 10000 / (MathUtil
                .getScaledCosine(this.launchAngle) * this.age));
        this.age = 0;
        this.groundY = owner.y2;
        loadImages(1, false);
        this.kind = kind;
        if (this.owner.kind == 0
                && this.owner.id == PlayerActor.getLocalPlayer().id
                && kind != 1) {
            // The packet names the victim as 0 for a player or 1 otherwise, followed by its id, or
            // sends -1, -1 when there is no victim.
            if (victim == null) {
                PacketSender.getInstance().sendAttack(
                        PlayerActor.getLocalPlayer().stance,
                        PlayerActor.getLocalPlayer().getFacing(), -1, -1);
            } else {
                PacketSender.getInstance().sendAttack(
                        PlayerActor.getLocalPlayer().stance,
                        PlayerActor.getLocalPlayer().getFacing(), victim.kind == 0 ? 0 : 1,
                        victim.id);
            }
        }
    }

    public final void update() {
        if (this.dead) {
            return;
        }
        if (GameScreen.frameCount % 2 == 1) {
            this.frameIndex += this.direction;
            if (this.frameIndex == frameRows.length) {
                this.frameIndex = 0;
            } else if (this.frameIndex < 0) {
                this.frameIndex = (byte) (frameRows.length - 1);
            }
        }

        ++this.age;
        // Closed-form ballistic position with both tables scaled by 10000; the drop term grows
        // with age squared, e.g. 5 * 4 * 4 / 2 = 40 px at age 4 with gravity 5.
        int dx = this.speed * MathUtil.getScaledCosine(this.launchAngle)
                * this.age / 10000;
        int dy = this.speed * MathUtil.getScaledSine(this.launchAngle)
                * this.age / 10000 - this.gravity * this.age
                * this.age / 2;
        this.x = this.startX + dx;
        // dy is measured upward while screen y grows downward, hence the subtraction.
        this.y = this.startY - dy;
        // Contact happens when maxAge is reached or the arc passes below groundY; either way the
        // position snaps to groundY.
        if (this.age == this.maxAge || this.y > this.groundY) {
            this.y = this.groundY;
            if (this.bounces == 1) {
                this.dead = true;
                this.y = this.groundY;
                // Sets MapScreen's flash level and the local player's first flash timer to one
                // less than targetLevel, then restarts the flash with offset 0 and 40 ticks.
                if (this.targetLevel != -1) {
                    MapScreen.flashLevel = PlayerActor.getLocalPlayer().flashTimers[0] = (byte) (this.targetLevel - 1);
                    MapScreen.flashOffset = 0;
                    MapScreen.flashTime = 40;
                }
                if (this.owner == PlayerActor.getLocalPlayer()
                        && this.target != null) {
                    this.target.onDamage(this.direction);
                    PlayerActor.registerHit(this.target);
                } else if (isSkill) {
                    // Skill landing: first settles the owner's pending hits, then hits opposed
                    // mobs and players near the landing point.
                    ThrownGrenade self = this;
                    Unit victim = null;
                    if (self.owner != PlayerActor.getLocalPlayer()
                            && self.owner.delayedAttacks != null) {
                        // Walked backwards so that removeElement inside the loop does not skip
                        // entries; targetKind 0 looks up a player, and any other value looks up a
                        // mob.
                        for (int i = self.owner.delayedAttacks.size() - 1; i >= 0; --i) {
                            PendingHit pending = (PendingHit) self.owner
                                    .delayedAttacks.elementAt(i);
                            if (pending.targetKind == 0) {
                                victim = MapScreen.findPlayerById(pending.targetId);
                            } else {
                                victim = MapScreen
                                        .findMobById(pending.targetId);
                            }
                            if (victim != null) {
                                // Within 60 px the stored remainingHp, damage and hitType are
                                // applied and the entry is removed; hits farther away stay
                                // pending, and hits whose target cannot be found are dropped.
                                if (MathUtil.distance(victim.x2, victim.y2, self.x,
                                        self.y) <= 60) {
                                    victim.onHit(pending.remainingHp, pending.damage, pending.hitType);
                                    victim.onDamage(self.direction);
                                    self.owner.delayedAttacks.removeElement(pending);
                                }
                            } else {
                                self.owner.delayedAttacks.removeElement(pending);
                            }
                        }
                    }

                    for (int i = 0; i < MapScreen.mobs.size(); i++) {
                        victim = (Unit) MapScreen.mobs.elementAt(i);
                        // Mobs are skipped if null, the owner, stunned, in actionState 3, 14 or 9,
                        // not opposed to the owner, or more than 40 px away.
                        if (victim == null
                                || self.owner == victim
                                || victim.stunTimer != 0
                                || victim.actionState == 3
                                || victim.actionState == 14
                                || victim.actionState == 9
                                || !areOpposed(self.owner, victim)
                                || MathUtil.distance(victim.x2, victim.y2, self.x,
                                self.y) > 40) {
                            continue;
                        }
                        // Only local throws call registerHit; remote throws call onHit(-1, 0, -1)
                        // instead.
                        if (self.owner == PlayerActor.getLocalPlayer()) {
                            victim.onDamage(self.direction);
                            PlayerActor.registerHit(victim);
                        } else {
                            victim.onHit(-1, 0, -1);
                        }
                    }

                    // A remote opposed throw landing under 40 px from the local player damages it
                    // unless its actionState is 3.
                    if (self.owner != PlayerActor.getLocalPlayer()
                            && areOpposed(self.owner, PlayerActor
                            .getLocalPlayer())
                            && PlayerActor.getLocalPlayer().actionState != 3
                            && MathUtil.distance(PlayerActor.getLocalPlayer().x2,
                            PlayerActor.getLocalPlayer().y2, self.x,
                            self.y) < 40) {
                        PlayerActor.getLocalPlayer().onDamage(self.direction);
                    }

                    for (int i = 0; i < MapScreen.players.size(); i++) {
                        PlayerActor victimActor = (PlayerActor) MapScreen.players
                                .elementAt(i);
                        if (!areOpposed(self.owner, victimActor)
                                || MathUtil.distance(victimActor.x2, victimActor.y2,
                                self.x, self.y) > 40) {
                            continue;
                        }
                        if (self.owner == PlayerActor.getLocalPlayer()) {
                            victimActor.onDamage(self.direction);
                            PlayerActor.registerHit(victimActor);
                        } else {
                            victimActor.onHit(-1, 0, -1);
                        }
                    }
                } else {
                    applyAreaEffect(this.x, this.y, this.owner, this.direction);
                }

                // Kinds 2 and 5 spawn effect 43 at the point, and for multiShot two more 24 px
                // above and below it; other kinds use GameImages.spawnEffect.
                if (this.kind == 2 || this.kind == 5) {
                    AnimatedEffect.spawn(43, this.x, this.y, 1, 1);
                    if (this.multiShot) {
                        AnimatedEffect.spawn(43, this.x, this.y - 24, 1, 1);
                        AnimatedEffect.spawn(43, this.x, this.y + 24, 1, 1);
                    }
                } else {
                    GameImages.spawnEffect(this.x, this.y, 0, 0);
                }
            } else {
                // Bounce: restarts the arc from the contact point with age 0, gravity 8 and maxAge
                // 4, keeping speed and angle, and spawns effect 28.
                ThrownGrenade self = this;
                self.age = 0;
                self.gravity = 8;
                self.startX = self.x;
                self.startY = self.y;
                self.maxAge = 4;
                AnimatedEffect.spawn(28, this.x, this.y, 1, 1);
            }
            // Counts down in both branches, so a landing leaves bounces at 0 and a bounce leaves
            // it one lower.
            this.bounces--;
        }
    }

    public final void render(ScaledGraphics g) {
        if (!this.isOnScreen() || this.dead) {
            return;
        }
        // Frames are squares sized to the image's scaled width: frameRows picks the row,
        // frameTransforms the transform, and anchor 3 (HCENTER | VCENTER) centres the frame on x,
        // y.
        g.drawRegion(luuDanImages[this.kind], 0,
                frameRows[frameIndex] * ScaledGraphics.getScaledWidth(luuDanImages[this.kind]),
                ScaledGraphics.getScaledWidth(luuDanImages[this.kind]),
                ScaledGraphics.getScaledWidth(luuDanImages[this.kind]),
                frameTransforms[frameIndex], this.x, this.y,
                3);
    }
}
