// Stand-in for the game server, for running and testing the client on loopback.
// The world map's stages (-119/-96), starting a mission (-119/-88), its mobs and their hit points kept
// here, damage from each attack (-118/-124 -> -118/-73), the gun's special earned by hits (-118/-61), the mobs
// hitting back (-118/-76), items they drop and the player picks up (-118/-94) and uses (-118/-71 -> -118/-79), the
// result (-118/-102), the way back to town, and the lucky draw (-119/-75). Squad mates invited on the world map
// (-119/-63) make a group whose owner's start takes them all onto one mission map; "Thoát" leaves it (-119/-62).
// A stage may hold a hostage among the mobs: its fate goes out as -118/-77 {b mob, s -2 saved / -1 lost, b 0, i 0}.
// Stage 0 is the training a new character starts in, on map id 1, which keeps the client in its training mode
// (MapLoader.mapDone false: Stephen speaks, a lost hostage brings "Cứu nhanh"). Stephen's load question
// (-119/-88 {0, b map, U text}) comes on arrival and once it is cleared; its "Có" loads the town. Training has no
// result: its hostage gets its hit points back when lost, and a trainee does not fall.
package stubs;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Random;

final class Missions {
	// id, title, x and y on the 76 x 40 mini-map at 6 pixels a cell (multiples of 6), level needed (the mobs are as
	// strong as it), mob type, hostages; stage 0 is the training, not on the world map
	static final Object[][] STAGES = {
		{ 0, "Bãi tập", 0, 0, 0, 1, 1 },
		{ 1, "Bãi biển", 66, 60, 1, 1, 0 },
		{ 2, "Rừng rậm", 150, 102, 2, 2, 0 },
		{ 3, "Căn cứ địch", 246, 48, 3, 3, 0 },
		{ 4, "Làng chài", 108, 36, 1, 1, 1 },
	};
	static final String[] DIFFS = { "Sơ cấp", "Trung cấp", "Cao cấp" }; // WorldMapScreen.rankNames
	static final int[] DRAW_POOL = { 10, 11, 12, 6, 7, 9, 10, 11, 12 };
	static final int DRAW_PRICE = 50;
	static final int TRAINING = 0;
	private static final Random rnd = new Random();

	static int need(int stage) {
		return (Integer) STAGES[stage][4];
	}

	static boolean hostage(int stage) {
		return (Integer) STAGES[stage][6] > 0;
	}

	// -119/<sub>
	static void service(Session s, byte sub, DataInputStream in) throws IOException {
		if (sub == -96) { // {b 0}: the stages; {b 1, s stage}: one stage's details
			int mode = in.available() > 0 ? in.readByte() : 0;
			if (mode == 0)
				stageList(s);
			else
				stageInfo(s, in.readShort());
		} else if (sub == -75) { // {b cell}
			in.readByte();
			draw(s);
		} else if (sub == -63) { // {i mate}
			invite(s, in.readInt());
		} else if (sub == -62) {
			leaveGroup(s);
		}
	}

	// -119/-63 {i mate}: a squad mate joins the inviter's group (made with the inviter as its owner), with no question
	//  asked -> every member: -119/-63 {b 0, i owner, b n, n x (i id, U name, s gun)}; or the inviter: {b 1, U why not}
	static void invite(Session s, int id) {
		Model.Hero h = s.hero, mate = s.srv.heroes.get(id);
		Session o = s.srv.online(id);
		String err = mate == null || mate == h || h.squad == null || mate.squad != h.squad ? "Chỉ mời được đồng đội trong tiểu đội"
				: o == null ? mate.name + " không trực tuyến"
				: o.group != null && o.group != s.group ? mate.name + " đang ở nhóm khác"
				: o.room != null && !o.room.town() ? mate.name + " đang làm nhiệm vụ" : null;
		if (err != null) {
			s.send(Msg.sub(-119, -63).b(1).u(err));
			return;
		}
		if (s.group == null) {
			s.group = new Model.Group();
			s.group.members.add(s);
		}
		if (o.group == null) {
			s.group.members.add(o);
			o.group = s.group;
		}
		Msg m = Msg.sub(-119, -63).b(0).i(s.group.members.get(0).hero.id).b(s.group.members.size());
		for (Session x : s.group.members)
			m.i(x.hero.id).u(x.hero.name).s(x.hero.part(3));
		for (Session x : s.group.members)
			x.send(m);
	}

