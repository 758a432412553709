/*
 * Models a combat unit on the map. It eases a displayed health value toward real hp, advances and
 * draws its own effect lists, picks and fires attacks, and applies hits that were queued with a
 * delay. Each frame, update() animates health and prunes finished effects and projectiles before
 * handing off to GameActor. updateTimers() counts down stun, silence and pending-hit delays, and
 * resolves due hits through the onHit and onHeal hooks. Target searches scan the shared MapScreen
 * mob, player and npc lists and compare lanes. spawnAttack turns the unit's weaponKind into effect
 * objects placed on the layer for its lane.
 */
package unnamed;

import main.GameScreen;
import java.util.Vector;

/**
 * Adds combat state to GameActor. Subclasses react through onCommandStarted, onHit and onHeal,
 * which do nothing here.
 */
public class Unit extends GameActor {

    public byte actionState;
    public byte moveMode;
    public byte animTick;
    public byte tileFlag;
    public byte animStep;
    public byte statusFlag;
    public int lastX;
    /**
     * Health value shown in the bar. update() moves it halfway toward hp on each call and snaps it
     * to hp once the gap is under 2.
     */
    public int displayHp;
    /**
     * -1 means there is no trail. Otherwise it holds displayHp as it was when hp first began to
     * differ, and drawHpBar paints it in orange behind the current value.
     */
    public int hpTrail = -1;
    public int lastDamage;
    public int lastAttackTick = -1;
    public byte stance;
    public Unit target;
    public MapPoint currentCommand;
    /**
     * MapPoint commands, consumed front first by processCommands.
     */
    public Vector commandQueue = new Vector();
    public MapPoint currentWaypoint;
    public Vector pendingQueue = new Vector();
    public Bomber plane;
    /**
     * Vertical offset used while the unit drops in. syncPosition adds it to y2, so a negative
     * value draws the unit above y; updateDrop raises it to 0.
     */
    public short dropOffset;
    public byte attackKind;
    public byte range = 6;
    /**
     * Counted down to 0 by updateTimers. Any nonzero value excludes this unit from
     * findNearestEnemy and findNearbyEnemies.
     */
    public byte stunTimer = 0;
    public byte blinkTimer;
    public byte shadowSize;
    public byte poseFrame;
    /**
     * Amount added to dropOffset on each updateDrop call. It grows by one every third frame and is
     * capped at 20.
     */
    public byte dropSpeed;
    public byte appearMode;
    /**
     * Counted down to 0 by updateTimers.
     */
    public byte silenceTimer;
    /**
     * Maximum distance a target may be at in findAttackTarget; it is also passed as the range to
     * every shot constructor.
     */
    public short sightRange;
    public byte facingLock = -1;
    public static byte skillAction = 20;
    public static byte guardAction = 21;
    /**
     * With chargeMax at -1 and chargeCurrent at 0, drawHpBar computes a filled share of 0, so the
     * yellow strip starts at its full 30 px.
     */
    public short chargeMax = -1, chargeCurrent;
    /**
     * Effects owned by this unit: advanced and pruned in update(), timer-ticked in updateTimers,
     * and painted in draw() unless hidden.
     */
    public Vector effects = new Vector();
    /**
     * Advanced and pruned in update(), but painted only by drawProjectiles, not by draw().
     */
    public Vector projectiles = new Vector();
    /**
     * PendingHit entries. updateTimers resolves each one once its delay drops to 0 or below, and
     * applyDelayedAttacks resolves them all at once. spawnAttack copies their targets into
     * shadowList for units other than the local player.
     */
    public Vector delayedAttacks = new Vector();
    /**
     * PendingHit entries resolved by updateTimers on the tick their delay reaches exactly 0.
     */
    public Vector scheduledAttacks = new Vector();
    public Vector statusEffects = new Vector();

    /**
     * GridPoint list rebuilt by the flagged shots of weapon kinds 5 and 7 in spawnAttack.
     */
    public Vector shadowList;

    /**
     * Position where the last dust or track sprite was spawned. spawnDust and spawnFootDust spawn
     * again only after moving far enough from it.
     */
    public int trailX;
    public int trailY;

    public Unit() {
    }

    public void update() {

        if (hp != displayHp) {

            // Capture the bar value from before the change only once, so the orange trail stays
            // fixed while displayHp moves.
            if (hpTrail == -1) hpTrail = displayHp;

            // Java division truncates toward zero. Example with hp 40 and displayHp 100: the value
            // steps 70, 55, 48, 44, 42, 41, then snaps to 40.
            displayHp += (hp - displayHp) / 2;
            // The snap is needed because halving a gap of 1 gives 0, which would never close it.
            if (MathUtil.absDiff(hp, displayHp) < 2) {
                displayHp = hp;
            }

        } else {
            // Health has settled, so clear the trail and drawHpBar stops painting it.
            hpTrail = -1;
        }

        Effect e;

        Unit u = this;

        for (int i = 0; i < u.effects.size(); i++) {

            e = (Effect) u.effects.elementAt(i);
            e.update();

            if (e.finished) {
                // Step i back so the element that shifts into slot i is not skipped.
                u.effects.removeElementAt(i--);
            }
        }

        for (int i = 0; i < u.projectiles.size(); i++) {

            e = (Effect) u.projectiles.elementAt(i);
            e.update();

            if (e.finished) {
                u.projectiles.removeElementAt(i--);
            }
        }

        // The superclass update runs only after this unit's effects and projectiles have advanced.
        super.update();
    }

