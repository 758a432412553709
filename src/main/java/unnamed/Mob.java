/*
 * Runs one non-player map unit frame by frame. update() loads the sprite sheet if it is missing,
 * steps the unit toward currentCommand, then dispatches on actionState: 0 idle, 1 and 2 walking, 3
 * dying, 4 acting, 6 dropping in, 9 dead, 10 a one-off pose, 12 leaving by truck, 14 drop, before
 * calling Unit.update. Hits and results come in through onHit, onHeal and handleResult, which
 * lower hp, start death or, for sheets of kind 3, run the hostage flow held in escortId,
 * passengerCount and rescueState. Orders enter through queueMoveTo, knockBack and setActionState,
 * and the per-tick code consumes them. paint and drawSprite render the shadow, frame parts and
 * overlays such as the cooldown bar, name, hp bar, carry bar and target marker.
 */
package unnamed;

import javax.microedition.lcdui.Image;
import java.util.Vector;

public class Mob extends Unit {
    /**
     * Zero until updateDead starts a linger period for a mobKind 1, level 0 corpse. While it is
     * nonzero, updateDead only waits and removes the mob once GameScreen.now() has advanced more
     * than 10000 past it.
     */
    private long spawnTime;

    /**
     * Type id with special treatment: a plain death effect, the large shadow variant and no
     * HurtEffect on damage. updateDead compares it with sheet.id, while other methods compare it
     * with typeId.
     */
    public static byte stopTypeId;
    /**
     * Type id drawn with no shadow and no HurtEffect. drawSprite shows a cooldown bar for it
     * instead of the name, hp bar and marker.
     */
    public static byte jamTypeId;

    public byte groupId;
    public byte animIndex;
    public byte mobKind;
    /**
     * Hostage outcome copied from handleResult: 0 is normal, -1 failed and -2 saved. While it is
     * nonzero on a mobKind 3 unit, update does not force the dying state. It is also printed
     * beside the carry bar.
     */
    public byte rescueState;
    public byte shakeCount;
    /**
     * Countdown where -1 means inactive. onUpdate decrements it until it reaches -1, so a value of
     * 0 still lasts one more tick. For the jam type it sizes the bar drawn against cooldownMax.
     */
    public byte cooldown;
    /**
     * Tick counter that onUpdate lowers to 0 and never below. While it is above 0, a hostage does
     * not wander to its escort. A value above 0 or exactly -1 makes drawSprite show the carry bar.
     */
    public byte passengerCount;
    /**
     * Starts at -1, so no sync request is sent until update first sets it to 6. It then counts
     * down only while the unit is within a screen width of the local player.
     */
    private byte syncTimer;
    /**
     * Divisor for the carry bar width, so it must be nonzero whenever passengerCount is above 0.
     */
    public byte maxCarry;
    /**
     * Drawing offset added to every sprite, shadow and bar position. State 12 lowers it and
     * offsetY by 2 per frame to slide the unit away.
     */
    public byte offsetX;
    public byte offsetY;
    /**
     * Divisor for the jam cooldown bar. It must be nonzero whenever cooldown is above 0.
     */
    public byte cooldownMax;
    /**
     * Frame index whose height measureHeight last computed, or -1 before the first measurement.
     */
    private byte lastFrame;

    /**
     * Number of spark effects still to emit while dying. -1 means not yet rolled.
     */
    private int sparkCount;
    public int startX;
    /**
     * Current aim direction in degrees, turned toward targetAngle by 10 each update. -1 hides the
     * aim wedge entirely.
     */
    public int aimAngle;
    private int targetAngle;

    /**
     * Id of the player escorting this hostage, or -1 when there is none. Hostage wander, idle
     * facing and the target marker all depend on it.
     */
    public int escortId;
    public int typeId;
    public int startY;
    public int[] pathPoints;
    /**
     * Selects the hand-drawn hp bar in drawHpBar instead of the inherited one.
     */
    public boolean useCustomBar;
    public Motion motion;
    public Vector passengers = new Vector();

    static {
        stopTypeId = 12;
        jamTypeId = 5;
    }

    /**
     * Sentinels start at -1, so cooldown, syncTimer, aim, sparks and the height cache all begin
     * inactive.
     */
    public Mob() {
        this.escortId = -1;
        this.spawnTime = 0L;
        this.motion = new Motion();
        this.shakeCount = 0;
        this.rescueState = 0;
        this.passengerCount = 0;
        this.cooldown = -1;
        this.syncTimer = -1;
        this.aimAngle = -1;
        this.sparkCount = -1;
        this.lastFrame = -1;
        this.kind = 3;
    }

    public void init() {
    }

    @Override
    public void updateTimers() {
        // When the facingLock countdown reaches 0 it kills the unit: hp 0 and the dying state. It
        // is then set to -1 so the kill does not repeat on later ticks.
        if (this.facingLock > 0) {
            this.facingLock--;
            if (this.facingLock == 0) {
                this.hp = 0;
                this.actionState = 3;
                this.facingLock = -1;
            }
        }
        // Units farther than a screen width from the local player freeze their countdown and send
        // no sync until the player comes near.
        if (this.syncTimer > 0 && MathUtil.roughDistance(PlayerActor.getLocalPlayer().x, PlayerActor.getLocalPlayer().y, this.x, this.y) < main.GameScreen.screenWidth) {
            --this.syncTimer;
            if (this.syncTimer == 0) {
                PacketSender.getInstance().requestMobSync(this.id);
            }
        }
        super.updateTimers();
    }

    public void onUpdate() {
        // Per-tick countdowns. Each stops at its floor: -1 for cooldown, 0 for chargeCurrent and
        // passengerCount.
        if (this.cooldown != -1) {
            --this.cooldown;
        }
        if (this.chargeCurrent > 0) {
            --this.chargeCurrent;
        }
        if (this.passengerCount > 0) {
            --this.passengerCount;
        }
    }

