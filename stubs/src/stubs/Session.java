// Stand-in for the game server, for running and testing the client on loopback.
// One client connection: the client's framing (type byte, length, payload), the -127 key exchange and the XOR
// coding of every byte in both directions, as MessageReader and ConnectionUtil code them.
package stubs;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.Random;

final class Session implements Runnable {
	final StandInServer srv;
	private final Socket sock;
	private DataOutputStream out;
	private byte[] key;          // running-XOR key, null until the -127 exchange
	private int readIdx, writeIdx;

	Model.Account acc;
	Model.Hero hero;
	Model.Room room, pending;    // the room the player is in / the one a map load is taking them to
	final java.util.Set<Session> told = new java.util.HashSet<>(); // who joined `pending` during the load (-113)
	Model.Lobby lobby;
	Model.Group group;           // the mission group on the world map
	Model.Account confirm;       // logged in elsewhere: waiting for the player's yes (-120/-118)
	String lastUser = "";        // the account last named on this connection (password recovery)
	boolean atStore;             // the bag screen shows the warehouse: its "Mở" asks as the bag's does (-119/-112)

	Session(StandInServer srv, Socket sock) {
		this.srv = srv;
		this.sock = sock;
	}

	// The types whose length MessageReader reads as 4 bytes; all others carry a 2-byte length.
	static boolean wide(byte type) {
		return type == -97 || type == -124 || type == -110 || type == -109 || type == -94 || type == -93;
	}

	// Key as MessageReader.readKeyTable builds it: raw bytes, then key[i+1] ^= key[i].
	static byte[] runningKey(byte[] raw) {
		byte[] k = raw.clone();
		for (int i = 0; i < k.length - 1; i++)
			k[i + 1] ^= k[i];
		return k;
	}

	// Frames one message: type, length (4 bytes for the wide types, else 2), payload; XOR-coded with the
	// write index once the key is out.
	static byte[] frame(Msg m, byte[] key, int[] idx) {
		byte[] p = m.bytes();
		ByteArrayOutputStream b = new ByteArrayOutputStream(p.length + 5);
		b.write(m.type);
		if (wide(m.type)) {
			b.write(p.length >>> 24);
			b.write(p.length >>> 16);
		}
		b.write(p.length >>> 8);
		b.write(p.length);
		b.write(p, 0, p.length);
		byte[] all = b.toByteArray();
		if (key != null)
			for (int i = 0; i < all.length; i++) {
				all[i] ^= key[idx[0]];
				idx[0] = (idx[0] + 1) % key.length;
			}
		return all;
	}

	synchronized void send(Msg m) {
		if (out == null)
			return;
		try {
			int[] idx = { writeIdx };
			byte[] all = frame(m, key, idx);
			writeIdx = idx[0];
			out.write(all);
			out.flush();
			srv.log(this, "S " + describe(m.type, m.bytes()));
		} catch (IOException e) {
			close();
		}
	}

	private byte next(DataInputStream in) throws IOException {
		byte b = in.readByte();
		if (key != null) {
			b ^= key[readIdx];
			readIdx = (readIdx + 1) % key.length;
		}
		return b;
	}

	public void run() {
		try {
			DataInputStream in = new DataInputStream(sock.getInputStream());
			synchronized (this) {
				out = new DataOutputStream(new BufferedOutputStream(sock.getOutputStream()));
			}
			while (true) {
				// ConnectionUtil.writePacket: type byte, 2-byte length, payload, all coded once the key is out
				byte type = next(in);
				int len = (next(in) & 255) << 8 | next(in) & 255;
				byte[] p = new byte[len];
				in.readFully(p);
				if (key != null)
					for (int i = 0; i < len; i++) {
						p[i] ^= key[readIdx];
						readIdx = (readIdx + 1) % key.length;
					}
				srv.log(this, "C " + describe(type, p));
				if (type == -127 && key == null) {
					hello();
					continue;
				}
				if (key == null)
					continue;
				srv.handle(this, type, new DataInputStream(new ByteArrayInputStream(p)));
			}
		} catch (IOException e) {
			// the client went away
		} finally {
			close();
			srv.drop(this);
		}
	}

	// -127 from the client (plain) -> -127 {b n, n raw key bytes} (plain); both sides code from here on
	private void hello() {
		byte[] raw = new byte[8 + new Random().nextInt(9)];
		new Random().nextBytes(raw);
		Msg m = new Msg(-127).b(raw.length).raw(raw);
		synchronized (this) {
			send(m);
			key = runningKey(raw);
			writeIdx = 0;
		}
		readIdx = 0;
	}

	void close() {
		try {
			sock.close();
		} catch (IOException e) {
		}
	}

	static String describe(byte type, byte[] p) {
		StringBuilder sb = new StringBuilder().append(type);
		if ((type == -120 || type == -119 || type == -118) && p.length > 0)
			sb.append('/').append(p[0]);
		return sb.append(" [").append(p.length).append(']').toString();
	}

	public String toString() {
		return hero != null ? hero.name + "#" + hero.id : acc != null ? acc.user : "client@" + sock.getPort();
	}
}
