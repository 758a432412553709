/*
 * Base for map objects with a kind byte and a position; getLane clamps the tile row under y to
 * 0–3, and the other hooks do nothing.
 */
package unnamed;

public class Actor {
  public byte kind;
  public int x;
  public int y;

  public final int getLane() {
    int lane;
    if ((lane = (this.y - MapLoader.originY) / MapLoader.tileSize) > 3) {
      lane = 3;
    } else if (lane < 0) {
      lane = 0;
    }

    return lane;
  }

  public int getRow() {
    return 0;
  }

  public void update() {
  }

  public void paint(ScaledGraphics graphics) {
  }

  public void reset() {
  }
}