    public void update() {
        // Below the target the angle rises by 10 and is clamped. Otherwise it keeps rising and
        // wraps past 360, turning one way round. For example, aim 350 and target 20 go 360, 10,
        // 20.
        if (this.aimAngle != -1 && this.aimAngle != this.targetAngle) {
            if (this.aimAngle < this.targetAngle) {
                this.aimAngle += 10;
                if (this.aimAngle > this.targetAngle) {
                    this.aimAngle = this.targetAngle;
                }
            } else {
                this.aimAngle += 10;
                if (this.aimAngle > 360) {
                    this.aimAngle -= 360;
                }
            }
        }
        // Grows by 1 on odd frames and wraps from 6 to 0, giving the 0 to 5 bob cycle that
        // drawMarker reads.
        this.heightOffset += main.GameScreen.frameCount % 2;
        if (this.heightOffset > 5) {
            this.heightOffset = 0;
        }

        // With no loaded sheet, the template is fetched, a random start step staggers the
        // animation, and the rest of this frame is skipped.
        if (this.sheet == null || this.sheet.image == null) {
            this.sheet = MobTemplate.find(this.typeId);
            this.animStep = (byte) MathUtil.nextRandom(10);
            return;
        }
        this.measureHeight();
        if (this.plane != null) {
            this.plane.update();
        }
        // Switches to dying only when both hp and displayHp are spent, so the displayed bar drains
        // first. Dying, dead and rescued or failed mobKind 3 hostages are left alone.
        if (this.actionState != 9 && this.actionState != 3 && (this.mobKind != 3 || this.rescueState == 0)) {
            this.actionState = ((this.hp <= 0 && this.displayHp <= 0) ? 3 : this.actionState);
            if (this.actionState == 3) {
                this.animStep = 0;
            }
        }
        // Reset every frame the unit is busy or a result popup is open. The sync request therefore
        // fires only after 6 quiet ticks near the player.
        if (this.actionState != 0 || MapScreen.resultPopup != null) {
            this.syncTimer = 6;
        }
        this.syncPosition();
        // State 16 and an active silenceTimer stop path movement, so the unit holds its position.
        if (this.actionState != 16 && this.silenceTimer <= 0) {
            this.moveToTarget();
        }
        switch (this.actionState) {
            case 1:
            case 2: {
                this.advanceCommand();
                break;
            }
            case 3: {
                this.updateDying();
                break;
            }
            case 4: {
                this.updateAction();
                break;
            }
            case 9: {
                this.updateDead();
                break;
            }
            case 12: {
                // On the first frame of the exit it thanks the player and plays the truck
                // animation at NPC 5, which must exist on the map.
                if (this.animStep == 0) {
                    this.bubble = new SpeechBubble(50, "Cảm ơn");
                    Image image = main.GameScreen.loadImage("/eff/thungxe.png");
                    final GameActor slot = MapScreen.findNpcById(5);
                    Effect.sharedPool.addElement(new SpriteAnimation(slot.x + 9, slot.y - 47, image, 1, -1, 100));
                }
                this.frame = this.sheet.sprites2[this.animStep];
                ++this.animStep;
                if (this.animStep >= this.sheet.sprites2.length) {
                    this.animStep = 0;
                }
                // The unit slides up-left by 2 per frame and is removed once offsetX drops below
                // -30. Starting from 0 that takes 16 frames.
                this.offsetX -= 2;
                this.offsetY -= 2;
                this.direction = -1;
                if (this.offsetX < -30) {
                    MapScreen.mobs.removeElement(this);
                    break;
                }
                break;
            }
            case 0: {
                // Queued commands take priority over idle behaviour: the unit switches to walking
                // and processCommands picks them up.
                if (this.commandQueue.size() > 0) {
                    this.actionState = 2;
                    break;
                }
                if (this.sheet != null && this.sheet.sprites3 != null) {
                    // hostage: either heads back to its escort or calls for help
                    if (this.sheet.kind == 3 && this.rescueState != -2) {
                        // An escorted hostage with no carry time left mostly idles. Each frame one
                        // roll out of 20 values picks a wander target and another shows a speech
                        // bubble.
                        if (this.escortId != -1 && this.passengerCount <= 0) {
                            final int roll = MathUtil.nextRandom(20);
                            if (roll == 5) {
                                final GameActor escort = MapScreen.findPlayerById(this.escortId);
                                final int destY = escort.y - 5 + MathUtil.nextRandom(10);
                                // The destination is up to 80 pixels behind the escort and within
                                // 5 pixels of its y. The server receives the column as pixel x and
                                // the row as (destY - originY) / tileSize.
                                this.currentCommand = new MapPoint(escort.x - 16 - MathUtil.nextRandom(80), destY, (byte) 0);
                                PacketSender.getInstance().sendMobMove(this.id, this.currentCommand.x, (destY - MapLoader.originY) / MapLoader.tileSize);
                            } else if (roll == 10 && this.bubble == null) {
                                this.bubble = new SpeechBubble(50, "Dẫn tôi về xe, nhanh lên.");
                            }
                        } else {
                            // Unescorted hostage near the local player, within half a screen
                            // width: a one-in-four roll starts stance 0. Otherwise it may call
                            // out, except on road maps.
                            if (MathUtil.roughDistance(this.x, this.y, PlayerActor.getLocalPlayer().x, PlayerActor.getLocalPlayer().y) < main.GameScreen.screenWidth / 2) {
                                if (MathUtil.nextRandom(4) == 2) {
                                    this.setActionState(0);
                                } else if (MapLoader.mapId != MapLoader.typeRoad) {
                                    this.bubble = new SpeechBubble(50, "Cứu tôi");
                                }
                            }
                            // setActionState always moves a live unit to state 4. This test
                            // therefore catches every frame where stance 0 did not start, even
                            // when the player is far away, and starts stance 1 at a random step.
                            if (this.actionState == 0) {
                                this.setActionState(1);
                                this.animStep = (byte) MathUtil.nextRandom(10);
                                break;
                            }
                        }
                    }
                    ++this.animStep;
                    if (this.animStep >= this.sheet.sprites3.length) {
                        this.animStep = 0;
                    }
                    this.frame = this.sheet.sprites3[this.animStep];
                }
                break;
            }
            case 6: {
                // Gravity for the drop-in. Speed grows every third frame and the offset climbs
                // toward 0, showing the last extra2 frame meanwhile.
                if (main.GameScreen.frameCount % 3 == 0) {
                    ++this.dropSpeed;
                }
                if (this.dropOffset < 0) {
                    this.dropOffset += this.dropSpeed;
                    this.frame = this.sheet.extra2[this.sheet.extra2.length - 1];
                    break;
                }
                // On landing, two dust puffs at either side of the feet mark the impact, and the
                // unit goes idle.
                Effect.sharedPool.addElement(new SpriteAnimation(this.x2 - 10, this.y2 + 10, GameImages.buiImage, 5, -1, 1, 2));
                Effect.sharedPool.addElement(new SpriteAnimation(this.x2 + 10, this.y2 + 10, GameImages.buiImage, 5, -1, 1, 0));
                this.actionState = 0;
                break;
            }
            case 10: {
                // Only mobKind 12 animates here: it plays moves[2] once, then returns to idle.
                // Other kinds stay in state 10 with no frame change.
                if (this.mobKind == 12) {
                    if (this.animStep >= this.sheet.moves[2].length) {
                        this.animStep = 0;
                        this.actionState = 0;
                    } else {
                        this.frame = this.sheet.moves[2][this.animStep];
                        ++this.animStep;
                    }
                }
                break;
            }
            case 14: {
                this.updateDrop();
                break;
            }
        }
        // moveMode 5 is the hurt pose set by onDamage. It plays extra2 into poseFrame, and sheets
        // of kind 2 loop it instead of returning to moveMode 0.
        if (this.moveMode == 5) {
            if (this.animTick >= this.sheet.extra2.length) {
                if (this.sheet.kind != 2) {
                    this.moveMode = 0;
                }
                this.animTick = 0;
            } else {
                this.poseFrame = this.sheet.extra2[this.animTick];
                ++this.animTick;
            }
        }
        super.update();
    }

