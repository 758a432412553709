/*
 * Plain record of a position, two direction bytes, an active flag and marker fields, with a static
 * helper that prints prefixed text to standard output.
 */
package unnamed;

public class Log {
    public int posX;
    public int posY;
    public byte dirX;
    public byte dirY;
    public boolean active;
    public int lastTick;
    public byte targetIndex;
    public byte flags;

    public Log(int x, int y) {
        // Both markers start at -1 here, while the empty constructor leaves them at 0.
        lastTick = -1;
        targetIndex = -1;
        posX = x;
        posY = y;
    }

    public Log() {
    }

    public static void log(String s) {
        System.out.println("aaa: " + s);
    }
}
