/*
 * Record for one squad listing, filled in by callers. iconId starts at -1, not 0.
 */
package unnamed;

public final class SquadEntry {
    public short iconId;
    public int squadId;
    public int memberCount;
    public String label;
    public int playerId;
    public int level;
    public byte kind;
    public int exp;
    public short badgeId;

    public SquadEntry() {
        iconId = -1;
    }
}