    /**
     * Draws a 32x6 black frame centred on drawX, then bars of at most 30 px. Example: displayHp
     * 100 of maxHp 200 gives 100*100/200 = 50 percent, and 50*30/100 = 15 px.
     */
    public void drawHpBar(ScaledGraphics g, int drawX, int drawY) {

        g.setColor(0xFF000000);
        g.fillRect(drawX - 16, drawY - 3, 32, 6);

        // The trail is painted first so the current health bar covers its left part, leaving only
        // the lost portion visible.
        if (hpTrail != -1) {

            g.setColor(0xFFE07604);
            g.fillRect(drawX - 15, drawY - 2, hpTrail * 100 / maxHp * 30 / 100, 2);
        }

        // Red for units on a different team from the local player, green for units on the same
        // team.
        if (team != PlayerActor.getLocalPlayer().team) {
            g.setColor(0xFFFF0000);
        } else {
            g.setColor(0xFF1EFF00);
        }

        g.fillRect(drawX - 15, drawY - 2, displayHp * 100 / maxHp * 30 / 100, 2);

        // The strip width is 30 minus the filled share, so it shrinks as charge grows. Example:
        // chargeCurrent 25 of chargeMax 100 gives 25*30/100 = 7, so cb = 23. A chargeMax of 0
        // keeps the full 30.
        int cb = 30;

        if (chargeMax != 0) {

            cb = 30 - (chargeCurrent * 100 / chargeMax * 30 / 100);
        }

        g.setColor(0xFFDDE006);
        g.fillRect(drawX - 15, drawY - 3 + 4, cb, 1);
    }

    /**
     * Scans MapScreen.mobs for an opposed mob within sightRange that passes the stance, row and
     * direction checks, keeping the nearest one. It returns that mob only if it is kind 3 with a
     * sheet whose id is Mob.stopTypeId or whose sheet kind is 5 or 7; otherwise it returns null.
     */
    protected final Unit findAttackTarget() {
        byte facingSign = getFacing();
        Mob best = null;
        // Starts at twice sightRange, so the first candidate within sightRange always passes dist
        // < scanRange. After a pick it shrinks to that distance, so later candidates must be
        // strictly nearer. Example: sightRange 50 gives 100; a mob at 40 is taken, another at 40
        // is rejected, one at 30 replaces it.
        int scanRange = sightRange << 1;

        Mob v;
        int dist, row;
        for (int i = 0; i < MapScreen.mobs.size(); i++) {
            v = (Mob) MapScreen.mobs.elementAt(i);
            // Rough distance from this unit's x,y to the mob's drawn position x2,y2.
            dist = MathUtil.roughDistance(x, y, v.x2, v.y2);

            boolean blocked = false;

            if (v != null && v.sheet != null) {

                // Mobs in action state 9 are never candidates.
                if (v.actionState != 9) {

                    if (dist <= sightRange) {

                        if (dist < scanRange) {

                            // Lane row of the mob from its y. Example: originY 40, tileSize 24 and
                            // y 100 give 60/24 = 2.
                            row = (v.y - MapLoader.originY) / MapLoader.tileSize;

                            // Only stances 0, 1, 6 and 7 may pick a target; any other stance
                            // blocks every candidate.
                            if (stance != 0 &&
                                    stance != 1 &&
                                    stance != 6 &&
                                    stance != 7) {
                                blocked = true;
                            }

                            // A mismatch between getFacing() and the mob's row blocks it, unless
                            // the mob is the stop type, has sheet kind 5, or is mobKind 7.
                            if (!blocked &&
                                    facingSign != row &&
                                    v.typeId != Mob.stopTypeId &&
                                    v.sheet.kind != 5 &&
                                    v.mobKind != 7) {
                                blocked = true;
                            }

                            //prevent attacking into other direction
                            if (!blocked &&
                                    !((facing == -1 && v.x < x) ||
                                            (facing == 1 && v.x > x))
                                    ) {
                                blocked = true;
                            }

                            // Last check: the two objects must be opposed according to
                            // BaseObject.areOpposed.
                            if (!blocked &&
                                    BaseObject.areOpposed(this, v)) {

                                best = v;
                                scanRange = dist;
                            }
                        }

                    }

                }
            }
        }

        // The nearest candidate is discarded unless it matches the kind and sheet filter below.
        if (best != null) {
            if (best.kind == 3 && best.sheet != null) {
                if (best.sheet.id == Mob.stopTypeId ||
                        best.sheet.kind == 5 || best.sheet.kind == 7) {
                    return best;
                }
            }
        }

        return null;
    }

    public int getDrawY() {
        return y;
    }


