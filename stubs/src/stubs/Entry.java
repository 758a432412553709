// Stand-in for the game server, for running and testing the client on loopback.
// The data list and download, accounts (quick play, login, wrong password), the character's name,
// password recovery, and entering a map: player info, item templates, the map (-119/-88), its tile images
// (-97) and the join (-119/-94 -> -116).
package stubs;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Random;

final class Entry {
	private static final Random rnd = new Random();

	// -120/<sub>: account
	static void account(Session s, byte sub, DataInputStream in) throws IOException {
		StandInServer srv = s.srv;
		switch (sub) {
		case -120: { // login {U user, U pass}
			String user = in.readUTF().trim(), pass = in.readUTF();
			s.lastUser = user;
			Model.Account acc = srv.accounts.get(user.toLowerCase());
			if (acc == null || !acc.pass.equals(pass)) {
				s.send(Msg.sub(-120, -120).z(true).u("Sai tài khoản hoặc mật khẩu."));
				return;
			}
			if (acc.online != null && acc.online != s) {
				// the client asks the player (alert 8886/8882); "yes" sends -120/-118
				s.confirm = acc;
				s.send(Msg.sub(-120, -118).u("Tài khoản " + acc.user + " đang chơi ở máy khác. Ngắt kết nối máy đó?"));
				return;
			}
			login(s, acc);
			break;
		}
		case -119: { // quick play: a new account the client then logs in with
			Model.Account acc = new Model.Account();
			acc.id = srv.nextId++;
			do {
				acc.user = "guest" + srv.nextGuest++;
			} while (srv.accounts.containsKey(acc.user));
			acc.pass = String.valueOf(100000 + rnd.nextInt(900000));
			srv.accounts.put(acc.user, acc);
			s.send(Msg.sub(-120, -119).b(0).u(acc.user).u(acc.pass));
			break;
		}
		case -118: { // yes on "logged in elsewhere": drop the other connection, log this one in
			Model.Account acc = s.confirm; // only after the right password
			s.confirm = null;
			if (acc == null)
				return;
			if (acc.online != null && acc.online != s) {
				Session other = acc.online;
				other.close();
				srv.drop(other);
			}
			login(s, acc);
			break;
		}
		default:
			break;
		}
	}

	private static void login(Session s, Model.Account acc) {
		if (s.acc != null && s.acc != acc) { // another account on the same connection: the old one goes offline
			Social.leaveLobby(s);
			Town.leaveRoom(s);
			if (s.acc.online == s)
				s.acc.online = null;
			s.hero = null;
		}
		s.acc = acc;
		acc.online = s;
		s.send(Msg.sub(-120, -120).z(false).z(acc.registered).z(acc.hero == null));
		if (acc.hero == null)
			s.send(Msg.sub(-119, -120).b(0)); // the character-name form
		else
			enter(s);
	}

	// -119/-120 name, -119/-115 small image, -119/-94 join, -119/-88 map load
	static void service(Session s, byte sub, DataInputStream in) throws IOException {
		StandInServer srv = s.srv;
		switch (sub) {
		case -120: { // {U name, b 0}
			String name = in.readUTF().trim();
			if (s.acc == null || s.acc.hero != null)
				return;
			String err = name.length() < 3 || name.length() > 12 ? "Tên phải dài từ 3 đến 12 ký tự" : null;
			for (Model.Hero h : srv.heroes.values())
				if (h.name.equalsIgnoreCase(name))
					err = "Tên " + name + " đã có người dùng";
			if (err != null) {
				s.send(Msg.sub(-119, -120).b(1).u(err));
				return;
			}
			Model.Hero h = new Model.Hero();
			h.id = s.acc.id;
			h.name = name;
			h.acc = s.acc;
			for (int slot = 0; slot < Model.EQUIP_SLOTS; slot++)
				h.equip[slot] = new Model.Item(slot + 1, 1);
			h.equip[Model.AMMO] = new Model.Item(13, 300);
			h.equip[Model.GRENADES] = new Model.Item(14, 5);
			h.give(10, 3);
			h.give(11, 5);
			h.supplies[0] = new Model.Item(10, 2); // kept for him at the merchant's (Tiếp tế)
			h.supplies[1] = new Model.Item(12, 1);
			h.hp = h.maxHp();
			s.acc.hero = h;
			srv.heroes.put(h.id, h);
			enter(s);
			break;
		}
		case -115: { // {i id}: an icon outside the big image
			int id = in.readInt();
			s.send(Msg.sub(-119, -115).i(id).blk(Art.png(16, 16, 0xFFA0A0A0)));
			break;
		}
		case -94: { // join {b mode, s map, b index}: the map the last load announced
			in.readByte();
			Model.Room room = s.pending != null ? s.pending : Town.townRoom(srv, s.hero.zone);
			s.pending = null;
			Town.join(s, room);
			if (room.stage == Missions.TRAINING)
				Missions.ask(s, "Chào tân binh! Đây là bãi tập. Anh muốn vào thẳng thành phố không?");
			break;
		}
		case -88: { // {b mode, b stage, b difficulty}: 0 from the world map, 2 = yes on a load question
			byte mode = in.readByte();
			int stage = in.readByte(), diff = in.readByte();
			if (mode == 0)
				Missions.start(s, stage, diff);
			else if (mode == 2 && stage == Art.TOWN_MAP_ID && s.room != null && s.room.stage == Missions.TRAINING) {
				Town.leaveRoom(s);
				loadTown(s, "Đang vào thành phố...");
			}
			break;
		}
		default:
			break;
		}
	}

