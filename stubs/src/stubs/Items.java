// Stand-in for the game server, for running and testing the client on loopback.
// The equipment (tab 0) and bag (tab 1) lists, item details, equip / take off, use, delete, shop and
// buy, more bag slots, renewing a rented item, upgrade, improve and dismantle, the supplies, the warehouse, the
// fashion and hair shops; coins and gold kept per character; the merchant's options.
package stubs;

import java.io.DataInputStream;
import java.io.IOException;

final class Items {
	static final int SLOT_PRICE = 5, SLOTS_PER_BUY = 5;
	// the merchant's options and what each opens: a shop of a kind (-119/-98; InventoryScreen titles 1 QUẦN ÁO, 2 SÚNG,
	// 3 VẬT PHẨM, 8 THỜI TRANG, 100 TÓC) or, as a negative, a list of the bag screen (-119/-110 mode 3 upgrade,
	// 5 dismantle, 4 improve, 6 supplies, 10 the warehouse)
	static final String[] MERCHANT = { "Quần áo", "Súng", "Vật phẩm", "Nâng cấp", "Rã đồ", "Cải tiến", "Tiếp tế", "Kho",
			"Thời trang", "Tóc" };
	static final int[] OPENS = { 1, 2, 3, -3, -5, -4, -6, -10, 8, 100 };
	// the fashion shop's clothes; the shop kinds there are (any other kind sells everything)
	static final java.util.List<Integer> FASHION = java.util.List.of(17, 18), KINDS = java.util.List.of(1, 2, 3, 8, 100);
	// an improvement adds the next of these stats (guns and knives, the rest), GAIN each; it costs coins and is done
	// after a wait of IMPROVE_WAIT seconds, or at once for FAST_PRICE gold
	static final int[][] GAINS = { { 2, 3 }, { 14, 16 } };
	static final int GAIN = 5, IMPROVE_WAIT = 3600, FAST_PRICE = 5;
	// dismantling gives one of four stacks of this item, with this chance (x 100) and price (coins)
	static final int SCRAP = 12, SCRAP_CHANCE = 10000, SCRAP_COST = 0;
	static final int[] SCRAP_COUNTS = { 1, 2, 3, 5 };
	static final java.util.Random rnd = new java.util.Random();

	// the merchant (NPC 0): -79 {b npc, U text, b 0, b 0 fields, b n, n x (b option, U label)}
	static void merchant(Session s) {
		Msg m = new Msg(-79).b(0).u("Anh cần gì?").b(0).b(0).b(MERCHANT.length);
		for (int k = 0; k < MERCHANT.length; k++)
			m.b(k + 1).u(MERCHANT[k]);
		s.send(m);
	}

	static void merchantAnswer(Session s, int option) {
		if (option < 1 || option > OPENS.length)
			return;
		int opens = OPENS[option - 1];
		s.atStore = opens == -10;
		if (opens > 0)
			shop(s, opens);
		else
			s.send(list(s.hero, -opens));
	}