    public void updateDead() {
        this.applyDelayedAttacks();
        // A corpse in its linger period only waits. On follow maps a non-opposed unit pins the
        // camera centred on itself until removal.
        if (this.spawnTime != 0L) {
            if (MapLoader.mapId == MapLoader.typeFollow && !BaseObject.areOpposed(this, PlayerActor.getLocalPlayer())) {
                MapScreen.targetCameraX = this.x - main.GameScreen.screenWidth / 2;
                MapScreen.cameraFrozen = true;
            }
            if (main.GameScreen.now() - this.spawnTime > 10000L) {
                MapScreen.mobs.removeElement(this);
            }
            return;
        }
        // Type ids 41 and 42 get this burst in addition to the death effect chosen below.
        if (this.typeId == 41 || this.typeId == 42) {
            final SpriteAnimation burst = new SpriteAnimation(this.x, this.y, GameImages.lobomImages[0], 3, -1, 1, 0);
            burst.frameDelay = 100;
            MapScreen.effectList.addElement(burst);
        }
        // Death effect by type. Kind 2 sheets also apply an area effect at the unit's position.
        // The chain picks at most one branch, and some types get none.
        if (this.typeId == 24) {
            AnimatedEffect.spawn(42, this.x2, this.y2, 0, 1);
        } else if (this.sheet.kind == 2) {
            BaseObject.applyAreaEffect(this.x2, this.y2, this, this.getFacing());
            GameImages.spawnEffect(this.x2, this.y2, 0, 0);
            AnimatedEffect.spawn(42, this.x2, this.y2, 0, 1);
        } else if (this.sheet.level == 1 || this.sheet.level == 3 || this.mobKind == 8) {
            AnimatedEffect.spawn(22, this.x, this.y2, 0, 1);
        } else if (this.sheet.kind == 11) {
            AnimatedEffect.spawn(31, this.x2, this.y2, 0, 1);
        } else if (this.sheet.kind == 5) {
            AnimatedEffect.spawn(22, this.x, this.y2, 0, 1);
        } else if (this.sheet.id == Mob.stopTypeId) {
            AnimatedEffect.spawn(2, this.x, this.y2, 0, 1);
        }
        // A dead unit cannot stay selected, so the selection and auto attack are dropped.
        if (this == MapScreen.target) {
            MapScreen.target = null;
            PlayerActor.isAutoAttack = false;
        }
        // spawnTime is always 0 here because the nonzero case returned above. mobKind 1 level 0
        // units start lingering, and all others leave the mob list at once.
        if (this.spawnTime == 0L && this.mobKind == 1 && this.sheet.level == 0) {
            this.spawnTime = main.GameScreen.now();
        } else {
            MapScreen.mobs.removeElement(this);
        }
    }

    public final void advanceCommand() {
        // Sheets of kind 5 and mobKind 7 show no walking effects but still process their commands.
        if (this.sheet.kind != 5 && this.mobKind != 7) {
            if (this.actionState == 2) {
                // Parsed as (mobKind != 4 && not shield group) || typeId 9. Those units get dust
                // plus a trail when walking sideways. mobKind 4 and shield-group units get foot
                // dust instead, and typeId 9 overrides that.
                if (this.mobKind != 4 && this.groupId != GameActor.shieldGroup || this.typeId == 9) {
                    this.updateWalk();
                    this.spawnTrail();
                } else {
                    this.spawnFootDust();
                }
            } else if (this.mobKind != 4) {
                this.updateWalk();
            }
        }
        super.processCommands();
    }

    public void updateWalk() {
        // mobKind 19 never raises dust. Sheets of kind 11 pass 1 as the dust variant.
        if (this.mobKind == 19) {
            return;
        }
        this.spawnDust((this.sheet.kind == 11) ? 1 : 0);
    }

    public void moveToTarget() {
        if (this.currentCommand == null || this.sheet == null) {
            return;
        }
        // The walk cycle advances every frame while a command is pending, whichever axis is
        // moving.
        ++this.animStep;
        if (this.animStep >= this.sheet.sprites2.length) {
            this.animStep = 0;
        }
        this.frame = this.sheet.sprites2[this.animStep];
        // Each axis moves by sheet.flags pixels per frame and is clamped so it never overshoots.
        // For example, y 100 toward 94 at speed 4 goes 96, then 94. Horizontal movement is handled
        // second, so state 2 wins when both axes move.
        if (this.currentCommand.y != this.y) {
            this.actionState = 1;
            if (this.y > this.currentCommand.y) {
                this.y -= this.sheet.flags;
                if (this.y < this.currentCommand.y) {
                    this.y = this.currentCommand.y;
                }
            } else {
                this.y += this.sheet.flags;
                if (this.y > this.currentCommand.y) {
                    this.y = this.currentCommand.y;
                }
            }
        }
        if (this.currentCommand.x != this.x) {
            this.actionState = 2;
            if (this.x > this.currentCommand.x) {
                this.x -= this.sheet.flags;
                if (this.x <= this.currentCommand.x) {
                    this.x = this.currentCommand.x;
                }
            } else {
                this.x += this.sheet.flags;
                if (this.x >= this.currentCommand.x) {
                    this.x = this.currentCommand.x;
                }
            }
        }
        // On arrival an empty queue returns the unit to idle. Otherwise only currentCommand is
        // cleared so processCommands can take the next point.
        if (this.currentCommand != null && this.currentCommand.x == this.x && this.currentCommand.y == this.y) {
            if (this.commandQueue.size() == 0) {
                this.resetToIdle();
            } else {
                this.currentCommand = null;
            }
        }
        if (this.sheet.kind == 4) {
            this.pushNearby();
        }
    }

