/*
 * Rocket that follows a gravity arc from its launch point, recomputing its position from the
 * elapsed frame count on each update rather than adding up a velocity. Facing 1 launches at 60
 * degrees and any other facing at 120; the sprite cell follows the real direction of motion, and a
 * smoke trail is kept and drawn behind it. It explodes with an area effect once it is below
 * groundY - 10 and more than 20 px from its owner horizontally.
 */
package unnamed;

import java.util.Vector;

 public final class LobbedRocket extends BaseObject {
     private int speed;
     private int originX;
     private int originY;
     private int launchAngle;
     private int flightTime = 0;
     private int groundLimit;
     private byte gravityFactor;
     private int lastX;
     private int lastY;
     private int frameIndex;
     private int frameTransform;
     private Vector trail = new Vector();
 
     public LobbedRocket(int x, int y, int groundY, int reserved, int facing, Unit owner) {
         loadImages(5, false);
         this.owner = owner;
         this.originY = y;
         this.originX = x;
         this.gravityFactor = 1;
         this.speed = 13;
         this.direction = (byte)facing;
         if (facing == 1) {
             this.launchAngle = 60;
         } else {
             this.launchAngle = 120;
         }
 
         this.x = x;
         this.lastX = x;
         this.y = y;
         this.lastY = y;
         this.groundLimit = groundY - 10;
     }
 
     public final void update() {
         // The 20 px horizontal guard stops a rocket launched below the limit from bursting at the
         // owner's position.
         if (this.y > this.groundLimit && MathUtil.absDiff(this.x, this.owner.x) > 20) {
             this.dead = true;
             applyAreaEffect(this.x, this.y, this.owner, this.direction);
             AnimatedEffect.spawn(0, this.x, this.y + 8, 0, 1);
             GameImages.spawnEffect(this.x, this.y + 8, 0, 0);
         }
 
         if (!this.dead) {
             ++this.flightTime;
             this.lastX = this.x;
             this.lastY = this.y;
             // ballistic arc from the launch point
             int dx = MathUtil.getScaledCosine(this.launchAngle) * this.speed * this.flightTime / 10000;
             // Height is speed·sin·t/10000 minus gravityFactor·t²/2; at t = 10 the gravity term is
             // 1·100/2 = 50. Subtracting dy from originY turns upward height into screen y.
             int dy = this.speed * MathUtil.getScaledSine(this.launchAngle) * this.flightTime / 10000 - this.gravityFactor * this.flightTime * this.flightTime / 2;
             this.x = this.originX + dx;
             this.y = this.originY - dy;
             int moveAngle;
             // The direction comes from the last two positions, so the frame follows the arc from
             // climbing to falling.
             int sector = HomingPath.sectorIndex(moveAngle = MathUtil.angleOf(this.x - this.lastX, -(this.y - this.lastY)));
             this.frameIndex = HomingPath.sectorRows[sector];
             this.frameTransform = HomingPath.sectorTransforms[sector];
             // Smoke is placed 20 px back along the motion; dy is subtracted below because the
             // angle is upward-positive.
             dx = -20 * MathUtil.cosine(moveAngle) >> 10;
             dy = -20 * MathUtil.sine(moveAngle) >> 10;
             SpriteAnimation smoke = new SpriteAnimation(this.x + dx, this.y - dy, hieuung2Image, 5, -1, 2);
             this.trail.addElement(smoke);
             ++counter;
             if (counter >= 4) {
                 counter = 0;
             }
 
             for(int i = 0; i < this.trail.size(); ++i) {
                 SpriteAnimation particle = (SpriteAnimation)this.trail.elementAt(i);
                 particle.update();
                 if (particle.finished) {
                     this.trail.removeElementAt(i--);
                 }
             }
         }
 
     }
 
     public final void render(ScaledGraphics graphics) {
         if (this.isOnScreen() && !this.dead) {
             for(int i = 0; i < this.trail.size(); ++i) {
                 SpriteAnimation particle = (SpriteAnimation)this.trail.elementAt(i);
                 particle.paint(graphics);
             }
 
             graphics.drawRegion(rocketImages[0], 0, this.frameIndex * 28, 28, 28, this.frameTransform, this.x, this.y, 3);
             graphics.setColor(13827840);
             // The line from the previous to the current position traces the last step.
             graphics.drawLine(this.lastX, this.lastY, this.x, this.y);
         }
     }
 }