	// -119/-62 ("Thoát" on the world map, or gone): out of the group; the others get -119/-62 {i owner, i who left}
	//  (the next member owns it when the owner leaves); a group of one is no group
	static void leaveGroup(Session s) {
		Model.Group g = s.group;
		if (g == null)
			return;
		g.members.remove(s);
		s.group = null;
		for (Session x : g.members)
			x.send(Msg.sub(-119, -62).i(g.members.get(0).hero.id).i(s.hero.id));
		if (g.members.size() == 1)
			g.members.get(0).group = null;
	}

	// -119/-96 mode 0: s n, n x (s id, b open, U title, U text, s x, s y, b k, k x (b difficulty, i _, U name, i score))
	static void stageList(Session s) {
		Msg m = Msg.sub(-119, -96).b(0).s(STAGES.length - 1);
		for (int k = 1; k < STAGES.length; k++) {
			boolean open = s.hero.level() >= need(k);
			m.s(k).b(open ? 1 : 0).u((String) STAGES[k][1]).u(!open ? "Cần cấp " + need(k) : hostage(k) ? "Tiêu diệt quân địch, cứu con tin" : "Tiêu diệt toàn bộ quân địch")
					.s((Integer) STAGES[k][2]).s((Integer) STAGES[k][3]);
			// the best scores of all characters on this stage
			java.util.List<Model.Hero> best = new java.util.ArrayList<>();
			for (Model.Hero h : s.srv.heroes.values())
				if (h.best[k] > 0)
					best.add(h);
			final int stage = k;
			java.util.Collections.sort(best, new java.util.Comparator<Model.Hero>() {
				public int compare(Model.Hero a, Model.Hero b) {
					return b.best[stage] - a.best[stage];
				}
			});
			int n = Math.min(3, best.size());
			m.b(n);
			for (int r = 0; r < n; r++)
				m.b(best.get(r).bestDiff[k]).i(best.get(r).id).u(best.get(r).name).i(best.get(r).best[k]);
		}
		s.send(m);
	}

	// -119/-96 mode 1: s id, b n, n x (U,U,U), n x (b,b,b), b done, b total, n x U difficulty, ub level needed
	static void stageInfo(Session s, int stage) {
		if (stage < 1 || stage >= STAGES.length)
			return;
		Msg m = Msg.sub(-119, -96).b(1).s(stage);
		if (s.hero.level() < need(stage)) {
			m.b(0).b(need(stage));
		} else {
			m.b(DIFFS.length);
			for (int d = 0; d < DIFFS.length; d++)
				m.u(DIFFS[d]).u(mobCount(d) + " " + Art.MOB_NAMES[(Integer) STAGES[stage][5]] + (hostage(stage) ? ", 1 con tin" : "")).u("Thưởng " + bonusCoins(stage, d) + " xu");
			for (int d = 0; d < DIFFS.length; d++)
				m.b(0).b(0).b(0);
			m.b(s.hero.best[stage] > 0 ? 1 : 0).b(1);
			for (String d : DIFFS)
				m.u(d);
			m.b(need(stage));
		}
		s.send(m);
	}

	static int mobCount(int diff) {
		return 3 + diff * 2;
	}

	static int bonusCoins(int stage, int diff) {
		return 20 * need(stage) * (diff + 1);
	}

	// -119/-88 {0, stage, difficulty}: a mission room with its mobs, then the battle map, for the player and the
	//  members of his group; only the group's owner starts
	static void start(Session s, int stage, int diff) {
		if (s.group != null && s.group.members.get(0) != s) {
			s.send(Msg.sub(-119, -88).b(3).u("Chỉ chủ nhóm mới bắt đầu được"));
			return;
		}
		if (stage < 1 || stage >= STAGES.length) {
			s.send(Msg.sub(-119, -88).b(3).u("Không có nhiệm vụ này"));
			return;
		}
		if (s.hero.level() < need(stage)) {
			s.send(Msg.sub(-119, -88).b(3).u("Cần cấp " + need(stage) + " để vào " + STAGES[stage][1]));
			return;
		}
		Model.Room r = room(s, stage, Math.max(0, Math.min(DIFFS.length - 1, diff)));
		Msg m = Msg.sub(-119, -88).b(1).u("Đang vào " + STAGES[stage][1] + "...");
		Art.map(m, stage, false, 20 + stage);
		for (Session o : s.group == null ? java.util.List.of(s) : new java.util.ArrayList<>(s.group.members)) {
			o.group = null; // the group has done its work: the map load clears it on the world map too
			o.pending = r;
			o.send(m);
		}
	}

