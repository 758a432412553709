/*
 * Opens a socket to a host and port, wires the owner's output and input streams, and starts its
 * send pump and reader threads. It then queues an initial packet and reports success to the
 * listener. A ConnectionTimeout thread starts before the attempt. On failure, after half a second,
 * the owner is closed and the listener told, unless closing was set meanwhile.
 */
package unnamed;

import javax.microedition.io.Connector;
import javax.microedition.io.SocketConnection;

final class SocketConnector implements Runnable{

    private final String url;
    final ConnectionUtil owner;

    SocketConnector(ConnectionUtil owner, String hostName, int port){
        this.owner = owner;
        url = "socket://" + hostName + ":" + port;
    }

    public final void run(){
        ConnectionUtil.closing = false;

        Thread guard = new Thread(new ConnectionTimeout(this));
        guard.start();

        // connected is set before the open attempt, while connecting stays true until the first
        // packet is written.
        owner.connecting = true;
        owner.connected = true;
        try{
            ConnectionUtil.setSocket(owner, (SocketConnection) Connector.open(url));
            ConnectionUtil.setOutput(owner, ConnectionUtil.getSocket(owner).openDataOutputStream());
            owner.in = ConnectionUtil.getSocket(owner).openDataInputStream();

            // start the send queue
            new Thread(ConnectionUtil.getPump(owner)).start();

            owner.readerThread = new Thread(new MessageReader(owner));
            owner.readerThread.start();

            owner.lastActivity = System.currentTimeMillis();

            DataPacket p = new DataPacket((byte)0x81);
            ConnectionUtil.writePacket(owner, p);

            owner.connecting = false;
            owner.listener.onConnectOK();
            return;
        }catch(Exception e){
            e.printStackTrace();
            try{
                Thread.sleep(500L); // give some delay when connection fails
            }catch(InterruptedException ie){}
            // closing is reset when run starts, so a close requested during the attempt makes the
            // failure silent.
            if(ConnectionUtil.closing){
                return;
            }
            if(owner.listener != null){
                owner.close();
                owner.listener.onConnectionFail();
            }
        }
    }
}