    public void pushNearby() {
        // Contact damage for kind 4 sheets. The local player is hit when alive, not invincible,
        // opposed (or this is mobKind 6), the unit is in stance 0 or 1, horizontally within half
        // the frame width, and on the same row.
        if (PlayerActor.getLocalPlayer().actionState != 9 && PlayerActor.getLocalPlayer().actionState != 3 && !PlayerActor.getLocalPlayer().invincible && (BaseObject.areOpposed(this, PlayerActor.getLocalPlayer()) || this.mobKind == 6) && (this.stance == 0 || this.stance == 1) && MathUtil.absDiff(this.x, PlayerActor.getLocalPlayer().x2) <= this.sheet.frameWidth / 2 && PlayerActor.getLocalPlayer().getRow() == this.getRow()) {
            PlayerActor.getLocalPlayer().onDamage(0);
        }
        // The same contact test applied to every player in MapScreen.players.
        for (int i = 0; i < MapScreen.players.size(); ++i) {
            final PlayerActor player = (PlayerActor) MapScreen.players.elementAt(i);
            if (player != null && !player.invincible && player.actionState != 9 && player != null && player.actionState != 3 && (BaseObject.areOpposed(player, this) || this.mobKind == 6) && (this.stance == 0 || this.stance == 1) && MathUtil.absDiff(this.x, player.x2) <= this.sheet.frameWidth / 2 && player.getRow() == this.getRow()) {
                player.onDamage(0);
            }
        }
    }

    public void updateDying() {
        if (this.sheet == null || this.sheet.image == null) {
            return;
        }
        // Type 20 skips the dying animation: it spawns effect 24 and goes straight to the dead
        // state.
        if (this.typeId == 20) {
            this.animStep = 0;
            this.sparkCount = -1;
            this.actionState = 9;
            Effect.sharedPool.addElement(new AnimatedEffect(24, this.x2, this.y2));
            return;
        }
        // Listed kinds roll a spark count once per death. For example, frameWidth 40 and a roll of
        // 23 give 23/5 + 5 = 9 sparks. Any exception from the roll leaves -1, which means no
        // sparks.
        if (this.sparkCount == -1 && (this.typeId == 255 || this.mobKind == 5 || this.mobKind == 8 || this.mobKind == 7 || this.sheet.level == 1 || this.mobKind == 6 || this.mobKind == 8 || this.sheet.kind == 15)) {
            try {
                this.sparkCount = MathUtil.nextRandom(this.sheet.frameWidth) / 5 + 5;
            } catch (Exception ex) {
            }
        }
        // When the dying animation has finished, a hostage with a negative rescueState returns to
        // idle. Every other unit becomes dead and holds the last dying frame.
        if ((this.animStep >= this.sheet.sprites1.length)) {
            if (this.sheet.kind == 3 && this.rescueState < 0) {
                this.actionState = 0;
                this.animStep = 0;
                return;
            }
            this.animStep = 0;
            this.sparkCount = -1;
            this.actionState = 9;
            this.animStep = (byte) (this.sheet.sprites1.length - 1);
            this.frame = this.sheet.sprites1[this.animStep];
        } else {
            this.frame = this.sheet.sprites1[this.animStep];
            // With sparks pending, the animation advances only on even frames, so the dying
            // sequence runs at half speed while one spark per even frame appears.
            if (this.sparkCount == -1 || (this.sparkCount > 0 && main.GameScreen.frameCount % 2 == 0)) {
                ++this.animStep;
            }
            if (this.sparkCount > 0 && main.GameScreen.frameCount % 2 == 0) {
                int offset = 0;
                try {
                    offset = MathUtil.nextRandom(this.height);
                } catch (Exception ex2) {
                }
                // Sparks land at random across the frame width, shifted 20 right, and at a random
                // height inside the body measured up from y2.
                AnimatedEffect.spawn(2, this.x2 - this.sheet.frameWidth / 2 + MathUtil.nextRandom(this.sheet.frameWidth) + 20, this.y2 - this.height + offset + 10, 1, 0);
                --this.sparkCount;
                // hold the last frame while sparks are still pending
                if (this.sparkCount > 0 && this.animStep >= this.sheet.sprites1.length) {
                    --this.animStep;
                }
            }
        }
    }

    public void updateAction() {
        // The end of an action cycle. Non-hostages go idle. A hostage with no escort, or with
        // carry time left, reruns the near-player decision used in idle, and the bubble is cleared
        // while carry time remains.
        if (this.animStep >= this.sheet.moves[this.animIndex].length) {
            this.animStep = 0;
            if (this.sheet.kind != 3) {
                this.resetToIdle();
                return;
            }
            if (this.sheet.kind == 3 && this.rescueState != -2 && (this.escortId == -1 || this.passengerCount > 0)) {
                if (MathUtil.roughDistance(this.x, this.y, PlayerActor.getLocalPlayer().x, PlayerActor.getLocalPlayer().y) < main.GameScreen.screenWidth / 2) {
                    if (MathUtil.nextRandom(4) == 2) {
                        this.setActionState(0);
                    } else if (MapLoader.mapId != MapLoader.typeRoad) {
                        if (this.passengerCount <= 0) {
                            this.bubble = new SpeechBubble(50, "Cứu tôi");
                        } else {
                            this.bubble = null;
                        }
                    }
                }
                // Reached when the one-in-four stance 0 roll did not fire. The hostage then starts
                // stance 1 instead.
                if (this.actionState == 0) {
                    this.setActionState(1);
                }
            }
        }
        if (this.sheet.kind != 3) {
            boolean attack = false;
            // Weapon kind 14 fires a turret bullet once, right after the first frame is shown,
            // from the moves2 muzzle offset.
            if (this.weaponKind == 14) {
                this.frame = this.sheet.moves[this.animIndex][this.animStep];
                ++this.animStep;
                if (this.animStep == 1) {
                    MapScreen.layerEffects[this.getLane()].addElement(new TurretBullet(this.x2 + this.sheet.moves2[this.animIndex][0], this.y2 + this.sheet.moves2[this.animIndex][1], this, this.target, 0, this.animIndex));
                }
            } else {
                this.frame = this.sheet.moves[this.animIndex][this.animStep];
                ++this.animStep;
                // Other kinds choose the attack step by weapon. Kind 3 fires at step 4, kind 15
                // every 5th step, kind 4 every 6th step, and kind 6 at half length, so 4 for an
                // 8-frame move. Stances 2 and 3 fire on the next-to-last step, and the rest fire
                // at step 1.
                if (this.weaponKind == 3) {
                    if (this.animStep == 4) {
                        attack = true;
                    }
                } else if (this.weaponKind == 15) {
                    if (this.animStep % 5 == 0) {
                        attack = true;
                    }
                } else if (this.weaponKind == 4) {
                    if (this.animStep % 6 == 0) {
                        attack = true;
                    }
                } else if (this.weaponKind == 6) {
                    if (this.animStep == this.sheet.moves[this.animIndex].length / 2) {
                        attack = true;
                    }
                } else if (this.stance == 2 || this.stance == 3) {
                    if (this.animStep == this.sheet.moves[this.animIndex].length - 1) {
                        attack = true;
                    }
                } else if (this.animStep == 1) {
                    attack = true;
                }
            }
            if (attack) {
                final byte dir = this.getFacing();
                switch (this.stance) {
                    case 0:
                    case 1: {
                        // Melee and shot attacks spawn at the moves2 offset, with its x mirrored
                        // by the facing direction.
                        this.spawnAttack(this.x2 + this.sheet.moves2[this.animIndex][0] * -this.direction, this.y2 + this.sheet.moves2[this.animIndex][1], false, dir, this.target, 0, false, this.stance);
                        break;
                    }
                    case 4:
                    case 5: {
                        // Stances 4 and 5 apply hits that were stored earlier. The list is walked
                        // backwards because entries are removed inside the loop. targetKind 0
                        // looks up a player and anything else looks up a mob, and hits whose
                        // victim is gone are still dropped.
                        if (this.delayedAttacks != null && this.delayedAttacks.size() > 0 && this.delayedAttacks != null) {
                            for (int i = this.delayedAttacks.size() - 1; i >= 0; --i) {
                                final PendingHit hit = (PendingHit) this.delayedAttacks.elementAt(i);
                                Unit victim;
                                if (hit.targetKind == 0) {
                                    victim = MapScreen.findPlayerById(hit.targetId);
                                } else {
                                    victim = MapScreen.findMobById(hit.targetId);
                                }
                                if (victim != null) {
                                    victim.onDamage(this.getFacing());
                                    victim.onHit(hit.remainingHp, hit.damage, hit.hitType);
                                }
                                this.delayedAttacks.removeElement(hit);
                            }
                            break;
                        }
                        break;
                    }
                    case 2:
                    case 3: {
                        // Stances 2 and 3 throw a grenade 30 pixels above the feet in the facing
                        // direction.
                        MapScreen.layerEffects[this.getLane()].addElement(new ThrownGrenade(this.x2 + 2, this.y2 - 30, dir, this, 5, (byte) 0));
                        break;
                    }
                }
                // Each attack clears the target, so the next attack needs a fresh one.
                target = null;
            }
        } else {
            // Hostages have no attacks; they only loop the first move animation.
            this.frame = this.sheet.moves[0][this.animStep];
            ++this.animStep;
        }
    }

