package unnamed;

public interface Callback2 {

    void onPacket(DataPacket packet);

    void onOpen();

    void onClose();

    void onError();
}