	// the training: its room, then the map with id 1 (Art.TRAINING_MAP_ID)
	static void training(Session s) {
		s.pending = room(s, TRAINING, 0);
		Msg m = Msg.sub(-119, -88).b(1).u("Đang vào " + STAGES[TRAINING][1] + "...");
		Art.map(m, TRAINING, false, Art.TRAINING_MAP_ID);
		s.send(m);
	}

	// Stephen's load question: -119/-88 {0, b map, U text}; "Có" sends -119/-88 {2, map, 0} (Entry)
	static void ask(Session s, String text) {
		s.send(Msg.sub(-119, -88).b(0).b(Art.TOWN_MAP_ID).u(text));
	}

	// a mission room with the stage's mobs and its hostage
	static Model.Room room(Session s, int stage, int diff) {
		Model.Room r = new Model.Room("mission:" + s.hero.id + ":" + s.srv.nextLobby++, stage, 0);
		r.stage = stage;
		r.diff = diff;
		int type = (Integer) STAGES[stage][5], tier = need(stage), n = mobCount(diff);
		r.mobs = new Model.Mob[n + (hostage(stage) ? 1 : 0)];
		for (int k = 0; k < n; k++) {
			Model.Mob mob = r.mobs[k] = new Model.Mob();
			mob.id = k;
			mob.type = type;
			mob.maxHp = mob.hp = 40 + 30 * tier + 20 * diff;
			mob.x = 450 + k * 220; // a few seconds apart on foot
			mob.row = k % 4;
			mob.atk = 4 + 2 * tier + 6 * diff;
			mob.exp = 10 * tier;
			mob.coins = 5 * tier + 5 * diff;
		}
		if (n < r.mobs.length) { // the hostage, on the back row between the first two mobs
			Model.Mob mob = r.mobs[n] = new Model.Mob();
			mob.id = n;
			mob.type = Art.HOSTAGE;
			mob.kind = Model.Mob.HOSTAGE;
			mob.maxHp = mob.hp = 60;
			mob.x = 560;
			mob.row = 3;
		}
		s.srv.rooms.put(r.key, r);
		return r;
	}

	// -118/<sub>
	static void game(Session s, byte sub, DataInputStream in) throws IOException {
		switch (sub) {
		case -124: attack(s, in); break;
		case -102: // the result popup closed: back to town
			if (s.room != null && !s.room.town() && s.room.over) {
				Town.leaveRoom(s);
				s.hero.hp = s.hero.maxHp();
				s.send(Entry.playerInfo(s.hero));
				Entry.loadTown(s, "Về thành phố...");
			}
			break;
		case -71: battleItem(s, in.readShort()); break;
		case -69: { // {s mob}: where is it and how hurt
			Model.Mob mob = mob(s.room, in.readShort());
			if (mob != null)
				s.send(Msg.sub(-118, -69).s(mob.id).i(mob.hp).s(mob.x).b(mob.row));
			break;
		}
		default: break;
		}
	}

	static Model.Mob mob(Model.Room r, int id) {
		return r == null || id < 0 || id >= r.mobs.length ? null : r.mobs[id];
	}

	static int damage(Model.Hero h, int mode) {
		return (10 + h.stat(true) + (mode >= 2 ? 15 : 0) + rnd.nextInt(5)) * (mode >= 10 ? 2 : 1);
	}

	// how far each attack reaches when the client names no target (knife: PlayerActor's findNearestEnemy(60))
	static final int GUN_RANGE = 400, KNIFE_RANGE = 60, THROW_RANGE = 150, BLAST = 60, COMBO = 3;

	static boolean gun(int action) {
		return action < 2 || action > 5;
	}

