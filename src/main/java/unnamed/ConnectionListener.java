/*
 * Callbacks for a connection's received packets, connect success, failure and disconnection.
 */
package unnamed;

public interface ConnectionListener {

    void onPacket(DataPacket packet);

    void onConnectOK();

    void onConnectionFail();

    void onDisconnected();
}
