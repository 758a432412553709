package unnamed;

//Hiệu ứng tức thì, không hiện liên tục
public abstract class Effect extends Actor {
    public static MenuList sharedPool = new MenuList();
    public boolean finished;
    public boolean hidden;
    public byte phase;

    public void update() {}

    public void updateTimers() {}

    public void paint(ScaledGraphics g) {}
}