	// -119/<sub>
	static void service(Session s, byte sub, DataInputStream in) throws IOException {
		Model.Hero h = s.hero;
		switch (sub) {
		case -110: { // {b tab}; the bag's own screen asks for tab 0
			int tab = in.readByte();
			if (tab == 0)
				s.atStore = false;
			s.send(list(h, tab));
			break;
		}
		case -87: // {b tab, b group, b slot}
			details(s, in.readByte(), in.readByte(), in.readByte());
			break;
		case -108: // {b mode, b slot}: 0 take off, 1/2 put on, 6 a supply out, 10 into the warehouse, 20 out of it
			move(s, in.readByte(), in.readByte());
			break;
		case -113: { // {b tab, b slot}: delete
			int tab = in.readByte(), slot = in.readByte();
			Model.Item[] arr = tab == 0 ? h.equip : h.bag;
			if (slot >= 0 && slot < arr.length && arr[slot] != null) {
				arr[slot] = null;
				if (tab == 0 && slot < Model.EQUIP_SLOTS)
					changedLook(s);
			}
			s.send(Msg.sub(-119, -113));
			s.send(list(h, tab == 0 ? 0 : 1));
			break;
		}
		case -112: { // {b 0}: the question; {b 1, b n}: buy the slots (priced in gold: the client shows "lượng"). The
			// warehouse's "Mở" asks the same while it is open: its slots, then its list
			int mode = in.readByte();
			boolean store = s.atStore;
			if (mode == 0)
				s.send(Msg.sub(-119, -112).b(0).i(SLOT_PRICE).u("Mở thêm " + SLOTS_PER_BUY + (store ? " ô kho" : " ô hành trang")
						+ " với giá " + SLOT_PRICE + " lượng?"));
			else {
				int open = store ? h.storeOpen : h.unlocked, most = store ? Model.STORE_SLOTS : Model.BAG_SLOTS;
				if (open >= most)
					StandInServer.toast(s, store ? "Kho đã mở hết" : "Hành trang đã mở hết");
				else if (!pay(s, SLOT_PRICE, 1))
					StandInServer.toast(s, "Không đủ lượng");
				else if (store)
					h.storeOpen = Math.min(most, open + SLOTS_PER_BUY);
				else
					h.unlocked = Math.min(most, open + SLOTS_PER_BUY);
				s.send(Msg.sub(-119, -112).b(1).b(h.unlocked));
				if (store)
					s.send(list(h, 10));
			}
			break;
		}
		case -100: // {s id, b currency (0 coins, 1 gold), b option}
			buy(s, in.readShort(), in.readByte());
			break;
		case -99: { // {i id}: buy one more of a consumable
			Art.Tpl t = Art.tpl(in.readInt());
			if (t == null || t.rank != 1)
				return;
			String text = buyOne(s, t, t.coins > 0 ? 0 : 1);
			s.send(Msg.sub(-119, -99).i(-1).u(text == null ? "Đã mua " + t.name : text));
			s.send(list(h, 1));
			break;
		}
		case -98: // {b shop}
			shop(s, in.readByte());
			break;
		case -86: { // {b tab, b slot, b group, b currency}: tab 3 upgrade, 4 and 6 improve
			int tab = in.readByte(), slot = in.readByte(), group = in.readByte();
			if (tab == 4 || tab == 6) {
				improve(s, tab, slot, group);
				break;
			}
			Model.Item it = item(h, tab, slot);
			int ok = 0;
			if (it == null || !upgradable(it))
				StandInServer.toast(s, "Không nâng cấp được");
			else if (!pay(s, upgradeCost(it), 0))
				StandInServer.toast(s, "Không đủ xu");
			else {
				it.up++;
				ok = 1;
				if (tab == 0)
					changedLook(s);
			}
			Msg m = Msg.sub(-119, -86).b(tab).b(group).b(ok);
			if (ok == 1)
				m.b(slot);
			s.send(m);
			if (ok == 1 && tab == 3) // the list again, with the new "+n"
				s.send(list(h, 3));
			break;
		}
		case -85: { // dismantle {b bag slot}
			int slot = in.readByte();
			Model.Item it = item(h, 1, slot);
			if (it == null || !dismantlable(it)) {
				s.send(Msg.sub(-119, -85).b(-1).u("Không rã được vật phẩm này"));
				return;
			}
			if (!pay(s, SCRAP_COST, 0)) {
				s.send(Msg.sub(-119, -85).b(-1).u("Không đủ xu"));
				return;
			}
			h.bag[slot] = null;
			if (rnd.nextInt(10000) >= SCRAP_CHANCE) {
				s.send(Msg.sub(-119, -85).b(slot).u("Rã " + Art.tpl(it.id).name + " thất bại"));
				return;
			}
			int n = SCRAP_COUNTS[rnd.nextInt(SCRAP_COUNTS.length)];
			h.give(SCRAP, n);
			s.send(Msg.sub(-119, -85).b(slot).u("Đã rã " + Art.tpl(it.id).name + ", nhận " + n + " " + Art.tpl(SCRAP).name));
			break;
		}
		case -81: { // renew a rental by a price of the item's own {b tab, b slot, b currency, b option}: its days
			// again, from now if they ran out ("Gia hạn", offered once they have)
			int tab = in.readByte(), slot = in.readByte(), currency = in.readByte();
			Model.Item it = item(h, tab, slot);
			Art.Tpl t = it == null ? null : Art.tpl(it.id);
			if (t == null || it.until == 0)
				StandInServer.toast(s, "Vật phẩm này không cần gia hạn");
			else if (!pay(s, currency == 0 ? t.coins : t.gold, currency))
				StandInServer.toast(s, currency == 0 ? "Không đủ xu" : "Không đủ lượng");
			else
				it.until = Math.max(it.until, System.currentTimeMillis()) + t.days * Model.DAY_MS;
			s.send(Msg.sub(-119, -81));
			break;
		}
		case -74: { // the bag's countdown on an item's wait {b 0 = ask / 1 = do, b bag slot}: the improvement under way
			// done now for gold
			int step = in.readByte(), slot = in.readByte();
			Model.Item it = item(h, 1, slot);
			String name = it == null ? "" : Art.tpl(it.id).name;
			if (it == null || it.waitLeft() == 0)
				s.send(Msg.sub(-119, -74).b(2).b(0).u("Vật phẩm này không phải chờ"));
			else if (step == 0)
				s.send(Msg.sub(-119, -74).b(0).b(0).u("Cải tiến nhanh " + name + " với giá " + FAST_PRICE + " lượng?"));
			else if (!pay(s, FAST_PRICE, 1))
				s.send(Msg.sub(-119, -74).b(2).b(0).u("Không đủ lượng"));
			else {
				finish(it);
				s.send(Msg.sub(-119, -74).b(1).u("Đã cải tiến xong " + name));
			}
			break;
		}
		default:
			break;
		}
	}

