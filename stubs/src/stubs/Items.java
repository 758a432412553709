// Stand-in for the game server, for running and testing the client on loopback.
// Issue 11: the equipment (tab 0) and bag (tab 1) lists, item details, equip / take off, use, delete, shop and
// buy, more bag slots, renewing a rented item, upgrade and dismantle; coins and gold kept per character.
package stubs;

import java.io.DataInputStream;
import java.io.IOException;

final class Items {
	static final int SLOT_PRICE = 200, SLOTS_PER_BUY = 5, RENEW_DAYS = 7;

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
				if (tab == 0)
					changedLook(s);
			}
			s.send(Msg.sub(-119, -113));
			s.send(list(h, tab == 0 ? 0 : 1));
			break;
		}
		case -112: { // {b 0}: the question; {b 1, b n}: buy the slots
			int mode = in.readByte();
			if (mode == 0)
				s.send(Msg.sub(-119, -112).b(0).i(SLOT_PRICE).u("Mở thêm " + SLOTS_PER_BUY + " ô hành trang với giá " + SLOT_PRICE + " xu?"));
			else {
				if (h.unlocked >= Model.BAG_SLOTS)
					StandInServer.toast(s, "Hành trang đã mở hết");
				else if (!pay(s, SLOT_PRICE, 0))
					StandInServer.toast(s, "Không đủ xu");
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
		case -98: // {b shop}: the client always asks for 7
			in.readByte();
			shop(s);
			break;
		case -86: { // upgrade {b tab, b slot, b group, b currency}
			int tab = in.readByte(), slot = in.readByte(), group = in.readByte();
			Model.Item it = item(h, tab, slot);
			int ok = 0;
			if (it == null || it.up >= 10)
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
			break;
		}
		case -85: { // dismantle {b bag slot}
			int slot = in.readByte();
			Model.Item it = slot >= 0 && slot < Model.BAG_SLOTS ? h.bag[slot] : null;
			if (it == null) {
				s.send(Msg.sub(-119, -85).b(-1).u("Không có vật phẩm này"));
				return;
			}
			Art.Tpl t = Art.tpl(it.id);
			int back = 10 + t.coins / 4 + it.up * 20;
			h.bag[slot] = null;
			h.coins += back;
			s.send(Msg.sub(-119, -114).b(0).i(back));
			s.send(Msg.sub(-119, -85).b(slot).u("Đã rã " + t.name + ", nhận " + back + " xu"));
			break;
		}
		case -81: // use {b tab, b slot, b, b}
			in.readByte();
			use(s, in.readByte());
			s.send(Msg.sub(-119, -81));
			break;
		case -74: { // renew {b 0 = ask / 1 = do, b bag slot}
			int step = in.readByte(), slot = in.readByte();
			Model.Item it = slot >= 0 && slot < Model.BAG_SLOTS ? h.bag[slot] : null;
			Art.Tpl t = it == null ? null : Art.tpl(it.id);
			if (t == null || t.days == 0)
				s.send(Msg.sub(-119, -74).b(2).b(0).u("Vật phẩm này không cần gia hạn"));
			else if (step == 0)
				s.send(Msg.sub(-119, -74).b(0).b(0).u("Gia hạn " + t.name + " thêm " + RENEW_DAYS + " ngày với giá " + t.coins + " xu?"));
			else if (!pay(s, t.coins, 0))
				s.send(Msg.sub(-119, -74).b(2).b(0).u("Không đủ xu"));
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

	// -118/-62 {b bag slot}: use from the bag
	static void useFromBag(Session s, DataInputStream in) throws IOException {
		use(s, in.readByte());
		s.send(Msg.sub(-119, -81));
	}

	static Model.Item item(Model.Hero h, int tab, int slot) {
		Model.Item[] arr = tab == 0 ? h.equip : h.bag;
		return slot >= 0 && slot < arr.length ? arr[slot] : null;
	}

	// -119/-110: b tab, [tab 1: b unlocked slots], b page, s n, n x (s id, b slot, U name, [s count], s durability,
	// b upgraded, [b level, b stars]), [tab 1: b n, n x (b slot, i days left)]
	static Msg list(Model.Hero h, int tab) {
		Model.Item[] arr = tab == 0 ? h.equip : h.bag;
		Msg m = Msg.sub(-119, -110).b(tab);
		if (tab == 1)
			m.b(h.unlocked);
		int n = 0, timed = 0;
		for (Model.Item it : arr)
			if (it != null) {
				n++;
				if (it.days > 0)
					timed++;
			}
		m.b(0).s(n);
		for (int slot = 0; slot < arr.length; slot++) {
			Model.Item it = arr[slot];
			if (it == null)
				continue;
			Art.Tpl t = Art.tpl(it.id);
			m.s(it.id).b(slot).u(t.name);
			if (t.rank == 1)
				m.s(it.qty);
			m.s(it.dur);
			if (it.up > 0)
				m.b(1).b(it.up).b(0);
			else
				m.b(0);
		}
		if (tab == 1) {
			m.b(timed);
			for (int slot = 0; slot < arr.length; slot++)
				if (arr[slot] != null && arr[slot].days > 0)
					m.b(slot).i(arr[slot].days);
		}
		return m;
	}

	// -119/-87: b tab, b group, b slot, b rarity, b upgrade, b k, k x (b stat, s value), then for tabs 3/4 the stats
	// after an upgrade and its price, else i rental days left
	static void details(Session s, int tab, int group, int slot) {
		Model.Item it = item(s.hero, tab, slot);
		if (it == null)
			return;
		Art.Tpl t = Art.tpl(it.id);
		Msg m = Msg.sub(-119, -87).b(tab).b(group).b(slot).b(it.up).b(it.up);
		stats(m, t, it.up);
		if (tab == 3 || tab == 4) {
			if (tab == 4)
				m.u("+" + (it.up + 1)).u(t.name);
			stats(m, t, it.up + 1);
			m.i(upgradeCost(it));
			if (tab == 4)
				m.i(0);
		} else {
			m.i(it.days);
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

	static void move(Session s, int mode, int slot) {
		Model.Hero h = s.hero;
		if (mode == 0 || mode == 20) {
			Model.Item it = item(h, 0, slot);
			int free = h.freeSlot();
			if (it == null)
				return;
			if (free < 0) {
				StandInServer.toast(s, "Hành trang đầy");
				return;
			}
			h.bag[free] = it;
			h.equip[slot] = null;
		} else {
			Model.Item it = item(h, 1, slot);
			Art.Tpl t = it == null ? null : Art.tpl(it.id);
			if (t == null || t.slot < 0) {
				StandInServer.toast(s, "Không trang bị được vật phẩm này");
				return;
			}
			if (t.lvl > h.level()) {
				StandInServer.toast(s, "Cần cấp " + t.lvl);
				return;
			}
			h.bag[slot] = h.equip[t.slot];
			h.equip[t.slot] = it;
		}
		changedLook(s);
		if (mode != 0 && mode != 1) { // the client asks for the lists itself after modes 0 and 1
			s.send(list(h, 0));
			s.send(list(h, 1));
		}
	}

	// the equipment changed: the player's info to them and to everyone on the map
	static void changedLook(Session s) {
		Msg info = Entry.playerInfo(s.hero);
		s.send(info);
		StandInServer.broadcast(s.room, info, s);
	}

	static void use(Session s, int slot) {
		Model.Hero h = s.hero;
		Model.Item it = item(h, 1, slot);
		Art.Tpl t = it == null ? null : Art.tpl(it.id);
		if (t == null || t.use == 0) {
			StandInServer.toast(s, "Vật phẩm này không dùng được ở đây");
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
			h.bag[slot] = null;
	}

	// -119/-98: b shop, s n, n x (s id, b options, options x (b days, i coins, i gold)), b m, m x s new ids
	static void shop(Session s) {
		int n = 0;
		for (Art.Tpl t : Art.ITEMS)
			if (t.coins > 0 || t.gold > 0)
				n++;
		Msg m = Msg.sub(-119, -98).b(7).s(n);
		for (Art.Tpl t : Art.ITEMS)
			if (t.coins > 0 || t.gold > 0)
				m.s(t.id).b(1).b(t.days).i(t.coins).i(t.gold);
		m.b(0);
		s.send(m);
	}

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

	// null when bought; else why not
	private static String buyOne(Session s, Art.Tpl t, int currency) {
		int price = currency == 0 ? t.coins : t.gold;
		if (price <= 0)
			return "Không bán bằng " + (currency == 0 ? "xu" : "lượng");
		if ((currency == 0 ? s.hero.coins : s.hero.gold) < price)
			return currency == 0 ? "Không đủ xu" : "Không đủ lượng";
		if (s.hero.freeSlot() < 0 && !(t.rank == 1 && has(s.hero, t.id)))
			return "Hành trang đầy";
		pay(s, price, currency);
		s.hero.give(t.id, 1);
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
