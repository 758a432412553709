// Stand-in for the game server, for running and testing the client on loopback.
// Rooms (a map zone), joining one (-116 to the joiner, -113 to the others), leaving (-118/-114),
// movement (-118/-127/-126/-125), map chat (-118/-91), NPC dialogs (-79), profile (-119/-82), zones (-118/-66/-67)
// and account details (-119/-83).
package stubs;

import java.io.DataInputStream;
import java.io.IOException;

final class Town {
	// the town's NPCs: sprite kind, x; the index is the id the client sends when it walks up to one
	static final int[] NPC_X = { 320, 720, 60 };

	static Model.Room townRoom(StandInServer srv, int zone) {
		String key = "town:" + zone;
		Model.Room r = srv.rooms.get(key);
		if (r == null)
			srv.rooms.put(key, r = new Model.Room(key, 0, zone));
		return r;
	}

	// the joiner gets -116 with everyone else in the room; they get -113 with the joiner
	static void join(Session s, Model.Room room) {
		Model.Hero h = s.hero;
		if (s.room != room)
			leaveRoom(s);
		boolean fresh = !room.in.contains(s);
		if (fresh)
			room.in.add(s);
		s.room = room;
		h.hp = h.maxHp();
		h.state = 0;
		h.reachedTown |= room.town();
		if (!room.town()) { // a mission starts at its left edge; the town spot is kept for the way back
			if (h.townX < 0) {
				h.townX = h.x;
				h.townRow = h.row;
			}
			h.x = 120;
			h.row = 1;
		} else if (h.townX >= 0) {
			h.x = h.townX;
			h.row = h.townRow;
			h.townX = -1;
		}
		// -116: b 0, i hp, i max hp, us x, us y, i side, i level, ub n mobs, mobs (b kind, ub id, U name, s type, b state,
		// i max hp, s speed x 100, i 0, b 0, i hp, s x, s y, b side), ub n NPCs (ub sprite, s x, s y), b n players,
		// players, i zone, b 0 bosses, b 0 options, U ""
		Msg m = new Msg(-116).b(0).i(h.hp).i(h.maxHp()).s(h.x).s(Art.rowY(h.row)).i(0).i(h.level());
		int alive = 0;
		for (Model.Mob mob : room.mobs)
			if (mob.hp > 0)
				alive++;
		m.b(alive);
		for (Model.Mob mob : room.mobs)
			if (mob.hp > 0)
				m.b(mob.kind).b(mob.id).u(Art.MOB_NAMES[mob.type]).s(mob.type).b(0).i(mob.maxHp).s(100).i(0).b(0)
						.i(mob.hp).s(mob.x).s(Art.rowY(mob.row)).b(mob.kind == Model.Mob.HOSTAGE ? 0 : -1); // side -1: facing left,
						// at the player; a hostage is on the players' side (0), which they do not aim at
		if (room.town()) {
			m.b(NPC_X.length);
			for (int k = 0; k < NPC_X.length; k++)
				m.b(Art.NPC_SPRITE + k).s(NPC_X[k]).s(Art.ORIGIN_Y + 4);
		} else if (Missions.hostage(room.stage)) {
			// crates along the back, and the truck that a saved hostage walks to: the sixth map point, as the client
			// looks for it (MapScreen.findNpcById(5))
			m.b(6);
			for (int k = 0; k < 5; k++)
				m.b(Art.CRATE).s(400 + k * 300).s(Art.ORIGIN_Y);
			m.b(Art.TRUCK).s(40).s(Art.ORIGIN_Y);
		} else {
			m.b(0);
		}
		int others = 0;
		for (Session o : room.in)
			if (o != s && !s.told.contains(o))
				others++;
		m.b(others);
		for (Session o : room.in)
			if (o != s && !s.told.contains(o)) // those told of during the load came by -113 already
				player(m, o.hero);
		s.told.clear();
		m.i(room.zone).b(0).b(0).u("");
		s.send(m);
		if (fresh) {
			StandInServer.broadcast(room, player(new Msg(-113), h), s);
			// those still loading this room (its map came, their join not yet) hear of him now too: the client keeps
			// such a player until its MAP_INFO is in (MapLoader.ready, hooks), which then leaves him out
			for (Session o : s.srv.sessions)
				if (o.pending == room && o != s && o.told.add(s))
					o.send(player(new Msg(-113), h));
		}
	}

