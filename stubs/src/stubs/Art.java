// Stand-in for the game server, for running and testing the client on loopback.
// The data a game server holds and the client downloads: blank PNGs made here, the maps in the layout
// MapLoader.restore reads, the item templates (-112), mob templates (-110), object sprites (-109), effects (-94) and
// the sprite regions / part tables of the data download (-123).
package stubs;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Map;
import javax.imageio.ImageIO;

final class Art {
	static final int TILE = 24, ORIGIN_Y = 280, MAP_H = 400, TOWN_W = 1440, BATTLE_W = 1920;
	// MapLoader.mapMode of the town and of a mission map (the client reads it as the map's kind)
	static final int TOWN_MODE = 6, BATTLE_MODE = 0;
	static final int TOWN_MAP_ID = 0, TRAINING_MAP_ID = 1; // 1: MapLoader.typeNone, a map that keeps the training on
	static final int HAIR = 7; // the item category of hairs
	static final String DATA_VERSION = "stub-1";
	static final int BIG_KIND = 0, BIG_SIZE = 64, REGIONS = 256, PART_TABLES = 64;

	private static final Map<String, byte[]> pngs = new HashMap<>();

	// a blank PNG: one colour, no drawing
	static synchronized byte[] png(int w, int h, int argb) {
		String key = w + "x" + h + ":" + argb;
		byte[] data = pngs.get(key);
		if (data == null) {
			try {
				BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
				for (int y = 0; y < h; y++)
					for (int x = 0; x < w; x++)
						img.setRGB(x, y, argb);
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				ImageIO.write(img, "png", out);
				data = out.toByteArray();
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
			pngs.put(key, data);
		}
		return data;
	}

	// map tiles (-97): the ids the maps below use, and a small square for any other id the client asks for
	static byte[] tile(int id) {
		switch (id) {
		case 1001: return png(200, 60, 0xFF6E8B5A);   // hills, town
		case 1002: return png(96, MAP_H - ORIGIN_Y, 0xFF9C8B6E); // ground, town
		case 1003: return png(200, 60, 0xFF8B6E5A);   // hills, mission
		case 1004: return png(96, MAP_H - ORIGIN_Y, 0xFF7A6A55); // ground, mission
		default: return png(TILE, TILE, 0xFF808080);
		}
	}

	// the map part of -119/-88 as MapRestoreAction / MapLoader.restore read it:
	// b modeNormal, b mapMode, s width, s height, s originY, b mapId, i bgColor, 7 layers (ub n, n x (s img, s x, s y)),
	// b effects, U, U
	static void map(Msg m, int modeNormal, boolean town, int mapId) {
		int width = town ? TOWN_W : BATTLE_W;
		m.b(modeNormal).b(town ? TOWN_MODE : BATTLE_MODE).s(width).s(MAP_H).s(ORIGIN_Y).b(mapId).i(town ? 0xFF87CEEB : 0xFFC0A080);
		for (int layer = 0; layer < 7; layer++) {
			if (layer == 1) {
				int n = width / 200 + 1;
				m.b(n);
				for (int k = 0; k < n; k++)
					m.s(town ? 1001 : 1003).s(k * 200).s(ORIGIN_Y - 60);
			} else if (layer == 4) {
				int n = width / 96 + 1;
				m.b(n);
				for (int k = 0; k < n; k++)
					m.s(town ? 1002 : 1004).s(k * 96).s(ORIGIN_Y);
			} else {
				m.b(0);
			}
		}
		m.b(0).u("").u("");
	}

	static int rowY(int row) {
		return ORIGIN_Y + row * TILE + TILE / 2;
	}

	// ---- item templates (-112) ----
	static final class Tpl {
		final int id, cat, slot, rank, sub, days, coins, gold, lvl, atk, armor, use;
		final String name, desc;

		// slot: equipment slot (0 torso, 1 leg, 2 arm, 3 gun = "hat" part, 4 knife = "weapon" part), -1 = not worn
		// rank 1 = stackable (ItemStats.stackableRank); use: what using it does (1 heal, 2 coins)
		// cat as the client reads it: 1, 2, 4 clothes (worn, not taken off), 3 gun (its ammunition, 5, is sold beside
		// it), 6 grenades, 10 carried and used from the equipment ("Dùng"), HAIR a hair (the hair shop's, worn as the
		// look's first part, InventoryScreen's mode 100)
		Tpl(int id, String name, int cat, int slot, int rank, int sub, int days, int coins, int gold, int lvl, int atk, int armor, int use, String desc) {
			this.id = id; this.name = name; this.cat = cat; this.slot = slot; this.rank = rank; this.sub = sub; this.days = days;
			this.coins = coins; this.gold = gold; this.lvl = lvl; this.atk = atk; this.armor = armor; this.use = use; this.desc = desc;
		}
	}

	static final Tpl[] ITEMS = {
		new Tpl(1, "Áo lính", 1, 0, 0, 0, 0, 0, 0, 1, 0, 5, 0, "Áo của tân binh"),
		new Tpl(2, "Quần lính", 2, 1, 0, 0, 0, 0, 0, 1, 0, 5, 0, "Quần của tân binh"),
		new Tpl(3, "Găng tay", 4, 2, 0, 0, 0, 0, 0, 1, 0, 2, 0, "Găng tay vải"),
		new Tpl(4, "Súng trường", 3, 3, 0, 3, 0, 0, 0, 1, 10, 0, 0, "Súng của tân binh"),
		new Tpl(5, "Dao găm", 4, 4, 0, 0, 0, 0, 0, 1, 15, 0, 0, "Dao cận chiến"),
		new Tpl(6, "Áo giáp", 1, 0, 0, 0, 0, 300, 0, 1, 0, 20, 0, "Giáp chống đạn"),
		new Tpl(7, "Súng săn", 3, 3, 0, 4, 0, 600, 0, 2, 16, 0, 0, "Bắn gần rất mạnh"),
		new Tpl(8, "Súng phóng lựu", 3, 3, 0, 7, 0, 0, 30, 3, 25, 0, 0, "Sát thương diện rộng"),
		new Tpl(9, "Áo rằn ri", 1, 0, 0, 0, 7, 150, 0, 1, 0, 12, 0, "Thuê 7 ngày"),
		new Tpl(10, "Hộp cứu thương", 10, -1, 1, 0, 0, 30, 0, 1, 0, 0, 1, "Hồi 50 máu"),
		new Tpl(11, "Lựu đạn", 6, Model.GRENADES, 1, 0, 0, 20, 0, 1, 30, 0, 0, "Ném trong trận"),
		new Tpl(12, "Túi xu", 10, -1, 1, 0, 0, 0, 1, 1, 0, 0, 2, "Mở ra được 100 xu"),
		new Tpl(13, "Đạn súng trường", 5, Model.AMMO, 1, 3, 0, 0, 0, 1, 0, 0, 0, "Đạn cho súng trường"),
		new Tpl(14, "Lựu đạn cầm tay", 6, Model.GRENADES, 1, 0, 0, 0, 0, 1, 0, 0, 0, "Ném trong trận"),
		new Tpl(15, "Đạn súng săn", 5, Model.AMMO, 1, 4, 0, 50, 0, 1, 0, 0, 0, "Đạn cho súng săn"),
		new Tpl(16, "Đạn phóng lựu", 5, Model.AMMO, 1, 7, 0, 0, 2, 3, 0, 0, 0, "Đạn cho súng phóng lựu"),
		new Tpl(17, "Áo da", 1, 0, 0, 0, 30, 0, 10, 1, 0, 8, 0, "Thời trang, thuê 30 ngày"),
		new Tpl(18, "Quần jean", 2, 1, 0, 0, 0, 250, 0, 1, 0, 7, 0, "Thời trang"),
		new Tpl(19, "Tóc nhím", HAIR, -1, 0, 0, 7, 100, 0, 1, 0, 0, 0, "Tóc, dùng 7 ngày"),
		new Tpl(20, "Tóc dài", HAIR, -1, 0, 0, 0, 0, 8, 1, 0, 0, 0, "Tóc, dùng mãi"),
	};

	static Tpl tpl(int id) {
		for (Tpl t : ITEMS)
			if (t.id == id)
				return t;
		return null;
	}

	static Msg templates() {
		Msg m = new Msg(-112).s(ITEMS.length);
		for (Tpl t : ITEMS) {
			m.s(t.id).u(t.name).b(t.cat).s(0).s(t.id).b(0).b(0).b(t.rank).b(t.sub).u(t.desc);
			// price options as InventoryScreen reads them: rent days, price in coins, price in gold
			if (t.coins > 0 || t.gold > 0)
				m.b(1).b(t.days).i(t.coins).i(t.gold);
			else
				m.b(0);
			m.b(t.lvl);
			int n = 1 + (t.atk > 0 ? 1 : 0) + (t.armor > 0 ? 1 : 0) + (t.slot == 3 ? 1 : 0);
			m.b(n).b(8).s(t.lvl);
			if (t.atk > 0) m.b(0).s(t.atk);
			if (t.armor > 0) m.b(4).s(t.armor);
			if (t.slot == 3) m.b(9).s(Missions.GUN_RANGE); // a gun's range: how far its shots fly
		}
		return m;
	}

	// ---- the data download (-123): sprite regions in big image 0 and the part tables that point at them ----
	static byte[] regions() {
		Msg m = new Msg(0).s(REGIONS);
		for (int i = 0; i < REGIONS; i++)
			m.b(BIG_KIND).s(i % 7 * 8).s(i / 7 % 7 * 8).s(8).s(8);
		return m.bytes();
	}

	// PlayerActor.loadParts: s n, n x (b type, cells x (s region, b dx, b dy)); type 2 has 10 cells
	static byte[] parts() {
		Msg m = new Msg(0).s(PART_TABLES);
		for (int i = 0; i < PART_TABLES; i++) {
			m.b(2);
			for (int c = 0; c < 10; c++)
				m.s(i).b(0).b(0);
		}
		return m.bytes();
	}

	static byte[] bigImage(int kind) {
		return png(BIG_SIZE, BIG_SIZE, 0xFFB4B4B4);
	}

	// ---- mob template (-110) as MobTemplate.read reads it ----
	static final String[] MOB_NAMES = { "", "Lính địch", "Xạ thủ", "Chỉ huy địch", "Con tin" };
	static final int HOSTAGE = 4; // its template is of the client's hostage kind (Model.Mob.HOSTAGE)

	// TeamMenu's two teams ("Đội 1" / "Đội 2" in the party lobby) are sprites of this type: a long boat whose
	// region 2 is the deck the members line up on (TeamMenu.placeBubble)
	static final int LOBBY_TEAM = 40;

	static byte[] mobImage(int type) {
		if (type == LOBBY_TEAM)
			return png(120, 30, 0xFF3C5A78);
		return png(32, 40, 0xFF000000 | 0x5A3C3C + type * 0x101010 & 0xFFFFFF);
	}

	static void mobTemplate(Msg m, int type) {
		m.s(type).b(type == HOSTAGE ? Model.Mob.HOSTAGE : 1).b(1).i(mobImage(type).length);
		if (type == LOBBY_TEAM) { // rects: 0 the hull, 1 the same, 2 the deck; each frame: hull and deck
			m.b(3).b(0).b(0).b(0).b(120).b(30).b(0).b(0).b(0).b(120).b(30).b(0).b(0).b(0).b(100).b(4);
			m.s(12);
			for (int f = 0; f < 12; f++)
				m.b(2).s(-60).s(-30).b(0).s(-50).s(-34).b(2);
			m.s(0).b(0).b(0);
			for (int a = 0; a < 9; a++)
				m.b(2).b(0).b(1);
			return;
		}
		m.b(1).b(0).b(0).b(0).b(32).b(40);          // one image rect
		m.s(12);                                     // frames; 7 and 11 are looked at by the client
		for (int f = 0; f < 12; f++)
			m.b(1).s(-16).s(-40).b(0);
		m.s(0).b(0).b(0);
		for (int a = 0; a < 9; a++)                  // the nine animations: frame index lists
			m.b(2).b(0).b(1);
	}

	// ---- effect template (-94) as EffectTemplate.read reads it; its image (-93 kind 1) is one colour ----
	// a burst: frame f shows a square of 8 * (f + 1) pixels of the image, centred 16 pixels above the effect's point
	static byte[] effectImage() {
		return png(24, 24, 0xFFFFA830);
	}

	static void effectTemplate(Msg m) {
		m.b(3);
		for (int p = 1; p <= 3; p++)
			m.b(p - 1).b(0).b(0).b(8 * p).b(8 * p);
		m.s(3);
		for (int f = 1; f <= 3; f++)
			m.b(1).s(-4 * f).s(-16 - 4 * f).b(f - 1);
		m.b(3).b(0).b(1).b(2);
	}

	// ---- object sprite (-109) as ItemSprite.load reads it; NPCs carry a label ----
	static final String[] NPC_NAMES = { "Thương nhân", "Chỉ huy", "Lính gác" };
	static final int NPC_SPRITE = 101;
	// the things on a hostage's mission map: crates, and the truck a saved hostage walks to
	static final int CRATE = 110, TRUCK = 111;

	static void itemSprite(Msg m, int id) {
		m.b(id);
		if (id >= NPC_SPRITE && id < NPC_SPRITE + NPC_NAMES.length) {
			m.b(0).u(NPC_NAMES[id - NPC_SPRITE]).blk(png(24, 40, 0xFF3C5A78 + (id - NPC_SPRITE) * 0x202000));
			m.b(1).b(0).b(0).b(0).b(24).b(40);
			m.s(1).b(1).s(-12).s(-40).b(0);
			m.s(0).b(0).b(0);
		} else if (id == TRUCK) {
			m.b(1).blk(png(64, 40, 0xFF4B5A3C));
		} else {
			m.b(1).blk(png(TILE, TILE, 0xFF967850));
		}
	}
}
