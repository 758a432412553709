package unnamed;

import main.GameScreen;

public final class MenuButton {
    // Button label 
    public String label;
    // Multi-line text 
    public String[] lines;
    //Extra details 
    public String[] details;
    //Listener that receives the action code
    private IntListener actionHost;
    //code action button (e.g >0)
    private int actionCode;
    public int secondsLeft;
    //Display icon 
    public short iconId = -1;
    //Screen position, 0 means default placement
    public int posX = 0;
    public int posY = 0;
    public byte style;
    // Click handler
    private Action action;
    public Action fallbackAction;

    // Constructor with IntListener 
    public MenuButton(String label, IntListener listener, int code) {
        this.label = label;
        this.actionCode = code;
        this.actionHost = listener;
    }

    //Constructor with Action 
    public MenuButton(String label, Action action) {
        this.label = label;
        this.action = action;
    }

    // Constructor that always uses action code 1000
    public MenuButton(String label, int code) {
        this.label = label;
        this.actionCode = 1000;
    }

    // Activates button 
    public final void activate() {
        GameScreen.clearPointer();
        if (this.action != null) {
            this.action.run();  // Run action handler
        } else if (this.actionCode > 0) {
            if (this.actionHost != null) {
                this.actionHost.onButton(this.actionCode);
            }
            else {
            MapScreen.getInstance().onButton(this.actionCode);
            }
        }
    }
}
