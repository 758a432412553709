// Stand-in for the game server, for running and testing the client on loopback.
// Friends (-119/-93 list, -119/-84 request/accept, -119/-90 remove, -119/-92 private message), squads
// (-119/-72 create, -73 mine, -68 list, -71/-60 ask/withdraw, -57/-59/-58 requests, -61 kick, -70 leave, -66 chat,
// -65/-64 room open/closed) and the party lobby (-119/-77 who to invite, -118/-68 invitation, -118/-72 roster,
// -118/-91 chat, -119/-117 {11} leave). Only accounts made on this stand-in take part.
package stubs;

import java.io.DataInputStream;
import java.io.IOException;

final class Social {
	static final int ICONS = 8;

	// -119/<sub>
	static void service(Session s, byte sub, DataInputStream in) throws IOException {
		StandInServer srv = s.srv;
		Model.Hero h = s.hero;
		Model.Squad q = h.squad;
		switch (sub) {
		case -93: // friend list
			s.send(friends(s));
			break;
		case -90: { // {i id}: remove a friend, on both sides (the other sees it when he next opens his list)
			int id = in.readInt();
			h.friends.remove(Integer.valueOf(id));
			Model.Hero other = srv.heroes.get(id);
			if (other != null)
				other.friends.remove(Integer.valueOf(h.id));
			s.send(friends(s));
			break;
		}
		case -92: { // {b 1, U text, i friend}
			in.readByte();
			String text = in.readUTF();
			int to = in.readInt();
			Session o = srv.online(to);
			if (o == null)
				StandInServer.toast(s, "Người này không trực tuyến");
			else if (!text.trim().equals(""))
				o.send(Msg.sub(-119, -92).b(1).i(h.id).u(h.name).u(text));
			break;
		}
		case -84: { // {b 0, i id}: invite (lobby) or friend request; {b 1, i id, b 1}: accept a friend request
			int mode = in.readByte(), id = in.readInt();
			Model.Hero other = srv.heroes.get(id);
			Session o = srv.online(id);
			if (other == null || other == h)
				return;
			if (mode == 0) {
				if (o == null)
					StandInServer.toast(s, other.name + " không trực tuyến");
				else if (s.lobby != null)
					o.send(Msg.sub(-118, -68).b(1).b(1).i(h.id).u(h.name + " mời anh vào phòng chờ"));
				else if (h.friends.contains(id))
					StandInServer.toast(s, other.name + " đã là bạn của anh");
				else
					o.send(Msg.sub(-119, -84).b(0).i(h.id).u(h.name + " muốn kết bạn với anh"));
			} else {
				if (!h.friends.contains(id))
					h.friends.add(id);
				if (!other.friends.contains(h.id))
					other.friends.add(h.id);
				s.send(friends(s));
				if (o != null) {
					StandInServer.toast(o, h.name + " đã đồng ý kết bạn");
					o.send(friends(o));
				}
			}
			break;
		}
		case -77: { // the online friends the lobby can invite
			java.util.List<Model.Hero> list = new java.util.ArrayList<>();
			for (int id : h.friends) {
				Session o = srv.online(id);
				if (o != null && o.lobby != s.lobby)
					list.add(o.hero);
			}
			Msg m = Msg.sub(-119, -77).b(list.size());
			for (Model.Hero f : list)
				m.i(f.id).u(f.name).s(f.part(0)).s(f.part(1)).s(f.part(2)).s(f.part(3));
			s.send(m);
			break;
		}
		case -117: // {b 11}: leave the party lobby
			if (in.readByte() == 11 && s.lobby != null) {
				leaveLobby(s);
				Town.join(s, Town.townRoom(srv, h.zone));
			}
			break;
		case -72: { // {b mode, U name, [s icon]}: 3 = the emblems, 4 = create
			int mode = in.readByte();
			String name = in.readUTF().trim();
			if (mode == 3) {
				Msg m = Msg.sub(-119, -72).b(3).s(ICONS);
				for (int k = 0; k < ICONS; k++)
					m.s(k);
				s.send(m);
			} else if (mode == 4) {
				int icon = in.readShort();
				String err = q != null ? "Anh đã ở trong một tiểu đội" : name.length() < 3 || name.length() > 16 ? "Tên tiểu đội dài từ 3 đến 16 ký tự" : null;
				for (Model.Squad other : srv.squads.values())
					if (other.name.equalsIgnoreCase(name))
						err = "Tên tiểu đội đã có";
				if (err != null) {
					s.send(Msg.sub(-119, -72).b(1).u(err));
					return;
				}
				q = new Model.Squad();
				q.id = srv.nextSquad++;
				q.name = name;
				q.icon = icon;
				q.leader = h.id;
				q.members.add(h.id);
				srv.squads.put(q.id, q);
				joined(srv, q, h);
				s.send(Msg.sub(-119, -72).b(0));
			}
			break;
		}
		case -73: // my squad: s id, U name, i leader, i 0, s emblem, b n, n x (i id, U name, s level, s exp, s -1)
			if (q == null) {
				StandInServer.toast(s, "Anh chưa ở trong tiểu đội nào");
				s.send(Msg.sub(-119, -73).s(-1));
			} else {
				Msg m = Msg.sub(-119, -73).s(q.id).u(q.name).i(q.leader).i(0).s(q.icon).b(q.members.size());
				for (int id : q.members) {
					Model.Hero mh = srv.heroes.get(id);
					m.i(id).u(mh.name).s(mh.level()).s(Math.min(mh.exp, Short.MAX_VALUE)).s(-1);
				}
				s.send(m);
			}
			break;
		case -68: { // all squads: s n, n x (s id, U name, i leader level, s members, s emblem, b asked)
			Msg m = Msg.sub(-119, -68).s(srv.squads.size());
			for (Model.Squad o : srv.squads.values())
				m.s(o.id).u(o.name).i(srv.heroes.get(o.leader).level()).s(o.members.size()).s(o.icon).b(o.requests.contains(h.id) ? 1 : 0);
			s.send(m);
			break;
		}
		case -71: { // {s squad}: ask to join
			Model.Squad o = srv.squads.get((int) in.readShort());
			if (o == null)
				s.send(Msg.sub(-119, -71).b(1).u("Không có tiểu đội này"));
			else if (q != null)
				s.send(Msg.sub(-119, -71).b(1).u("Anh đã ở trong một tiểu đội"));
			else {
				boolean fresh = !o.requests.contains(h.id);
				if (fresh)
					o.requests.add(h.id);
				s.send(Msg.sub(-119, -71).b(0)); // the client says "Đã gửi yêu cầu" itself
				Session leader = srv.online(o.leader);
				if (fresh && leader != null) {
					StandInServer.toast(leader, h.name + " xin vào tiểu đội");
					requestsChanged(srv, o);
				}
			}
			break;
		}
		case -60: { // {s squad}: take the request back
			Model.Squad o = srv.squads.get((int) in.readShort());
			if (o != null && o.requests.remove(Integer.valueOf(h.id))) {
				s.send(Msg.sub(-119, -60).b(0));
				requestsChanged(srv, o);
			} else
				s.send(Msg.sub(-119, -60).b(1).u("Anh chưa xin vào tiểu đội này"));
			break;
		}
		case -57: // the leader's list of requests
			if (q != null && q.leader == h.id)
				s.send(requests(srv, q));
			break;
		case -59: case -58: { // {i id}: accept / refuse a request
			int id = in.readInt();
			Model.Hero r = srv.heroes.get(id);
			if (q == null || q.leader != h.id || r == null || !q.requests.remove(Integer.valueOf(id))) {
				s.send(Msg.sub(-119, sub).b(1).u("Không có yêu cầu này"));
				return;
			}
			Session o = srv.online(id);
			if (sub == -59 && r.squad == null) {
				for (Model.Squad other : srv.squads.values())
					if (other.requests.remove(Integer.valueOf(id)))
						requestsChanged(srv, other);
				q.members.add(id);
				joined(srv, q, r);
				if (o != null)
					StandInServer.toast(o, "Anh đã vào tiểu đội " + q.name);
			} else if (o != null) {
				StandInServer.toast(o, "Tiểu đội " + q.name + " từ chối yêu cầu");
			}
			s.send(Msg.sub(-119, sub).b(0));
			break;
		}
		case -61: { // {i id}: the leader removes a member
			int id = in.readInt();
			Model.Hero r = srv.heroes.get(id);
			if (q == null || q.leader != h.id || id == h.id || r == null || !q.members.contains(id)) {
				s.send(Msg.sub(-119, -61).b(1).u("Không đuổi được người này"));
				return;
			}
			left(srv, q, r);
			Session o = srv.online(id);
			if (o != null)
				o.send(Msg.sub(-119, -61).b(2));
			s.send(Msg.sub(-119, -61).b(0));
			break;
		}
		case -70: // leave the squad
			if (q == null) {
				s.send(Msg.sub(-119, -70).b(1).u("Anh không ở trong tiểu đội nào"));
				return;
			}
			left(srv, q, h);
			s.send(Msg.sub(-119, -70).b(0));
			break;
		case -66: { // {U text}: squad chat, to every member online
			String text = in.readUTF();
			if (q != null && !text.trim().equals(""))
				for (int id : q.members) {
					Session o = srv.online(id);
					if (o != null)
						o.send(Msg.sub(-119, -66).i(h.id).u(text));
				}
			break;
		}
		case -65: case -64: // the squad room opened / closed: the other members online are told
			if (q != null)
				for (int id : q.members) {
					Session o = srv.online(id);
					if (o != null && o != s)
						o.send(Msg.sub(-119, sub).i(h.id));
				}
			break;
		default:
			break;
		}
	}

