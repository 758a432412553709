/*
 * Sends queued outgoing packets on its own thread through the shared connection, oldest first, and
 * polls every 10 ms while the connection stays open.
 */
package unnamed;

import java.io.IOException;
import java.util.Vector;

final class PacketPump implements Runnable {

    private ConnectionUtil session;
    private final Vector queue;

    public PacketPump(ConnectionUtil nc) {
        session = nc;
        queue = new Vector();
    }

    public final void enqueue(DataPacket packet) {
        queue.addElement(packet);
    }

    /**
     * Hands out the live queue field itself to other classes in the package.
     */
    static Vector getQueue(PacketPump pump) {
        return pump.queue;
    }

    public final void run() {
        try {
            // The loop ends when connected turns false or a write throws IOException; while
            // encrypted is false, packets wait in the queue rather than being dropped.
            do {
                if (!session.connected) {
                    break;
                }
                if (session.encrypted) {
                    while (queue.size() > 0) {
                        DataPacket packet = (DataPacket) queue.elementAt(0);
                        queue.removeElementAt(0);
                        ConnectionUtil.writePacket(session, packet);
                    }
                }
                try {
                    Thread.sleep(10);
                } catch (InterruptedException _ex) {
                }
            } while (true);
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }
}
