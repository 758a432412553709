// Stand-in for the game server, for running and testing the client on loopback.
// What the stand-in holds in memory: accounts, characters with their items and money, rooms (a map zone or
// a mission with its mobs), squads and party lobbies. Nothing is invented: every player is an account made
// through the client.
package stubs;

import java.util.ArrayList;
import java.util.List;

final class Model {
	static final int EQUIP_SLOTS = 5, BAG_SLOTS = 40, ZONES = 10;
	// worn after the five parts: the gun's ammunition (category 5) and the grenades (category 6), which the
	// client counts from the equipment list (MapScreen.refreshAmmo)
	static final int AMMO = 5, GRENADES = 6;
	// then a few carried things used from the equipment (Art cat 10, "Dùng")
	static final int CARRIED = 7, CARRY_SLOTS = 3;
	// the warehouse (Kho): its slots and how many are open at first; the supplies kept for the player (Tiếp tế)
	static final int STORE_SLOTS = 30, STORE_OPEN = 5, SUPPLY_SLOTS = 10;
	static final long DAY_MS = 86400000L;

	static final class Account {
		int id;
		String user, pass;
		boolean registered;
		Hero hero;
		Session online;
	}

	static final class Item {
		int id, qty = 1, dur = 100, up, imp; // imp: improvements done (Items.GAINS)
		long until, ready;                   // the end of its rental (0: not rented) and of its wait (0: none), in ms

		Item(int id, int qty) {
			this.id = id;
			this.qty = qty;
			Art.Tpl t = Art.tpl(id);
			if (t != null && t.days > 0)
				until = System.currentTimeMillis() + t.days * DAY_MS;
		}

		// a rental's days left, rounded up; -1 once it ran out; 0 when it is not rented
		int daysLeft() {
			long left = until - System.currentTimeMillis();
			return until == 0 ? 0 : left <= 0 ? -1 : (int) ((left + DAY_MS - 1) / DAY_MS);
		}

		// the seconds left of its wait (an improvement under way); an improvement whose wait is over is done
		int waitLeft() {
			long left = ready - System.currentTimeMillis();
			if (ready != 0 && left <= 0) {
				ready = 0;
				imp++;
			}
			return ready == 0 ? 0 : (int) ((left + 999) / 1000);
		}
	}

	static final class Hero {
		int id, exp, coins = 1000, gold = 20, hp, x = 200, row = 1, state, zone, draws, townX = -1, townRow;
		String name;
		Account acc;
		final Item[] equip = new Item[CARRIED + CARRY_SLOTS];
		final Item[] bag = new Item[BAG_SLOTS];
		int unlocked = 20;
		final Item[] store = new Item[STORE_SLOTS];
		int storeOpen = STORE_OPEN;
		final Item[] supplies = new Item[SUPPLY_SLOTS];
		final java.util.Map<Integer, Long> hairs = new java.util.HashMap<>(); // hair id -> end of its days (ms)
		int hair = -1;           // the hair worn: the look's first part while its days last
		final List<Integer> friends = new ArrayList<>();
		Squad squad;
		final int[] best = new int[Missions.STAGES.length];
		final int[] bestDiff = new int[Missions.STAGES.length]; // the difficulty of that best score
		int combo;               // shots that hit since the last special; Missions.COMBO of them earn it (-118/-61)
		boolean reachedTown;     // he has been in the town: he logs in there, not in training

		int level() {
			return 1 + exp / 100;
		}

		int stat(boolean atk) {
			int v = 0;
			for (int k = 0; k < EQUIP_SLOTS; k++) { // the worn parts
				Item it = equip[k];
				if (it != null) {
					Art.Tpl t = Art.tpl(it.id);
					v += (atk ? t.atk : t.armor) + (atk && t.atk > 0 || !atk && t.armor > 0 ? it.up * 2 : 0);
				}
			}
			return v;
		}

		int maxHp() {
			return 100 + stat(false) * 2;
		}

		int part(int slot) {
			int days = hairDays(hair);
			if (slot == 0 && (days > 0 || days == -2))
				return hair;
			return equip[slot] == null ? slot + 1 : equip[slot].id;
		}

		// as the hair shop lists it: days left, -2 for good, 0 once they ran out, -1 when not owned
		int hairDays(int id) {
			Long end = hairs.get(id);
			long left = end == null ? 0 : end - System.currentTimeMillis();
			return end == null ? -1 : end == Long.MAX_VALUE ? -2 : left <= 0 ? 0 : (int) ((left + DAY_MS - 1) / DAY_MS);
		}

		int freeSlot() {
			for (int i = 0; i < unlocked; i++)
				if (bag[i] == null)
					return i;
			return -1;
		}

		// puts an item in the bag, on an existing stack if it stacks; false when the bag is full
		boolean give(int id, int qty) {
			if (Art.tpl(id).rank == 1)
				for (int i = 0; i < unlocked; i++)
					if (bag[i] != null && bag[i].id == id) {
						bag[i].qty += qty;
						return true;
					}
			int slot = freeSlot();
			if (slot < 0)
				return false;
			bag[slot] = new Item(id, qty);
			return true;
		}
	}

	static final class Mob {
		static final int HOSTAGE = 3; // the kind of a hostage, as the client reads it (Mob.mobKind, its template's kind)
		int id, type, kind = 1, hp, maxHp, x, row, atk, exp, coins;
	}

	static final class Room {
		final String key;
		final int map;          // the modeNormal the client echoes on join: 0 = town, else a stage id
		final int zone;
		final List<Session> in = new ArrayList<>();
		Mob[] mobs = new Mob[0];
		int stage = -1, diff, kills, exp, coins;
		boolean over;
		final List<int[]> drops = new ArrayList<>(); // items lying on a mission map: {item id, x}

		Room(String key, int map, int zone) {
			this.key = key;
			this.map = map;
			this.zone = zone;
		}

		boolean town() {
			return stage < 0;
		}
	}

	static final class Squad {
		int id, icon, leader;
		String name;
		final List<Integer> members = new ArrayList<>(), requests = new ArrayList<>();
	}

	// players who start a mission together (world map "Mời"); the first is its owner, who starts it
	static final class Group {
		final List<Session> members = new ArrayList<>();
	}

	static final class Lobby {
		int id;
		final List<Session> members = new ArrayList<>();
	}
}