    /**
     * Builds the shots for one attack according to weaponKind. Most go into MapScreen.layerEffects
     * for this unit's lane; a few go into the unit's own effects or Effect.sharedPool.
     * defaultTarget selects aimed variants, and flag selects the special variant for several
     * kinds. d1 is added to shotY for the turret and seeking shots and is otherwise passed to the
     * constructors.
     */
    public final void spawnAttack(int shotX, int shotY, boolean jammedCheck, byte shotDir, Unit defaultTarget, int d1, boolean flag, int attackStance) {

        //Only spawn attacks near the camera
        byte lane = (byte) getLane();

        // Example: with screenWidth 240 and cameraX 1000, shots spawn only for shotX from 760 to
        // 1480; outside that range nothing is created.
        if (shotX >= MapScreen.cameraX - GameScreen.screenWidth &&
                shotX <= MapScreen.cameraX + (GameScreen.screenWidth << 1)) {

            switch (weaponKind) {

                case 3:
                case 17:

                    if (GameScreen.isOnScreen(x, y)) {
                        PlayerActor.getLocalPlayer();
                    }

                    if (defaultTarget != null) {

                        // An aimed shot is used when attackStance is 6 or 7, or when this is a
                        // kind 3 unit with sheet kind 5. The angle is 180 when shotDir is -1 and 0
                        // otherwise, and the break skips the plain bullet.
                        if (attackStance == 6 ||
                                attackStance == 7 ||
                                (kind == 3 && sheet.kind == 5)) {

                            AimedShot m = new AimedShot(shotX, shotY - 2, weaponKind, this,
                                    (short) (shotDir == -1 ? 180 : 0), defaultTarget, sightRange, false);

                            MapScreen.layerEffects[lane].addElement(m);
                            break;
                        }
                    }

                    // Plain bullet fired at the target field rather than defaultTarget, with d1
                    // also stored as its yDrift.
                    Bullet missile = new Bullet(shotX,
                            shotY,
                            y,
                            weaponKind,
                            shotDir,
                            this,
                            jammedCheck,
                            sightRange,
                            getRow(),
                            target,
                            d1,
                            flag);

                    missile.yDrift = (byte) d1;

                    MapScreen.layerEffects[lane].addElement(missile);

                    break;

                case 4:

                    // Kind 4 always fires one plain bullet 2 px higher, with flag forced to false.
                    Bullet missile2 = new Bullet(shotX,
                            shotY - 2,
                            y,
                            weaponKind,
                            shotDir,
                            this,
                            jammedCheck,
                            sightRange,
                            getRow(),
                            target,
                            d1,
                            false);

                    MapScreen.layerEffects[lane].addElement(missile2);

                    break;

                case 5:

                    Missile missileUnit;

                    // With defaultTarget the missile homes on it; without one it is launched along
                    // shotDir within sightRange.
                    if (defaultTarget != null) {
                        missileUnit = new Missile(shotX, shotY, defaultTarget, this, 0, flag);
                    } else {
                        missileUnit = new Missile(shotX, shotY, this, sightRange, shotDir,
                                attackKind, flag);
                    }

                    if (flag) {

                        // The local player computes its target list from the missile itself. Other
                        // units rebuild it from the targets of their pending delayedAttacks.
                        if (this != PlayerActor.getLocalPlayer()) {

                            shadowList = new Vector();

                            for (int i = 0; i < delayedAttacks.size(); i++) {

                                PendingHit attack = (PendingHit) delayedAttacks.elementAt(i);

                                GridPoint p = new GridPoint();
                                p.ownerId = attack.targetId;
                                p.state = attack.targetKind;
                                shadowList.addElement(p);

                            }
                        } else {
                            shadowList = missileUnit.findTargets();
                        }
                    }

                    // Only a missile that ended up with a target is added. Mob kinds 7 and 8 fire
                    // at 180 and 270 degrees; other units fire at 0 or 180 depending on
                    // getFacing().
                    if (missileUnit.target != null) {

                        if (kind == 3) {
                            if (((Mob) this).mobKind == 7) {
                                missileUnit.course.setAngle(180);
                            } else if (((Mob) this).mobKind == 8) {
                                missileUnit.course.setAngle(270);
                            }
                        } else {
                            missileUnit.course.setAngle(getFacing() == 1 ? 0 : 180);
                        }

                        MapScreen.layerEffects[lane].addElement(missileUnit);

                    }

                    break;

                case 6:

                    if (flag) {

                        // The turret goes into this unit's own effects, so update() advances it
                        // and draw() paints it.
                        effects.addElement(new MinigunTurret(shotX, shotY + d1, this));

                        break;
                    }

                    // Aimed volley when the target field is a kind 3 unit and attackStance is 6 or
                    // 7, or when this unit has sheet kind 5.
                    if ((target != null && target.kind == 3 &&
                            (attackStance == 6 || attackStance == 7)) ||

                            (sheet != null && sheet.kind == 5)) {

                        // Four shots spread over y offsets -3, -1, +1 and +3, each with an x
                        // jitter of nextRandom(20) minus 10. The angle comes from facing, not
                        // shotDir: 225 for -1, otherwise 315.
                        MapScreen.layerEffects[lane].addElement(new AimedShot(shotX + MathUtil.nextRandom(20) - 10, shotY - 3, weaponKind, this,
                                (short) (facing == -1 ? 225 : 315), target, sightRange, false));

                        MapScreen.layerEffects[lane].addElement(new AimedShot(shotX + MathUtil.nextRandom(20) - 10, shotY - 1, weaponKind, this,
                                (short) (facing == -1 ? 225 : 315), target, sightRange, false));

                        MapScreen.layerEffects[lane].addElement(new AimedShot(shotX + MathUtil.nextRandom(20) - 10, shotY + 1, weaponKind, this,
                                (short) (facing == -1 ? 225 : 315), target, sightRange, false));

                        MapScreen.layerEffects[lane].addElement(new AimedShot(shotX + MathUtil.nextRandom(20) - 10, shotY + 3, weaponKind, this,
                                (short) (facing == -1 ? 225 : 315), target, sightRange, false));

                        break;

                    }

                    // Without an aimed target, four plain bullets use the same vertical spread and
                    // jitter.
                    Bullet missileMachineGun = new Bullet(shotX + MathUtil.nextRandom(20) - 10,
                            shotY - 3,
                            y,
                            weaponKind,
                            shotDir,
                            this,
                            jammedCheck,
                            sightRange,
                            getRow(),
                            target, true, d1);

                    MapScreen.layerEffects[lane].addElement(missileMachineGun);

                    missileMachineGun = new Bullet(shotX + MathUtil.nextRandom(20) - 10,
                            shotY - 1,
                            y,
                            weaponKind,
                            shotDir,
                            this,
                            jammedCheck,
                            sightRange,
                            getRow(),
                            target,
                            d1, false);

                    MapScreen.layerEffects[lane].addElement(missileMachineGun);

                    missileMachineGun = new Bullet(shotX + MathUtil.nextRandom(20) - 10,
                            shotY + 1,
                            y,
                            weaponKind,
                            shotDir,
                            this,
                            jammedCheck,
                            sightRange,
                            getRow(),
                            target, true, d1);

                    MapScreen.layerEffects[lane].addElement(missileMachineGun);

                    missileMachineGun = new Bullet(shotX + MathUtil.nextRandom(20) - 10,
                            shotY + 3,
                            y,
                            weaponKind,
                            shotDir,
                            this,
                            jammedCheck,
                            sightRange,
                            getRow(),
                            target, true, d1);

                    MapScreen.layerEffects[lane].addElement(missileMachineGun);

                    break;

                case 7:

                    if (flag) {

                        // Charged shot fired straight at 90 degrees toward defaultTarget.
                        // shadowList is filled the same way as for kind 5.
                        BaseObject missileChargeBazooka = new AimedShot(shotX, shotY - 2,
                                weaponKind, this, (short) 90, defaultTarget, sightRange, true);

                        if (this != PlayerActor.getLocalPlayer()) {

                            shadowList = new Vector();

                            for (int i = 0; i < delayedAttacks.size(); i++) {

                                PendingHit attack = (PendingHit) delayedAttacks.elementAt(i);

                                GridPoint p = new GridPoint();
                                p.ownerId = attack.targetId;
                                p.state = attack.targetKind;
                                shadowList.addElement(p);
                            }
                        } else {
                            shadowList = missileChargeBazooka.findTargets();
                        }

                        MapScreen.layerEffects[lane].addElement(missileChargeBazooka);

                        break;
                    }

                    // Aimed variant when defaultTarget is set and the unit's stance is 6, or
                    // attackStance is 7, or attackStance is 3 with sheet kind 5.
                    if (defaultTarget != null &&
                            (stance == 6 || attackStance == 7 ||
                                    (attackStance == 3 && sheet.kind == 5))) {
                        MapScreen.layerEffects[lane].addElement(new AimedShot(shotX, shotY - 2, weaponKind,
                                this, (short) (shotDir == -1 ? 180 : 0), defaultTarget, sightRange, false));
                        break;
                    }

                    // Plain bullet aimed at defaultTarget.
                    Bullet missileBazooka = new Bullet(shotX,
                            shotY,
                            y,
                            weaponKind,
                            shotDir,
                            this,
                            jammedCheck,
                            sightRange,
                            getRow(),
                            defaultTarget,
                            d1, false);

                    MapScreen.layerEffects[lane].addElement(missileBazooka);
                    break;

                case 8:
                    // Kind 8 always fires one bullet 3 px above shotY and forwards flag.
                    MapScreen.layerEffects[lane].addElement(new Bullet(shotX, shotY - 3, y, weaponKind,
                            shotDir, this, jammedCheck, sightRange, getRow(), defaultTarget, d1, flag));
                    break;

                case 9:

                    // flag chooses a LaserSweep; otherwise a LaserShot along shotDir. Both start 1
                    // px left of and 4 px above the shot point.
                    if (flag) {

                        MapScreen.layerEffects[lane].addElement(
                                new LaserSweep(shotX - 1, shotY - 4, this));

                    } else {

                        MapScreen.layerEffects[lane].addElement(
                                new LaserShot(shotX - 1, shotY - 4, this, sightRange, shotDir, d1));

                    }

                    break;

                case 10:

                    if (flag) {

                        // Only the local player reports the attack through PacketSender, passing
                        // its stance, facing and a null target list. The seeking projectile goes
                        // into Effect.sharedPool instead of the lane layer.
                        if (id == PlayerActor.getLocalPlayer().id) {
                            PacketSender.getInstance().sendAttackOnTargets(stance, getFacing(), null);
                        }

                        Effect.sharedPool.addElement(new SeekingProjectile(shotX, shotY + d1, (byte) 0, this));

                        break;
                    }

                    MapScreen.layerEffects[lane].addElement(new SkillEffect(shotX,
                            shotY, this, shotDir, sightRange, jammedCheck, d1));

                    break;

                case 11:

                    if (flag) {

                        // The grenade starts at x2+2 and 30 px above y2 in stance 2, otherwise 25
                        // px above. The target field is cleared after throwing.
                        ThrownGrenade sp = new ThrownGrenade(x2 + 2, y2 - (stance == 2 ? 30 : 25),
                                shotDir, this, 5, (byte) 5);
                        sp.multiShot = true;
                        sp.isSkill = true;
                        MapScreen.layerEffects[getLane()].addElement(sp);
                        target = null;
                        break;
                    }

                    MapScreen.layerEffects[lane].addElement(new Bullet(shotX, shotY - 3, y, weaponKind, shotDir,
                            this, jammedCheck, sightRange, getRow(), defaultTarget, d1, false));
                    break;

                case 12:

                    // Kind 12 aims at defaultTarget when one is given; otherwise it fires a plain
                    // bullet.
                    if (defaultTarget != null) {
                        MapScreen.layerEffects[lane].addElement(new AimedShot(shotX, shotY - 2, weaponKind,
                                this, (short) (shotDir == -1 ? 180 : 0), defaultTarget, sightRange, false));
                        break;
                    }

                    MapScreen.layerEffects[lane].addElement(new Bullet(shotX, shotY, y, weaponKind, shotDir,
                            this, jammedCheck, sightRange, getRow(), defaultTarget, d1, flag));
                    break;

                case 16:

                    // Kind 16 creates a Burst against the target field and then clears that field.
                    MapScreen.layerEffects[lane].addElement(
                            new Burst(this, jammedCheck, target));
                    target = null;

                    break;

                case 13:

                    // Kind 13 lobs a rocket that is given y2 as a further value.
                    MapScreen.layerEffects[lane].addElement(new LobbedRocket(shotX, shotY, y2, 13, shotDir, this));

                    break;

                case 15:

                    // Kind 15 is an area strike. Only in stance 0 or 1, and only within 110 px
                    // horizontally in the same lane, it hits the local player, then each entry in
                    // players, then eligible mobs, then npcs. hostile is reset before each check
                    // so earlier results do not carry over.
                    final Unit u = this;

                    int unitLane = u.getLane();

                    int hostile = 0;

                    // The local player is never struck by itself or while in action state 9.
                    if (PlayerActor.getLocalPlayer().id != u.id &&
                            PlayerActor.getLocalPlayer().actionState != 9) {

                        // A kind 0 unit is hostile only when both teams are nonzero and differ.
                        // Any other unit kind is hostile to team 0 or to a different team.
                        if (u.kind == 0 && u.team != 0 && PlayerActor.getLocalPlayer().team != 0 &&
                                u.team != PlayerActor.getLocalPlayer().team) {
                            hostile = 1;
                        }

                        if (u.kind != 0 && (PlayerActor.getLocalPlayer().team == 0 ||
                                PlayerActor.getLocalPlayer().team != u.team)) {
                            hostile = 1;
                        }

                        // The local player's lane is computed from its y in the same way as the
                        // mob rows.
                        final int z = (PlayerActor.getLocalPlayer().y - MapLoader.originY) / MapLoader.tileSize;

                        // Bullet.canPass must also allow the hit. Both stances send the same
                        // onEvent(0).
                        if (hostile != 0 && (u.stance == 0 || u.stance == 1) &&
                                MathUtil.absDiff(u.x, PlayerActor.getLocalPlayer().x2) <= 110 &&
                                unitLane == z && Bullet.canPass(u.stance, PlayerActor.getLocalPlayer(), u.weaponKind)) {

                            if (u.stance == 0) {
                                PlayerActor.getLocalPlayer().onEvent(0);
                            } else if (u.stance == 1) {
                                PlayerActor.getLocalPlayer().onEvent(0);
                            }
                        }
                    }

                    hostile = 0;

                    // The same rules are applied to every entry of MapScreen.players, except that
                    // lanes come from getRow().
                    for (int i = 0; i < MapScreen.players.size(); i++) {

                        final PlayerActor p = (PlayerActor) MapScreen.players.elementAt(i);

                        if (p == null || p.id == u.id || p.actionState == 9) {
                            continue;
                        }

                        if (u.kind == 0 && u.team != 0 && p.team != 0 && u.team != p.team) {
                            hostile = 1;
                        }

                        if (u.kind != 0 && (p.team == 0 || p.team != u.team)) {
                            hostile = 1;
                        }

                        final int z = p.getRow();

                        if (hostile != 0 && (u.stance == 0 || u.stance == 1) &&
                                MathUtil.absDiff(u.x, p.x2) <= 110 &&
                                unitLane == z && Bullet.canPass(u.stance, p, u.weaponKind)) {

                            if (u.stance == 0) {
                                p.onEvent(0);
                            } else if (u.stance == 1) {
                                p.onEvent(0);
                            }
                        }

                        hostile = 0;
                    }

                    Mob u2;
                    hostile = 0;

                    for (int i = 0; i < MapScreen.mobs.size(); i++) {

                        u2 = (Mob) MapScreen.mobs.elementAt(i);

                        if (u2 == null) {
                            continue;
                        }

                        if (u2.actionState == 9) continue;

                        // Mobs with sheet kind 1 or 4 are always eligible. Sheet kind 3 is
                        // eligible only when this unit is kind 0; any other kind is skipped.
                        if (u2.sheet.kind != 1 &&
                                u2.sheet.kind != 4) {

                            if (u2.sheet.kind != 3 || u.kind != 0) continue;
                        }

                        //Mob lane
                        final int z = (u2.y - MapLoader.originY) / MapLoader.tileSize;

                        if ((u.stance == 0 || u.stance == 1) &&
                                unitLane == z &&
                                MathUtil.absDiff(u.x, u2.x2) <= 110) {

                            // The hostility rules for mobs are reversed. Example: a kind 0 unit on
                            // team 1 hits a team 0 mob, but a unit of another kind does not.
                            if (u.kind == 0 && (u2.team == 0 || u2.team != u.team)) {
                                hostile = 1;
                            }

                            if (u.kind != 0 && u2.team != 0 && u2.team != u.team) {
                                hostile = 1;
                            }

                            if (hostile != 0) {

                                // The mob is told which direction the blow came from.
                                u2.onDamage(u.getFacing());
                            }

                            hostile = 0;
                        }

                    }

                    GameActor a = null;
                    for (int i = 0; i < MapScreen.npcs.size(); i++) {
                        a = (GameActor) MapScreen.npcs.elementAt(i);
                        final int z = (a.y - MapLoader.originY) / MapLoader.tileSize;

                        if (a == null || unitLane != z) continue;

                        // In npc checks, stance 0 damages only objectType 3, while stance 1
                        // damages objectType 2 or 3.
                        if ((u.stance == 0 || u.stance == 1) &&
                                MathUtil.absDiff(u.x, a.x2) <= 110 &&
                                unitLane == z) {

                            if (u.stance == 0) {
                                if (a.sheet.objectType == 3) {
                                    a.onDamage(u.getFacing());
                                }
                            } else if (u.stance == 1) {
                                if (a.sheet.objectType == 2 ||
                                        a.sheet.objectType == 3) {
                                    a.onDamage(u.getFacing());
                                }
                            }
                        }
                    }

                    break;

            }
        }
    }

