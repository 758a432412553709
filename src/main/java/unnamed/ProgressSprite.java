package unnamed;

import main.GameScreen;

public final class ProgressSprite extends Passenger
{
    private boolean flag;
    private boolean done;
    public int countdownTotal;
    public int countdown;

    public ProgressSprite()
    {
        this.countdown = -1;
        this.groupId = GameActor.kindB;
    }

    public final void paint(ScaledGraphics g)
    {
        super.paint(g);

        if (this.countdown > 0)
        {
            g.setColor(0);
            g.fillRect(this.x2 - 15, this.y2 - this.height - 18, 30, 5);
            int width = this.countdown * 100 / this.countdownTotal * 30 / 100;
            g.setColor(-16170027);
            g.fillRect(this.x2 - 15 + 1, this.y2 - this.height - 18 + 1, width, 3);
        }
    }

    public final void update()
    {
        if (this.path != null)
        {
            switch (this.state2)
            {
                case 0:
                    if (this.done)
                    {
                        GameScreen2.vehicles.removeElement(this);
                    }

                    break;

                case 15:
                    if (this.path.extra != null)
                    {
                        this.dir = this.path.extra[this.recoverTime];
                        ++this.recoverTime;

                        if (this.recoverTime >= this.path.extra.length)
                        {
                            this.state2 = 0;
                            this.recoverTime = 0;
                            this.flag = true;
                        }
                    }

                    break;

                case 16:
                    if (this.path.moves != null)
                    {
                        this.dir = this.path.moves[1][this.recoverTime];
                        ++this.recoverTime;

                        if (this.recoverTime >= this.path.moves[1].length)
                        {
                            this.state2 = 2;
                            this.recoverTime = 0;
                        }
                    }
            }
        }

        super.update();
    }

    public final void init()
    {
        int v = this.x;
        int i = this.x - GameScreen.screenWidth / 2;
        this.x2 = i;
        this.startX = i;
        this.x = i;
        this.state2 = 0;
        super.queueMoveTo(v / 16, this.getTypeId(), (byte) -1);
        this.stance = 0;
    }

    public final void resetToIdle()
    {
        byte action = this.state2;
        super.resetToIdle();

        if (action == 2 || action == 1)
        {
            this.state2 = 15;
            this.recoverTime = 0;
        }
    }

    public final void stop()
    {
        this.queueMoveTo(-50, this.getTypeId(), (byte) -1);
        this.countdown = -1;
        this.done = true;
    }

    public final void queueMoveTo(int targetX, int startX, byte targetY)
    {
        byte action = this.state2;
        super.queueMoveTo(targetX, startX, targetY);

        if (action != 2 && action != 1)
        {
            if (this.flag)
            {
                this.flag = false;
                this.recoverTime = 0;
            }

            this.state2 = 16;
        }
    }

    public final void handleArrival()
    {
        Effect2.spawn(31, this.x2, this.y2, 0, 1);
        GameScreen2.vehicles.removeElement(this);
    }

    public final void updateTimers()
    {
        if (this.countdown != -1)
        {
            --this.countdown;
        }

        super.updateTimers();
    }
}
