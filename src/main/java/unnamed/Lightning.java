/*
 * Draws and drives a lightning effect from an origin to a list of target points, each optionally
 * bound to a unit. start places targets on their units, builds the bolt and registers it in
 * Effect.sharedPool. update runs every other frame: it tracks moving units, deals hits (all at
 * once for a spread bolt, one target per interval for a chained one) and rebuilds the jagged path.
 * buildPath fills one branch of points per target, each naming its parent by position, and paint
 * draws the segments, smoke at the origin and sparks at the targets.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Image;

import main.GameScreen;

public final class Lightning extends Effect {
    /**
     * Two colours per style, indexed by style: the outer segment colour and the second line drawn
     * beside main-path segments. Filled once, by the first constructor call.
     */
    private static int[][] colors = new int[3][];
    public byte style = 0;
    /**
     * Target points. For a chained bolt, the first element is the next one to hit and is removed
     * when hit.
     */
    private Vector nodes = new Vector();
    /**
     * One list per target, parallel to nodes. Each point's kind is the position of the point it
     * connects to in the same list, and index -1 marks the main path, which gets the double line.
     */
    private Vector[] branches;
    private GridPoint origin;
    /**
     * Birth time in now()/10 units, raised by one per update; used to measure the lifetime.
     */
    private long startTick = 0L;
    /**
     * Time of the last hit in now()/10 units; a new hit needs a gap above 30.
     */
    private long lastHitTime = 0L;
    /**
     * now() when a spread bolt fired. Non-zero means it has fired, and nodes are cleared 500
     * later.
     */
    private long fireStartTime = 0L;
    private boolean chained = false;
    public boolean firing = true;
    public boolean fading = false;
    public boolean visible = true;
    public static Image smokeImage;
    private static Image sparkImage;
    private GameActor owner;
    private int frame = 0;
    /**
     * Segments drawn in the current paint; compared with nextBreak to reveal a chained bolt
     * gradually.
     */
    private int drawnCount = 0;
    private int nextBreak = 7;

    public Lightning() {
        if (colors[0] == null) {
            colors[0] = new int[]{16579837, 11188220};
            colors[1] = new int[]{15784064, 15775793};
            colors[2] = new int[]{14218742, 9892597};
        }

        if (smokeImage == null || sparkImage == null) {
            smokeImage = GameScreen.loadImage("/bullet/smoke.png");
            sparkImage = GameScreen.loadImage("/bullet/g31.png");
        }
    }


    /**
     * Delays the next hit by a full interval and drops the targets, so buildPath keeps the old
     * branches and update ends the effect once its lifetime has passed.
     */
    public final void restart() {
        lastHitTime = GameScreen.now() / 10L;
        nodes.removeAllElements();
    }

    /**
     * Rebuilds branches from scratch. On entry, targets must have index -1 (unreached); update
     * resets this before each call, and the final loop here resets it too. An empty target list
     * leaves the old branches unchanged.
     */
    public final void buildPath(Vector targets, GridPoint origin, boolean chained) {
        GridPoint target;
        GridPoint point;
        GridPoint first;
        GridPoint second;

        if (targets.size() == 0) {
            return;
        } else {
            this.chained = chained;
            if (!chained) {
                // sort the targets by x
                Vector list = targets;
                int count = targets.size();

                // Each pass swaps the smallest remaining x into position i, so targets end up
                // sorted left to right.
                for (int i = 0; i < count - 1; ++i) {
                    first = (GridPoint) list.elementAt(i);

                    for (int j = i + 1; j < count; ++j) {
                        second = (GridPoint) list.elementAt(j);
                        if (first.x > second.x) {
                            list.setElementAt(first, j);
                            list.setElementAt(second, i);
                            first = second;
                        }
                    }
                }
            }

            this.nodes = targets;
            this.origin = origin;
            this.branches = new Vector[targets.size()];

            for (int i = 0; i < this.branches.length; ++i) {
                this.branches[i] = new Vector();
            }

            // The origin heads branch 0 with no parent, so the first branch starts from it; other
            // branches start with kind -1 and link only onward.
            origin.kind = -1;
            this.branches[0].addElement(origin);
            int current = -1;
            int done = 0;

            // Each pass builds the branch of one target; done counts finished branches.
            while (done < targets.size()) {
                int startX = origin.x;
                int startY = origin.y;
                // A chained bolt starts each branch at the previous target, giving hops from the
                // origin to target 0, then to target 1, and so on.
                if (chained && current != -1) {
                    first = (GridPoint) targets.elementAt(current);
                    startX = first.x;
                    startY = first.y;
                }

                if (!chained) {
                    // pick a random target that has not been reached yet
                    Vector list = targets;
                    int free = 0;

                    for (int i = 0; i < list.size(); ++i) {
                        first = (GridPoint) list.elementAt(i);
                        if (first.index == -1) {
                            ++free;
                        }
                    }

                    int picked = -1;
                    if (free != 0) {
                        // choice selects the n-th unreached target. Example: with three targets
                        // and the second already reached, free is 2, and choice 1 picks the third.
                        // Setting index to 0 keeps it from being chosen again.
                        int choice = MathUtil.nextRandom(free);
                        int seen = 0;

                        for (int i = 0; i < list.size(); ++i) {
                            first = (GridPoint) list.elementAt(i);
                            if (first.index == -1) {
                                if (choice == seen) {
                                    first.index = 0;
                                    picked = i;
                                    break;
                                }

                                ++seen;
                            }
                        }
                    }

                    current = picked;
                } else {
                    ++current;
                }

                // New points link first to the last point already in the branch, then each to the
                // one before it; for branch 0 that is the origin at position 0.
                int parent = this.branches[current].size() - 1;
                target = (GridPoint) targets.elementAt(current);
                // y is negated because screen y grows downward.
                int angle = MathUtil.angleOf(target.x - startX, -(target.y - startY));
                int stepLength = MathUtil.nextRandom(15) + 10;
                int step = 0;

                // walk towards the target in jittered steps
                while (true) {
                    int stepAngle = 0;
                    if (step != 0) {
                        // Step 0 keeps angle 0, but its distance is zero, so the first point lies
                        // on the start.
                        stepAngle = angle - 5 + MathUtil.nextRandom(10);
                    }

                    int normalized = MathUtil.normalizeAngle(stepAngle);
                    // Distance along the ray is stepLength times step; the shift by 10 divides out
                    // the 1024 scale of cosine and sine.
                    int dx = stepLength * step * MathUtil.cosine(normalized) >> 10;
                    int dy = -(stepLength * step * MathUtil.sine(normalized)) >> 10;
                    point = new GridPoint(startX + dx, startY + dy, parent++);
                    this.branches[current].addElement(point);

                    // Stops within 20 of the target's distance. Example: a target 100 away with
                    // stepLength 20 stops at step 4, distance 80, giving five points.
                    if (MathUtil.distance(startX, startY, startX + dx, startY + dy) >= MathUtil.distance(startX, startY, target.x, target.y) - 20) {
                        ++done;
                        break;
                    }

                    ++step;
                }
            }

            // Appends each target as its branch's end, linked to the last walk point, and resets
            // its index so the next build sees it unreached.
            for (int i = 0; i < this.branches.length; ++i) {
                int size = this.branches[i].size();
                GridPoint end = (GridPoint) targets.elementAt(i);
                end.kind = (byte) (this.branches[i].size() - 1);
                end.index = -1;
                GridPoint last = new GridPoint(end.x, end.y, end.kind);
                last.index = -1;
                this.branches[i].addElement(last);

                // add short random side sparks to the branch
                for (int j = 1; j < size; ++j) {
                    point = (GridPoint) this.branches[i].elementAt(j);
                    // Walk points from position 1 on may get sparks; the end point is excluded
                    // because size was taken before it was added.
                    int sparks = MathUtil.nextRandom(2);

                    for (int k = 0; k < sparks; ++k) {
                        int sparkAngle = 180 + MathUtil.nextRandom(180);
                        int sparkLength = 5 + MathUtil.nextRandom(10);
                        int dx = sparkLength * MathUtil.cosine(MathUtil.normalizeAngle(sparkAngle)) >> 10;
                        int dy = -(sparkLength * MathUtil.sine(MathUtil.normalizeAngle(sparkAngle))) >> 10;
                        GridPoint spark = new GridPoint(point.x + dx, point.y + dy, j);
                        // index 0 keeps sparks to a single line.
                        spark.index = 0;
                        this.branches[i].addElement(spark);
                    }
                }
            }
        }
    }

    /**
     * Looks up the unit a point is bound to by ownerId: a mob when state is 3, otherwise a player.
     */
    private static Unit targetOf(GridPoint point) {
        Unit unit;

        if (point.state == 3) {
            unit = MapScreen.findMobById(point.ownerId);
        } else {
            unit = MapScreen.findPlayerById(point.ownerId);
        }

        return unit;
    }

    public final void update() {
        // Runs on odd frames only.
        if (GameScreen.frameCount % 2 != 1) {
            return;
        }

        GridPoint node;
        GameActor actor;
        // Clears link marks so buildPath below can treat every target as unreached.
        this.origin.kind = -1;
        this.origin.index = -1;

        for (int i = 0; i < this.nodes.size(); ++i) {
            node = (GridPoint) this.nodes.elementAt(i);
            if (node.ownerId != -1) {
                actor = targetOf(node);
                if (actor != null) {
                    // Bound targets follow their unit, placed half its height above x2, y2.
                    node.x = actor.x2;
                    node.y = actor.y2 - actor.height / 2;
                }
            }

            node.index = -1;
            node.kind = -1;
        }

        // A spread bolt hits all targets once, when firing and more than 30 units after
        // lastHitTime; the non-zero fireStartTime then blocks further hits.
        if (!this.chained && this.fireStartTime == 0L && this.firing && this.nodes.size() > 0 && GameScreen.now() / 10L - this.lastHitTime > 30L) {
            this.lastHitTime = GameScreen.now() / 10L;
            this.fireStartTime = GameScreen.now();

            for (int i = 0; i < this.nodes.size(); ++i) {
                node = (GridPoint) this.nodes.elementAt(i);
                Unit unit = targetOf(node);

                if (unit != null) {
                    // Damage from the local player goes through onDamage and registerHit; hits
                    // from other owners are passed the point's linkId and value.
                    if (this.owner == PlayerActor.getLocalPlayer()) {
                        unit.onDamage(0);
                        PlayerActor.registerHit(unit);
                    } else {
                        unit.onHit(node.linkId, node.value, -1);
                    }

                    // Hit effects are skipped for units of kind 2 and for mobs matching any of the
                    // listed type or sheet values.
                    if (unit.kind != 2 && (unit.kind == 0 || (((Mob) unit).typeId != 41 && ((Mob) unit).typeId != 42 && ((Mob) unit).sheet.id != 14 && ((Mob) unit).sheet.id != 255 && ((Mob) unit).typeId != 36 && unit.sheet.level != 8 && unit.sheet.level != 6 && unit.sheet.kind != 1 && unit.sheet.id != 12 && unit.sheet.id != 30 && unit.sheet.id != 33))) {
                        if (this.style == 0) {
                            AnimatedEffect hitEffect = new AnimatedEffect(7, unit, 10);
                            Effect.sharedPool.addElement(hitEffect);
                        } else {
                            AnimatedEffect hitEffect = new AnimatedEffect(3, unit, 1);
                            Effect.sharedPool.addElement(hitEffect);
                        }
                    }
                }
            }
        }

        // A chained bolt hits one target per interval. The first node is hit, becomes the new
        // origin and leaves the list, so the bolt restarts from the target just hit.
        if (this.chained && this.firing && this.nodes.size() > 0 && GameScreen.now() / 10L - this.lastHitTime > 30L) {
            this.lastHitTime = GameScreen.now() / 10L;
            this.origin = (GridPoint) this.nodes.elementAt(0);
            Unit target = targetOf(this.origin);
            if (target != null) {
                if (this.owner == PlayerActor.getLocalPlayer()) {
                    target.onDamage(0);
                    PlayerActor.registerHit(target);
                } else {
                    target.onHit(this.origin.linkId, this.origin.value, -1);
                }

                if (target.kind != 2 && (target.kind == 0 || (((Mob) target).typeId != 41 && ((Mob) target).typeId != 42 && ((Mob) target).sheet.id != 14 && ((Mob) target).sheet.id != 255 && ((Mob) target).typeId != 36 && target.sheet.level != 8 && target.sheet.level != 6 && target.sheet.kind != 1 && target.sheet.id != 12 && target.sheet.id != 30 && target.sheet.id != 33))) {
                    AnimatedEffect.spawn(7, target, (byte) 1, false, 0);
                }
            }

            this.nodes.removeElementAt(0);
        }

        // A spread bolt clears its targets 500 after firing. Otherwise the path is rebuilt on
        // every update, which re-randomises its shape.
        if (this.fireStartTime != 0L && GameScreen.now() - this.fireStartTime >= 500L) {
            this.nodes.removeAllElements();
        } else {
            this.buildPath(this.nodes, this.origin, this.chained);
        }

        // Lifetime is 60 units, or 80 when chained. Past it, nextBreak resets, and the effect ends
        // once no targets remain.
        if (GameScreen.now() / 10L - this.startTick > 60 + (this.chained ? 20 : 0)) {
            this.nextBreak = 7;
            if (this.nodes.size() == 0) {
                this.finished = true;
                Effect.sharedPool.removeElement(this);
            }
        }

        ++this.startTick;
    }

    /**
     * Draws the smoke at the origin, every branch segment and a marker at each target. Any
     * exception ends this frame's paint without reporting.
     */
    public final void paint(ScaledGraphics g) {
        this.drawnCount = 0;

        try {
            if (!this.fading && this.visible) {
                // smokeImage is a column of 14 by 15 frames. frame counts 0 to 11, so each of the
                // four frames shows for three paints.
                g.drawRegion(smokeImage, 0, this.frame / 3 * 15, 14, 15, 0, this.origin.x, this.origin.y, 3);
            }

            ++this.frame;
            if (this.frame >= 12) {
                this.frame = 0;
            }

            if (this.branches != null) {
                for (int i = 0; i < this.branches.length; ++i) {
                    GridPoint point;
                    for (int j = 0; j < this.branches[i].size(); ++j) {
                        point = (GridPoint) this.branches[i].elementAt(j);
                        // Points with no parent, such as the origin and each branch start, draw
                        // nothing.
                        if (point.kind >= 0 && point.kind < this.branches[i].size()) {
                            GridPoint parent = (GridPoint) this.branches[i].elementAt(point.kind);
                            g.setColor(colors[this.style][0]);
                            g.drawLine(point.x, point.y, parent.x, parent.y);
                            if (point.index == -1) {
                                g.setColor(colors[this.style][1]);
                                // Main-path segments get a second line one pixel to the left, and
                                // a third one to the right while a chained bolt fires.
                                g.drawLine(point.x - 1, point.y, parent.x - 1, parent.y);
                                if (this.chained && this.firing) {
                                    g.drawLine(point.x + 1, point.y, parent.x + 1, parent.y);
                                }
                            }

                            // a chained bolt reveals a few more segments each frame
                            if (this.chained && this.firing) {
                                ++this.drawnCount;
                                // Returning here hides the rest of the bolt, including target
                                // markers, until a later paint. The limit grows by 7 each time, so
                                // 7, then 14, then 21 segments appear.
                                if (this.drawnCount >= this.nextBreak) {
                                    this.nextBreak += 7;
                                    return;
                                }
                            }
                        }
                    }

                    // Target marker for branch i, animated by the point's own flags counter, which
                    // runs from 0 to 11.
                    point = (GridPoint) this.nodes.elementAt(i);
                    if (point != null) {
                        if (this.fading) {
                            g.drawRegion(smokeImage, 0, this.frame / 3 * 15, 14, 15, 0, point.x, point.y, 3);
                        } else if (this.visible && sparkImage != null) {
                            // Spark frames are 12 by 13, with rows 1 to 3 chosen by flags/4.
                            g.drawRegion(sparkImage, 0, (1 + point.flags / 4) * 13, 12, 13, 0, point.x, point.y, 3);
                        }

                        ++point.flags;
                        if (point.flags >= 12) {
                            point.flags = 0;
                        }
                    }
                }

            }
        } catch (Exception e) {
        }
    }

    /**
     * Binds the effect to owner and targets, moves bound targets to their unit's x and y (update
     * later uses x2 and y2), and builds the first path from x,y. The effect is added to sharedPool
     * only when there is at least one target.
     */
    public final void start(int x, int y, GameActor owner, Vector targets, boolean chained, boolean unused) {
        this.owner = owner;
        this.startTick = GameScreen.now() / 10L;
        this.nodes = targets;
        this.chained = chained;
        if (this.nodes.size() > 0) {
            for (int i = 0; i < targets.size(); ++i) {
                GridPoint point = (GridPoint) targets.elementAt(i);
                Unit unit = targetOf(point);
                if (unit != null) {
                    point.x = unit.x;
                    point.y = unit.y - unit.height / 2;
                }
            }

            this.buildPath(this.nodes, new GridPoint(x, y), chained);

            Effect.sharedPool.addElement(this);
        }
    }

}
