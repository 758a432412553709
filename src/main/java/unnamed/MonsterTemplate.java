package unnamed;

import javax.microedition.lcdui.Image;

public final class MonsterTemplate {
    public byte[][] frameMap;
    public MenuList     entries;
    public String[]   names;
    
    public String     title;
    public String     description;
    public byte      level;
    public short     speed;
    
    public short      exp;
    public short      attack;
    public int[]      statBonus;    
    public int[]      weakness;    
    public Image      icon;
    public int[]      resistance;
    public short      maxHp;
    public short      defense;
    public boolean    boss;
    
    public String[][] dialogLines;

    public MonsterTemplate() {
        this.entries = new MenuList();
        this.statBonus    = new int[3];
        this.resistance       = new int[3];
        this.weakness  = new int[3];
    }
}
