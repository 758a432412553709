package unnamed;

public interface Callback2 {

    void onPacket(DataPacket packet);

    void onConnectOK();

    void onConnectionFail();

    void onDisconnected();
}
