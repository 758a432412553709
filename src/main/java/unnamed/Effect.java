package unnamed;

import java.util.Vector;

//Hiệu ứng tức thì, không hiện liên tục
public abstract class Effect extends Actor {
    /**
     * Static, so every effect subclass shares this one pool.
     */
    public static Vector sharedPool = new Vector();
    public boolean finished;
    public boolean hidden;
    public byte phase;

    public void update() {}

    public void updateTimers() {}

    public void paint(ScaledGraphics g) {}
}