	// -118/-62 {b equipment slot}: "Dùng" on a carried item (cat 10); the list comes back with its count one less
	static void useCarried(Session s, DataInputStream in) throws IOException {
		Model.Hero h = s.hero;
		int slot = in.readByte();
		Model.Item it = item(h, 0, slot);
		Art.Tpl t = it == null ? null : Art.tpl(it.id);
		if (t == null || t.use == 0) {
			StandInServer.toast(s, "Vật phẩm này không dùng được");
			return;
		}
		if (t.use == 1) {
			h.hp = Math.min(h.maxHp(), h.hp + 50);
			StandInServer.toast(s, "Hồi 50 máu");
		} else {
			h.coins += 100;
			s.send(Msg.sub(-119, -114).b(0).i(100));
			StandInServer.toast(s, "Nhận 100 xu");
		}
		if (--it.qty <= 0)
			h.equip[slot] = null;
		s.send(list(h, 0));
	}

	// the items a tab of the bag screen shows: 0 the equipment, 6 the supplies, 10 the warehouse, else the bag
	static Model.Item[] items(Model.Hero h, int tab) {
		return tab == 0 ? h.equip : tab == 6 ? h.supplies : tab == 10 ? h.store : h.bag;
	}

	static Model.Item item(Model.Hero h, int tab, int slot) {
		Model.Item[] arr = items(h, tab);
		return slot >= 0 && slot < arr.length ? arr[slot] : null;
	}

	static boolean upgradable(Model.Item it) {
		Art.Tpl t = Art.tpl(it.id);
		return it.up < 10 && (t.atk > 0 || t.armor > 0) && t.slot >= 0 && t.slot < Model.EQUIP_SLOTS;
	}

	static boolean dismantlable(Model.Item it) {
		Art.Tpl t = Art.tpl(it.id);
		return t.slot >= 0 && t.slot < Model.EQUIP_SLOTS && t.days == 0;
	}

	// bought gear with a stat left to gain (its wait settled first)
	static boolean improvable(Model.Item it) {
		Art.Tpl t = Art.tpl(it.id);
		it.waitLeft();
		return t.slot >= 0 && t.slot < Model.EQUIP_SLOTS && t.days == 0 && it.imp < gains(t).length;
	}

	static int[] gains(Art.Tpl t) {
		return GAINS[t.atk > 0 ? 0 : 1];
	}

	static int improveCost(Model.Item it) {
		return 100 * (it.imp + 1);
	}

	// -119/-86 tab 4: the improvement, paid in coins, is done once the item's wait is over; tab 6, while that runs: paid
	// in gold, done now. The answer names tab 4, the screen's (InventoryScreen.onUpgradeResult), and it asks again
	static void improve(Session s, int tab, int slot, int group) {
		Model.Item it = item(s.hero, 1, slot);
		int ok = 0;
		if (it == null || !improvable(it))
			StandInServer.toast(s, "Không cải tiến được");
		else if ((it.waitLeft() > 0) != (tab == 6))
			StandInServer.toast(s, tab == 6 ? "Vật phẩm này không phải chờ" : "Đang cải tiến");
		else if (!pay(s, tab == 4 ? improveCost(it) : FAST_PRICE, tab == 4 ? 0 : 1))
			StandInServer.toast(s, tab == 4 ? "Không đủ xu" : "Không đủ lượng");
		else {
			ok = 1;
			if (tab == 4)
				it.ready = System.currentTimeMillis() + IMPROVE_WAIT * 1000L;
			else
				finish(it);
		}
		Msg m = Msg.sub(-119, -86).b(4).b(group).b(ok);
		if (ok == 1)
			m.b(slot);
		s.send(m);
	}

