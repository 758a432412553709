/*
 * Effect that swings a minigun sprite around its owner and keeps a nine-point trail of positions.
 * The constructor seeds the trail at the start point, measures the barrel's offset from the owner
 * and spawns a one-off sprite animation. Each update turns the angle, places the newest trail
 * point, shifts the trail and sets hidden, and paint draws three points of the trail. updateTimers
 * ends the effect after 15 calls.
 */
package unnamed;

import main.GameScreen;

public final class MinigunTurret extends Effect {
  private short angle;
  private byte power;
  private byte barrelOffset;
  private byte offsetX;
  private byte life;
  private byte direction;
  private int[] xs;
  private int[] ys;
  private Unit owner;
  private boolean firing;

  public MinigunTurret(int startX, int startY, Unit owner) {
    super();
    this.x = (short) startX;
    this.y = (short) startY;
    this.xs = new int[9];
    this.ys = new int[9];

    for (int index = 0; index < 9; ++index) {
      this.xs[index] = startX;
      this.ys[index] = startY;
    }

    this.direction = owner.getFacing();
    this.owner = owner;
    this.barrelOffset = (byte) (this.owner.y - startY);
    this.offsetX = (byte) ((startX - this.owner.x) * this.direction);
    this.power = this.offsetX;
    this.life = 15;
    if (BaseObject.spareImage == null) {
      BaseObject.spareImage = GameScreen.loadImage("/bullet/minigun.png");
    }

    BaseObject.loadImages(6, false);
    SpriteAnimation anim = new SpriteAnimation(startX, startY, BaseObject.effSixBarrelImages[0], 4, -1, 1, 0);
    sharedPool.addElement(anim);
  }

  public final void updateTimers() {
    this.life--;
    if (this.life == 0) {
      this.finished = true;
    }
  }

  public final void update() {
    if (this.firing || this.power > 80) {
      this.angle += 10;
    }

    if (this.angle > 360) {
      this.angle = 0;
    }

    short angleNow = this.angle;
    // The product is shifted down by 10 bits, then dy is halved with its sign kept (-7 gives -4, 7
    // gives 4), which flattens the swing vertically.
    int dx = this.power * MathUtil.cosine(MathUtil.normalizeAngle(angleNow)) >> 10;
    int dy;
    if ((dy = -(this.power * MathUtil.sine(MathUtil.normalizeAngle(angleNow))) >> 10) < 0) {
      dy -= dy / 2;
    } else if (dy > 0) {
      dy -= dy / 2;
    }

    this.xs[0] = this.owner.x + dx * this.direction;
    this.ys[0] = this.owner.y - this.barrelOffset + dy;
    if (this.firing) {
      --this.barrelOffset;
      if (this.barrelOffset < 5) {
        this.barrelOffset = 5;
      }
    }

    // power climbs by 10 per update until it passes 120, which starts firing; while firing it
    // falls by 5 per update to a floor of 70, and the angle keeps turning throughout.
    if (!this.firing) {
      this.power += 10;
      if (this.power > 120) {
        this.power = 120;
        this.firing = true;
      }
    } else {
      this.power -= 5;
      if (this.power <= 70) {
        this.power = 70;
      }
    }

    // Shift the trail so each slot holds the previous frame's position
    for (int index = 8; index > 0; --index) {
      this.xs[index] = this.xs[index - 1];
      this.ys[index] = this.ys[index - 1];
    }

    // The sprite is visible only while the newest point lies below the pivot at owner.y -
    // barrelOffset.
    if (this.ys[1] > this.owner.y - this.barrelOffset) {
      this.hidden = false;
      return;
    }

    this.hidden = true;
  }

  public final void paint(ScaledGraphics graphics) {
    if (BaseObject.spareImage != null) {
      for (int i = 0; i < 3; i++) {
        // i << 2 draws trail slots 0, 4 and 8, each from its own 20-pixel row of the image.
        graphics.drawRegion(BaseObject.spareImage, 0, i * 20, 20, 20, this.direction == 1 ? 0 : 2, this.xs[i << 2], this.ys[i << 2], 3);
      }

    }
  }
}
