/*
 * A mob that walks in, plays transition animations and can show a countdown bar above itself.
 * Moving into states 1 or 2 goes through state 16, which plays moves[1] and then switches to state
 * 2. Returning to idle from those states plays state 15's extra frames before state 0. Once stop
 * marks it done and it is back in state 0, update removes it from MapScreen.mobs.
 */
package unnamed;

import main.GameScreen;

public final class ProgressSprite extends Mob
{
    private boolean flag;
    private boolean done;
    /**
     * The bar is drawn only while countdown is positive, and it shows countdown as a share of
     * countdownTotal.
     */
    public int countdownTotal;
    public int countdown;

    public ProgressSprite()
    {
        // -1 means no countdown, so no bar is drawn and updateTimers leaves the value alone.
        this.countdown = -1;
        this.groupId = GameActor.progressSpriteGroup;
    }

    public final void paint(ScaledGraphics g)
    {
        super.paint(g);

        if (this.countdown > 0)
        {
            g.setColor(0);
            g.fillRect(this.x2 - 15, this.y2 - this.height - 18, 30, 5);
            // Integer math in percent: a countdown of 45 out of 90 gives 50 percent, so the bar is
            // 15 of 30 pixels. countdownTotal must be nonzero whenever countdown is positive.
            int width = this.countdown * 100 / this.countdownTotal * 30 / 100;
            g.setColor(-16170027);
            g.fillRect(this.x2 - 15 + 1, this.y2 - this.height - 18 + 1, width, 3);
        }
    }

    public final void update()
    {
        if (this.sheet != null)
        {
            switch (this.actionState)
            {
                case 0:
                    if (this.done)
                    {
                        MapScreen.mobs.removeElement(this);
                    }

                    break;

                // Plays the extra frames one per update. At the end it goes idle and sets flag, so
                // the next queued move restarts its animation from frame 0.
                case 15:
                    if (this.sheet.extra != null)
                    {
                        this.frame = this.sheet.extra[this.animStep];
                        ++this.animStep;

                        if (this.animStep >= this.sheet.extra.length)
                        {
                            this.actionState = 0;
                            this.animStep = 0;
                            this.flag = true;
                        }
                    }

                    break;

                // Plays row 1 of moves one frame per update, then switches to state 2.
                case 16:
                    if (this.sheet.moves != null)
                    {
                        this.frame = this.sheet.moves[1][this.animStep];
                        ++this.animStep;

                        if (this.animStep >= this.sheet.moves[1].length)
                        {
                            this.actionState = 2;
                            this.animStep = 0;
                        }
                    }
            }
        }

        super.update();
    }

    public final void init()
    {
        // Places the sprite half a screen width left of its given x, then queues a move back to
        // column x/16.
        int v = this.x;
        int i = this.x - GameScreen.screenWidth / 2;
        this.x2 = i;
        this.startX = i;
        this.x = i;
        this.actionState = 0;
        super.queueMoveTo(v / 16, this.getRow(), (byte) -1);
        this.stance = 0;
    }

    public final void resetToIdle()
    {
        // Leaving states 2 or 1 plays state 15 instead of going straight to the idle state set by
        // the superclass.
        byte action = this.actionState;
        super.resetToIdle();

        if (action == 2 || action == 1)
        {
            this.actionState = 15;
            this.animStep = 0;
        }
    }

    public final void stop()
    {
        this.queueMoveTo(-50, this.getRow(), (byte) -1);
        this.countdown = -1;
        this.done = true;
    }

    public final void queueMoveTo(int targetX, int startX, byte targetY)
    {
        // Unless it is already in state 2 or 1, a new move starts the state 16 animation. It
        // resets the frame step only if the last state 15 animation ran to its end.
        byte action = this.actionState;
        super.queueMoveTo(targetX, startX, targetY);

        if (action != 2 && action != 1)
        {
            if (this.flag)
            {
                this.flag = false;
                this.animStep = 0;
            }

            this.actionState = 16;
        }
    }

    public final void updateDead()
    {
        AnimatedEffect.spawn(31, this.x2, this.y2, 0, 1);
        MapScreen.mobs.removeElement(this);
    }

    public final void updateTimers()
    {
        // Counts down by one each tick until it reaches -1. A countdown of 1 becomes 0 and then
        // -1, and stays there.
        if (this.countdown != -1)
        {
            --this.countdown;
        }

        super.updateTimers();
    }
}