	// -118/-124 {b action, b facing, b n, n x (b type (0 player, 1 mob), i id)}; action 0/1/6/7 gun, 2/3 grenade,
	//  4/5 knife, 10/11 the gun's special. With no mob named (the knife sends (0, 0), a grenade with no victim
	//  (-1, -1), a shot with no target none) the attack takes the first mob it reaches on the player's row, a hostage
	//  too, as a grenade hurts one near where it lands; a hostage whose HP run out is lost (-118/-77 {-1}).
	//  -> everyone in the room: -118/-73 {i attacker, b action, b effect, b weapon, s 0, b facing, b n,
	//     n x (b type (1 player, 0 mob), i id, i damage, i hp left)}; a mob on the player's row hits back (-118/-76)
	static void attack(Session s, DataInputStream in) throws IOException {
		Model.Hero h = s.hero;
		Model.Room r = s.room;
		int action = in.readByte(), facing = in.readByte(), n = in.readByte();
		boolean fighting = r != null && !r.town() && !r.over;
		java.util.List<Model.Mob> victims = new java.util.ArrayList<>();
		for (int k = 0; k < n; k++) {
			int type = in.readByte(), id = in.readInt();
			Model.Mob mob = type == 1 && fighting ? mob(r, id) : null;
			if (mob != null && mob.hp > 0 && !victims.contains(mob))
				victims.add(mob);
		}
		if (victims.isEmpty() && fighting) {
			Model.Mob near = ahead(r, h, facing, gun(action) ? GUN_RANGE : action < 4 ? THROW_RANGE : KNIFE_RANGE);
			if (near != null)
				victims.add(near);
		}
		s.srv.log(s, "attack " + action + " facing " + facing + " at " + h.x + "/" + h.row + ": " + victims.size() + " hit");
		if ((action == 2 || action == 3) && !victims.isEmpty()) // a grenade hurts all around where it lands
			for (Model.Mob mob : r.mobs)
				if (mob.hp > 0 && !victims.contains(mob) && Math.abs(mob.x - victims.get(0).x) <= BLAST
						&& Math.abs(mob.row - victims.get(0).row) <= 1)
					victims.add(mob);
		// COMBO shots that hit earn the gun's special: -118/-61 {10} (the client's next shot is action 10)
		if (action >= 10)
			h.combo = 0;
		else if (gun(action) && !victims.isEmpty() && ++h.combo == COMBO)
			s.send(Msg.sub(-118, -61).b(10));
		int supply = action == 2 || action == 3 ? Model.GRENADES : gun(action) ? Model.AMMO : -1; // what it uses up
		boolean emptied = false;
		if (supply >= 0 && h.equip[supply] == null)
			victims.clear(); // nothing left to shoot or throw
		else if (supply >= 0 && --h.equip[supply].qty <= 0) {
			h.equip[supply] = null;
			emptied = true;
		}
		Msg hits = new Msg(0);
		java.util.List<Model.Mob> fallen = new java.util.ArrayList<>();
		for (Model.Mob mob : victims) {
			int dmg = damage(h, action);
			mob.hp = Math.max(0, mob.hp - dmg);
			if (mob.hp == 0 && mob.kind == Model.Mob.HOSTAGE) { // before the hit (a hostage at 0 HP leaves the client's map)
				StandInServer.broadcast(r, fate(mob, -1), null);
				if (r.stage == TRAINING) { // it can still be saved: its hit points back, -118/-69 {s mob, i hp, s x, b row}
					mob.hp = mob.maxHp;
					StandInServer.broadcast(r, Msg.sub(-118, -69).s(mob.id).i(mob.hp).s(mob.x).b(mob.row), null);
				}
			} else if (mob.hp == 0)
				fallen.add(mob);
			hits.b(0).i(mob.id).i(dmg).i(mob.hp);
		}
		int weapon = Art.tpl(h.part(action == 4 || action == 5 ? 4 : 3)).sub; // the client counts a shot when it is the gun's
		Msg m = Msg.sub(-118, -73).i(h.id).b(action).b(0).b(weapon).s(0).b(facing).b(victims.size()).raw(hits.bytes());
		if (r != null)
			StandInServer.broadcast(r, m, null);
		else
			s.send(m);
		for (Model.Mob mob : fallen)
			killed(s, r, mob);
		if (emptied) // the client counts its shots and grenades again from the equipment (MapScreen.refreshAmmo)
			s.send(Items.list(h, 0));
		if (!fighting)
			return;
		boolean cleared = true;
		for (Model.Mob mob : r.mobs)
			if (mob.hp > 0 && mob.kind != Model.Mob.HOSTAGE)
				cleared = false;
		if (cleared) {
			for (Model.Mob mob : r.mobs)
				if (mob.hp > 0 && mob.kind == Model.Mob.HOSTAGE) // saved: it walks to the truck
					StandInServer.broadcast(r, fate(mob, -2), null);
			if (r.stage != TRAINING)
				finish(r, true);
			else {
				r.over = true;
				ask(s, "Tốt lắm, con tin đã an toàn! Anh vào thành phố chứ?");
			}
			return;
		}
		// the nearest living mob on the player's row, facing him from the right as the mobs stand, shoots back
		Model.Mob shooter = null;
		for (Model.Mob mob : r.mobs)
			if (mob.hp > 0 && mob.kind != Model.Mob.HOSTAGE && mob.row == h.row && mob.x > h.x && mob.x - h.x <= GUN_RANGE
					&& (shooter == null || mob.x < shooter.x))
				shooter = mob;
		if (shooter != null) {
			int dmg = Math.max(1, shooter.atk - h.stat(false) / 4);
			h.hp = Math.max(r.stage == TRAINING ? 1 : 0, h.hp - dmg); // a trainee does not fall
			// {i mob, b action 0, b animation 0, b attack type 8 (a bullet), s its range, b facing -1, b 1, b 1 player,
			//  i id, i damage, i hp left}
			StandInServer.broadcast(r, Msg.sub(-118, -76).i(shooter.id).b(0).b(0).b(8).s(GUN_RANGE).b(-1).b(1).b(1).i(h.id).i(dmg).i(h.hp), null);
			if (h.hp == 0) {
				StandInServer.broadcast(r, Msg.sub(-118, -125).i(h.id).b(3), null); // he falls
				boolean standing = false; // the mission is lost when the last one standing falls
				for (Session o : r.in)
					standing |= o.hero.hp > 0;
				if (!standing)
					finish(r, false);
			}
		}
	}