	static void finish(Model.Item it) {
		it.ready = 0;
		it.imp++;
	}

	// -119/-110: b mode, [modes 1, 3, 4, 5, 6, 10: b extra (the open slots of the bag, mode 1, and of the warehouse,
	// 10)], b page, s n, n x (s id, b slot, U name, [s count if it stacks], s the seconds left of its wait (an
	// improvement under way; the bag shows a countdown for it), b upgraded, [b level, b stars]), [mode 1: b n, n x
	// (b slot, i a rental's days left, -1 once they ran out)]. Mode 0 is the equipment, 1 the bag, 3 the bag's
	// upgradable gear, 4 the gear that can be improved, 5 the gear that can be dismantled, 6 the supplies, 10 the
	// warehouse.
	static Msg list(Model.Hero h, int mode) {
		Model.Item[] arr = items(h, mode);
		Msg m = Msg.sub(-119, -110).b(mode);
		if (mode == 1)
			m.b(h.unlocked);
		else if (mode == 10)
			m.b(h.storeOpen);
		else if (mode != 0)
			m.b(0);
		int n = 0, timed = 0;
		for (Model.Item it : arr)
			if (shown(it, mode)) {
				n++;
				if (it.until != 0)
					timed++;
			}
		m.b(0).s(n);
		for (int slot = 0; slot < arr.length; slot++) {
			Model.Item it = arr[slot];
			if (!shown(it, mode))
				continue;
			Art.Tpl t = Art.tpl(it.id);
			m.s(it.id).b(slot).u(t.name);
			if (t.rank == 1)
				m.s(it.qty);
			m.s(Math.min(it.waitLeft(), Short.MAX_VALUE));
			if (it.up > 0)
				m.b(1).b(it.up).b(it.up);
			else
				m.b(0);
		}
		if (mode == 1) {
			m.b(timed);
			for (int slot = 0; slot < arr.length; slot++)
				if (arr[slot] != null && arr[slot].until != 0)
					m.b(slot).i(arr[slot].daysLeft());
		}
		return m;
	}

	private static boolean shown(Model.Item it, int mode) {
		return it != null && (mode == 3 ? upgradable(it) : mode == 4 ? improvable(it) : mode != 5 || dismantlable(it));
	}

	// -119/-87: b tab, b group, b slot, b upgrade (+n), b upgrade; tab 5: b 4, s reward item, 4 x s count, i chance,
	// i price; else b k, k x (b stat, s value), then tab 3: the stats after an upgrade, i its price; tab 4: U what the
	// improvement makes it, U name, the stats after it, i its price (coins; gold while its wait runs), i the seconds
	// left of the wait; other tabs: i the seconds left of the item's wait
	static void details(Session s, int tab, int group, int slot) {
		Model.Item it = item(s.hero, tab, slot);
		if (it == null)
			return;
		Art.Tpl t = Art.tpl(it.id);
		int wait = it.waitLeft();
		Msg m = Msg.sub(-119, -87).b(tab).b(group).b(slot).b(it.up).b(it.up);
		if (tab == 5) {
			m.b(SCRAP_COUNTS.length).s(SCRAP);
			for (int c : SCRAP_COUNTS)
				m.s(c);
			m.i(SCRAP_CHANCE).i(SCRAP_COST);
		} else {
			stats(m, t, it.up, it.imp);
			if (tab == 3) {
				stats(m, t, upgradable(it) ? it.up + 1 : it.up, it.imp);
				m.i(upgradeCost(it));
			} else if (tab == 4) {
				boolean more = improvable(it);
				m.u("cấp " + (it.imp + 1)).u(t.name);
				stats(m, t, it.up, more ? it.imp + 1 : it.imp);
				m.i(wait > 0 ? FAST_PRICE : improveCost(it)).i(wait);
			} else {
				m.i(wait);
			}
		}
		s.send(m);
	}

