package unnamed;

// Callback for menu action events
// ----------------------------------------
// - funcID: The command or function ID triggered by the menu option
public interface IntListener {
	/**
	 * IDs are chosen by whoever builds the button; ChatDialog uses 8000 and 8001.
	 */
	public abstract void onButton(int funcID);
}
