// Stand-in for the game server, for running and testing the client on loopback.
// Listens on 127.0.0.1, a thread per client (Session), and answers each request from what it was sent and what
// it holds in memory (Model). The parts: Entry (key, data, accounts, entering the town), Town (the town),
// Items (bag and shop), Social (friends, squads, party lobbies), Missions (missions and the lucky draw).
//   java -cp <classes> stubs.StandInServer [port] [-v]      (port 12000 by default; -v logs every message)
package stubs;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class StandInServer {
	private final int requestedPort;
	private ServerSocket listener;
	private Thread acceptThread;
	private volatile boolean running;
	boolean verbose;

	// --- state (guarded by this) ---
	final Map<String, Model.Account> accounts = new HashMap<>();
	final Map<Integer, Model.Hero> heroes = new HashMap<>();
	final List<Session> sessions = new ArrayList<>();
	final Map<String, Model.Room> rooms = new HashMap<>();
	final Map<Integer, Model.Squad> squads = new HashMap<>();
	int nextId = 1, nextGuest = 1, nextSquad = 1, nextLobby = 1;

	public StandInServer(int port) {
		this.requestedPort = port;
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 12000;
		StandInServer srv = new StandInServer(port);
		srv.verbose = args.length > 1 && args[1].equals("-v");
		srv.start();
		System.out.println("Stand-in game server on 127.0.0.1:" + srv.getPort());
	}

	public synchronized void start() throws IOException {
		listener = new ServerSocket(requestedPort, 50, InetAddress.getByName("127.0.0.1"));
		running = true;
		acceptThread = new Thread(new Runnable() {
			public void run() {
				acceptLoop();
			}
		}, "stand-in-accept");
		acceptThread.start();
	}

	public void stop() {
		running = false;
		try {
			if (listener != null)
				listener.close();
		} catch (IOException e) {
		}
		List<Session> all;
		synchronized (this) {
			all = new ArrayList<>(sessions);
		}
		for (Session s : all)
			s.close();
	}

	// closes every client connection but keeps listening and keeps the accounts: a dropped connection
	public void dropClients() {
		List<Session> all;
		synchronized (this) {
			all = new ArrayList<>(sessions);
		}
		for (Session s : all)
			s.close();
	}

	public void setVerbose(boolean verbose) {
		this.verbose = verbose;
	}

	public int getPort() {
		return listener.getLocalPort();
	}

	private void acceptLoop() {
		while (running) {
			try {
				Socket sock = listener.accept();
				sock.setTcpNoDelay(true);
				Session s = new Session(this, sock);
				synchronized (this) {
					sessions.add(s);
				}
				Thread t = new Thread(s, "stand-in-client-" + sock.getPort());
				t.setDaemon(true);
				t.start();
			} catch (IOException e) {
				if (!running)
					return;
			}
		}
	}

	void log(Session s, String text) {
		if (verbose)
			System.out.println("[" + s + "] " + text);
	}

	// one request; every part runs under the server's lock
	synchronized void handle(Session s, byte type, DataInputStream in) {
		try {
			switch (type) {
			case -120: Entry.account(s, in.readByte(), in); break;
			case -119: service(s, in.readByte(), in); break;
			case -118: game(s, in.readByte(), in); break;
			case -126: case -124: case -123: case -122: case -110: case -109: case -108: case -97: case -96: case -94: case -93: case -92:
				Entry.data(s, type, in);
				break;
			case -79: Town.dialogAnswer(s, in); break;
			default: break;
			}
		} catch (IOException e) {
			log(s, "short request " + type + ": " + e);
		} catch (RuntimeException e) {
			System.out.println("[" + s + "] request " + type + " failed: " + e);
		}
	}

	// -119: account, items, shop, friends, squads, world map
	private void service(Session s, byte sub, DataInputStream in) throws IOException {
		if (sub == -120 || sub == -115) {
			Entry.service(s, sub, in);
			return;
		}
		if (s.hero == null)
			return;
		switch (sub) {
		case -94: case -88: Entry.service(s, sub, in); break;
		case -83: case -82: Town.service(s, sub, in); break;
		case -110: case -113: case -112: case -108: case -100: case -99: case -98: case -87: case -86: case -85: case -81: case -74:
			Items.service(s, sub, in);
			break;
		case -96: case -75: case -63: case -62: Missions.service(s, sub, in); break;
		default: Social.service(s, sub, in); break;
		}
	}

	// -118: things happening on the map
	private void game(Session s, byte sub, DataInputStream in) throws IOException {
		if (s.hero == null)
			return;
		switch (sub) {
		case -124: case -102: case -71: case -69: Missions.game(s, sub, in); break;
		case -68: Social.game(s, sub, in); break;
		case -62: Items.useCarried(s, in); break;
		case -91: if (s.lobby != null) Social.game(s, sub, in); else Town.game(s, sub, in); break;
		default: Town.game(s, sub, in); break;
		}
	}

	synchronized void drop(Session s) {
		sessions.remove(s);
		if (s.acc != null && s.acc.online == s)
			s.acc.online = null;
		Social.leaveLobby(s);
		Missions.leaveGroup(s);
		Town.leaveRoom(s);
	}

	// ---- helpers shared by the parts ----
	Session online(int heroId) {
		Model.Hero h = heroes.get(heroId);
		return h == null || h.acc.online == null ? null : h.acc.online;
	}

	static void toast(Session s, String text) {
		s.send(new Msg(-117).u(text));
	}

	static void broadcast(Model.Room room, Msg m, Session except) {
		if (room == null)
			return;
		for (Session o : room.in)
			if (o != except)
				o.send(m);
	}
}
