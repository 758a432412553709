/*
 * Laser beam that settles all of its hits once, in the constructor, and afterwards only animates.
 * Targets come from the NPC, mob and player lists of MapScreen, and each must share the shooter's
 * tile row and lie on the side the beam faces. After that, update counts frames until the beam is
 * marked dead, and render draws the muzzle flashes and the tiled beam.
 */
package unnamed;

import javax.microedition.lcdui.Image;

import main.GameScreen;

public final class LaserShot extends BaseObject {
  private Unit shooter;
  private byte age;
  private byte frame;
  private byte hitFrame;
  private int beamLength;
  private int yOffset;
  private static Image flashImage;
  private static Image beamImage;

  public LaserShot(int startX, int startY, Unit shooter, short distanceLimit, int direction, int offsetY) {
    super();
    this.beamLength = 0;
    // Both images are static and are loaded together on the first shot, so later shots reuse them.
    if (flashImage == null) {
      flashImage = GameScreen.loadImage("/eff/laze.png");
      beamImage = GameScreen.loadImage("/bullet/laze.png");
    }

    this.yOffset = offsetY;
    this.direction = (byte) direction;
    this.x = startX;
    this.y = startY;
    this.shooter = shooter;
    // The beam spans one screen width, and range, which the mob and player distance checks use, is
    // set to the same value.
    beamLength = GameScreen.screenWidth;
    range = beamLength;
    LaserShot beam = this;
    int shooterRow = (this.shooter.y - MapLoader.originY) / MapLoader.tileSize;

    for (int index = 0; index < MapScreen.npcs.size(); ++index) {
      MapActor npc;
      if ((npc = (MapActor) MapScreen.npcs.elementAt(index)) != null) {
        int npcRow = (npc.y - MapLoader.originY) / MapLoader.tileSize;
        if (npc.sheet != null && (beam.shooter.stance == 0 || beam.shooter.stance == 1) && shooterRow == npcRow) {
          // Only targets on the side the beam faces
          boolean isForward = (npc.x >= beam.x && beam.direction == 1) || (npc.x < beam.x && beam.direction == -1);

          // NPCs only get effect 3 spawned at their x2 and take no damage; stance 0 matches
          // objectType 3, and stance 1 matches types 2 and 3.
          if (isForward && MathUtil.absDiff(beam.x, npc.x) <= distanceLimit && (beam.shooter.stance == 0 ? npc.sheet.objectType == 3 : beam.shooter.stance == 1 && (npc.sheet.objectType == 2 || npc.sheet.objectType == 3))) {
            AnimatedEffect.spawn(3, npc.x2, beam.y, 0, 1);
          }
        }
      }
    }

    for (int index = 0; index < MapScreen.mobs.size(); ++index) {
      Mob mob;
      // Stunned mobs and mobs in actionState 3, 14 or 9 are skipped; distance is measured to the
      // middle of the mob's height.
      if ((mob = (Mob) MapScreen.mobs.elementAt(index)) != null && mob.stunTimer == 0 && mob.actionState != 3 && mob.actionState != 14 && mob.actionState != 9 && beam.isValidTarget(mob) && shooterRow == (mob.y - MapLoader.originY) / MapLoader.tileSize) {
        int dist = MathUtil.distance(mob.x2, mob.y2 - mob.height / 2, beam.x, beam.y);

        boolean isForward = (mob.x >= beam.x && beam.direction == 1) || (mob.x < beam.x && beam.direction == -1);

        if (isForward && dist < beam.range && BaseObject.areOpposed(beam.shooter, mob)) {
          // Only the local player's shots deal damage in the beam's direction and register the
          // hit; shots from other units call onHit(-1, 0, -1).
          if (beam.shooter == PlayerActor.getLocalPlayer()) {
            mob.onDamage(beam.direction);
            PlayerActor.registerHit(mob);
          } else {
            mob.onHit(-1, 0, -1);
          }
        }
      }
    }

    for (int index = 0; index < MapScreen.players.size(); ++index) {
      PlayerActor player;
      // Players also need hitTimer == -1 and, further down, must pass Bullet.canPass for the
      // shooter's stance and weaponType.
      if ((player = (PlayerActor) MapScreen.players.elementAt(index)) != null && player.stunTimer == 0 && player.actionState != 3 && player.actionState != 14 && player.actionState != 9 && player.hitTimer == -1 && shooterRow == (player.y - MapLoader.originY) / MapLoader.tileSize) {
        int dist = MathUtil.distance(player.x2, player.y2 - player.height / 2, beam.x, beam.y);

        boolean isForward = (player.x >= beam.x && beam.direction == 1) || (player.x < beam.x && beam.direction == -1);

        if (isForward && dist < beam.range && BaseObject.areOpposed(beam.shooter, player) && Bullet.canPass(beam.shooter.stance, player, beam.weaponType)) {
          if (beam.shooter == PlayerActor.getLocalPlayer()) {
            player.onDamage(beam.direction);
            PlayerActor.registerHit(player);
          } else {
            player.onHit(-1, 0, -1);
          }
        }
      }
    }


  }

  public final void update() {
    // age passes 4 on the fifth update, and hitFrame then rises once per update, so the beam is
    // dead after the eighth update.
    age++;
    if (age > 4) {
      hitFrame++;
      if (hitFrame >= 4) {
        dead = true;
      }
    }
    frame++;
  }

  public final void render(ScaledGraphics graphics) {
    graphics.setColor(-325367);
    if (frame < 12) {
      // frame / 3 picks a 30-pixel-tall flash strip: frames 0–2 use strip 0, frames 3–5 use strip
      // 1. A flash is drawn at each end of the beam.
      graphics.drawRegion(flashImage, 0, frame / 3 * 30, 12, 30, 0, x, y + 6 + yOffset, 3);
      graphics.drawRegion(flashImage, 0, frame / 3 * 30, 12, 30, 0, x + beamLength, y + 6 + yOffset, 3);
    }
    if (hitFrame < 4) {
      // Tiles 11-pixel pieces starting at x, or at x - beamLength when facing left; a beamLength
      // of 240 gives 21 pieces over 231 pixels, followed by one end piece. hitFrame picks the
      // 10-pixel row.
      for (int i = 0; i < beamLength / 11; i++) {
        graphics.drawRegion(beamImage, 0, hitFrame * 10, 11, 10, 0, x - (direction == 1 ? 0 : beamLength) + i * 11, y + 2 + yOffset, 0);
      }
      graphics.drawRegion(beamImage, 0, hitFrame * 10, 11, 10, 0, x + (direction == 1 ? beamLength : -11), y + 2 + yOffset, 0);
    }
  }
}
