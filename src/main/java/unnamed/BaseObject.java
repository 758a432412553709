/*
 * Base for projectiles and similar flying objects. It holds position, owner, weapon type, range
 * and a dead flag, and its empty update and render are overridden by subclasses. Bullet images are
 * static and shared by all instances: loadImages fills them lazily per weapon kind, and
 * clearImages drops them. The static helpers drive targeting: areOpposed decides hostility,
 * findNearestTarget picks the closest opponent ahead on the same row, and findTargets gathers up
 * to five aim points. applyAreaEffect and showImpact turn the shooter's queued hits and impact
 * points into damage calls and spawned effects.
 */
package unnamed;

import javax.microedition.lcdui.Image;
import java.util.Vector;

public class BaseObject {
    /**
     * These are three parallel tables of sixteen entries each; sectorAngles rises by about 22 per
     * entry, from 11 to 348.
     */
    public static int[] sectorTransforms = new int[] {0, 0, 0, 0, 7, 2, 2, 2, 2, 3, 3, 3, 5, 1, 1, 1};
    public static int[] sectorFrames = new int[] {0, 1, 2, 3, 0, 3, 2, 1, 0, 1, 2, 3, 0, 3, 2, 1};
    public static int[] sectorAngles = new int[] {11, 34, 56, 79, 101, 124, 146, 169, 191, 214, 236, 258, 281, 303, 326, 348};
    public int x;
    public int y;
    public boolean dead;
    public boolean isSkill;
    public Unit owner;
    public boolean paused = false;
    public byte direction = 1;
    public int range;
    /**
     * showImpact switches on this to choose the impact effect; 3 is the default.
     */
    public short weaponType = 3;
    public int counter = 0;
    public static Image danImage;
    public static Image skillImage;
    public static Image bazokaImage;
    public static Image danLuaImage;
    public static Image nhotImage;
    public static Image hieuung1Image;
    public static Image hieuung2Image;
    public static Image khoiImage;

    public static Image shotgunImage;
    public static Image sungTruongImage;
    public static Image bulletAngleImage;
    public static Image spareImage;

    public static Image[] rocketImages;
    public static Image[] sixBarrelImages;
    public static Image[] nhotImages;
    public static Image[] effSixBarrelImages;
    public static Image[] luuDanImages;

    /**
     * Nulling the shared references makes the next loadImages call for each kind reload its files,
     * because every case is guarded by a null check.
     */
    public static void clearImages() {
        bulletAngleImage = null;
        danImage = null;
        skillImage = null;
        bazokaImage = null;
        danLuaImage = null;
        nhotImage = null;
        hieuung1Image = null;
        hieuung2Image = null;
        khoiImage = null;
        rocketImages = null;
        sixBarrelImages = null;
        nhotImages = null;
        effSixBarrelImages = null;
        luuDanImages = null;
        shotgunImage = null;
        SeekingProjectile.image = null;
        spareImage = null;
    }

