package main;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

/**
 * A scripted second client speaking the game's wire protocol: the plain -127 hello and key, then every byte XOR-coded
 * in both directions (type, length, payload); client messages carry a 2-byte length, server messages a 4-byte one for
 * -97/-124/-110/-109/-94/-93. Used by tests as "the other player".
 *
 * <pre>
 * WireClient other = WireClient.player(server.getPort(), "other");   // quick play + character + town
 * other.out(-118, -127).s(300).send();                               // walk to x 300
 * WireClient.Message m = other.await(-118, -91);                     // someone's chat: m.in reads i id, U text
 * </pre>
 */
public final class WireClient implements AutoCloseable {
	/** A message from the server; for the envelopes -120/-119/-118 {@link #in} starts after the sub-command. */
	public static final class Message {
		public final byte type, sub;
		public final byte[] payload;
		public final DataInputStream in;

		Message(byte type, byte[] payload) {
			this.type = type;
			this.payload = payload;
			// Only the envelope types carry a sub-command byte, and only in a non-empty payload;
			// otherwise sub stays 0.
			boolean env = (type == -120 || type == -119 || type == -118) && payload.length > 0;
			this.sub = env ? payload[0] : 0;
			// ByteArrayInputStream clamps the end to the array's length, so offset 1 with the full
			// length still reads just the rest.
			this.in = new DataInputStream(new ByteArrayInputStream(payload, env ? 1 : 0, payload.length));
		}

		public boolean is(int type, int sub) {
			// Both sides are cast to byte, so int literals such as -119 match the signed bytes
			// received.
			return this.type == (byte) type && this.sub == (byte) sub;
		}

		public String toString() {
			return type + (type == -120 || type == -119 || type == -118 ? "/" + sub : "") + " [" + payload.length + "]";
		}
	}

	/** A request being built: the type (and sub-command), then fields in order; {@link #send()} frames it. */
	public final class Out {
		private final byte type;
		private final ByteArrayOutputStream buf = new ByteArrayOutputStream();
		private final DataOutputStream data = new DataOutputStream(buf);

		Out(int type) {
			this.type = (byte) type;
		}

		public Out b(int v) { try { data.writeByte(v); } catch (IOException e) { throw new UncheckedIOException(e); } return this; }
		public Out s(int v) { try { data.writeShort(v); } catch (IOException e) { throw new UncheckedIOException(e); } return this; }
		public Out i(int v) { try { data.writeInt(v); } catch (IOException e) { throw new UncheckedIOException(e); } return this; }
		public Out u(String v) { try { data.writeUTF(v); } catch (IOException e) { throw new UncheckedIOException(e); } return this; }

		public void send() {
			WireClient.this.send(type, buf.toByteArray());
		}
	}

	private final Socket sock;
	private final DataInputStream in;
	private final DataOutputStream out;
	private byte[] key;
	/**
	 * One position per direction; each moves on by one per coded byte and wraps at the key's
	 * length, so every byte after the key must be counted.
	 */
	private int readIdx, writeIdx;
	private final List<Message> inbox = new ArrayList<>();
	/** After {@link #player}: the account, its password and the character's id and name. */
	public String user, pass, name;
	public int id;
	/** After {@link #player} or {@link #join}: the -116 map info of the last map joined. */
	public Message map;

	public WireClient(int port) throws IOException {
		sock = new Socket("127.0.0.1", port);
		sock.setTcpNoDelay(true);
		in = new DataInputStream(sock.getInputStream());
		out = new DataOutputStream(sock.getOutputStream());
		// The hello goes out uncoded, as type -127 with a zero 2-byte length, because there is no
		// key yet.
		out.write(new byte[] { -127, 0, 0 });           // plain hello
		out.flush();
		if (in.readByte() != -127)
			throw new IOException("no key");
		// The key reply is also plain, with a 2-byte length.
		byte[] raw = new byte[in.readUnsignedShort()];
		in.readFully(raw);
		// Running XOR: raw bytes 1, 2, 3 become the key 1, 3, 0.
		key = new byte[raw[0]];                         // payload: b n, n raw bytes; key[i+1] ^= key[i]
		System.arraycopy(raw, 1, key, 0, key.length);
		for (int i = 0; i < key.length - 1; i++)
			key[i + 1] ^= key[i];
		Thread t = new Thread(this::readLoop, "wire-client");
		// A daemon thread, so a reader still blocked on the socket cannot keep the JVM alive.
		t.setDaemon(true);
		t.start();
	}

	/** Connects, plays a new game (quick-play account, character {@code name}) and joins the town. */
	public static WireClient player(int port, String name) throws IOException {
		WireClient c = loading(port, name);
		c.join();
		return c;
	}

	/** Like {@link #player}, up to the town's map load, not joined yet (the training before it answered "Có"). */
	public static WireClient loading(int port, String name) throws IOException {
		WireClient c = new WireClient(port);
		c.out(-120, -119).send();
		Message acc = c.await(-120, -119);
		// A leading byte comes before the account and password and is skipped.
		acc.in.readByte();
		c.user = acc.in.readUTF();
		c.pass = acc.in.readUTF();
		// Logs in with the account the quick-play reply just handed out.
		c.out(-120, -120).u(c.user).u(c.pass).send();
		c.await(-119, -120);
		c.out(-119, -120).u(name).b(0).send();
		Message me = c.await(m -> m.type == -115, 5000);
		c.id = me.in.readInt();
		c.name = me.in.readUTF();
		c.await(-119, -88);                             // the training map: joined, and "Có" to Stephen's question
		c.join();
		// payload[0] is the sub-command, so payload[1] is the first field; this waits for the
		// -119/-88 whose first field is 0.
		c.await(m -> m.is(-119, -88) && m.payload[1] == 0, 5000);
		c.out(-119, -88).b(2).b(0).b(0).send();
		c.await(-119, -88);
		return c;
	}