	// the level, attack and armour (2 more a level of upgrade), then the stats its improvements added
	private static void stats(Msg m, Art.Tpl t, int up, int imp) {
		int n = 1 + (t.atk > 0 ? 1 : 0) + (t.armor > 0 ? 1 : 0) + imp;
		m.b(n).b(8).s(t.lvl);
		if (t.atk > 0) m.b(0).s(t.atk + up * 2);
		if (t.armor > 0) m.b(4).s(t.armor + up * 2);
		for (int k = 0; k < imp; k++)
			m.b(gains(t)[k]).s(GAIN);
	}

	static int upgradeCost(Model.Item it) {
		return 50 * (it.up + 1);
	}

	// -119/-108 {b mode, b slot}: 0 takes equipment slot `slot` off into the bag; 1 (and 2) puts bag slot `slot` on: a
	// part or the ammunition / grenades in place of what was there, a carried item (cat 10) on its stack or in a free
	// carried slot; a rental whose days ran out or an item under improvement is not put on. 6, 10 and 20: shift.
	static void move(Session s, int mode, int slot) {
		Model.Hero h = s.hero;
		boolean part;
		if (mode == 6 || mode == 10 || mode == 20) {
			shift(s, mode, slot);
			return;
		}
		if (mode == 0) {
			Model.Item it = item(h, 0, slot);
			if (it == null)
				return;
			if (!stow(h, it)) {
				StandInServer.toast(s, "Hành trang đầy");
				return;
			}
			h.equip[slot] = null;
			part = slot < Model.EQUIP_SLOTS;
		} else {
			Model.Item it = item(h, 1, slot);
			Art.Tpl t = it == null ? null : Art.tpl(it.id);
			if (t == null) {
				return;
			}
			if (t.lvl > h.level()) {
				StandInServer.toast(s, "Cần cấp " + t.lvl);
				return;
			}
			if (it.daysLeft() < 0 || it.waitLeft() > 0) {
				StandInServer.toast(s, it.daysLeft() < 0 ? "Đã hết hạn, hãy gia hạn" : "Đang cải tiến");
				return;
			}
			int to = t.slot;
			for (int k = Model.CARRIED; to < 0 && k < h.equip.length; k++)
				if (h.equip[k] != null && h.equip[k].id == it.id)
					to = k;
			for (int k = Model.CARRIED; to < 0 && k < h.equip.length; k++)
				if (h.equip[k] == null)
					to = k;
			if (to < 0) {
				StandInServer.toast(s, "Không mang thêm được");
				return;
			}
			if (t.slot < 0 && h.equip[to] != null) {
				h.equip[to].qty += it.qty;
				h.bag[slot] = null;
			} else {
				h.bag[slot] = h.equip[to];
				h.equip[to] = it;
			}
			part = to < Model.EQUIP_SLOTS;
		}
		if (part)
			changedLook(s);
		if (mode != 0 && mode != 1) { // the client asks for the lists itself after modes 0 and 1
			s.send(list(h, 0));
			s.send(list(h, 1));
		}
	}

	// -108 6: a supply taken out into the bag; 10: a bag item into the warehouse's first free open slot; 20: a
	// warehouse item back into the bag. The lists come back: the bag, then the supplies or the warehouse, whose list
	// shows the screen on its tab again
	static void shift(Session s, int mode, int slot) {
		Model.Hero h = s.hero;
		Model.Item[] from = items(h, mode == 10 ? 1 : mode == 6 ? 6 : 10);
		Model.Item it = slot >= 0 && slot < from.length ? from[slot] : null;
		if (it == null)
			return;
		int free = -1;
		for (int k = h.storeOpen - 1; mode == 10 && k >= 0; k--)
			if (h.store[k] == null)
				free = k;
		if (mode == 10 && free < 0)
			StandInServer.toast(s, "Kho đầy");
		else if (mode != 10 && !stow(h, it))
			StandInServer.toast(s, "Hành trang đầy");
		else {
			if (mode == 10)
				h.store[free] = it;
			from[slot] = null;
		}
		s.send(list(h, 1));
		s.send(list(h, mode == 6 ? 6 : 10));
	}

