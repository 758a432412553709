package unnamed;

import main.GameScreen;

public final class ProgressSprite extends Passenger
{
    private boolean flag;
    private boolean done;
    public int pulseMax;
    public int pulseTimer;

    public ProgressSprite()
    {
        this.pulseTimer = -1;
        this.groupId = GameActor.kindB;
    }

    public final void paint(ScaledGraphics g)
    {
        super.paint(g);

        if (this.pulseTimer > 0)
        {
            g.setColor(0);
            g.fillRect(this.x2 - 15, this.y2 - this.height - 18, 30, 5);
            int width = this.pulseTimer * 100 / this.pulseMax * 30 / 100;
            g.setColor(-16170027);
            g.fillRect(this.x2 - 15 + 1, this.y2 - this.height - 18 + 1, width, 3);
        }
    }

    public final void update()
    {
        if (this.path != null)
        {
            switch (this.pendingAction)
            {
                case 0:
                    if (this.done)
                    {
                        GameScreen2.vehicles.removeElement(this);
                    }

                    break;

                case 15:
                    if (this.path.frameDirs != null)
                    {
                        this.dir = this.path.frameDirs[this.arrivalSound];
                        ++this.arrivalSound;

                        if (this.arrivalSound >= this.path.frameDirs.length)
                        {
                            this.pendingAction = 0;
                            this.arrivalSound = 0;
                            this.flag = true;
                        }
                    }

                    break;

                case 16:
                    if (this.path.turnDirs != null)
                    {
                        this.dir = this.path.turnDirs[1][this.arrivalSound];
                        ++this.arrivalSound;

                        if (this.arrivalSound >= this.path.turnDirs[1].length)
                        {
                            this.pendingAction = 2;
                            this.arrivalSound = 0;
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
        this.originX = i;
        this.x = i;
        this.pendingAction = 0;
        super.moveTo(v / 16, this.getTypeId(), (byte) -1);
        this.stance = 0;
    }

    public final void setIdle()
    {
        byte action = this.pendingAction;
        super.setIdle();

        if (action == 2 || action == 1)
        {
            this.pendingAction = 15;
            this.arrivalSound = 0;
        }
    }

    public final void stop()
    {
        this.moveTo(-50, this.getTypeId(), (byte) -1);
        this.pulseTimer = -1;
        this.done = true;
    }

    public final void moveTo(int targetX, int startX, byte targetY)
    {
        byte action = this.pendingAction;
        super.moveTo(targetX, startX, targetY);

        if (action != 2 && action != 1)
        {
            if (this.flag)
            {
                this.flag = false;
                this.arrivalSound = 0;
            }

            this.pendingAction = 16;
        }
    }

    public final void onArrival()
    {
        Effect2.spawn(31, this.x2, this.y2, 0, 1);
        GameScreen2.vehicles.removeElement(this);
    }

    public final void tickTimers()
    {
        if (this.pulseTimer != -1)
        {
            --this.pulseTimer;
        }

        super.tickTimers();
    }
}