    public void resetToIdle() {
        this.currentCommand = null;
        this.animStep = 0;
        this.actionState = 0;
        GameActor escort;
        // An escorted hostage turns to face its escort whenever it stops.
        if (this.sheet.kind == 3 && this.escortId != -1 && (escort = MapScreen.findPlayerById(this.escortId)) != null) {
            if (this.x < escort.x) {
                this.direction = 1;
            } else {
                this.direction = -1;
            }
        }
    }

    /**
     * Ignored for dying or dead units and for a zero distance. The direction comes from comparing
     * tiles × 16 with x, and the queued point is tiles pixels left of x on the same y.
     */
    public final void knockBack(final int tiles, byte dir) {
        if (this.actionState == 3 || this.actionState == 9) {
            return;
        }
        if (tiles == 0) {
            return;
        }
        if (tiles << 4 == this.x) {
            return;
        }
        if (tiles << 4 < this.x) {
            dir = -1;
        } else if (tiles << 4 > this.x) {
            dir = 1;
        }
        this.actionState = 2;
        this.animStep = 0;
        // The move is queued rather than applied, so it runs after any commands already waiting.
        this.commandQueue.addElement(new MapPoint(this.x - tiles, this.y, dir));
    }

    /**
     * Columns are 16 pixels wide, so col 5 means x 80. The row maps to the centre of that row:
     * with originY 100 and tileSize 24, row 2 gives 100 + 12 + 48 = 160.
     */
    public void queueMoveTo(final int col, final int row, byte dir) {
        if (this.actionState == 3 || this.actionState == 9) {
            return;
        }
        // Nothing is queued when the unit already stands at that column on that lane. When x
        // matches exactly, the passed dir is kept.
        if (col << 4 == this.x && row == this.getLane()) {
            return;
        }
        if (col << 4 < this.x) {
            dir = -1;
        } else if (col << 4 > this.x) {
            dir = 1;
        }
        this.actionState = 2;
        this.commandQueue.addElement(new MapPoint(col << 4, MapLoader.originY + MapLoader.tileSize / 2 + row * MapLoader.tileSize, dir));
    }

    public void setActionState(final int action) {
        if (this.actionState == 3 || this.actionState == 9) {
            return;
        }
        // An unfinished move is completed instantly so the action starts from the destination.
        if (this.currentCommand != null) {
            this.x = this.currentCommand.x;
            this.y = this.currentCommand.y;
            this.currentCommand = null;
        }
        // Starting an action refills the charge countdown shown under the hp bar and restarts the
        // animation in state 4. The action value becomes the stance that updateAction uses to pick
        // the attack.
        this.chargeCurrent = this.chargeMax;
        this.stance = (byte) action;
        this.actionState = 4;
        this.direction = this.getFacing();
        this.animStep = 0;
    }

    public final void showHit(final int amount) {
        // The cap equals the current hp, so the hp test in onHit fails and only the damage number
        // is shown.
        this.onHit(this.hp, amount, -1);
    }

    public void onHit(final int hpCap, final int damage, final int hitType) {
        // hp drops only while above the cap, then is held at the cap if still higher. With hp 100,
        // cap 80 and damage 10, hp becomes 90, then 80. A cap of -1 lets damage through uncapped.
        if (this.hp > hpCap) {
            this.hp -= damage;
            if (hpCap != -1 && this.hp > 0 && hpCap < this.hp) {
                this.hp = hpCap;
            }
        }
        if (this.hp <= 0) {
            this.hp = 0;
            this.bubble = null;
            // A dead hostage (mobKind 3) leaves the map at once, with no dying animation or damage
            // text.
            if (this.mobKind == 3) {
                MapScreen.mobs.removeElement(this);
                return;
            }
        }
        // Numbers appear only for living units on screen.
        if (this.actionState != 3 && this.actionState != 9 && main.GameScreen.isOnScreen(this.x2, this.y2)) {
            this.showDamage(damage, hitType);
        }
    }

    public final void onHeal(final int hpCap, final int damage, final int hitType) {
        // Unlike onHit, damage is always subtracted here. The number is shown only on touch
        // devices or when no other floating text is pending.
        this.hp -= damage;
        if (hpCap != -1 && this.hp > 0 && hpCap < this.hp) {
            this.hp = hpCap;
        }
        if (this.hp <= 0) {
            this.hp = 0;
            this.bubble = null;
            if (this.mobKind == 3) {
                MapScreen.mobs.removeElement(this);
                return;
            }
        }
        if (this.actionState != 3 && this.actionState != 9 && main.GameScreen.isOnScreen(this.x2, this.y2) && (main.GameScreen.touchEnabled || this.floatingTexts.size() <= 0)) {
            this.showDamage(damage, hitType);
        }
    }