	// -119/-57, the leader's list of requests: s n, n x (i id, U name, i level, i 0)
	static Msg requests(StandInServer srv, Model.Squad q) {
		Msg m = Msg.sub(-119, -57).s(q.requests.size());
		for (int id : q.requests) {
			Model.Hero r = srv.heroes.get(id);
			m.i(id).u(r.name).i(r.level()).i(0);
		}
		return m;
	}

	// a request came or went: the leader online gets his list anew (RoomChatScreen asks for it only once)
	static void requestsChanged(StandInServer srv, Model.Squad q) {
		Session leader = srv.online(q.leader);
		if (leader != null)
			leader.send(requests(srv, q));
	}

	static void joined(StandInServer srv, Model.Squad q, Model.Hero h) {
		h.squad = q;
		Session o = srv.online(h.id);
		if (o != null)
			Items.changedLook(o);
	}

	static void left(StandInServer srv, Model.Squad q, Model.Hero h) {
		q.members.remove(Integer.valueOf(h.id));
		h.squad = null;
		if (q.members.isEmpty())
			srv.squads.remove(q.id);
		else if (q.leader == h.id)
			q.leader = q.members.get(0);
		Session o = srv.online(h.id);
		if (o != null)
			Items.changedLook(o);
	}

	// -119/-93: b 0, b n, n x (i id, U name, z online, b detail, [detail 1: s torso, s leg, s arm, s gun, b 0])
	static Msg friends(Session s) {
		Msg m = Msg.sub(-119, -93).b(0).b(s.hero.friends.size());
		for (int id : s.hero.friends) {
			Model.Hero f = s.srv.heroes.get(id);
			boolean on = s.srv.online(id) != null;
			m.i(id).u(f.name).z(on).b(on ? 1 : 0);
			if (on)
				m.s(f.part(0)).s(f.part(1)).s(f.part(2)).s(f.part(3)).b(0);
		}
		return m;
	}

