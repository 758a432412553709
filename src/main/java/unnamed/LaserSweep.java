/*
 * Sweeping laser fired by a unit. Two beam ends start at the spawn point and spread vertically by
 * 5 px each per frame, within a band from MapLoader.originY down three tiles. Both ends also move
 * 2 px per frame in the owner's facing direction. Each frame the ends are copied into a two-point
 * list that rebuilds the Lightning path, and eligible mobs at the beam are damaged. After 240 px
 * of travel the ends close again, and the laser dies once they are under 10 px apart.
 */
package unnamed;

import javax.microedition.lcdui.Image;

import main.GameScreen;
import java.util.Vector;

public final class LaserSweep extends BaseObject {
    private Lightning lightning;
    private int[] endX;
    private int[] endY;
    private Image laserImage;        // Laser sprite sheet
    private Vector segments;
    private boolean returning; // True when laser is retracting
    /**
     * Owner's facing at fire time; doubled for the horizontal step and passed to each damaged mob.
     */
    private int facing;

    public LaserSweep(int startX, int startY, Unit owner) {
    	range = 240;
        x = startX;
        y = startY;
        this.owner = owner;
        facing = owner.getFacing();
        // Index 0 is the upper end and index 1 the lower end, and both start at the spawn point.
        this.endX = new int[2];
        this.endY = new int[2];
        this.endY[1] = startY;
        this.endY[0] = startY;
        this.endX[1] = startX;
        this.endX[0] = startX;
        if (laserImage == null) {
            laserImage = GameScreen.loadImage("/eff/laze.png");
        }
        lightning = new Lightning();
        lightning.firing = false;
        segments = new Vector();
        GridPoint segment1;
        (segment1 = new GridPoint()).x = this.endX[0];
        segment1.y = this.endY[0];
        segments.addElement(segment1);
        GridPoint segment2;
        (segment2 = new GridPoint()).x = this.endX[1];
        segment2.y = this.endY[1];
        segments.addElement(segment2);
        // The initial path has both points at the spawn point.
        lightning.buildPath(segments, new GridPoint(this.endX[0], this.endY[0]), true);
        this.lightning.fading = true;
        this.lightning.style = 2;
    }

    public final void update() {
        // counter stops at 9. render shows the muzzle sprite only while it is below 9: counter 0-2
        // draws row 0, 3-5 row 1 and 6-8 row 2, each 30 px tall.
        if (counter < 9) {
            this.counter++;
        }
        if (!returning) {
            this.endY[0] -= 5;
            if (this.endY[0] < MapLoader.originY) {
                this.endY[0] = MapLoader.originY;
            }
            this.endY[1] += 5;
            // Example: with originY 100 and tileSize 24, the lower end stops at 172.
            if (this.endY[1] > MapLoader.originY + MapLoader.tileSize * 3) {
                this.endY[1] = MapLoader.originY + MapLoader.tileSize * 3;
            }
        } else {
            this.endY[0] += 5;
            this.endY[1] -= 5;
            // While returning, the gap shrinks 10 px per frame, so a 30 px gap goes 20, 10, 0, and
            // the laser dies at 0.
            if (MathUtil.distance(this.endX[0], this.endY[0], this.endX[1], this.endY[1]) < 10) {
                this.dead = true;
            }
        }
        // Both ends share one x. At 2 px per frame, the 240 px limit is reached after 120 frames.
        this.endX[0] = this.endX[1] += 2 * this.facing;
        GridPoint segment1;
        (segment1 = (GridPoint)this.segments.elementAt(0)).x = this.endX[0];
        segment1.y = this.endY[0];
        GridPoint segment2;
        (segment2 = (GridPoint)this.segments.elementAt(1)).x = this.endX[1];
        segment2.y = this.endY[1];
        this.lightning.buildPath(this.segments, new GridPoint(this.endX[0], this.endY[0]), true);
        this.lightning.update();
        LaserSweep laser = this;
        for (int i = 0; i < MapScreen.mobs.size(); i++) {
        	Mob mob;
			// A mob is hit only when its x lies in the 4 px strip just left of the beam (endX-5 <
			// x < endX). It must also be unstunned, not in action state 3, 9 or 14, a valid and
			// opposed target, and have moveMode 0.
			if ((mob = (Mob) MapScreen.mobs.elementAt(i)) != null && mob.stunTimer == 0 && mob.actionState != 3 && mob.actionState != 14 && mob.actionState != 9 && laser.isValidTarget(mob) && BaseObject.areOpposed(laser.owner, mob) && mob.x < laser.endX[0] && mob.x > laser.endX[0] - 5 && mob.moveMode == 0) {
                mob.onDamage(laser.facing);
            }
        }
        // Measured from the spawn x. Once set, returning stays true for the rest of the laser's
        // life.
        if (MathUtil.absValue(this.endX[0] - this.x) >= 240) {
            this.returning = true;
        }
        
    }

    public final void render(ScaledGraphics g) {
    	if(this.counter < 9) {
    		g.drawRegion(this.laserImage, 0, ((this.counter / 3) * 30), 12, 30, 0, this.x, this.y, 3);
    	}
        this.lightning.paint(g);
    }
}