    private void showDamage(final int damage, final int hitType) {
        // -1 shows a text label, 0 shows a zero, and any other value a negative number rising in a
        // random direction.
        if (damage == -1) {
            this.floatingTexts.addElement(new FloatingText(this.x2, this.y2 - this.height, MathUtil.randomChoice(1, -1), MathUtil.randomChoice(-1, -2), "Đỡ", 11));
        } else if (damage == 0) {
            this.floatingTexts.addElement(new FloatingText(this.x2, this.y2 - this.height, MathUtil.randomChoice(1, -1), MathUtil.randomChoice(-1, -2), 0, 4));
        } else {
            this.shakeCount = 0;
            // big hits are split into three numbers
            if (damage > 10 && !main.GameScreen.lowMemory && (hitType == 0 || hitType == 2)) {
                // Each third uses integer division. Damage 25 shows three numbers of -8, with the
                // remainder dropped.
                for (int i = 0; i < 3; ++i) {
                    this.floatingTexts.addElement(new FloatingText(this.x2, this.y2 - this.height, MathUtil.randomChoice(1, -1), MathUtil.randomChoice(-1, -2), -damage / 3, 0));
                }
            } else {
                this.floatingTexts.addElement(new FloatingText(this.x2, this.y2 - this.height, MathUtil.randomChoice(1, -1), MathUtil.randomChoice(-1, -2), -damage, 0));
            }
        }
    }

    public void onAction(final int value, final byte flag) {
    }

    public final void onDamage(final int dir) {
        if (this.sheet == null || this.sheet.image == null) {
            return;
        }
        if (this.actionState == 3 || this.actionState == 9) {
            return;
        }
        // Any live, loaded unit plays the hurt pose through update. Only a nonzero direction on
        // types not listed here adds the HurtEffect.
        this.moveMode = 5;
        this.animTick = 0;
        if (dir == 0 || this.typeId == Mob.stopTypeId || this.sheet.kind == 5 || this.sheet.kind == 3 || this.typeId == Mob.jamTypeId || this.mobKind == 8 || this.mobKind == 7 || this.typeId == 41 || this.typeId == 42) {
            return;
        }
        this.effects.addElement(new HurtEffect(this, dir));
    }

    public final void handleResult(final int result) {
        // -1 on a hostage releases the escort's busy flag, falling back to the local player when
        // the escort lookup fails. Every other result zeroes hp.
        if (this.sheet.kind == 3 && result == -1) {
            this.passengerCount = 0;
            PlayerActor escort = MapScreen.findPlayerById(this.escortId);
            if (escort == null && this.escortId == PlayerActor.getLocalPlayer().id) {
                escort = PlayerActor.getLocalPlayer();
            }
            if (escort != null) {
                escort.isBusy = false;
            }
        } else {
            this.hp = 0;
        }
        if (this.sheet.kind == 3 && result < 0) {
            // Failed hostage: it plays dying without losing hp, switches team (1 becomes -1 and
            // anything else becomes 1), and reports the loss position unless the map is already
            // done. updateDying then returns it to idle.
            if (result == -1) {
                this.rescueState = (byte) result;
                this.actionState = 3;
                this.animStep = 0;
                this.chargeCurrent = 0;
                if (this.team == 1) {
                    this.team = -1;
                } else {
                    this.team = 1;
                }
                if (!MapLoader.mapDone) {
                    MapScreen.lostHostageX = this.x;
                    MapScreen.getInstance().onHostageFailed();
                }
                MapScreen.target = null;
            } else if (result == -2) {
                this.rescueState = (byte) result;
                final GameActor slot = MapScreen.findNpcById(5);
                this.commandQueue.removeAllElements();
                this.currentCommand = null;
                this.actionState = 0;
                final MapPoint toTruck = new MapPoint(slot.x + 60, slot.y, (byte) -1);
                this.commandQueue.addElement(toTruck);
                final MapPoint boardTruck = new MapPoint();
                boardTruck.arrivalState = 12;
                this.commandQueue.addElement(boardTruck);
                if (!MapLoader.mapDone) {
                    MapScreen.getInstance().onHostageSaved();
                }
            }
        } else if (this.sheet.kind == 3) {
            // Any other result on a hostage plays dying with rescueState reset to 0.
            this.actionState = 3;
            this.rescueState = 0;
        }
        this.animStep = 0;
        // The result value is always shown above the sprite, including the negative hostage codes.
        this.floatingTexts.addElement(new FloatingText(this.x2, this.y2 - this.sheet.frameHeight, MathUtil.randomChoice(1, -1), MathUtil.randomChoice(-1, -2), result, 0));
    }

    public final boolean isVisibleOnScreen() {
        if (this.sheet == null || this.sheet.image == null) {
            return false;
        }
        return main.GameScreen.isSpriteVisible(this.x2, this.y2, this.getWidth());
    }

    public byte currentDirection() {
        byte direction = this.direction;
        // Units on a team other than 0 face the team's side. Hostages keep their own direction.
        if (this.team != 0 && this.sheet != null && this.sheet.kind != 3) {
            direction = (byte) this.team;
        }
        return direction;
    }

    public final void drawShadow(final ScaledGraphics g) {
        if (MapLoader.isSpecialMode() || this.typeId == Mob.jamTypeId) {
            return;
        }
        // Shadow variant: 2 for level 1 sheets and the stop type, 1 for kind 5, mounts and mobKind
        // 7, otherwise 0. Its size comes from shadowSize.
        int shadowIndex = 0;
        if (this.sheet.level == 1) {
            shadowIndex = 2;
        } else if (this.typeId == Mob.stopTypeId) {
            shadowIndex = 2;
        } else if (this.sheet.kind == 5 || this.typeId == SpriteSheet.typeMount || this.mobKind == 7) {
            shadowIndex = 1;
        }
        g.drawImage(GameImages.bongImages[this.shadowSize][shadowIndex], this.x2 + this.offsetX, this.y + this.offsetY + 1, 3);
    }

    public void paint(final ScaledGraphics g) {
        if (!this.isVisibleOnScreen()) {
            return;
        }
        // While blinkTimer is set, the unit is hidden on one frame in six, except in states 6 and
        // 10. The plane below is drawn regardless.
        if (this.visible && (this.blinkTimer == 0 || this.actionState == 6 || this.actionState == 10 || main.GameScreen.frameCount % 6 != 3)) {
            this.drawShadow(g);
            this.drawSprite(g);
            this.draw(g);
        }
        if (this.plane != null) {
            this.plane.draw(g);
        }
    }