    /**
     * Derives direction from the state set by refreshDisplay: state 0 gives 1, state 2 gives -1,
     * and any other state falls back to facing. On the typeWall map, facing is returned regardless
     * of state.
     */
    public final byte getFacing() {

        byte value;

        if (state == 0) {
            value = 1;
        } else if (state == 2) {
            value = -1;
        } else {
            value = facing;
        }

        if (MapLoader.mapId == MapLoader.typeWall) {
            value = facing;
        }

        return value;
    }

    public void processCommands() {

        //Skip ahead when too many commands are queued
        if (commandQueue.size() > 10 && (sheet == null || sheet.kind != 3)) {
            // At most one command is skipped per call: the unit jumps to the head command's
            // position and pops it. currentCommand then becomes non-null, so the block below does
            // not start another command in the same call. Units with sheet kind 3 never skip.
            currentCommand = (MapPoint) commandQueue.elementAt(0);
            x = currentCommand.x;
            y = currentCommand.y;
            commandQueue.removeElementAt(0);
        }

        // A new command starts only when none is active. It sets facing and action state 2 before
        // the arrival check.
        if (currentCommand == null && commandQueue.size() > 0) {
            currentCommand = (MapPoint) commandQueue.elementAt(0);
            facing = currentCommand.facing;
            actionState = 2;
            commandQueue.removeElementAt(0);

            // Arrival state 12 is applied at once, and currentCommand is cleared. The early return
            // means onCommandStarted is not called for it.
            if (currentCommand.arrivalState == 12) {
                animStep = 0;
                actionState = currentCommand.arrivalState;
                currentCommand = null;
                return;
            }

            // The hook fires only for the local player.
            if (this == PlayerActor.getLocalPlayer()) {
                onCommandStarted();
            }
        }
    }