	// -118/-77 {b mob, s fate, b 0, i 0}: a hostage saved (-2) or lost (-1) (Mob.handleResult)
	static Msg fate(Model.Mob hostage, int fate) {
		return Msg.sub(-118, -77).b(hostage.id).s(fate).b(0).i(0);
	}

	// the first living mob on the player's row in the facing direction within range
	static Model.Mob ahead(Model.Room r, Model.Hero h, int facing, int range) {
		Model.Mob best = null;
		for (Model.Mob mob : r.mobs) {
			int d = (mob.x - h.x) * (facing < 0 ? -1 : 1);
			if (mob.hp > 0 && mob.row == h.row && d >= -20 && d <= range && (best == null || d < (best.x - h.x) * (facing < 0 ? -1 : 1)))
				best = mob;
		}
		return best;
	}

	// a mob fell: its experience and coins go to the player who felled it (-118/-99 kinds 0 and 1)
	static void killed(Session s, Model.Room r, Model.Mob mob) {
		Model.Hero h = s.hero;
		h.exp += mob.exp;
		h.coins += mob.coins;
		r.kills++;
		r.exp += mob.exp;
		r.coins += mob.coins;
		s.send(Msg.sub(-118, -99).i(h.id).b(0).i(mob.exp).s(0).s(0));
		s.send(Msg.sub(-118, -99).i(h.id).b(1).i(mob.coins).s(mob.x).s(Art.rowY(mob.row)));
		// it leaves a medical kit where it fell: -118/-94 {s drop, b 0, ub x / 16, b 0, s icon, s 0, b 0}
		r.drops.add(new int[] { DROP, mob.x });
		StandInServer.broadcast(r, Msg.sub(-118, -94).s(r.drops.size() - 1).b(0).b(mob.x >> 4).b(0).s(DROP).s(0).b(0), null);
	}

	static final int DROP = 10, PICK_RANGE = 24;