    // draws the sprite at a screen position (mount preview in the inventory)
    public final void paint(final ScaledGraphics g, final int drawX, final int drawY) {
        if (this.sheet == null || this.sheet.image == null) {
            this.sheet = MobTemplate.find(this.typeId);
            return;
        }
        // Position is swapped only for the draw and restored afterwards, so the unit's map
        // position is unchanged.
        final int oldX = this.x;
        final int oldY2 = this.y2;
        this.x = drawX;
        this.y2 = drawY;
        this.drawSprite(g);
        this.x = oldX;
        this.y2 = oldY2;
    }

    public final void drawAim(final ScaledGraphics g) {
        if (this.aimAngle != -1 && this.actionState != 3 && this.actionState != 9) {
            // At scale 1 a wedge of ±20 degrees is drawn whose length depends on the angle: 100 at
            // 0 and 180 degrees, 55 at 90 and 270.
            if (ScaledGraphics.scale == 1) {
                int r;
                if (this.aimAngle <= 90) {
                    r = 100 - this.aimAngle / 2;
                } else if (this.aimAngle > 90 && this.aimAngle <= 180) {
                    r = 100 - (180 - this.aimAngle) / 2;
                } else if (this.aimAngle > 180 && this.aimAngle < 270) {
                    r = 100 - (this.aimAngle - 180) / 2;
                } else {
                    r = 100 - (90 - (this.aimAngle - 270)) / 2;
                }
                // The shift by 10 divides by 1024, so cosine and sine are read as values scaled by
                // 1024. y is negated because screen y grows downward.
                final int leftX = r * MathUtil.cosine(MathUtil.normalizeAngle(this.aimAngle + 20)) >> 10;
                final int leftY = -(r * MathUtil.sine(MathUtil.normalizeAngle(this.aimAngle + 20))) >> 10;
                final int rightX = r * MathUtil.cosine(MathUtil.normalizeAngle(this.aimAngle - 20)) >> 10;
                final int rightY = -(r * MathUtil.sine(MathUtil.normalizeAngle(this.aimAngle - 20))) >> 10;
                g.setColor(-16735744);
                g.drawLine(this.x, this.y - 15, this.x + leftX, this.y + leftY - 15);
                g.drawLine(this.x, this.y - 15, this.x + rightX, this.y + rightY - 15);
                g.drawLine(this.x + leftX, this.y + leftY - 15, this.x + rightX, this.y + rightY - 15);
            } else if (GameImages.radarImage != null) {
                g.drawFilteredImage(GameImages.radarImage, this.x, this.y - 15, this.aimAngle, 0);
            }
        }
    }

    public final void drawSprite(final ScaledGraphics g) {
        // Drop state 14 draws the flying image above the sprite, centred on half its height.
        if (this.actionState == 14) {
            g.drawImage(GameImages.flyImage, this.x2, this.y2 - this.height / 2, 33);
        }
        byte dir = this.direction;
        // mobKind 6 faces by team through currentDirection. Others use their own direction.
        if (this.mobKind == 6) {
            dir = this.currentDirection();
        }
        byte shown = this.frame;
        if (this.moveMode == 5) {
            shown = this.poseFrame;
        }
        // draw each part of the frame, mirrored when facing right
        if (this.sheet.loaded && shown < this.sheet.frames.length) {
            final FrameData frameData = this.sheet.frames[shown];
            for (int i = 0; i < frameData.xCoords.length; ++i) {
                final ShortRect part = this.sheet.getRegion(frameData.flags[i]);
                // Facing left draws each part at x plus its offset. Otherwise the part is drawn
                // with transform 2 at x minus its offset, mirroring the layout around x.
                if (dir == -1) {
                    this.sheet.drawRegion(g, part, 0, this.x + this.offsetX + frameData.xCoords[i], this.y2 + this.offsetY + frameData.yCoords[i] + 1, 20);
                } else {
                    this.sheet.drawRegion(g, part, 2, this.x + this.offsetX - frameData.xCoords[i], this.y2 + this.offsetY + frameData.yCoords[i] + 1, 24);
                }
            }
        }
        if (this.visible && this.sheet.loaded) {
            // In special map modes, units other than kind 8 stand in animated water once landed.
            // Walking uses rows 2 and 3 at y, and standing uses rows 0 and 1 at y2.
            if (MapLoader.isSpecialMode() && this.dropOffset == 0 && this.sheet.kind != 8) {
                if (this.actionState == 2 || this.actionState == 1) {
                    g.drawRegion(GameImages.waterImage, 0, (main.GameScreen.frameCount % 2 + 2) * 20, 34, 20, 0, this.x2 + this.offsetX, this.y + this.offsetY + 5, 33);
                } else {
                    g.drawRegion(GameImages.waterImage, 0, main.GameScreen.frameCount % 2 * 20, 34, 20, 0, this.x2 + this.offsetX, this.y2 + this.offsetY + 5, 33);
                }
            }
            // Units with a negative id get no name, bars or marker.
            if (this.id < 0) {
                return;
            }
            if (this.typeId == Mob.jamTypeId) {
                if (this.cooldown != -1) {
                    g.setColor(0);
                    g.fillRect(this.x2 - 2 - 10 + this.offsetX, this.y2 + this.offsetY - this.height - 15, 20, 4);
                    int pw = 20;
                    if (this.cooldown > 0) {
                        // Bar width is 20 pixels scaled by the remaining share. Cooldown 30 of 60
                        // gives 3000/60 = 50, then 50 × 20 / 100 = 10 pixels, labelled 3. A
                        // cooldown of 0 draws it full.
                        pw = this.cooldown * 100 / this.cooldownMax * 20 / 100;
                    }
                    g.setColor(-16170027);
                    g.fillRect(this.x2 + this.offsetX - 2 - 10 + 1, this.y2 + this.offsetY - this.height - 15 + 1, pw, 3);
                    if (this.cooldown > 0) {
                        Fonts.textFont.drawString(g, new StringBuffer(String.valueOf(this.cooldown / 10)).toString(), this.x2 + this.offsetX - 2 - 10 + 1 + 21, this.y2 + this.offsetY - this.height - 15 + 1 + 1 - Fonts.textFont.getHeight() / 2, 0);
                    }
                }
                return;
            }
            if (this.name != null && !this.name.equals("")) {
                Fonts.titleFont.drawString(g, this.name, this.x2, this.y2 + this.offsetY - this.height - 20, 2);
            }
            this.drawHpBar(g, this.x2 + this.offsetX, this.y2 + this.offsetY + this.sheet.originY);
            // When no carry bar applies, the marker is drawn only for the current target, if it is
            // unescorted and not rescued or failed.
            if (this.passengerCount <= 0 && this.passengerCount != -1) {
                if (this.escortId == -1 && this.rescueState == 0 && this == MapScreen.target) {
                    this.drawMarker(g, this.x2 + this.offsetX - 2, this.y2 + this.offsetY - this.sheet.frameHeight - 10);
                }
                return;
            }
            g.setColor(0);
            g.fillRect(this.x2 - 2 - 15 + this.offsetX, this.y2 + this.offsetY - this.height - 15, 30, 5);
            int pw = 30;
            if (this.passengerCount > 0) {
                // 30-pixel bar. passengerCount 20 of maxCarry 40 gives 2000/40 = 50, then 15
                // pixels. -1 draws it full.
                pw = this.passengerCount * 100 / this.maxCarry * 30 / 100;
            }
            g.setColor(-16170027);
            g.fillRect(this.x2 + this.offsetX - 2 - 15 + 1, this.y2 + this.offsetY - this.height - 15 + 1, pw, 3);
            if (this.passengerCount > 0) {
                // The label shows the count and the rescueState together.
                Fonts.textFont.drawString(g, new StringBuffer(String.valueOf(this.passengerCount)).append(" ").append(this.rescueState).toString(), this.x2 - 2 - 15 + 1 + 31, this.y2 - this.height - 15 + 1 + 1 - Fonts.textFont.getHeight() / 2, 0);
            }
        }
    }

