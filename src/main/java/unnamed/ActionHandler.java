/*
 * Runs one menu choice. Mode 0 only toggles the option locally, and any other mode sends the
 * option index to the server.
 */
package unnamed;

final class ActionHandler implements Action
{
    private byte optionIndex;
    private byte subType;
    private byte mode;

    public ActionHandler(MapScreen screen, byte optionIndex, byte subType, byte mode)
    {
        this.optionIndex = optionIndex;
        this.subType = subType;
        this.mode = mode;
    }

    public final void run()
    {
        if (this.mode == 0)
        {
            MapScreen.toggleOption(this.optionIndex);
        }
        else
        {
            if (this.subType == 10)
            {
                // Sub-type 10 with mode 6 first has the local player attack with weapon type 62,
                // and then the index is still sent.
                if (this.mode == 6)
                {
                    PlayerActor.getLocalPlayer().weaponType = 62;
                    PlayerActor.getLocalPlayer().attack((byte) 2);
                }
            }

            PacketSender.getInstance().sendActionByte(this.optionIndex);
        }
    }
}