    /**
     * Each case loads its images only while its guard reference is null, so repeated calls are
     * cheap. Kinds 3, 6 and 17 all fill sixBarrelImages, and kinds 5 and 7 both load hieuung2Image
     * and khoiImage. isSkill matters only for kinds 3 and 12, and unknown kinds load nothing.
     */
    public static void loadImages(int kind, boolean isSkill) {
        switch (kind) {
        case 1:
            // luudan
            if (luuDanImages == null) {
                luuDanImages = new Image[6];
                for (int i = 0; i < 6; i++) {
                    // The frame index is appended to the file name, giving luudan0.png through
                    // luudan5.png.
                    luuDanImages[i] = main.GameScreen.loadImage("/bullet/luudan"
                            + i + ".png");
                }
            }
            break;
        case 3:
            if (isSkill) {
                if (sungTruongImage == null) {
                    sungTruongImage = main.GameScreen.loadImage("/bullet/sungtruongSkill.png");
                }
            } else {
                if (sixBarrelImages == null) {
                    sixBarrelImages = new Image[4];
                    for (int i = 0; i < 4; i++) {
                        sixBarrelImages[i] = main.GameScreen.loadImage("/bullet/6nong"
                                + i + ".png");
                    }
                }
            }
            break;
        case 8:
            if (danImage == null) {
                danImage = main.GameScreen.loadImage("/bullet/dan.png");
                skillImage = main.GameScreen.loadImage("/bullet/skill-sung-ngam.png");
                if (kind == 4) {
                    sixBarrelImages = new Image[4];
                    for (int i = 0; i < 4; i++) {
                        sixBarrelImages[i] = main.GameScreen.loadImage("/bullet/6nong"
                                + i + ".png");
                    }
                }
            }
            break;
        case 17:
            if (sixBarrelImages == null) {
                sixBarrelImages = new Image[4];
                for (int i = 0; i < 4; i++) {
                    sixBarrelImages[i] = main.GameScreen.loadImage("/bullet/6nong"
                            + i + ".png");
                }
            }
            break;
        case 4:
            // shotgun
            if (shotgunImage == null) {
                shotgunImage = main.GameScreen.loadImage("/bullet/shotgun.png");
                // This array is guarded only by shotgunImage, so it is reloaded here even if kind
                // 6 already loaded it.
                effSixBarrelImages = new Image[2];
                for (int i = 0; i < 2; i++) {
                    effSixBarrelImages[i] = main.GameScreen.loadImage("/eff/eff6nong"
                            + i + ".png");
                }
            }
            break;
        case 6:
            if (effSixBarrelImages == null) {
                effSixBarrelImages = new Image[2];
                for (int i = 0; i < 2; i++) {
                    effSixBarrelImages[i] = main.GameScreen.loadImage("/eff/eff6nong"
                            + i + ".png");
                }
                // sixBarrelImages is reloaded under the effect-array guard, whether or not another
                // kind already filled it.
                sixBarrelImages = new Image[4];
                for (int i = 0; i < 4; i++) {
                    sixBarrelImages[i] = main.GameScreen.loadImage("/bullet/6nong"
                            + i + ".png");
                }
            }
            break;
        case 5:
            // rocket
            if (rocketImages == null) {
                rocketImages = new Image[3];
                for (int i = 0; i < 3; i++) {
                    rocketImages[i] = main.GameScreen.loadImage("/bullet/rocket" + i
                            + ".png");
                }
                hieuung2Image = main.GameScreen.loadImage("/eff/hieuung2.png");
                khoiImage = main.GameScreen.loadImage("/eff/khoiBazoka.png");
            }
            break;
        case 7:
            if (bazokaImage == null) {
                hieuung1Image = main.GameScreen.loadImage("/eff/hieuung1.png");
                bazokaImage = main.GameScreen.loadImage("/bullet/bazoka.png");
                hieuung2Image = main.GameScreen.loadImage("/eff/hieuung2.png");
                khoiImage = main.GameScreen.loadImage("/eff/khoiBazoka.png");
            }
            break;
        case 11:
            if (danLuaImage == null) {
                danLuaImage = main.GameScreen.loadImage("/bullet/danlua.png");
            }
            break;
        case 30:
            if (bulletAngleImage == null) {
                bulletAngleImage = main.GameScreen.loadImage("/bullet/bulletAngle.png");
            }
            break;

        case 12:
            if (isSkill) {
                if (sungTruongImage == null) {
                    sungTruongImage = main.GameScreen.loadImage("/bullet/sungtruongSkill.png");
                }
            } else {
                if (nhotImage == null) {
                    nhotImage = main.GameScreen.loadImage("/eff/nhot.png");
                    nhotImages = new Image[4];
                    for (int i = 0; i < 4; i++) {
                        nhotImages[i] = main.GameScreen.loadImage("/bullet/dannhot"
                                + i + ".png");
                    }
                }
            }
            break;
        default:
            break;
        }
    }