	// -118/-127 moved: a dropped item the player walks over is his: -118/-94 {s drop, b 1, i player} (it flies to
	// him), into the carried things of his equipment (else the bag); -119/-110 tab 0 again
	static void moved(Session s) {
		Model.Room r = s.room;
		if (r == null || r.town() || r.over)
			return;
		for (int k = 0; k < r.drops.size(); k++) {
			int[] d = r.drops.get(k);
			if (d[0] < 0 || Math.abs(d[1] - s.hero.x) > PICK_RANGE)
				continue;
			if (!carry(s.hero, d[0]) && !s.hero.give(d[0], 1))
				continue;
			StandInServer.broadcast(r, Msg.sub(-118, -94).s(k).b(1).i(s.hero.id), null);
			d[0] = -1;
			s.send(Items.list(s.hero, 0));
		}
	}

	// into a carried slot of the equipment, on a stack of the same item or an empty one
	static boolean carry(Model.Hero h, int id) {
		for (int k = Model.CARRIED; k < h.equip.length; k++)
			if (h.equip[k] != null && h.equip[k].id == id) {
				h.equip[k].qty++;
				return true;
			}
		for (int k = Model.CARRIED; k < h.equip.length; k++)
			if (h.equip[k] == null) {
				h.equip[k] = new Model.Item(id, 1);
				return true;
			}
		return false;
	}

	// -118/-102 {b rank (1 won, -1 lost), i exp, i coins, i bonus exp, i bonus coins, i score, i level, b 0,
	//  [b 1, s item, i count]} to everyone on the mission map
	static void finish(Model.Room r, boolean won) {
		r.over = true;
		int bonusExp = won ? 20 * need(r.stage) * (r.diff + 1) : 0, bonusCoins = won ? bonusCoins(r.stage, r.diff) : 0;
		int score = r.kills * 10 + (won ? 50 * (r.diff + 1) : 0);
		for (Session s : r.in) {
			Model.Hero h = s.hero;
			h.exp += bonusExp;
			h.coins += bonusCoins;
			if (score > h.best[r.stage]) {
				h.best[r.stage] = score;
				h.bestDiff[r.stage] = r.diff;
			}
			Msg m = Msg.sub(-118, -102).b(won ? 1 : -1).i(r.exp).i(r.coins).i(bonusExp).i(bonusCoins).i(score).i(h.level()).b(0);
			if (won) {
				h.draws++;
				if (h.give(10, 1))
					m.b(1).s(10).i(1);
			}
			s.send(m);
		}
	}

	// -118/-71 {s item id}: a thing carried in the equipment used in battle (a medical kit heals)
	//  -> -118/-79 {i player, b equipment slot, b effect 0, i heal} to the room
	static void battleItem(Session s, int id) {
		Model.Hero h = s.hero;
		Model.Room r = s.room;
		int slot = -1;
		for (int k = Model.CARRIED; k < h.equip.length; k++)
			if (h.equip[k] != null && h.equip[k].id == id)
				slot = k;
		if (slot < 0 || r == null || r.town() || r.over || Art.tpl(id).use != 1)
			return;
		int heal = Math.min(50, h.maxHp() - h.hp);
		h.hp += heal;
		StandInServer.broadcast(r, Msg.sub(-118, -79).i(h.id).b(slot).b(0).i(heal), null);
		if (--h.equip[slot].qty <= 0)
			h.equip[slot] = null;
	}

	// -119/-75 {b cell}: one draw (free after a won mission, else 50 coins); the drawn item goes in the bag
	//  -> -119/-75 {b 1, s item, i coins won, 8 x s the other cells} or {b 0} (closes the draw)
	static void draw(Session s) {
		Model.Hero h = s.hero;
		if (h.freeSlot() < 0) {
			StandInServer.toast(s, "Hành trang đầy");
			s.send(Msg.sub(-119, -75).b(0));
			return;
		}
		int price = h.draws > 0 ? 0 : DRAW_PRICE;
		if (price > 0 && !Items.pay(s, price, 0)) {
			StandInServer.toast(s, "Cần " + DRAW_PRICE + " xu để mở");
			s.send(Msg.sub(-119, -75).b(0));
			return;
		}
		if (price == 0)
			h.draws--;
		int pick = rnd.nextInt(DRAW_POOL.length);
		h.give(DRAW_POOL[pick], 1);
		Msg m = Msg.sub(-119, -75).b(1).s(DRAW_POOL[pick]).i(0); // no coins won besides the item
		for (int k = 0; k < DRAW_POOL.length; k++)
			if (k != pick)
				m.s(DRAW_POOL[k]);
		s.send(m);
		s.send(Items.list(h, 1)); // the bag with it
	}
}
