/*
 * Public-field record for one listed player, holding a short recent-messages buffer with three
 * slots when touch input is enabled and two otherwise.
 */
package unnamed;

import main.GameScreen;

public final class FriendEntry {
    public int id;
    public byte level;
    public short rank;
    public String title;
    public String name;

    public boolean online;

    public String[] messages;

    public boolean unread;
    public byte count;
    public short iconId = -1;

    public short costA;
    public short costB;
    public short price;


    public FriendEntry() {
        if (GameScreen.touchEnabled) {
            this.messages = new String[3];
        } else
            this.messages = new String[2];
    }

    /**
     * The newest message goes to slot 0 and older ones shift down, dropping the oldest: three
     * slots [a, b, c] become [msg, a, b], and two slots [a, b] become [msg, a].
     */
    public final void pushMessage(String msg) {
        if (this.messages.length == 3) {
            this.messages[2] = this.messages[1];
            this.messages[1] = null;
        }
        this.messages[1] = this.messages[0];
        this.messages[0] = null;
        this.messages[0] = msg;
    }

}
