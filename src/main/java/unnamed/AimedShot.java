/*
 * Straight-flying projectile for several weapon types: the constructor fixes an angle (aimed at a
 * target's mid-height when one is given), a speed and a sprite frame, and update() steps the shot
 * along that angle each frame. Before each move it tests the next position against the aimed
 * target, the owner's queued PendingHit victims, the local player, the mobs and the NPCs on the
 * launch row, and marks itself dead on a hit or on reaching ground level. The dead flag,
 * weaponType and groundY are shared with showImpact and render, which choose effects and sprites
 * by weapon type. Weapon 7 also keeps a smoke trail and, as a skill, fans out homing bullets.
 */
package unnamed;

import java.util.Vector;

 public final class AimedShot extends BaseObject {
     private byte frameIndex;
     private byte speed;
     private byte row;
     /**
      * Default only; the constructor always overwrites it with the passed or computed angle.
      */
     private short angle = -1;
     /**
      * Screen y of the middle of the owner's tile row at launch; the shot is clamped here and
      * dies.
      */
     private short groundY;
     private Unit target;
     /**
      * Smoke particles, created only for weapon 7, and used only in the weapon 7 branches.
      */
     private Vector trail;
 
     public AimedShot(int x, int y, byte weapon, Unit owner, short angle, Unit target, int range, boolean active) {
         this.target = target;
         this.range = range;
         this.isSkill = active;
         this.owner = owner;
         if (target != null && !this.isSkill) {
             // The y difference is negated because screen y grows downward while the angle is
             // measured upward-positive; the aim point is target.height/2 above the target's feet.
             angle = (short)MathUtil.angleOf(target.getX() - x, -(target.getY() - target.height / 2 - y));
             // this passenger type may only aim within a limited arc
             if (this.owner.kind == 3 && ((Mob)this.owner).mobKind == 5) {
                 // Angles strictly between 240 and 300 snap to the arc edge on the owner's facing
                 // side: 270 with facing -1 becomes 240, otherwise 300.
                 if (angle > 240 && angle < 300) {
                     if (this.owner.facing == -1) {
                         angle = 240;
                     } else {
                         angle = 300;
                     }
                 }
 
                 // Anything outside 202..337 then snaps to 202 (facing -1) or 337; values from the
                 // first clamp already lie inside this range.
                 if (angle > 337 || angle < 202) {
                     if (this.owner.facing == -1) {
                         angle = 202;
                     } else {
                         angle = 337;
                     }
                 }
             }
         }
 
         // Weapon 3 flies at 15 px per frame, weapon 7 starts at 0 and accelerates in update(),
         // and every other type flies at 30.
         if (weapon == 3) {
             this.speed = 15;
             loadImages(6, false);
         } else if (weapon == 7) {
             loadImages(5, false);
             this.trail = new Vector();
             this.speed = 0;
         } else {
             loadImages(6, false);
             this.speed = 30;
         }
 
         this.x = x;
         this.y = y;
         this.weaponType = weapon;
         this.direction = this.owner.facing;
         this.angle = angle;
         this.row = (byte)this.owner.getRow();
         // Example: originY 100, row 2 and tileSize 24 give 100 + 48 + 12 = 160.
         this.groundY = (short)(MapLoader.originY + this.owner.getRow() * MapLoader.tileSize + MapLoader.tileSize / 2);
 
         // pick the sprite frame for the angle's sector
         AimedShot self = this;
         // An angle above the first table entry and up to the last picks frame i+1 for the first
         // bracket (sectorAngles[i], sectorAngles[i+1]] that holds it; the range test ensures a
         // bracket exists when the table is ascending. Any other angle, including exactly
         // sectorAngles[0], uses frame 0.
         if (self.angle > sectorAngles[0] && self.angle <= sectorAngles[sectorAngles.length - 1]) {
             for (int i = 0; i < sectorAngles.length; ++i) {
                 if (self.angle > sectorAngles[i] && self.angle <= sectorAngles[i + 1]) {
                     self.frameIndex = (byte)(i + 1);
                     break;
                 }
             }
         } else {
             self.frameIndex = 0;
         }
 
         self.dead = false;
     }
 
     public final void update() {
         if (!this.dead) {
             // The >>10 divides by 1024, the scale of cosine and sine; with speed 30 and a cosine
             // of 1024, dx is 30. dy is negated for downward screen y.
             int dx = this.speed * MathUtil.cosine(MathUtil.normalizeAngle(this.angle)) >> 10;
             int dy = -(this.speed * MathUtil.sine(MathUtil.normalizeAngle(this.angle))) >> 10;
             int nextX = this.x + dx;
             int nextY = this.y + dy;
             AimedShot self = this;
             // Aimed shots score only when the local player fired them, tested at the next
             // position against a box of the target's width centred on x and measureHeight tall
             // above its feet; targets in action state 9 or 3 are skipped.
             if (self.target != null && self.owner == PlayerActor.getLocalPlayer() && self.target.actionState != 9 && self.target.actionState != 3 && nextX > self.target.getX() - self.target.getWidth() / 2 && nextX < self.target.getX() + self.target.getWidth() / 2 && nextY > self.target.getY() - self.target.measureHeight() && nextY < self.target.getY()) {
                 self.target.onDamage(self.direction);
                 PlayerActor.registerHit(self.target);
                 self.dead = true;
             }
 
             // Shots fired by other units resolve the owner's queued results, looking up each
             // PendingHit's victim by kind (0 player, else mob). Iterating backwards lets
             // removeElement drop entries without skipping any; hits whose victim is gone are
             // dropped, and every overlapping victim is resolved in the same frame.
             if (self.owner != PlayerActor.getLocalPlayer() && self.owner.delayedAttacks != null) {
                 for (int i = self.owner.delayedAttacks.size() - 1; i >= 0; --i) {
                     PendingHit hit = (PendingHit)self.owner.delayedAttacks.elementAt(i);
                     Unit victim;
                     if (hit.targetKind == 0) {
                         victim = MapScreen.findPlayerById(hit.targetId);
                     } else {
                         victim = MapScreen.findMobById(hit.targetId);
                     }
 
                     if (victim != null) {
                         if (nextX > victim.getX() - victim.getWidth() / 2 && nextX < victim.getX() + victim.getWidth() / 2 && nextY > victim.getY() - victim.height && nextY < victim.getY()) {
                             victim.onDamage(self.direction);
                             self.dead = true;
                             // Only the local player's HP result goes through onHit; other victims
                             // get onHeal with the same arguments.
                             if (victim.id != PlayerActor.getLocalPlayer().id) {
                                 victim.onHeal(hit.remainingHp, hit.damage, hit.hitType);
                             } else {
                                 victim.onHit(hit.remainingHp, hit.damage, hit.hitType);
                             }
 
                             self.owner.delayedAttacks.removeElement(hit);
                         }
                     } else {
                         self.owner.delayedAttacks.removeElement(hit);
                     }
                 }
             }
 
             // A shot not fired by the local player can strike the local player when their sides
             // are opposed, the next position is inside its body box and the player is not in
             // action state 9 or 3.
             if (!self.dead && (self.owner.kind != 0 || PlayerActor.getLocalPlayer().id != self.owner.id) && PlayerActor.getLocalPlayer().actionState != 9 && PlayerActor.getLocalPlayer().actionState != 3 && areOpposed(self.owner, PlayerActor.getLocalPlayer()) && nextX > PlayerActor.getLocalPlayer().x2 - PlayerActor.getLocalPlayer().bodyWidth / 2 && nextX < PlayerActor.getLocalPlayer().x2 + PlayerActor.getLocalPlayer().bodyWidth / 2 && nextY > PlayerActor.getLocalPlayer().y2 - PlayerActor.getLocalPlayer().height && nextY < PlayerActor.getLocalPlayer().y2) {
                 PlayerActor.getLocalPlayer().onEvent(0);
                 self.dead = true;
             }
 
             // Untargeted shots hit the first eligible mob in list order; the mob hit box spans
             // only a quarter of its width on either side of x2.
             if (!self.dead && self.target == null) {
                 for (int i = 0; i < MapScreen.mobs.size(); ++i) {
                     Mob mob;
                     if ((mob = (Mob)MapScreen.mobs.elementAt(i)) != null && mob.stunTimer == 0 && mob.actionState != 3 && mob.actionState != 14 && mob.actionState != 9 && self.isValidTarget(mob) && self.owner != mob && areOpposed(self.owner, mob) && nextX > mob.x2 - mob.getWidth() / 4 && nextX < mob.x2 + mob.getWidth() / 4 && nextY > mob.y2 - mob.height && nextY < mob.y2) {
                         // When another unit's shot reaches a mob while that owner's
                         // lastAttackTick is -1, the mob gets onHit(-1, 0, -1) and the shot keeps
                         // flying.
                         if (self.owner != PlayerActor.getLocalPlayer() && self.owner.lastAttackTick == -1) {
                             mob.onHit(-1, 0, -1);
                             break;
                         }
 
                         mob.onDamage(self.direction);
                         PlayerActor.registerHit(mob);
                         self.dead = true;
                         break;
                     }
                 }
             }
 
             if (!self.dead) {
                 for (int i = 0; i < MapScreen.npcs.size(); ++i) {
                     GameActor npc;
                     int row;
                     // An NPC counts only when its tile row, computed from its y, equals the row
                     // the shot was launched on.
                     if ((row = ((npc = (GameActor)MapScreen.npcs.elementAt(i)).y - MapLoader.originY) / MapLoader.tileSize) == self.row && nextX > npc.x - npc.sheet.frameWidth / 2 && nextX < npc.x + npc.sheet.frameWidth / 2 && nextY > npc.y + npc.sheet.id && nextY < npc.y) {
                         npc.onDamage(self.direction);
                         self.dead = true;
                         break;
                     }
                 }
             }
 
             // Clamping to groundY lets the impact code below and showImpact recognise a ground
             // landing by y == groundY.
             if (self.y > self.groundY) {
                 self.y = self.groundY;
                 self.dead = true;
             }
 
             if (self.dead) {
                 // When a hit or the ground ends the shot this frame, a targeted shot shows its
                 // impact at the target's centre; an untargeted one adds a ground burst only for
                 // weapon 6, 15 px ahead in its direction.
                 if (self.target != null) {
                     self.showImpact(self.target.x2, self.target.y2 - self.target.height / 2, self.owner, false);
                 } else {
                     switch(self.weaponType) {
                         case 6:
                             if (self.y == self.groundY) {
                                 AnimatedEffect.spawn(35, self.x + 15 * self.direction, self.y + 8, 0, 1);
                                 SpriteAnimation impact;
                                 (impact = new SpriteAnimation(self.x + 15 * self.direction, self.y + 8, GameImages.lobomImages[1], 3, -1, 1, 0)).frameDelay = 100;
                                 MapScreen.effectList.addElement(impact);
                             }
                             break;
                         default:
                             break;
                     }
                 }
             }
 
             // The shot moves only while alive, so a hit leaves it at its last position for the
             // effects.
             if (!this.dead) {
                 this.x += dx;
                 this.y += dy;
             }
 
             // Leaving the camera rectangle also ends the shot, without any impact effect.
             if (!this.isOnScreen()) {
                 this.dead = true;
             }
 
             switch(this.weaponType) {
                 case 7:
                     // Speed grows by one after each move, so a weapon 7 shot moves 0, then 1, 2,
                     // 3 px per frame along its angle.
                     ++this.speed;
                     // Skill shots drop smoke 20 px below the shot; other shots drop it 20 px
                     // behind, against the direction.
                     SpriteAnimation trail = new SpriteAnimation(this.x - (this.isSkill ? 0 : 20 * this.direction), this.y + (this.isSkill ? 20 : 0), hieuung2Image, 5, -1, 2);
                     this.trail.addElement(trail);
 
                     for (int i = 0; i < this.trail.size(); ++i) {
                         SpriteAnimation particle = (SpriteAnimation)this.trail.elementAt(i);
                         particle.update();
                         if (particle.finished) {
                             // The i-- keeps the scan on the element that shifted into the removed
                             // slot.
                             this.trail.removeElementAt(i--);
                         }
                     }
 
                     // once far enough from the owner, release hits on the owner's marked targets
                     if (this.isSkill && MathUtil.distance(this.x, this.y, this.owner.x, this.owner.y) > 100) {
                         this.dead = true;
                         AnimatedEffect.spawn(29, this.x + 12 * this.direction, this.y, 1, 0);
                         // One HomingBullet is launched for each shadowList entry whose state is 3
                         // (mob id) or 0 (player id); other states and ids no longer found are
                         // skipped.
                         if (this.owner.shadowList != null) {
                             for (int i = 0; i < this.owner.shadowList.size(); ++i) {
                                 GridPoint point = (GridPoint)this.owner.shadowList.elementAt(i);
                                 Unit shadowTarget = null;
                                 if (point.state == 3) {
                                     shadowTarget = MapScreen.findMobById(point.ownerId);
                                 } else if (point.state == 0) {
                                     shadowTarget = MapScreen.findPlayerById(point.ownerId);
                                 }
 
                                 if (shadowTarget != null) {
                                     MapScreen.layerEffects[3].addElement(new HomingBullet(this.x, this.y, (byte)3, this.owner, shadowTarget));
                                 }
                             }
                         }
 
                         // Only the owner's own client reports the attack, sending its stance, its
                         // facing and the same shadowList.
                         if (this.owner.id == PlayerActor.getLocalPlayer().id) {
                             PacketSender.getInstance().sendAttackOnTargets(PlayerActor.getLocalPlayer().stance, PlayerActor.getLocalPlayer().getFacing(), this.owner.shadowList);
                         }
                     }
                     break;
                 default:
                     break;
             }
 
         }
     }
 
     public final boolean isOnScreen() {
         // The bounds are inclusive: a point exactly on a camera edge still counts as on screen.
         if (this.x < MapScreen.cameraX) {
             return false;
         } else if (this.x > MapScreen.cameraX + main.GameScreen.screenWidth) {
             return false;
         } else if (this.y < MapScreen.cameraY) {
             return false;
         } else {
             return this.y > MapScreen.cameraY + main.GameScreen.screenHeight ? false : true;
         }
     }
 
     public final void showImpact(int x, int y, GameActor victim, boolean flag) {
         // Weapons 4 and 6 add a ground burst 25 px ahead of and 30 px below the given point only
         // when the shot landed at groundY; otherwise they fall through to the base impact with
         // the flag forced false, like the unlisted types.
         switch(this.weaponType) {
             case 4:
             case 6:
                 if (this.y == this.groundY) {
                     AnimatedEffect.spawn(35, x + 25 * this.direction, y + 30, 0, 1);
                     SpriteAnimation impact;
                     (impact = new SpriteAnimation(x + 25 * this.direction, y + 30, GameImages.lobomImages[1], 3, -1, 1, 0)).frameDelay = 100;
                     MapScreen.effectList.addElement(impact);
                     return;
                 }
                 break;
             case 5:
             case 8:
             case 9:
             case 10:
             case 11:
             case 12:
             case 13:
             case 14:
             case 15:
             case 16:
             default:
                 break;
             case 7:
                 AnimatedEffect.spawn(13, x, y, 0, 1);
                 return;
             case 17:
                 // Weapon 17 places its hit effect at the shot's own position rather than at the
                 // passed point.
                 spawnHitEffect(victim, this.x, this.y);
                 return;
         }
 
         super.showImpact(x, y, victim, false);
     }
 
     public final void render(ScaledGraphics graphics) {
         if (this.isOnScreen() && !this.dead) {
             switch(this.weaponType) {
                 case 3:
                 case 4:
                 case 6:
                 case 17:
                     // The frame index maps through sectorFrames to an image and through
                     // sectorTransforms to a transform; anchor 3 centres the image on the shot.
                     graphics.drawRegion(sixBarrelImages[sectorFrames[this.frameIndex]], 0, 0, ScaledGraphics.getScaledWidth(sixBarrelImages[sectorFrames[this.frameIndex]]), ScaledGraphics.getScaledHeight(sixBarrelImages[sectorFrames[this.frameIndex]]), sectorTransforms[this.frameIndex], this.x, this.y, 3);
                     break;
                 case 5:
                 case 8:
                 case 9:
                 case 10:
                 case 11:
                 case 12:
                 case 13:
                 case 14:
                 case 15:
                 case 16:
                 default:
                     break;
                 case 7:
                     for(int i = 0; i < this.trail.size(); ++i) {
                         SpriteAnimation particle = (SpriteAnimation)this.trail.elementAt(i);
                         particle.paint(graphics);
                     }
 
                     // Skill rockets always use the 28x28 cell at y 112 with transform 7; other
                     // rockets pick their row from sectorFrames.
                     if (this.isSkill) {
                         graphics.drawRegion(rocketImages[0], 0, 112, 28, 28, 7, this.x, this.y, 3);
                     } else {
                         graphics.drawRegion(rocketImages[0], 0, sectorFrames[this.frameIndex] * 28, 28, 28, sectorTransforms[this.frameIndex], this.x, this.y, 3);
                     }
 
                     // A 4x4 square marks the exact shot position on top of the sprite.
                     graphics.setColor(16711680);
                     graphics.fillRect(this.x - 2, this.y - 2, 4, 4);
                     break;
             }
 
         }
     }
 }
