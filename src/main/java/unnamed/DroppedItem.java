/*
 * A dropped item or coin stack that moves through three states. launch() starts a falling arc
 * (state 1); when the item lands on groundY with a bonus, update() calls attachTo(), which
 * switches to homing on the target (state 2). The item leaves its lane's list in
 * MapScreen.layerItems when it reaches the target, or when repeated reset() calls run lifetime
 * down to zero. update() reads the origin and velocity that launch() or attachTo() set, so one of
 * them must run first.
 */
package unnamed;

import main.GameScreen;

// Dropped item or coins that can fly to a player
public class DroppedItem extends Actor {
   public short itemId;
   public short imageId;  // image id drawn over the item
   public byte state = 0;  // 0 idle, 1 falling arc, 2 homing to target
   public byte direction = 1;  // facing, 1 or -1
   public byte lane;  // Lane item layer
   public byte lifetime;  // Time
   public PlayerActor target;  // Homing target 
   public boolean landed;  // Fall complete
   public byte timer = -1;  // countdown, -1 when off
   private int velocity;  // tocdo 
   private int originX;
   private int originY;
   private int angle;
   private int elapsed = 0;  // ticks since launch
   private int groundY;  // ground height
   private byte gravity;
   public byte repeats = -1;  // -1 draws the item, else coin draw count
   public int bonus = 0;  // amount shown when collected

   public DroppedItem() {
      this.kind = 1;
   }

   // Start homing to the target
   public final void attachTo(PlayerActor target) {
      // Homing starts at speed 1 from the current spot; originY is saved so update() can measure
      // the 40-pixel rise before steering begins.
      this.state = 2;
      this.target = target;
      this.velocity = 1;
      this.originX = this.x;
      this.originY = this.y;
   }

   /**
    * Sets a throw at angle 90 with velocity 7 and gravity 1; update() computes every position of
    * the arc from startX/startY rather than stepping from the last position.
    */
   public final void launch(int startX, int startY, int groundY) {
      this.originY = startY;
      this.originX = startX;
      this.gravity = 1;
      this.velocity = 7;
      this.angle = 90;
      this.x = startX;
      this.y = startY;
      this.state = 1;
      this.groundY = groundY;
   }

   public void reset() {
      // Decrements lifetime, removes if expired
      this.lifetime -= 1;
      // lifetime is decremented on every call, so the item is removed once the count reaches zero
      // or goes negative.
      if (this.lifetime <= 0) {
         MapScreen.layerItems[this.lane].removeElement(this);
      }

      // The timer counts down to zero and is then set to -1, so a running timer never rests at 0
      // and -1 always means off.
      if (this.timer > 0) {
         this.timer -= 1;
         if (this.timer == 0) {
            this.timer = -1;
         }
      }

   }

   public void update() {
      this.elapsed += 1;
      int dx;
      int dy;
      switch(this.state) {
      case 1: //fall quadratic arc
         // Closed-form arc, with y growing downward: for a scaled sine of 10000, velocity 7 and
         // gravity 1, tick 4 gives dy = 28 - 8 = 20, so y sits 20 above originY.
         dx = MathUtil.getScaledCosine(this.angle) * this.velocity * this.elapsed / 10000;
         dy = this.velocity * MathUtil.getScaledSine(this.angle) * this.elapsed / 
            10000 - this.gravity * this.elapsed * this.elapsed / 2;
         this.x = this.originX + dx;
         this.y = this.originY - dy;
         if (this.y >= this.groundY) {
            this.y = this.groundY;
            this.landed = true;
            this.state = 0;
            // Only items with a bonus start homing on landing; the rest stay in state 0.
            if (this.bonus != 0) {
               this.attachTo(this.target);
            }
         }
         break;
      case 2: // rise, then home in on the target
         // If the item landed, it first rises at 1, 2, 3… pixels per tick and needs 9 ticks (45 >
         // 40) before homing restarts at speed 2. Items attached in mid-air skip straight to
         // steering.
         if (this.landed) {
            this.y -= this.velocity;
            ++this.velocity;
            if (this.originY - this.y > 40) {
               this.landed = false;
               this.velocity = 2;
            }
         } else {
            // Aims at the middle of the target's height; the y difference is negated here and dy
            // is negated back below, converting between screen y and the angle's axis.
            int angle = MathUtil.angleOf(this.target.x2 - this.x, -(
               this.target.y2 - this.target.height / 2 - this.y));
            dx = this.velocity * MathUtil.cosine(angle) >> 10;
            dy = -(this.velocity * MathUtil.sine(angle)) >> 10;
            this.x += dx;
            this.y += dy;
            this.velocity += 2;
            // Arrival is tested against the current speed, so an item whose step would overshoot
            // counts as collected; the bonus text is queued on the target.
            if (MathUtil.roughDistance(this.target.x2, this.target.y2 - this.target.height / 2, this.x, this.y) <= this.velocity) {
               MapScreen.layerItems[this.lane].removeElement(this);
               if (this.bonus != 0) {
                  this.target.floatingTexts.addElement(new FloatingText(this.target.x2, this.target.y2 - this.target.height, MathUtil.
                     randomChoice(1, -1), MathUtil.randomChoice(-1, -2), (this.bonus > 0 ? "+" : "") + this.bonus + Fonts.unit, (byte)1));
               }
            }
         }
      }

   }

   public void paint(ScaledGraphics g) {
      if (GameScreen.isOnScreen(this.x, this.y)) {
         // repeats -1 draws the background and the item's image region; otherwise the coin icon is
         // drawn repeats+1 times at one spot.
         if (this.repeats == -1) {
            g.drawImage(GameImages.bongImages[0][0], this.x, this.y, 3);
            BigImageCache.drawRegion(g, this.imageId, this.x, this.y, 0, 33);
         } else {
            // Draw coin sprite "repeats + 1" times
            for(int i = 0; i < this.repeats + 1; ++i) {
               g.drawImage(GameImages.moneyIconImages[0], this.x, this.y, 3);
            }
         }

      }
   }
}
