package unnamed;

import javax.microedition.lcdui.Image;

import main.GameScreen;

public final class LaserBeam extends BaseObject {
    private Lightning sprite;
    private int[] endpoints;
    private int[] yPos;
    private Image laserImage;        // Laser sprite sheet
    private MenuList segments;
    private boolean returning; // True when laser is retracting
    private int speed;

    public LaserBeam(int startX, int startY, Unit owner) {
    	range = 240;
        x = startX;
        y = startY;
        this.owner = owner;
        speed = owner.getFacing();
        this.endpoints = new int[2];
        this.yPos = new int[2];
        this.yPos[1] = startY;
        this.yPos[0] = startY;
        this.endpoints[1] = startX;
        this.endpoints[0] = startX;
        if (laserImage == null) {
            laserImage = GameScreen.loadImage("/eff/laze.png");
        }
        sprite = new Lightning();
        sprite.firing = false;
        segments = new MenuList();
        GridPoint segment1;
        (segment1 = new GridPoint()).x = this.endpoints[0];
        segment1.y = this.yPos[0];
        segments.addElement(segment1);
        GridPoint segment2;
        (segment2 = new GridPoint()).x = this.endpoints[1];
        segment2.y = this.yPos[1];
        segments.addElement(segment2);
        sprite.buildPath(segments, new GridPoint(this.endpoints[0], this.yPos[0]), true);
        this.sprite.fading = true;
        this.sprite.style = (byte)2;
    }

    public final void update() {
        if (counter < 9) {
            this.counter++;
        }
        if (!returning) {
            this.yPos[0] -= 5;
            if (this.yPos[0] < MapLoader.originY) {
                this.yPos[0] = MapLoader.originY;
            }
            this.yPos[1] += 5;
            if (this.yPos[1] > MapLoader.originY + MapLoader.tileSize * 3) {
                this.yPos[1] = MapLoader.originY + MapLoader.tileSize * 3;
            }
        } else {
            this.yPos[0] += 5;
            this.yPos[1] -= 5;
            if (MathUtil2.distance(this.endpoints[0], this.yPos[0], this.endpoints[1], this.yPos[1]) < 10) {
                this.dead = true;
            }
        }
        this.endpoints[0] = this.endpoints[1] += 2 * this.speed;
        GridPoint segment1;
        (segment1 = (GridPoint)this.segments.elementAt(0)).x = this.endpoints[0];
        segment1.y = this.yPos[0];
        GridPoint segment2;
        (segment2 = (GridPoint)this.segments.elementAt(1)).x = this.endpoints[1];
        segment2.y = this.yPos[1];
        this.sprite.buildPath(this.segments, new GridPoint(this.endpoints[0], this.yPos[0]), true);
        this.sprite.update();
        LaserBeam laser = this;
        for (int i = 0; i < GameScreen2.vehicles.size(); i++) {
        	Passenger vehicle;
			if ((vehicle = (Passenger) GameScreen2.vehicles.elementAt(i)) != null && vehicle.stunTimer == 0 && vehicle.state2 != 3 && vehicle.state2 != 14 && vehicle.state2 != 9 && laser.isValidTarget(vehicle) && BaseObject.areOpposed(laser.owner, vehicle) && vehicle.x < laser.endpoints[0] && vehicle.x > laser.endpoints[0] - 5 && vehicle.moveMode == 0) {
                vehicle.onDamage(laser.speed);
            }
        }
        if (MathUtil2.absValue(this.endpoints[0] - this.x) >= 240) {
            this.returning = true;
        }
        
    }

    public final void render(ScaledGraphics g) {
    	if(this.counter < 9) {
    		g.drawRegion(this.laserImage, 0, ((this.counter / 3) * 30), 12, 30, 0, this.x, this.y, 3);
    	}
        this.sprite.paint(g);
    }
}
