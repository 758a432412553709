// Stand-in for the game server, for running and testing the client on loopback.
// The equipment (tab 0) and bag (tab 1) lists, item details, equip / take off, use, delete, shop and
// buy, more bag slots, renewing a rented item, upgrade and dismantle; coins and gold kept per character; the
// merchant's options.
package stubs;

import java.io.DataInputStream;
import java.io.IOException;

final class Items {
	static final int SLOT_PRICE = 5, SLOTS_PER_BUY = 5, RENEW_DAYS = 7, DAY = 86400;
	// the merchant's options: three shops (the -119/-98 kinds InventoryScreen titles QUẦN ÁO, SÚNG, VẬT PHẨM),
	// then the upgrade list (-119/-110 mode 3) and the dismantle list (mode 5)
	static final String[] MERCHANT = { "Quần áo", "Súng", "Vật phẩm", "Nâng cấp", "Rã đồ" };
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
		if (option >= 1 && option <= 3)
			shop(s, option);
		else if (option == 4)
			s.send(list(s.hero, 3));
		else if (option == 5)
			s.send(list(s.hero, 5));
	}

	// -119/<sub>
	static void service(Session s, byte sub, DataInputStream in) throws IOException {
		Model.Hero h = s.hero;
		switch (sub) {
		case -110: // {b tab}
			s.send(list(h, in.readByte()));
			break;
		case -87: // {b tab, b group, b slot}
			details(s, in.readByte(), in.readByte(), in.readByte());
			break;
		case -108: // {b mode, b slot}: 0/20 take off, 1/2/10 put on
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
		case -112: { // {b 0}: the question; {b 1, b n}: buy the slots (priced in gold: the client shows "lượng")
			int mode = in.readByte();
			if (mode == 0)
				s.send(Msg.sub(-119, -112).b(0).i(SLOT_PRICE).u("Mở thêm " + SLOTS_PER_BUY + " ô hành trang với giá " + SLOT_PRICE + " lượng?"));
			else {
				if (h.unlocked >= Model.BAG_SLOTS)
					StandInServer.toast(s, "Hành trang đã mở hết");
				else if (!pay(s, SLOT_PRICE, 1))
					StandInServer.toast(s, "Không đủ lượng");
				else
					h.unlocked = Math.min(Model.BAG_SLOTS, h.unlocked + SLOTS_PER_BUY);
				s.send(Msg.sub(-119, -112).b(1).b(h.unlocked));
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
		case -86: { // upgrade {b tab, b slot, b group, b currency}
			int tab = in.readByte(), slot = in.readByte(), group = in.readByte();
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
		case -81: { // renew by a price of the item's own {b tab, b slot, b currency, b option}
			int tab = in.readByte(), slot = in.readByte(), currency = in.readByte();
			Model.Item it = item(h, tab, slot);
			Art.Tpl t = it == null ? null : Art.tpl(it.id);
			if (t == null || t.days == 0)
				StandInServer.toast(s, "Vật phẩm này không cần gia hạn");
			else if (!pay(s, currency == 0 ? t.coins : t.gold, currency))
				StandInServer.toast(s, currency == 0 ? "Không đủ xu" : "Không đủ lượng");
			else
				it.days = Math.max(it.days, 0) + t.days;
			s.send(Msg.sub(-119, -81));
			break;
		}
		case -74: { // renew {b 0 = ask / 1 = do, b bag slot}
			int step = in.readByte(), slot = in.readByte();
			Model.Item it = item(h, 1, slot);
			Art.Tpl t = it == null ? null : Art.tpl(it.id);
			int currency = t != null && t.coins == 0 ? 1 : 0;
			if (t == null || t.days == 0)
				s.send(Msg.sub(-119, -74).b(2).b(0).u("Vật phẩm này không cần gia hạn"));
			else if (step == 0)
				s.send(Msg.sub(-119, -74).b(0).b(0).u("Gia hạn " + t.name + " thêm " + RENEW_DAYS + " ngày với giá "
						+ (currency == 0 ? t.coins + " xu?" : t.gold + " lượng?")));
			else if (!pay(s, currency == 0 ? t.coins : t.gold, currency))
				s.send(Msg.sub(-119, -74).b(2).b(0).u(currency == 0 ? "Không đủ xu" : "Không đủ lượng"));
			else {
				it.days += RENEW_DAYS;
				s.send(Msg.sub(-119, -74).b(1).u("Gia hạn thành công, còn " + it.days + " ngày"));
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

	static Model.Item item(Model.Hero h, int tab, int slot) {
		Model.Item[] arr = tab == 0 ? h.equip : h.bag;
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

	// -119/-110: b mode, [modes 1, 3, 4, 5, 6, 10: b extra (mode 1: the open bag slots)], b page, s n, n x (s id, b slot,
	// U name, [s count if it stacks], s the seconds left on its timer (a rented item's, at most a short's worth), b upgraded,
	// [b level, b stars]), [mode 1: b n, n x (b slot, i rental days left)]. Mode 0 is the equipment, 1 the bag, 3 the bag's
	// upgradable gear, 5 the bag's gear that can be dismantled.
	static Msg list(Model.Hero h, int mode) {
		Model.Item[] arr = mode == 0 ? h.equip : h.bag;
		Msg m = Msg.sub(-119, -110).b(mode);
		if (mode == 1)
			m.b(h.unlocked);
		else if (mode != 0)
			m.b(0);
		int n = 0, timed = 0;
		for (Model.Item it : arr)
			if (shown(it, mode)) {
				n++;
				if (it.days > 0)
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
			m.s(Math.min(it.days * DAY, Short.MAX_VALUE));
			if (it.up > 0)
				m.b(1).b(it.up).b(it.up);
			else
				m.b(0);
		}
		if (mode == 1) {
			m.b(timed);
			for (int slot = 0; slot < arr.length; slot++)
				if (arr[slot] != null && arr[slot].days > 0)
					m.b(slot).i(arr[slot].days);
		}
		return m;
	}

	private static boolean shown(Model.Item it, int mode) {
		return it != null && (mode == 3 ? upgradable(it) : mode != 5 || dismantlable(it));
	}

	// -119/-87: b tab, b group, b slot, b upgrade (+n), b upgrade; tab 5: b 4, s reward item, 4 x s count, i chance,
	// i price; else b k, k x (b stat, s value), then for tabs 3/4 the stats after an upgrade and its price, else i the
	// seconds left on a rented item
	static void details(Session s, int tab, int group, int slot) {
		Model.Item it = item(s.hero, tab, slot);
		if (it == null)
			return;
		Art.Tpl t = Art.tpl(it.id);
		Msg m = Msg.sub(-119, -87).b(tab).b(group).b(slot).b(it.up).b(it.up);
		if (tab == 5) {
			m.b(SCRAP_COUNTS.length).s(SCRAP);
			for (int c : SCRAP_COUNTS)
				m.s(c);
			m.i(SCRAP_CHANCE).i(SCRAP_COST);
		} else {
			stats(m, t, it.up);
			if (tab == 3 || tab == 4) {
				if (tab == 4)
					m.u("+" + (it.up + 1)).u(t.name);
				stats(m, t, upgradable(it) ? it.up + 1 : it.up);
				m.i(upgradeCost(it));
				if (tab == 4)
					m.i(0);
			} else {
				m.i(it.days * DAY);
			}
		}
		s.send(m);
	}

	private static void stats(Msg m, Art.Tpl t, int up) {
		int n = 1 + (t.atk > 0 ? 1 : 0) + (t.armor > 0 ? 1 : 0);
		m.b(n).b(8).s(t.lvl);
		if (t.atk > 0) m.b(0).s(t.atk + up * 2);
		if (t.armor > 0) m.b(4).s(t.armor + up * 2);
	}

	static int upgradeCost(Model.Item it) {
		return 50 * (it.up + 1);
	}

	// -119/-108 {b mode, b slot}: 0 (and 20) takes equipment slot `slot` off into the bag; 1 (and 2, 10) puts bag slot
	// `slot` on: a part or the ammunition / grenades in place of what was there, a carried item (cat 10) on its stack
	// or in a free carried slot
	static void move(Session s, int mode, int slot) {
		Model.Hero h = s.hero;
		boolean part;
		if (mode == 0 || mode == 20) {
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

	// -119/-98: b kind, s n, n x (s id, b options, options x (b rental days, i coins, i gold)), b m, m x s new ids.
	// Kind 1 clothes (cat 1, 2, 4), 2 guns and their ammunition (3, 5), 3 the rest; any other kind: everything.
	static void shop(Session s, int kind) {
		java.util.List<Art.Tpl> sold = new java.util.ArrayList<>();
		for (Art.Tpl t : Art.ITEMS) {
			int k = t.cat == 1 || t.cat == 2 || t.cat == 4 ? 1 : t.cat == 3 || t.cat == 5 ? 2 : 3;
			if ((t.coins > 0 || t.gold > 0) && (k == kind || kind < 1 || kind > 3))
				sold.add(t);
		}
		Msg m = Msg.sub(-119, -98).b(kind).s(sold.size());
		for (Art.Tpl t : sold)
			m.s(t.id).b(1).b(t.days).i(t.coins).i(t.gold);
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

	// null when bought (ammunition comes 99 rounds at a time, as the shop's button says); else why not
	private static String buyOne(Session s, Art.Tpl t, int currency) {
		int price = currency == 0 ? t.coins : t.gold;
		if (price <= 0)
			return "Không bán bằng " + (currency == 0 ? "xu" : "lượng");
		if ((currency == 0 ? s.hero.coins : s.hero.gold) < price)
			return currency == 0 ? "Không đủ xu" : "Không đủ lượng";
		if (s.hero.freeSlot() < 0 && !(t.rank == 1 && has(s.hero, t.id)))
			return "Hành trang đầy";
		pay(s, price, currency);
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
