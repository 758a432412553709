/*
 * A stage-0 instance flies toward a point on a fixed row near the map origin. On arrival it places
 * ten trail sprites around the landing spot, builds a path through them and spawns a stage-1
 * instance, whose constructor builds an eleven-point ring at once. Both stages mark themselves
 * finished once GameScreen.now() has moved 15000 past their explosion. Paint shows a cycling smoke
 * sprite during flight and the path animations afterwards.
 */
package unnamed;

import javax.microedition.lcdui.Image;
import main.GameScreen;
import java.util.Vector;

/**
 * Homing projectile: flies toward a target point, then bursts on arrival.
 *
 * kind 0: travels to the target, then spawns sprites in a ring and a kind-1 instance.
 * kind 1: burst — builds a ring path right away.
 */
public final class SeekingProjectile extends Effect {

    /**
     * frameTick wraps at 12, and paint divides it by 3 to choose one of 4 smoke frames placed 15
     * pixels apart vertically.
     */
    private static final int MAX_AGE = 12;       // smoke puff cycle
    private static final int FLIGHT_SPEED = 10;
    private static final int ARRIVE_DIST = 10;
    private static final int FLIGHT_DIST = 120;
    private static final int RING_RADIUS = 72;
    private static final int STRIKE_LIFE = 15000;
    /**
     * With 36-degree steps, i = 10 gives 360 degrees, the same direction as i = 0, so the ring's
     * last point closes it.
     */
    private static final int STRIKE_FRAMES = 11;
    /**
     * Sine and cosine products are shifted right by 10, dividing them by 1024.
     */
    private static final int AMP_SHIFT = 10;

    public static Image image;

    private Unit owner;
    private int frameTick, targetX, targetY;
    private boolean exploded;
    private Lightning burstAnim;
    private byte stage;
    private long explodeTime = 0;
    private Lightning flyAnim;

    public SeekingProjectile(int x, int y, byte stage, Unit owner) {
        this.x = x;
        this.y = y;
        this.stage = stage;
        this.owner = owner;
        if (stage == 0) {
            // 1 direct project
            targetY = MapLoader.originY + (MapLoader.tileSize << 1) - 60;
            targetX = x + FLIGHT_DIST * owner.getFacing();
            // The image is loaded once and shared by all instances through the static field.
            if (image == null) {
                image = GameScreen.loadImage("/eff/lodan.png");
            }
            flyAnim = new Lightning();
            // Stage 0 returns here so it does not explode when built; any other stage falls
            // through to explode() immediately.
            return;
        } else {
            //2 effect explosive
            burstAnim = new Lightning();
        }
        explode();
    }

    public final void update() {
        frameTick++;
        if (frameTick >= MAX_AGE) {
            frameTick = 0;
        }
        if (!exploded) {
            if (stage == 0) {
                //1 direct project
                int dx = targetX - x;
                int dy = targetY - y;
                int ySign = -1;
                // The angle uses -dy and the sine term is negated back, so motion follows screen
                // y, which grows downward; each step is about 10 pixels long.
                int angle = MathUtil.angleOf(dx, -dy);
                dx = 1 * ((FLIGHT_SPEED * MathUtil.cosine(MathUtil.normalizeAngle(angle))) >> AMP_SHIFT);
                dy = (ySign * (FLIGHT_SPEED * MathUtil.sine(MathUtil.normalizeAngle(angle)))) >> AMP_SHIFT;
                x += dx;
                y += dy;
                if (MathUtil.roughDistance(x, y, targetX, targetY) < ARRIVE_DIST) {
                    explode();
                }
            }
        }
        if (exploded) {
            if (burstAnim != null) {
                burstAnim.update();
            }
            if (flyAnim != null) {
                flyAnim.update();
            }
        }
        // explodeTime stays 0 until explode() runs, so a stage-0 projectile still in flight never
        // times out.
        if (explodeTime != 0 && GameScreen.now() - explodeTime >= STRIKE_LIFE) {
            finished = true;
        }
    }

    private void explode() {
        if (stage == 1) {
            // 1 effect explosive
            Vector gridPoints = new Vector();
            for (int i = 0; i < STRIKE_FRAMES; i++) {
                int dx = 1 * ((RING_RADIUS * MathUtil.cosine(MathUtil.normalizeAngle(i * 36))) >> AMP_SHIFT);
                int dy = (-1 * (RING_RADIUS * MathUtil.sine(MathUtil.normalizeAngle(i * 36)))) >> AMP_SHIFT;
                // Both branches halve the vertical offset, flattening the circle into an ellipse;
                // integer division truncates toward zero, so -35 becomes -18 and 35 becomes 18.
                if (dy < 0) {
                    dy -= dy / 2;// perspective
                } else if (dy > 0) {
                    dy -= dy / 2;
                }
                // The ring is centred on x and on the fixed row two tiles below originY, not on
                // the current y.
                gridPoints.addElement(new GridPoint(x + dx, MapLoader.originY + (MapLoader.tileSize << 1) + dy));
            }
            burstAnim.firing = false;
            burstAnim.visible = false;
            burstAnim.buildPath(gridPoints, (GridPoint) gridPoints.elementAt(0), true);
        } else {
            // 2 direct project
            Vector points = new Vector();
            // Ten points at 0 to 324 degrees, so unlike the stage-1 ring no angle repeats.
            for (int i = 0; i < 10; i++) {
                int dx = 1 * ((RING_RADIUS * MathUtil.cosine(MathUtil.normalizeAngle(i * 36))) >> AMP_SHIFT);
                int dy = (-1 * (RING_RADIUS * MathUtil.sine(MathUtil.normalizeAngle(i * 36)))) >> AMP_SHIFT;
                if (dy < 0) {
                    dy -= dy / 2;// perspective
                } else if (dy > 0) {
                    dy -= dy / 2;
                }
                points.addElement(new GridPoint(x + dx, MapLoader.originY + (MapLoader.tileSize << 1) + dy));
                // Each trail sprite is added to the global effect list, lives 15 ticks and
                // advances a frame every 3.
                SpriteAnimation trailFx = new SpriteAnimation(x + dx, MapLoader.originY + (MapLoader.tileSize << 1) + dy,
                        image, 3, -1, 2);
                trailFx.lifeTicks = 15;
                trailFx.frameDelay = 3;
                MapScreen.effects.addElement(trailFx);
            }
            flyAnim.firing = false;
            flyAnim.visible = false;
            // This path starts at the current position, with the third argument false.
            flyAnim.buildPath(points, new GridPoint(x, y), false);
            // The new stage-1 instance explodes inside its own constructor, so its ring is ready
            // before it is added.
            SeekingProjectile burstFx = new SeekingProjectile(x, y, (byte) 1, owner);
            MapScreen.effects.addElement(burstFx);
        }
        // Starts the 15000 clock that update() checks.
        explodeTime = GameScreen.now();
        exploded = true;
    }

    public final void paint(ScaledGraphics g) {
        if (exploded) {
            if (burstAnim != null) {
                burstAnim.paint(g);
            }
            if (flyAnim != null) {
                flyAnim.paint(g);
            }
        }
        // Smoke is a 14x15 region of the shared smoke image, drawn at the projectile's position
        // with anchor 3.
        if (stage == 0 && !exploded) {
            // 1 direct project
            g.drawRegion(Lightning.smokeImage, 0, (frameTick / 3) * 15, 14, 15, 0, x,
                    y, 3);
        }
    }
}