    public void spawnDust(int type) {

        // No dust is spawned in special map mode or in low-memory mode.
        if (MapLoader.isSpecialMode() || GameScreen.lowMemory) return;

        // Throttles spawning: a new puff appears only after moving more than 15 from the last
        // spawn point, which is then moved to the current position.
        if (MathUtil.distance(trailX, trailY, x2, y2) > 15) {

            trailX = x2;
            trailY = y2;

            SpriteAnimation s;
            // The frame set comes from lominMoveImages by type. The last argument is 2 when facing
            // is 1 and 0 otherwise, and the frameDelay of 30 is set before adding.
            s = new SpriteAnimation(x2, y2, GameImages.lominMoveImages[type], 2, -1, 1,
                    facing == 1 ? 2 : 0);
            s.frameDelay = 30;
            MapScreen.particles.addElement(s);
        }

    }

    /**
     * Leaves track sprites 5 px below y2. Sheet level 1 needs 20 of movement and other levels need
     * 10; levels 0 and 1 use vetBanhXeImage, and any other level uses vetXeuiImage. A non-null
     * sheet is required.
     */
    public final void spawnFootDust() {

        if (GameScreen.lowMemory) return;

        SpriteAnimation s = null;

        if (sheet.level == 0) {

            if (MathUtil.distance(trailX, trailY, x2, y2) > 10) {

                trailX = x2;
                trailY = y2;
                s = new SpriteAnimation(x2, y2 + 5, sheet.level == 0 ?
                        GameImages.vetBanhXeImage : GameImages.vetXeuiImage, 3, -1, 1, facing == 1 ? 2 : 0);
            }

        } else if (sheet.level == 1) {

            if (MathUtil.distance(trailX, trailY, x2, y2) > 20) {

                trailX = x2;
                trailY = y2;
                s = new SpriteAnimation(x2, y2 + 5, GameImages.vetBanhXeImage, 3, -1, 1, facing == 1 ? 2 : 0);
            }

        } else {
            if (MathUtil.distance(trailX, trailY, x2, y2) > 10) {

                trailX = x2;
                trailY = y2;
                s = new SpriteAnimation(x2, y2 + 5, GameImages.vetXeuiImage, 3, -1, 1, facing == 1 ? 2 : 0);
            }
        }

        if (s != null) {
            s.frameDelay = 30;
            MapScreen.particles.addElement(s);
        }

    }