    public void update() {
    }

    public void render(ScaledGraphics g) {
    }

    /**
     * Only the reference point is tested, with inclusive edges; an object whose point is just
     * off-camera counts as off screen even if part of its image would show.
     */
    public boolean isOnScreen() {
        if (this.x < MapScreen.cameraX)
            return false;
        if (this.x > MapScreen.cameraX + main.GameScreen.screenWidth)
            return false;
        if (this.y < MapScreen.cameraY)
            return false;
        if (this.y > MapScreen.cameraY + main.GameScreen.screenHeight)
            return false;
        return true;
    }

    /**
     * Hits queued on a remote shooter are applied to targets within 60 of the impact point. The
     * local player's own hits are skipped and left in the queue.
     */
    public static void applyAreaEffect(int x2, int y2, Unit shooter, int direction) {
        if (shooter == PlayerActor.getLocalPlayer())
            return;
        if (shooter.delayedAttacks != null) {
            int lastIndex;
            PendingHit trigger;
            Unit effectTarget;
            // The loop walks from the last entry down, so removing the current entry only shifts
            // entries that have already been visited.
            for (lastIndex = shooter.delayedAttacks.size() - 1; lastIndex >= 0;) {
                trigger = (PendingHit) shooter.delayedAttacks
                        .elementAt(lastIndex);
                if (trigger.targetKind == 0) {
                    effectTarget = MapScreen.findPlayerById(trigger.targetId);
                } else {
                    effectTarget = MapScreen
                            .findMobById(trigger.targetId);
                }
                if (effectTarget != null) {
                    // A target at distance 50 takes the hit and the entry is removed; one at 70
                    // stays queued for a later impact.
                    if (MathUtil.distance(effectTarget.x2, effectTarget.y2,
                            x2, y2) <= 60) {
                        effectTarget.onHit(trigger.remainingHp, trigger.damage,
                                trigger.hitType);
                        effectTarget.onDamage(direction);
                        shooter.delayedAttacks.removeElement(trigger);
                    }
                } else {
                    // Entries whose target no longer exists are dropped, so the queue cannot keep
                    // stale ids.
                    shooter.delayedAttacks.removeElement(trigger);
                }

                lastIndex--;
            }
        }
    }