    @Override
    public void drawHpBar(final ScaledGraphics g, final int barX, final int barY) {
        if (this.useCustomBar) {
            // The bar appears only while the unit is damaged or charging and still has displayed
            // hp.
            if (this.displayHp > 0 && (this.hp < this.maxHp || this.chargeCurrent > 0)) {
                g.setColor(-16777216);
                // The background is one row taller when the charge row below it applies.
                g.fillRect(barX - 21, barY - 4, 42, (this.chargeMax > 0 && this.chargeCurrent >= 0) ? 7 : 6);
                // hpTrail is drawn first in its own colour, so the shorter displayHp bar on top
                // leaves it visible.
                if (this.hpTrail != -1) {
                    g.setColor(-2066940);
                    g.fillRect(barX - 20, barY - 3, this.hpTrail * 100 / this.maxHp * 40 / 100, 3);
                }
                // Colour depends on whether this unit is on the local player's team.
                if (this.team != PlayerActor.getLocalPlayer().team) {
                    g.setColor(-65536);
                } else {
                    g.setColor(-14745856);
                }
                // displayHp 50 of 200 gives 5000/200 = 25, then 10 pixels.
                final int pw = this.displayHp * 100 / this.maxHp * 40 / 100;
                g.fillRect(barX - 20, barY - 3, pw, 3);
                if (this.team != PlayerActor.getLocalPlayer().team) {
                    g.setColor(-7470333);
                } else {
                    g.setColor(-15701756);
                }
                // Tick marks every 8 pixels inside the filled part. A full 40-pixel bar gets ticks
                // at 8, 16, 24 and 32, and bars under 16 pixels get none.
                for (int i = 1; i < pw / 8; ++i) {
                    g.fillRect(barX - 20 + (i << 3), barY - 3, 1, 4);
                }
                if (this.chargeMax > 0 && this.chargeCurrent >= 0) {
                    // The charge row fills as chargeCurrent falls: 3 of 12 gives 40 - 10 = 30
                    // pixels.
                    final int np = 40 - this.chargeCurrent * 100 / this.chargeMax * 40 / 100;
                    g.setColor(-2236410);
                    g.fillRect(barX - 20, barY + 1, np, 1);
                }
            }
        } else if (this.displayHp > 0 && (this.hp < this.maxHp || this.chargeCurrent > 0)) {
            super.drawHpBar(g, barX, barY);
        }
    }

    public final void drawMarker(final ScaledGraphics g, final int markX, final int markY) {
        // Hostages and the timed-bar group use the inherited focus marker at the given point.
        if (this.mobKind == 3 || this.groupId == GameActor.timedBarGroup) {
            super.drawFocus(g, markX, markY);
            return;
        }
        if (this.actionState != 3 && GameImages.touchMobImage != null) {
            // Mounts get the focus marker above the head, bobbing with heightOffset. Others get
            // touchMobImage frame 0 or 1, switching at heightOffset 3.
            if (this.typeId == SpriteSheet.typeMount) {
                super.drawFocus(g, this.x2, this.y2 - this.height - this.heightOffset);
            } else {
                g.drawRegion(GameImages.touchMobImage, 0, this.heightOffset / 3 * 37, 35, 37, 0, this.x2, this.y2 - this.height / 2, 3);
            }
        }
    }

    public void setProfile(final byte animIndex, final byte attackType, final short sightRange) {
        // attackType becomes weaponKind, which picks the attack step in updateAction.
        this.animIndex = animIndex;
        this.weaponKind = attackType;
        this.sightRange = sightRange;
    }

    public final boolean isAtRow(final int row) {
        // The inverse of queueMoveTo's row centre: originY 100, tileSize 24 and y 160 give (160 -
        // 100) / 24 = 2.
        return row == (this.y - MapLoader.originY) / MapLoader.tileSize;
    }

    public int getWidth() {
        if (this.sheet == null) {
            return 0;
        }
        return this.sheet.frameWidth;
    }

    public int measureHeight() {
        if (this.sheet == null || this.sheet.frames == null) {
            return 0;
        }
        // The height follows the shown frame, so during the hurt pose it follows poseFrame.
        byte index = this.frame;
        if (this.moveMode == 5) {
            index = this.poseFrame;
        }
        // Cached per frame index, so repeated calls on the same frame return the stored height.
        if (this.lastFrame != -1 && this.lastFrame == index) {
            return this.height;
        }
        this.lastFrame = index;
        final FrameData frameData = this.sheet.frames[index];
        // The height is the magnitude of the most negative part offset. yCoords {-30, -12, 0} give
        // 30, and an empty array leaves 1000.
        short value = 1000;
        if (frameData.yCoords == null) {
            return 0;
        }
        for (int i = 0; i < frameData.yCoords.length; ++i) {
            if (frameData.yCoords[i] < value) {
                value = frameData.yCoords[i];
            }
        }
        this.height = (short) MathUtil.absValue(value);
        return this.height;
    }

    public final void setAim(final int targetAngle) {
        // The first aim sets the angle directly and loads the radar image. Later calls only move
        // the target, which update turns toward by 10 degrees per frame.
        if (this.aimAngle == -1) {
            this.aimAngle = targetAngle;
            GameImages.loadRadar();
        }
        this.targetAngle = targetAngle;
    }

}
