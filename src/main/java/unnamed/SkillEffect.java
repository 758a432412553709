package unnamed;

import java.util.Vector;

/**
 * Skill effect that runs a path animation over target cells. For the local
 * player the cells are found and sent; for other units they are taken from
 * the unit's queue.
 */
public final class SkillEffect extends BaseObject {

    private Lightning lightning;

    /**
     * canHitObjects is stored in paused, and impactRadius in range.
     */
    public SkillEffect(int x, int y, Unit owner, byte direction,
                       short impactRadius, boolean canHitObjects, int yOffset) {
        super();
        this.x = x;
        this.y = y;
        this.direction = direction;
        this.range = impactRadius;
        this.paused = canHitObjects;
        this.owner = owner;
        if (lightning == null) {
            lightning = new Lightning();
        }
        lightning.restart();
        Vector areas = null;
        // For other units, their queued hits are consumed and cleared, so each is played once.
        // Negative damage is clamped to 0.
        if (owner.id != PlayerActor.getLocalPlayer().id) {
            // Another unit: take the cells from its queue.
            areas = new Vector();
            for (int i = 0; i < owner.delayedAttacks.size(); i++) {
                PendingHit ev = (PendingHit) owner.delayedAttacks.elementAt(i);
                GridPoint cell = new GridPoint();
                cell.ownerId = ev.targetId;
                cell.linkId = ev.remainingHp;
                cell.value = ev.damage;
                if (cell.value < 0) {
                    cell.value = 0;
                }
                cell.state = ev.targetKind;
                areas.addElement(cell);
            }
            owner.delayedAttacks.removeAllElements();
        } else if ((areas = findTargets()).size() > 0) {
            // Local player: send the found targets.
            byte stance = PlayerActor.getLocalPlayer().stance;
            // Stances 6 and 7 go out as 0.
            if (PlayerActor.getLocalPlayer().stance == 6
                    || PlayerActor.getLocalPlayer().stance == 7) {
                // Stances 6 and 7 are sent as 0.
                stance = 0;
            }
            PacketSender.getInstance().sendAttackOnTargets(stance, PlayerActor.getLocalPlayer().getFacing(), areas);
        }
        if (areas != null) {
            lightning.start(x, y + yOffset, owner, areas, true, true);
        }
    }

    /**
     * A mob whose typeId equals SpriteSheet.rotateSpeed counts only in action state 4. Any target
     * also needs sheet kind 1, 4 or 9.
     */
    public final boolean isValidTarget(Mob target) {
        if (target.typeId == SpriteSheet.rotateSpeed
                && target.actionState != 4) {
            return false;
        }
        if (target.sheet.kind != 1
                && target.sheet.kind != 9
                && target.sheet.kind != 4) {
            return false;
        }
        return true;
    }

    public final void update() {
    }
}