    /**
     * Only opponents on the attacker's row, within 150 horizontally and strictly in front (facing
     * -1 means left, anything else right), are considered; the maxDistance argument is not read.
     * For an attacker at x2 = 100 facing right, with candidates at 180, 140 and 60, the one at 140
     * wins with distance 40, and the one at 60 is behind.
     */
    public static Unit findNearestTarget(Unit attacker, int maxDistance) {
        int bestDistance = 1000;
        Unit bestTarget = null;
        byte facing = attacker.getFacing();
        for (int i = 0; i < MapScreen.mobs.size(); i++) {
            Unit currentTarget = (Unit) MapScreen.mobs.elementAt(i);
            if (currentTarget == null)
                continue;
            if (attacker == currentTarget)
                continue;
            // Stunned targets and action states 3, 14 and 9 are excluded for mobs; the player loop
            // below excludes states 3, 6 and 9 instead, and also players whose hitTimer is set.
            if (currentTarget.stunTimer != 0)
                continue;
            if (currentTarget.actionState == 3)
                continue;
            if (currentTarget.actionState == 14)
                continue;
            if (currentTarget.actionState == 9)
                continue;
            if (!areOpposed(attacker, currentTarget))
                continue;
            if (attacker.getRow() != currentTarget.getRow())
                continue;

            if (MathUtil.absDiff(currentTarget.x2, attacker.x2) <= 150) {
                if (facing != -1) {
                    if (currentTarget.x2 - attacker.x2 < bestDistance
                            && currentTarget.x2 - attacker.x2 > 0) {
                        bestDistance = currentTarget.x2 - attacker.x2;
                        bestTarget = currentTarget;
                    }
                } else {
                    if (attacker.x2 - currentTarget.x2 < bestDistance
                            && attacker.x2 - currentTarget.x2 > 0) {
                        bestDistance = attacker.x2 - currentTarget.x2;
                        bestTarget = currentTarget;
                    }

                }
            }
        }
        // Players are scanned after mobs and replace the current best only when strictly closer,
        // so a tie goes to the mob.
        for (int i = 0; i < MapScreen.players.size(); i++) {
            PlayerActor currentPlayer = (PlayerActor) MapScreen.players
                    .elementAt(i);
            if (currentPlayer == null)
                continue;
            if (attacker == currentPlayer)
                continue;
            if (currentPlayer.stunTimer != 0)
                continue;
            if (currentPlayer.actionState == 3)
                continue;
            if (currentPlayer.actionState == 6)
                continue;
            if (currentPlayer.actionState == 9)
                continue;
            if (currentPlayer.hitTimer != -1)
                continue;
            if (!areOpposed(attacker, currentPlayer))
                continue;
            if (attacker.getRow() != currentPlayer.getRow())
                continue;

            if (MathUtil.absDiff(currentPlayer.x2, attacker.x2) <= 150) {
                if (facing != -1) {
                    if (currentPlayer.x2 - attacker.x2 < bestDistance
                            && currentPlayer.x2 - attacker.x2 > 0) {
                        bestDistance = currentPlayer.x2 - attacker.x2;
                        bestTarget = currentPlayer;
                    }
                } else {
                    if (attacker.x2 - currentPlayer.x2 < bestDistance
                            && attacker.x2 - currentPlayer.x2 > 0) {
                        bestDistance = attacker.x2 - currentPlayer.x2;
                        bestTarget = currentPlayer;
                    }
                }
            }
        }
        return bestTarget;
    }

    /**
     * The hit point is taken through a switch on weaponType. Kinds 5 and 7 place their effect at
     * the owner's y2 rather than the impact y2, and kinds not listed spawn nothing.
     */
    public void showImpact(int x2, int y2, GameActor target, boolean isSkill) {
        int targetX = x2;
        // hit point is shifted a quarter of the body width towards the shooter
        if (target.kind == 2) {
            if (this.owner.x2 < target.x2) {
                targetX = target.x2 - target.sheet.frameWidth / 4;
            } else {
                targetX = target.x2 + target.sheet.frameWidth / 4;
            }
        }
        switch (this.weaponType) {
        case 3:
            // A skill shot of kind 3 spawns three stacked effects at y2 - 5, y2 and y2 + 15,
            // instead of the target-dependent hit effect.
            if (isSkill) {
                AnimatedEffect.spawn(2, targetX, y2, 0, 1);
                AnimatedEffect.spawn(2, targetX, y2 - 5, 0, 1);
                AnimatedEffect.spawn(2, targetX, y2 + 15, 0, 1);
            } else {
                spawnHitEffect(target, targetX, y2);
            }
            break;
        case 4:
            spawnHitEffect(target, targetX, y2);
            break;
        case 5:
            AnimatedEffect.spawn(13, targetX, this.owner.y2, 0, 1);
            break;
        case 6:
            spawnHitEffect(target, targetX, y2);
            break;
        case 7:
            AnimatedEffect.spawn(13, targetX, this.owner.y2, 0, 1);
            break;
        case 8:
            spawnHitEffect(target, targetX, y2);
            break;
        case 11:
            // The attached effect is skipped for kind-2 targets and for sheets matching any
            // excluded id, level or kind. A target with no sheet still gets the effect.
            if (target.kind != 2
                    && (target.sheet == null || target.sheet.id != 41
                            && target.sheet.id != 42
                            && target.sheet.id != 36
                            && target.sheet.id != 14
                            && target.sheet.id != 255
                            && target.sheet.level != 8
                            && target.sheet.level != 6 && target.sheet.kind != 1)) {
                AnimatedEffect.spawn(7, target, (byte) 1, false, 0);
            }
            break;
        case 12:
            AnimatedEffect.spawn(6, targetX, y2 + 25, 0, 1);
            break;
        default:
            break;
        }
    }

