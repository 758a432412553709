/*
 * Data for a hit waiting to be applied: target, damage, delay and type.
 */
package unnamed;

public final class PendingHit {
	public int remainingHp;
	public int damage;
	public int targetId;
	public byte delay;
	public byte targetKind;
	public byte hitType = -1;
}