	// into the bag, on a stack of the same if it stacks; false when there is no room
	static boolean stow(Model.Hero h, Model.Item it) {
		if (Art.tpl(it.id).rank == 1)
			for (int k = 0; k < h.unlocked; k++)
				if (h.bag[k] != null && h.bag[k].id == it.id) {
					h.bag[k].qty += it.qty;
					return true;
				}
		int free = h.freeSlot();
		if (free < 0)
			return false;
		h.bag[free] = it;
		return true;
	}

	// the equipment changed: the player's info to them and to everyone on the map
	static void changedLook(Session s) {
		Msg info = Entry.playerInfo(s.hero);
		s.send(info);
		StandInServer.broadcast(s.room, info, s);
	}

	// -119/-98: b kind, s n, n x (s id, b options, options x (b rental days, i coins, i gold), [kind 100: b owned,
	// [i days left, -2 for good, 0 once they ran out]]), b m, m x s new ids. Kind 1 clothes (cat 1, 2, 4), 2 guns and
	// their ammunition (3, 5), 3 the rest, 8 fashion (FASHION), 100 hairs; any other kind: everything.
	static void shop(Session s, int kind) {
		java.util.List<Art.Tpl> sold = new java.util.ArrayList<>();
		for (Art.Tpl t : Art.ITEMS) {
			int k = FASHION.contains(t.id) ? 8 : t.cat == Art.HAIR ? 100
					: t.cat == 1 || t.cat == 2 || t.cat == 4 ? 1 : t.cat == 3 || t.cat == 5 ? 2 : 3;
			if ((t.coins > 0 || t.gold > 0) && (k == kind || !KINDS.contains(kind)))
				sold.add(t);
		}
		Msg m = Msg.sub(-119, -98).b(kind).s(sold.size());
		for (Art.Tpl t : sold) {
			m.s(t.id).b(1).b(t.days).i(t.coins).i(t.gold);
			int days = s.hero.hairDays(t.id);
			if (kind == 100 && days == -1)
				m.b(0);
			else if (kind == 100)
				m.b(1).i(days);
		}
		m.b(0);
		s.send(m);
	}

	// -119/-100 {s id, b currency}: -119/-114 the price off, -119/-100 {s id}, the bag; -119/-100 {s -1} when refused
	static void buy(Session s, int id, int currency) {
		Art.Tpl t = Art.tpl(id);
		if (t == null)
			return;
		String text = buyOne(s, t, currency);
		if (text != null) {
			StandInServer.toast(s, text);
			s.send(Msg.sub(-119, -100).s(-1));
			return;
		}
		s.send(Msg.sub(-119, -100).s(id));
		s.send(list(s.hero, 1));
	}

	// null when bought (ammunition comes 99 rounds at a time, as the shop's button says; a hair's days count from
	// now, and a hair the player has days of is put on, "Dùng", free); else why not
	private static String buyOne(Session s, Art.Tpl t, int currency) {
		int days = s.hero.hairDays(t.id);
		if (t.cat == Art.HAIR && (days > 0 || days == -2)) {
			s.hero.hair = t.id;
			changedLook(s);
			return null;
		}
		int price = currency == 0 ? t.coins : t.gold;
		if (price <= 0)
			return "Không bán bằng " + (currency == 0 ? "xu" : "lượng");
		if ((currency == 0 ? s.hero.coins : s.hero.gold) < price)
			return currency == 0 ? "Không đủ xu" : "Không đủ lượng";
		if (t.cat != Art.HAIR && s.hero.freeSlot() < 0 && !(t.rank == 1 && has(s.hero, t.id)))
			return "Hành trang đầy";
		pay(s, price, currency);
		if (t.cat == Art.HAIR)
			s.hero.hairs.put(t.id, t.days == 0 ? Long.MAX_VALUE : System.currentTimeMillis() + t.days * Model.DAY_MS);
		else
			s.hero.give(t.id, t.cat == 5 ? 99 : 1);
		return null;
	}

	static boolean has(Model.Hero h, int id) {
		for (Model.Item it : h.bag)
			if (it != null && it.id == id)
				return true;
		return false;
	}

	// takes the money and tells the client (-119/-114 kind 0 coins, 1 gold)
	static boolean pay(Session s, int price, int currency) {
		Model.Hero h = s.hero;
		if ((currency == 0 ? h.coins : h.gold) < price)
			return false;
		if (currency == 0)
			h.coins -= price;
		else
			h.gold -= price;
		s.send(Msg.sub(-119, -114).b(currency).i(-price));
		return true;
	}
}