    /**
     * Mobs (kind 3) get effect 46 only if they match one of the listed mob kinds, the sheet kind
     * or the type ids, and other mobs get nothing. Any non-mob target always gets effect 14.
     */
    public static void spawnHitEffect(GameActor target, int x2, int y2) {
        if (target.kind == 3) {
            Mob mob = (Mob) target;
            if (mob.mobKind == 8
                    || mob.mobKind == 4
                    || mob.mobKind == 5
                    || mob.mobKind == 6
                    || mob.sheet.kind == 1
                    || mob.typeId == 41
                    || mob.typeId == 42
                    || mob.typeId == 13) {
                AnimatedEffect.spawn(46, x2, y2, 0, 1);
            }
        } else {
            AnimatedEffect.spawn(14, x2, y2, 0, 1);
        }
    }

    /**
     * Two actors of the same kind and id are never opposed. Outside the lava map, actors are
     * opposed exactly when their teams differ. On the lava map, for two players (kind 0), team 10
     * on either side is always opposed and team 7 on either side never is. Two players with the
     * same team fall through to the final check and are not opposed. Example: teams 10 and 7 give
     * true, because 10 is checked first; teams 3 and 7 give false.
     */
    public static boolean areOpposed(GameActor a, GameActor b) {
        if (a.kind == 0 && b.kind == 0 && a.id == b.id) {
            return false;
        }
        if (a.kind == 3 && b.kind == 3 && a.id == b.id) {
            return false;
        }
        if (MapLoader.mapId == MapLoader.typeLava && a.kind == 0 && b.kind == 0) {
            if (a.team == 10 || b.team == 10) {
                return true;
            }
            if (a.team == 7 || b.team == 7 || a.team == b.team) {
                if (a.team == 7 || b.team == 7) {
                    return false;
                }
            } else {
                return true;
            }
        }
        if (a.team != b.team) {
            return true;
        }
        return false;
    }

    /**
     * A mob whose typeId equals SpriteSheet.rotateSpeed is valid only in action state 4. Any other
     * mob must match one of the listed mobKinds, or have typeId equal to SpriteSheet.nhan.
     */
    public boolean isValidTarget(Mob currentTarget) {
        if (currentTarget.typeId == SpriteSheet.rotateSpeed
                && currentTarget.actionState != 4) {
            return false;
        }
        if (currentTarget.mobKind != 19 && currentTarget.mobKind != 1
                && currentTarget.mobKind != 9 && currentTarget.mobKind != 6
                && currentTarget.mobKind != 8 
                && currentTarget.typeId != SpriteSheet.nhan
                && currentTarget.mobKind != 4
                && currentTarget.mobKind != 3) {
            return false;
        }
        return true;
    }

