package unnamed;

final class ActionHandler implements Action
{
    private byte type;
    private byte subType;
    private byte mainType;

    public ActionHandler(GameScreen2 screen, byte mainType, byte subType, byte type)
    {
        this.type = mainType;
        this.subType = subType;
        this.mainType = type;
    }

    public final void run()
    {
        if (this.mainType == 0)
        {
            GameScreen2.setLayerFlags(this.type);
        }
        else
        {
            if (this.subType == 10)
            {
                if (this.mainType == 6)
                {
                    PlayerActor.getLocalPlayer().weaponType = 62;
                    PlayerActor.getLocalPlayer().startAttack((byte) 2);
                }
            }

            PacketSender.getInstance().sendActionByte(this.type);
        }
    }
}
