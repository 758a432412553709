package unnamed;

/**
 * Callback receiving a string.
 */
public interface StringListener {
    /**
     * Receives the text; nothing is returned.
     */
    void onTextReceived(String data);
}