    public final void updateDrop() {

        SpriteAnimation s;

        // dropSpeed grows by one every third frame and is capped at 20. Example: with dropOffset
        // -30 and dropSpeed 5, the offset rises to -25, -20 and so on.
        if (GameScreen.frameCount % 3 == 0) {
            dropSpeed += 1;
        }

        if (dropSpeed > 20) dropSpeed = 20;

        // Landing happens on the first call where dropOffset is no longer negative.
        if (dropOffset < 0) {

            dropOffset += dropSpeed;

        } else {

            // Any overshoot is clipped to 0. Two buiImage sprites are placed 10 px to either side
            // and 10 px below y2, and action state 0 ends the drop.
            dropOffset = 0;

            s = new SpriteAnimation(x2 - 10, y2 + 10, GameImages.buiImage, 5, -1, 1, 2);
            Effect.sharedPool.addElement(s);

            s = new SpriteAnimation(x2 + 10, y2 + 10, GameImages.buiImage, 5, -1, 1, 0);
            Effect.sharedPool.addElement(s);

            actionState = 0;

        }

    }

    /**
     * Sets the display state from team: -1 gives 2, 1 gives 0, and anything else gives 10.
     * getFacing then maps these to -1, 1 and the current facing.
     */
    public final void refreshDisplay() {

        state = 10;

        if (team == -1) {
            state = 2;
            return;
        }

        if (team == 1) {
            state = 0;
        }
    }