	// a player as -116 lists them and -113 announces them
	static Msg player(Msg m, Model.Hero h) {
		return m.i(0).i(h.id).u(h.name).b(h.state).i(Math.max(h.hp, 0)).i(h.maxHp()).s(h.x).s(Art.rowY(h.row)).b(0)
				.s(h.part(0)).s(h.part(1)).s(h.part(2)).s(h.part(3)).s(h.part(4)).s(500).s(-1).s(Entry.badge(h));
	}

	static void leaveRoom(Session s) {
		Model.Room r = s.room;
		if (r == null)
			return;
		r.in.remove(s);
		s.room = null;
		if (s.hero != null)
			StandInServer.broadcast(r, Msg.sub(-118, -114).i(s.hero.id), null);
		if (r.in.isEmpty() && !r.town())
			s.srv.rooms.remove(r.key);
	}

	// -118/<sub>
	static void game(Session s, byte sub, DataInputStream in) throws IOException {
		Model.Hero h = s.hero;
		switch (sub) {
		case -127: // {s x}
			h.x = in.readShort();
			StandInServer.broadcast(s.room, Msg.sub(-118, -127).i(h.id).s(h.x), s);
			Missions.moved(s); // walking over a dropped item on a mission map picks it up
			break;
		case -126: // {b row}
			h.row = in.readByte();
			StandInServer.broadcast(s.room, Msg.sub(-118, -126).i(h.id).b(h.row), s);
			break;
		case -125: // {b state}
			h.state = in.readByte();
			StandInServer.broadcast(s.room, Msg.sub(-118, -125).i(h.id).b(h.state), s);
			break;
		case -91: { // {U text}: a bubble over the sender for everyone on the map
			String text = in.readUTF();
			StandInServer.broadcast(s.room, Msg.sub(-118, -91).i(h.id).u(text), null);
			break;
		}
		case -94: // {s npc}: the player walked up to an NPC
			npc(s, in.readShort());
			break;
		case -66: { // zone list: b n, b page, n x b players
			Msg m = Msg.sub(-118, -66).b(Model.ZONES).b(0);
			for (int z = 0; z < Model.ZONES; z++) {
				Model.Room r = s.srv.rooms.get("town:" + z);
				m.b(r == null ? 0 : r.in.size());
			}
			s.send(m);
			break;
		}
		case -67: // {b map, b zone}
			in.readByte();
			changeZone(s, in.readByte());
			break;
		default:
			break;
		}
	}

	static void changeZone(Session s, int zone) {
		if (s.room == null || !s.room.town())
			return;
		if (zone < 0 || zone >= Model.ZONES) {
			StandInServer.toast(s, "Chỉ có khu 0 đến " + (Model.ZONES - 1));
			return;
		}
		if (zone == s.room.zone) {
			StandInServer.toast(s, "Anh đang ở khu " + zone);
			return;
		}
		s.hero.zone = zone;
		join(s, townRoom(s.srv, zone));
		StandInServer.toast(s, "Anh đã sang khu " + zone);
	}