	/** Joins the map the last -119/-88 loaded (as the client does once its images are there) and waits for -116. */
	public Message join() {
		// Every join is answered with -116, kept in map for playersInMap.
		out(-119, -94).b(0).s(0).b(0).send();
		return map = await(m -> m.type == -116, 5000);
	}

	/** The other players listed in {@link #map}: name -> {id, state, hp, max hp, x, y}. */
	public java.util.Map<String, int[]> playersInMap() throws IOException {
		DataInputStream d = new DataInputStream(new ByteArrayInputStream(map.payload));
		// Fixed header fields before the mob count: 1+4+4+2+2+4+4 = 21 bytes.
		d.skipBytes(1 + 4 + 4 + 2 + 2 + 4 + 4);
		for (int n = d.readUnsignedByte(); n > 0; n--) {  // mobs
			d.skipBytes(2);
			d.readUTF();
			d.skipBytes(2 + 1 + 4 + 2 + 4);
			// A count of 4-byte entries, then 4+2+2+1 fixed bytes.
			d.skipBytes(d.readByte() * 4 + 4 + 2 + 2 + 1);
		}
		// Each NPC point takes 5 bytes.
		d.skipBytes(d.readUnsignedByte() * 5);             // NPC points
		java.util.Map<String, int[]> players = new java.util.LinkedHashMap<>();
		for (int n = d.readByte(); n > 0; n--) {
			d.readInt();
			int id = d.readInt();
			String name = d.readUTF();
			int[] p = { id, d.readByte(), d.readInt(), d.readInt(), d.readUnsignedShort(), d.readUnsignedShort() };
			d.skipBytes(1 + 6 * 2);                        // b, torso, leg, arm, hat, weapon, charge
			// -1 means nothing follows; any other value is followed by 9 more bytes.
			if (d.readShort() != -1)
				d.skipBytes(1 + 4 + 4);
			d.readShort();
			players.put(name, p);
		}
		return players;
	}

	public Out out(int type) {
		return new Out(type);
	}

	public Out out(int type, int sub) {
		return new Out(type).b(sub);
	}

	/**
	 * Synchronized, so packets from different threads never interleave and writeIdx keeps in step
	 * with the bytes written.
	 */
	synchronized void send(byte type, byte[] p) {
		byte[] all = new byte[p.length + 3];
		all[0] = type;
		// Big-endian 2-byte length: a 300-byte payload gives 1, 44.
		all[1] = (byte) (p.length >> 8);
		all[2] = (byte) p.length;
		System.arraycopy(p, 0, all, 3, p.length);
		// The type and length bytes are coded too, not just the payload.
		for (int i = 0; i < all.length; i++) {
			all[i] ^= key[writeIdx];
			writeIdx = (writeIdx + 1) % key.length;
		}
		try {
			out.write(all);
			out.flush();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	private byte next() throws IOException {
		byte b = (byte) (in.readByte() ^ key[readIdx]);
		readIdx = (readIdx + 1) % key.length;
		return b;
	}

	private void readLoop() {
		try {
			while (true) {
				byte type = next();
				boolean wide = type == -97 || type == -124 || type == -110 || type == -109 || type == -94 || type == -93;
				int len = 0;
				for (int k = wide ? 4 : 2; k > 0; k--)
					len = len << 8 | next() & 255;
				byte[] p = new byte[len];
				for (int k = 0; k < len; k++)
					p[k] = next();
				synchronized (inbox) {
					inbox.add(new Message(type, p));
					inbox.notifyAll();
				}
			}
		} catch (IOException e) {
			synchronized (inbox) {
				inbox.notifyAll();
			}
		}
	}

	/** The next message not yet handed out that matches (earlier non-matching ones stay for later calls). */
	public Message await(Predicate<Message> match, long millis) {
		long end = System.currentTimeMillis() + millis;
		synchronized (inbox) {
			while (true) {
				for (int k = 0; k < inbox.size(); k++)
					if (match.test(inbox.get(k))) {
						// The match is taken out, so no message is handed out twice.
						return inbox.remove(k);
					}
				long left = end - System.currentTimeMillis();
				if (left <= 0)
					throw new AssertionError("wire client: no such message in " + millis + " ms; got " + inbox);
				try {
					// Waits only for the time left; the loop checks again after any wake-up,
					// spurious ones included.
					inbox.wait(left);
				} catch (InterruptedException e) {
					throw new RuntimeException(e);
				}
			}
		}
	}

	public Message await(int type, int sub) {
		return await(m -> m.is(type, sub), 5000);
	}

	/** Every message received and not handed out yet (a copy). */
	public List<Message> received() {
		synchronized (inbox) {
			return new ArrayList<>(inbox);
		}
	}

	/** Drops everything received so far. */
	public void clear() {
		synchronized (inbox) {
			inbox.clear();
		}
	}

	public void close() {
		try {
			sock.close();
		} catch (IOException e) {
		}
	}
}