    /**
     * Mobs whose typeId equals SpriteSheet.rotateSpeed count as targets only in action state 4;
     * all others pass.
     */
    private static boolean isValidTarget(Mob u2) {
        if (u2.typeId == SpriteSheet.rotateSpeed) {
            if (u2.actionState != 4) {
                return false;
            }
        }

        return true;
    }

    /**
     * Returns the first match, in list order, within distance rather than the closest one. It
     * checks mobs, then the local player, then other players. distance is a byte, so the radius is
     * at most 127.
     */
    public final Unit findNearestEnemy(byte distance) {

        for (int i = 0; i < MapScreen.mobs.size(); i++) {

            Mob u2 = (Mob) MapScreen.mobs.elementAt(i);

            if (u2 == null || u2.sheet == null) continue;

            // Excludes this unit, stunned or still-dropping mobs, mobs in action states 3, 14 or
            // 9, and mobs with sheet kind 2.
            if (this == u2 || u2.stunTimer != 0 ||
                    u2.dropOffset != 0 || u2.actionState == 3 ||
                    u2.actionState == 14 || u2.actionState == 9 || u2.sheet.kind == 2) continue;

            // Mobs in this unit's shieldGroup are skipped.
            if (u2.groupId == shieldGroup) {
                continue;
            }

            if (!BaseObject.areOpposed(this, u2)) {
                continue;
            }

            if (getRow() == u2.getRow() && isValidTarget(u2)) {

                // The mob's distance is measured between the x2,y2 positions of both units.
                if (MathUtil.distance(u2.x2, u2.y2, x2, y2) < distance) {
                    return u2;
                }

            }
        }

        if (this != PlayerActor.getLocalPlayer()) {

            if (BaseObject.areOpposed(this, PlayerActor.getLocalPlayer())) {

                // For the local player only the x gap is measured, and stances must pair up:
                // stance 4 against its stance 0, or stance 5 against its stance 1.
                if (getRow() == PlayerActor.getLocalPlayer().getRow() &&
                        PlayerActor.getLocalPlayer().actionState != 3 &&
                        MathUtil.absDiff(x, PlayerActor.getLocalPlayer().x) < distance &&
                        ((stance == 4 && PlayerActor.getLocalPlayer().stance == 0) || (stance == 5 && PlayerActor.getLocalPlayer().stance == 1))) {
                    return PlayerActor.getLocalPlayer();
                }
            }
        }

        for (int i = 0; i < MapScreen.players.size(); i++) {

            PlayerActor p2 = (PlayerActor) MapScreen.players.elementAt(i);

            if (p2.actionState == 3 || p2.actionState == 9) continue;

            if (!BaseObject.areOpposed(this, p2)) continue;

            if (p2.getRow() == getRow()) {
                // The player's distance is taken from its x2,y2 to this unit's x,y.
                if (MathUtil.distance(p2.x2, p2.y2, x, y) >= distance)
                    continue;

                return p2;
            }

        }

        return null;
    }

    /**
     * Applies the same filters as findNearestEnemy but collects every match. Every check uses a
     * fixed radius of 56, and the result is an empty Vector when nothing qualifies.
     */
    public final Vector findNearbyEnemies(byte distance) {

        Vector nearby = new Vector();

        for (int i = 0; i < MapScreen.mobs.size(); i++) {

            Mob u2 = (Mob) MapScreen.mobs.elementAt(i);

            if (u2 == null || u2.sheet == null) continue;

            if (this == u2 || u2.stunTimer != 0 ||
                    u2.dropOffset != 0 || u2.actionState == 3 ||
                    u2.actionState == 14 || u2.actionState == 9 || u2.sheet.kind == 2) continue;

            if (u2.groupId == shieldGroup) {
                continue;
            }

            if (!BaseObject.areOpposed(this, u2)) {
                continue;
            }

            if (getRow() == u2.getRow() && isValidTarget(u2)) {

                if (MathUtil.distance(u2.x2, u2.y2, x2, y2) < 56) {
                    nearby.addElement(u2);
                }
            }
        }

        if (this != PlayerActor.getLocalPlayer()) {

            if (BaseObject.areOpposed(this, PlayerActor.getLocalPlayer())) {

                if (getRow() == PlayerActor.getLocalPlayer().getRow() &&
                        PlayerActor.getLocalPlayer().actionState != 3 &&
                        MathUtil.absDiff(x, PlayerActor.getLocalPlayer().x) < 56 &&
                        ((stance == 4 && PlayerActor.getLocalPlayer().stance == 0) || (stance == 5 && PlayerActor.getLocalPlayer().stance == 1))) {
                    nearby.addElement(PlayerActor.getLocalPlayer());
                }
            }
        }

        for (int i = 0; i < MapScreen.players.size(); i++) {

            PlayerActor p2 = (PlayerActor) MapScreen.players.elementAt(i);

            if (p2.actionState == 3 || p2.actionState == 9) continue;

            if (!BaseObject.areOpposed(this, p2)) continue;

            if (p2.getRow() == getRow()) {
                if (MathUtil.distance(p2.x2, p2.y2, x, y) >= 56)
                    continue;

                nearby.addElement(p2);
            }

        }

        return nearby;
    }

    /**
     * An equal x gives -1.
     */
    public final void faceTowardX(int targetX) {

        if (x < targetX) {
            facing = 1;
        } else {
            facing = -1;
        }

    }

