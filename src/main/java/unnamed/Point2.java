package unnamed;

public class Point2 {
    public int posX;
    public int posY;
    public byte dirX;
    public byte dirY;
    public boolean active;
    public int lastTick;
    public byte targetIndex;
    public byte flags;

    public Point2(int x, int y) {
        lastTick = -1;
        targetIndex = -1;
        posX = x;
        posY = y;
    }

    public Point2() {
    }

    public static void log(String s) {
        System.out.println("aaa: " + s);
    }
}