    /**
     * Returns at most five GridPoint aim points, filled in order: mobs, then listed players, then
     * the local player. Distance is measured from this object's position, but the in-front test
     * uses the owner's x2 and facing, with strict comparisons.
     */
    public final Vector findTargets() {
        Vector result = new Vector();
        Mob mob;
        for (int i = 0; i < MapScreen.mobs.size(); i++) {
            mob = (Mob) MapScreen.mobs.elementAt(i);
            if (mob == null)
                continue;
            if (mob.stunTimer != 0)
                continue;
            if (mob.actionState == 3)
                continue;
            if (mob.actionState == 14)
                continue;
            if (mob.actionState == 9)
                continue;
            if (!this.isValidTarget(mob)) {
                continue;
            }
            int distance = MathUtil.distance(mob.x2, mob.y2, this.x, this.y);
            if (this.owner.getFacing() == -1 && mob.x2 < this.owner.x2
                    || this.owner.getFacing() == 1
                    && mob.x2 > this.owner.x2) {
                if (result.size() < 5 && distance <= this.range
                        && areOpposed(this.owner, mob)) {
                    // The aim point is half the sprite frame height above the mob's feet.
                    GridPoint target = new GridPoint(mob.x2, mob.y2
                            - mob.sheet.frameHeight / 2);
                    target.ownerId = mob.id;
                    // state records the target kind: 3 for mobs and 0 for players, the same codes
                    // areOpposed reads from kind.
                    target.state = 3;
                    result.addElement(target);
                }
            }
        }
        for (int i = 0; i < MapScreen.players.size(); i++) {
            PlayerActor subject = (PlayerActor) MapScreen.players.elementAt(i);
            // Once five points are collected, the rest of the players are skipped.
            if (result.size() >= 5)
                continue;
            if (subject == null)
                continue;
            if (subject.actionState == 9)
                continue;
            if (subject.actionState == 3)
                continue;
            if (!areOpposed(this.owner, subject))
                continue;
            if (subject.hitTimer != -1)
                continue;
            int distance = MathUtil.distance(subject.x2, subject.y2, this.x, this.y);
            if (this.owner.getFacing() == -1 && subject.x2 < this.owner.x2
                    || this.owner.getFacing() == 1
                    && subject.x2 > this.owner.x2) {
                // Listed players are taken only while the owner's stance is 0, 1, 10 or 11.
                if ((this.owner.stance == 0 || this.owner.stance == 1 || this.owner.stance == 10 || this.owner.stance == 11)
                        && distance <= this.range) {
                    GridPoint target = new GridPoint(subject.x2, subject.y2
                            - subject.height / 2);
                    target.ownerId = subject.id;
                    target.state = 0;
                    result.addElement(target);
                }
            }
        }
        // The local player is checked on its own, and unlike listed players is not filtered on
        // hitTimer or action state 3.
        if (PlayerActor.getLocalPlayer().actionState != 9
                && areOpposed(this.owner, PlayerActor.getLocalPlayer())) {
            int distance = MathUtil.distance(PlayerActor.getLocalPlayer().x2,
                    PlayerActor.getLocalPlayer().y2, this.x, this.y);
            if (result.size() < 5 && (this.owner.getFacing() == -1
                    && PlayerActor.getLocalPlayer().x2 < this.owner.x2
                    || this.owner.getFacing() == 1
                    && PlayerActor.getLocalPlayer().x2 > this.owner.x2)) {
                if ((this.owner.stance == 0 || this.owner.stance == 1)
                        && distance <= this.range) {
                    // An owner in stance 0 can only target a local player in stance 0; an owner in
                    // stance 1 can target a local player in stance 0 or 1.
                    if (this.owner.stance == 0) {
                        if (PlayerActor.getLocalPlayer().stance == 0) {
                            GridPoint target = new GridPoint(
                                    PlayerActor.getLocalPlayer().x2,
                                    PlayerActor.getLocalPlayer().y2
                                            - PlayerActor.getLocalPlayer().height
                                            / 2);
                            target.ownerId = PlayerActor.getLocalPlayer().id;
                            target.state = 0;
                            result.addElement(target);
                        }
                    } else if (this.owner.stance == 1) {
                        if (PlayerActor.getLocalPlayer().stance == 0
                                || PlayerActor.getLocalPlayer().stance == 1) {
                            GridPoint target = new GridPoint(
                                    PlayerActor.getLocalPlayer().x2,
                                    PlayerActor.getLocalPlayer().y2
                                            - PlayerActor.getLocalPlayer().height
                                            / 2);
                            target.ownerId = PlayerActor.getLocalPlayer().id;
                            target.state = 0;
                            result.addElement(target);
                        }
                    }
                }
            }
        }
        return result;
    }

}