    /**
     * Spawns one puff every eighth frame, 10 px behind the unit. Example: facing 1 puts it at
     * x2-10, and facing -1 at x2+10.
     */
    public final void spawnTrail() {

        if (GameScreen.lowMemory) return;

        if ((GameScreen.frameCount % 8) != 0) return;

        if (MapLoader.isSpecialMode()) return;

        MapScreen.particles.addElement(new SpriteAnimation(x2 - (10 * facing), y2 + 5, GameImages.buiImage, 5, -1,
                1, facing == 1 ? 2 : 0));

    }

    /**
     * Uses AnimatedEffect 13 at the given point. Being in effects, it is advanced and removed by
     * update() and painted by draw().
     */
    public final void addHitEffect(int hitType, int effectX, int effectY) {

        effects.addElement(new AnimatedEffect(13, effectX, effectY));

    }

    public void onUpdate() {

    }

    public void onCommandStarted() {

    }

    /**
     * Resolves every pending delayed hit at once, whatever its remaining delay, and always through
     * onHit. Iterating backward keeps indexes valid while removing. Entries whose victim is not
     * found are still removed.
     */
    public final void applyDelayedAttacks() {

        if (delayedAttacks != null) {

            if (delayedAttacks.size() > 0) {

                for (int i = delayedAttacks.size() - 1; i >= 0; i--) {

                    final PendingHit at = (PendingHit) delayedAttacks.elementAt(i);

                    Unit victim;

                    if (at.targetKind == 0) {
                        victim = MapScreen.findPlayerById(at.targetId);
                    } else {
                        victim = MapScreen.findMobById(at.targetId);
                    }

                    if (victim != null) {
                        victim.onHit(at.remainingHp, at.damage, at.hitType);
                    }

                    delayedAttacks.removeElement(at);
                }

            }
        }
    }

    /**
     * x2,y2 is the drawn position: x2 equals x, and y2 is shifted up while dropOffset is negative.
     */
    public final void syncPosition() {
        x2 = x;
        y2 = y + dropOffset;
    }

    public void updateTimers() {

        for (int i = 0; i < effects.size(); i++) {
            ((Effect) effects.elementAt(i)).updateTimers();
        }

        // Both timers stop at 0 and never go negative.
        if (stunTimer > 0) {
            stunTimer--;
        }

        if (silenceTimer > 0) {
            silenceTimer--;
        }

        //Process delayed attacks
        if (delayedAttacks != null && delayedAttacks.size() > 0) {

            // Backward iteration lets entries be removed without skipping any.
            for (int i = delayedAttacks.size() - 1; i >= 0; i--) {

                PendingHit a = (PendingHit) delayedAttacks.elementAt(i);

                a.delay -= 1;

                // An entry is due once its delay is 0 or below.
                if (a.delay <= 0) {

                    Unit victim;

                    if (a.targetKind == 0) {
                        victim = MapScreen.findPlayerById(a.targetId);
                    } else {
                        victim = MapScreen.findMobById(a.targetId);
                    }

                    if (victim != null) {

                        // onHit runs only when this unit is the local player and the damage is
                        // nonzero; every other case goes to onHeal. Example: a damage 12 entry
                        // owned by another unit is passed to onHeal.
                        if (this == PlayerActor.getLocalPlayer() && a.damage != 0) {
                            victim.onHit(a.remainingHp, a.damage, a.hitType);
                        } else {
                            victim.onHeal(a.remainingHp, a.damage, a.hitType);
                        }

                    }

                    delayedAttacks.removeElement(a);
                }
            }

        }

        for (int i = 0; i < scheduledAttacks.size(); i++) {

            PendingHit a = (PendingHit) scheduledAttacks.elementAt(i);

            a.delay -= 1;

            // Scheduled entries fire only on the tick their delay equals 0.
            if (a.delay == 0) {

                Unit victim;

                if (a.targetKind == 0) {
                    victim = MapScreen.findPlayerById(a.targetId);
                } else {
                    victim = MapScreen.findMobById(a.targetId);
                }

                if (victim != null) {

                    // Unlike delayed attacks, the choice depends only on damage: nonzero calls
                    // onHit, and zero calls onHeal.
                    if (a.damage != 0) {
                        victim.onHit(a.remainingHp, a.damage, a.hitType);
                    } else {
                        victim.onHeal(a.remainingHp, a.damage, a.hitType);
                    }

                }

                scheduledAttacks.removeElement(a);
                // Compensates for the removal so the next element is not skipped.
                i--;
            }
        }
    }

    /**
     * Projectiles are painted only here, so the caller decides where they are layered.
     */
    public final void drawProjectiles(ScaledGraphics g) {

        for (int i = 0; i < projectiles.size(); i++) {
            ((Effect) projectiles.elementAt(i)).paint(g);
        }
    }

    public final void draw(final ScaledGraphics g) {

        Unit u = this;

        for (int i = 0; i < u.effects.size(); i++) {
            Effect e = (Effect) u.effects.elementAt(i);

            // Hidden effects still update but are not painted.
            if (!e.hidden) {
                e.paint(g);
            }
        }

        // Effects are painted before the superclass draw.
        super.draw(g);
    }

    /**
     * Called by updateTimers and applyDelayedAttacks with the entry's remainingHp, damage and
     * hitType.
     */
    public void onHit(int hpCap, int damage, int hitType) {

    }

    /**
     * Called by updateTimers with the same arguments as onHit when a hit resolves as a heal.
     */
    public void onHeal(int hpCap, int damage, int hitType) {

    }

}