	// ---- party lobby ----
	// a member as -118/-72 lists them: i id, U name, i side (1 = Đội 1, -1 = Đội 2), s torso, s leg, s arm
	static Msg member(Msg m, Session o) {
		return m.i(o.hero.id).u(o.hero.name).i(o.lobby.members.indexOf(o) % 2 == 0 ? 1 : -1).s(o.hero.part(0)).s(o.hero.part(1)).s(o.hero.part(2));
	}

	static void roster(Session s) {
		Msg m = Msg.sub(-118, -72).b(0).b(s.lobby.members.size());
		for (Session o : s.lobby.members)
			member(m, o);
		s.send(m);
	}

	// from the commander's dialog: a new lobby with the player in it
	static void openLobby(Session s) {
		if (s.lobby == null) {
			s.lobby = new Model.Lobby();
			s.lobby.id = s.srv.nextLobby++;
			s.lobby.members.add(s);
		}
		roster(s);
	}

	// -118/-68 {b 1, i inviter}: accept (anything else declines)
	static void game(Session s, byte sub, DataInputStream in) throws IOException {
		if (sub == -68) {
			int accept = in.readByte(), inviter = in.readInt();
			Session o = s.srv.online(inviter);
			if (o == null || o.lobby == null) {
				StandInServer.toast(s, "Phòng chờ không còn");
				return;
			}
			if (accept != 1) {
				StandInServer.toast(o, s.hero.name + " từ chối lời mời");
				return;
			}
			leaveLobby(s);
			Model.Lobby l = o.lobby;
			l.members.add(s);
			s.lobby = l;
			for (Session x : l.members)
				if (x != s)
					x.send(member(Msg.sub(-118, -72).b(1), s));
			roster(s);
		} else if (sub == -91) { // chat in the lobby: the others see it (the sender shows its own bubble)
			String text = in.readUTF();
			if (!text.trim().equals(""))
				for (Session x : s.lobby.members)
					if (x != s)
						x.send(Msg.sub(-118, -91).i(s.hero.id).u(text));
		}
	}

	static void leaveLobby(Session s) {
		Model.Lobby l = s.lobby;
		if (l == null)
			return;
		l.members.remove(s);
		s.lobby = null;
		for (Session x : l.members)
			x.send(Msg.sub(-118, -72).b(2).i(s.hero.id).u("").b(0));
	}
}
