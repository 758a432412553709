package unnamed;

import java.util.Vector;

// traps laid on the map (WaveSpawner effects, GNH -118/-79 item 3); MapScreen updates and paints them
public final class TrapManager {
    /**
     * One list for the whole process. It starts empty.
     */
    public static Vector traps = new Vector();
}
