/*
 * Keeps a single shared network session, created on first use: the socket, its streams, a
 * PacketPump send queue, an XOR key table with separate read and write positions, and byte
 * counters. connect starts a SocketConnector thread, and the connector and pump reach the socket,
 * output stream and pump through the static accessors. Outgoing packets are queued by process, and
 * writePacket frames and sends one packet at a time. close resets the key state, empties the
 * pump's queue, closes the socket and streams while ignoring errors, and drops the references.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.io.SocketConnection;

// The network session: socket, streams, send queue, XOR key and byte counters
public final class ConnectionUtil implements Callback {

	private static ConnectionUtil instance;

	public static ConnectionUtil getInstance() {
		if (instance == null)
			instance = new ConnectionUtil();
		return instance;
	}

	// set by ConnectionTimeout when a connect attempt is given up
	static boolean closing;

	ConnectionListener listener;
	DataInputStream in;
	private DataOutputStream out;
	private SocketConnection socket;
	private final PacketPump pump = new PacketPump(this);
	Thread readerThread;
	boolean connected;
	boolean connecting;
	// true once the server's key has arrived; from then on every byte is XOR-coded
	boolean encrypted;
	byte[] keyTable;
	private int readIndex;
	private int writeIndex;
	long lastActivity;
	int received;
	int sent;

	private ConnectionUtil() {
	}

	public final void setHandler(ConnectionListener handler) {
		this.listener = handler;
	}

	public final void connect(String host, int port) {
		// Returns without starting another connector thread while a session is open or an attempt
		// is running.
		if (this.connected || this.connecting) {
			return;
		}
		new Thread(new SocketConnector(this, host, port)).start();
	}

	public final boolean isConnected() {
		return this.connected;
	}

	// queues a packet; PacketPump writes it once the key has come
	public final void process(DataPacket packet) {
		this.pump.enqueue(packet);
	}

	public final void close() {
		this.connected = false;
		this.connecting = false;
		this.encrypted = false;
		// The key and both positions are cleared, so the next session's coding starts at index 0
		// of its own key.
		this.keyTable = null;
		this.readIndex = 0;
		this.writeIndex = 0;
		PacketPump.getQueue(this.pump).removeAllElements();
		try {
			if (this.socket != null) {
				this.socket.close();
			}
			if (this.out != null) {
				this.out.close();
			}
			if (this.in != null) {
				this.in.close();
			}
		} catch (Exception e) {
		}
		this.socket = null;
		this.out = null;
		this.in = null;
		this.readerThread = null;
	}

	static void close(ConnectionUtil c) {
		c.close();
	}

	static byte decrypt(ConnectionUtil c, byte b) {
		// XORs with the key byte at readIndex, then advances cyclically: with a 4-byte key, index
		// 3 wraps to 0. Reading and writing keep separate positions, so sending never shifts how
		// incoming bytes are decoded.
		byte result = (byte) (c.keyTable[c.readIndex] ^ b);
		c.readIndex = (c.readIndex + 1) % c.keyTable.length;
		return result;
	}

	private byte encrypt(byte b) {
		byte result = (byte) (this.keyTable[this.writeIndex] ^ b);
		this.writeIndex = (this.writeIndex + 1) % this.keyTable.length;
		return result;
	}

	// type byte, 2-byte length, payload; each byte XOR-coded once the key has come
	static synchronized void writePacket(ConnectionUtil c, DataPacket packet) throws IOException {
		byte[] data = packet.toByteArray();
		int length = data.length;
		if (c.encrypted) {
			c.out.writeByte(c.encrypt(packet.type));
			// The length goes out as a high byte and a low byte, each coded separately: 300
			// becomes 1 and 44. The plain branch's writeShort writes the same two bytes
			// big-endian.
			c.out.writeByte(c.encrypt((byte) (length >> 8)));
			c.out.writeByte(c.encrypt((byte) length));
			for (int i = 0; i < length; i++) {
				// The payload is coded in place inside the array returned by toByteArray.
				data[i] = c.encrypt(data[i]);
			}
		} else {
			c.out.writeByte(packet.type);
			c.out.writeShort(length);
		}
		c.out.write(data);
		c.out.flush();
		c.sent += 5 + length;
	}

	static void setSocket(ConnectionUtil c, SocketConnection s) {
		c.socket = s;
	}

	static SocketConnection getSocket(ConnectionUtil c) {
		return c.socket;
	}

	static void setOutput(ConnectionUtil c, DataOutputStream o) {
		c.out = o;
	}

	static PacketPump getPump(ConnectionUtil c) {
		return c.pump;
	}
}