	// -79 {b npc, U text, b 0, b k, k x (U field, b input mode), b m, m x (b option, U label)}
	static void npc(Session s, int npc) {
		if (s.room == null || !s.room.town())
			return;
		switch (npc) {
		case 0:
			Items.merchant(s); // the shops and the bag screen's other lists (Items.MERCHANT)
			break;
		case 1:
			s.send(new Msg(-79).b(1).u("Chào " + s.hero.name + ", nhiệm vụ đang chờ anh.").b(0).b(0).b(3).b(1).u("Nhiệm vụ").b(2).u("Phòng chờ").b(0).u("Đóng"));
			break;
		case 2:
			s.send(new Msg(-79).b(2).u("Anh đang ở khu " + s.room.zone + " với " + (s.room.in.size() - 1) + " người khác.").b(0).b(0)
					.b(2).b(1).u("Đổi khu").b(0).u("Đóng"));
			break;
		default:
			break;
		}
	}

	// -79 {b npc, b option, one U per form field}
	static void dialogAnswer(Session s, DataInputStream in) throws IOException {
		if (s.hero == null)
			return;
		int npc = in.readByte(), opt = in.readByte();
		if (npc == 0)
			Items.merchantAnswer(s, opt);
		else if (npc == 1 && opt == 1)
			Missions.stageList(s);
		else if (npc == 1 && opt == 2)
			Social.openLobby(s);
		else if (npc == 2 && opt == 1) // a form: the zone's number
			s.send(new Msg(-79).b(3).u("Sang khu nào?").b(0).b(1).u("Số khu").b(1).b(2).b(1).u("Chuyển").b(0).u("Thôi"));
		else if (npc == 3 && opt == 1) {
			String text = in.available() > 0 ? in.readUTF().trim() : "";
			try {
				changeZone(s, Integer.parseInt(text));
			} catch (NumberFormatException e) {
				StandInServer.toast(s, "Số khu không hợp lệ");
			}
		}
	}

	// -119/<sub>
	static void service(Session s, byte sub, DataInputStream in) throws IOException {
		StandInServer srv = s.srv;
		switch (sub) {
		case -83: { // account details {U email/phone, U password}
			String user = in.readUTF().trim(), pass = in.readUTF();
			Model.Account other = srv.accounts.get(user.toLowerCase());
			if (user.length() < 3 || pass.length() < 3)
				s.send(Msg.sub(-119, -83).b(0).u("Tài khoản và mật khẩu phải dài từ 3 ký tự"));
			else if (other != null && other != s.acc)
				s.send(Msg.sub(-119, -83).b(0).u("Tài khoản " + user + " đã có người dùng"));
			else {
				srv.accounts.remove(s.acc.user.toLowerCase());
				s.acc.user = user;
				s.acc.pass = pass;
				s.acc.registered = true;
				srv.accounts.put(user.toLowerCase(), s.acc);
				s.send(Msg.sub(-119, -83).b(1).u("Cập nhật thành công").u(user).u(pass));
			}
			break;
		}
		case -82: { // profile {i player id}
			Model.Hero h = srv.heroes.get(in.readInt());
			if (h == null)
				return;
			int followers = 0; // players who keep him as a friend
			for (Model.Hero o : srv.heroes.values())
				if (o.friends.contains(h.id))
					followers++;
			// as GameNetworkHandler reads it for PlayerInfoScreen: i HP, i _, i experience (the "Lv" line), 8 x i the
			// other cells (attack, armour, range, fire rate, headshot, accuracy, dodge, HP back a second),
			// 5 x i: pk, battles, won, lost, followers
			Msg m = Msg.sub(-119, -82).u(h.name).b(h.level());
			m.i(h.maxHp()).i(0).i(h.exp);
			m.i(h.stat(true)).i(h.stat(false)).i(h.equip[3] == null ? 0 : Missions.GUN_RANGE).i(0).i(0).i(0).i(0).i(0);
			m.i(0).i(0).i(0).i(0).i(followers);
			int worn = 0;
			for (Model.Item it : h.equip)
				if (it != null)
					worn++;
			m.b(worn); // the equipment: template id and its upgrade as experience
			for (Model.Item it : h.equip)
				if (it != null)
					m.b(it.id).i(it.up * 10);
			m.b(0);
			s.send(m);
			break;
		}
		default:
			break;
		}
	}
}
