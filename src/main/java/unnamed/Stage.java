/*
 * Record for one stage: texts, cost, level, map position and icon, plus per-stage collections. The
 * constructor creates an empty entries vector and three-slot pageTarget, pageOffset and weakness
 * arrays. The other arrays stay null until assigned.
 */
package unnamed;

import javax.microedition.lcdui.Image;
import java.util.Vector;

public final class Stage {
    public byte[][] taskFlags;
    public Vector     entries;
    public String[]   names;
    
    public String     title;
    public String     description;
    public byte      level;
    public short     cost;
    
    public short      rankWidth;
    public short      mapX;
    public int[]      pageTarget;    
    public int[]      weakness;    
    public Image      icon;
    public int[]      pageOffset;
    public short      stageId;
    public short      mapY;
    public boolean    detailsRequested;
    
    public String[][] taskTexts;

    public Stage() {
        this.entries = new Vector();
        this.pageTarget    = new int[3];
        this.pageOffset       = new int[3];
        this.weakness  = new int[3];
    }
}