	// After login: item templates, the player's info, then the town map, or the training for one who has not been there
	static void enter(Session s) {
		s.hero = s.acc.hero;
		s.send(Art.templates());
		s.send(playerInfo(s.hero));
		if (s.hero.reachedTown)
			loadTown(s, "Đang vào thành phố...");
		else
			Missions.training(s);
	}

	static void loadTown(Session s, String text) {
		s.pending = Town.townRoom(s.srv, s.hero.zone);
		Msg m = Msg.sub(-119, -88).b(1).u(text);
		Art.map(m, 0, true, Art.TOWN_MAP_ID);
		s.send(m);
	}

	// -115 ME_LOAD_ALL
	static Msg playerInfo(Model.Hero h) {
		return new Msg(-115).i(h.id).u(h.name).b(0).i(h.maxHp()).i(Math.max(h.hp, 0)).i(h.exp).i(h.coins).i(h.gold)
				.s(h.part(0)).s(h.part(1)).s(h.part(2)).s(h.part(3)).s(h.part(4)).s(500)
				.i(3000).i(1000).i(10000).i(0).b(1).s(-1).s(badge(h));
	}

	static int badge(Model.Hero h) {
		return h.squad == null ? -1 : h.squad.icon;
	}

	// top-level requests: data list and download, images, templates, effects, account type, password recovery
	static void data(Session s, byte type, DataInputStream in) throws IOException {
		StandInServer srv = s.srv;
		switch (type) {
		case -126: // the data list: one big image and the data version
			s.send(new Msg(-126).b(1).b(Art.BIG_KIND).u("big" + Art.BIG_KIND + "-" + Art.DATA_VERSION).u(Art.DATA_VERSION));
			break;
		case -124: { // {b kind}
			int kind = in.readByte();
			s.send(new Msg(-124).b(kind).blk(Art.bigImage(kind)));
			break;
		}
		case -123: // sprite regions and part tables
			s.send(new Msg(-123).blk(Art.regions()).blk(Art.parts()));
			break;
		case -110: { // {s mob template id}
			int id = in.readShort();
			Msg m = new Msg(-110).b(1);
			Art.mobTemplate(m, id);
			s.send(m);
			break;
		}
		case -109: { // {s object sprite id}; the reply carries the id as an unsigned byte
			int id = in.readShort();
			if (id >= 0 && id < 256) {
				Msg m = new Msg(-109).b(1);
				Art.itemSprite(m, id);
				s.send(m);
			}
			break;
		}
		case -108: { // {U email}: the account's type
			String user = in.readUTF().trim();
			s.lastUser = user;
			Model.Account acc = srv.accounts.get(user.toLowerCase());
			s.send(new Msg(-108).s(acc == null ? 0 : acc.registered ? 2 : 1));
			break;
		}
		case -97: { // {s n, n x s id}: the map images the client lacks; n = 0 gets no answer
			int n = in.readShort();
			if (n <= 0)
				return;
			Msg m = new Msg(-97).s(n);
			for (int k = 0; k < n; k++) {
				int id = in.readShort();
				m.s(id).blk(Art.tile(id));
			}
			s.send(m);
			break;
		}
		case -96: { // password recovery, for the account last typed on this connection
			Model.Account acc = srv.accounts.get(s.lastUser.toLowerCase());
			String text;
			if (s.lastUser.equals(""))
				text = "Anh hãy đăng nhập bằng email hoặc số điện thoại trước.";
			else if (acc == null)
				text = "Không có tài khoản " + s.lastUser + ".";
			else if (!acc.registered)
				text = "Tài khoản " + acc.user + " chưa đăng ký email/số điện thoại.";
			else
				text = "Mật khẩu của " + acc.user + " đã được gửi tới " + acc.user + ".";
			s.send(new Msg(-96).u(text));
			break;
		}
		case -94: { // {s id}: an effect's template, the same burst for every id
			Msg m = new Msg(-94).s(in.readShort());
			Art.effectTemplate(m);
			s.send(m);
			break;
		}
		case -93: { // {b kind, s id}: 0 mob image, 1 effect, 2 object
			int kind = in.readByte(), id = in.readShort();
			s.send(new Msg(-93).b(kind).s(id).blk(kind == 0 ? Art.mobImage(id) : kind == 1 ? Art.effectImage() : Art.png(Art.TILE, Art.TILE, 0xFF967850)));
			break;
		}
		case -92: { // {s id}: a squad icon or tile image
			int id = in.readShort();
			s.send(new Msg(-92).s(id).blk(Art.png(16, 16, 0xFF000000 | 0x3C8CD2 * (id + 1) & 0xFFFFFF))); // opaque, one colour each
			break;
		}
		default: // -122 client info: nothing to answer
			break;
		}
	}
}
