/*
 * Plain holder of a level, a name and a score.
 */
package unnamed;

public final class RankEntry {
    public byte level;
    public String name;
    public int score;
}
