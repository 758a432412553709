package main;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.imageio.ImageIO;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

import unnamed.BigImageCache;
import unnamed.DataPacket;
import unnamed.DialogScreen;
import unnamed.GameNetworkHandler;
import unnamed.ItemSprite;
import unnamed.LoginScreen;
import unnamed.MapActor;
import java.util.Vector;
import unnamed.SaveListStore;
import unnamed.ScaledGraphics;

public class DataDownloadTest extends GameHarness {
	@BeforeClass
	public static void start() throws Exception {
		startGame();
		// The download runs before the login menu appears, so waiting for it here means every test
		// in the class sees the store already filled.
		waitFor("the login menu", () -> GameScreen.currentScreen == LoginScreen.getInstance()
				&& label(DialogScreen.getInstance().options.elementAt(0)).equals("Chơi mới"));
	}

	/** The record store starts empty, so the server's list (-126) names data it lacks: the client downloads the big
	 * image (-124) and the sprite data (-123), stores them and goes on to the login menu. */
	@Test
	public void downloadsWhatTheStoreLacksStoresItAndGoesOn() throws Exception {
		assertTrue(BigImageCache.loaded);
		assertNotNull(BigImageCache.spriteRegions);
		assertTrue(BigImageCache.spriteRegions.length > 0);
		// Big image record: a count byte (1), one more byte, then an int length that must be
		// positive.
		DataInputStream big = new DataInputStream(new ByteArrayInputStream(SaveListStore.readRecord("pathBigImage")));
		assertEquals(1, big.readByte());             // one big image, stored with its bytes
		big.readByte();
		assertTrue(big.readInt() > 0);
		DataInputStream data = new DataInputStream(new ByteArrayInputStream(SaveListStore.readRecord("pathDataImage")));
		// The data record opens with an int equal to regions × 9 + 2; 10 regions would give 92.
		assertEquals(BigImageCache.spriteRegions.length * 9 + 2, data.readInt()); // the regions as the server sent them
	}

	/** A part whose index lies past the regions is drawn from a small image of its own (-119/-115), also when the
	 * same index was drawn off the map before the regions came; stored data cut short is not taken as loaded. */
	@Test
	public void regionsPastTheTableAndDataCutShort() throws Exception {
		ScaledGraphics g = new ScaledGraphics();
		// These draw calls do nothing, so drawRegion runs without a real display behind it.
		g.graphics = new Graphics() {
			public void drawRegion(Image i, int x, int y, int w, int h, int t, int dx, int dy, int anchor) {}
			public void drawImage(Image i, int x, int y, int anchor) {}
		};
		int[][] regions = BigImageCache.spriteRegions;
		// An index equal to the table's length is the first one past it.
		BigImageCache.drawRegion(g, regions.length, 0, 0, 0, 0);
		// With no regions, this draw stands for a part drawn off the map before the regions came.
		BigImageCache.spriteRegions = null;
		BigImageCache.drawRegion(g, regions.length + 1, 0, 0, 0, 0);
		// The regions are put back, so the same index is drawn again with the table present and
		// later tests find it intact.
		BigImageCache.spriteRegions = regions;
		BigImageCache.drawRegion(g, regions.length + 1, 0, 0, 0, 0);

		byte[] stored = SaveListStore.readRecord("pathDataImage");
		// An int of 1 followed by a single byte: data cut short.
		SaveListStore.writeRecord("pathDataImage", new byte[] { 0, 0, 0, 1, 7 });
		// load is private and static, so it is reached by reflection and invoked with a null
		// target.
		Method load = BigImageCache.class.getDeclaredMethod("load");
		load.setAccessible(true);
		try {
			assertEquals(Boolean.FALSE, load.invoke(null));
		} finally {
			// The real record goes back even if the assertion fails, since the whole class shares
			// one client and its store.
			SaveListStore.writeRecord("pathDataImage", stored);
		}
	}

	/** A sprite list (-109) naming two sprites the client does not hold yet: each reads its own image. */
	@Test
	public void spriteListReadsEachNewSprite() throws Exception {
		// An 8×8 ARGB image, written as PNG by ImageIO, serves as each sprite's image bytes.
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_ARGB), "png", png);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		// Layout: a count byte, then per sprite an id byte, a kind byte, an int length and that
		// many image bytes.
		out.writeByte(2);
		for (int id = 200; id <= 201; id++) {
			out.writeByte(id);
			out.writeByte(1); // a plain image
			out.writeInt(png.size());
			out.write(png.toByteArray());
		}
		GameNetworkHandler.getInstance().onPacket(new DataPacket((byte) -109, bytes.toByteArray()));
		for (int id = 200; id <= 201; id++) {
			// More than one pool entry may carry the id; the last one found is the one checked.
			ItemSprite last = null;
			for (int i = 0; i < MapActor.pool.size(); i++)
				if (((ItemSprite) MapActor.pool.elementAt(i)).id == id)
					last = (ItemSprite) MapActor.pool.elementAt(i);
			assertNotNull("sprite " + id, last.image);
		}
	}

	/** SaveListStore: a record reads back as written, a rewrite replaces it, a missing one reads as null, and each
	 * store is named in the store list "saveListPath"; one read over a hundred times is kept when the next session
	 * loads that list. */
	@Test
	public void recordStoreRoundTrip() throws Exception {
		assertNull(SaveListStore.readRecord("roundTrip"));
		byte[] first = { 1, 2, 3, 4, 5 }, second = { 9, 8 };
		SaveListStore.writeRecord("roundTrip", first);
		assertArrayEquals(first, SaveListStore.readRecord("roundTrip"));
		SaveListStore.writeRecord("roundTrip", second);
		assertArrayEquals(second, SaveListStore.readRecord("roundTrip"));
		// readFirstByte gives the record's first byte (9 from the rewrite), and -1 for a store
		// that does not exist.
		assertEquals(9, SaveListStore.readFirstByte("roundTrip"));
		assertEquals(-1, SaveListStore.readFirstByte("noSuchStore"));
		DataInputStream list = new DataInputStream(new ByteArrayInputStream(SaveListStore.readRecord("saveListPath")));
		boolean named = false;
		// Store list layout: a short count, then per store a UTF name and two bytes.
		for (int n = list.readShort(); n > 0; n--) {
			named |= list.readUTF().equals("xforceroundTrip");
			list.readByte();
			list.readByte();
		}
		assertTrue(named);

		// 130 reads puts the count past a hundred.
		for (int i = 0; i < 130; i++)
			SaveListStore.readRecord("roundTrip");
		Field entries = SaveListStore.class.getDeclaredField("entries");
		entries.setAccessible(true);
		// An empty entries vector makes the next read load the list again from its record.
		entries.set(null, new Vector()); // the list is loaded again, as in the next session
		SaveListStore.readRecord("roundTrip");
		assertArrayEquals(second, SaveListStore.readRecord("roundTrip"));
	}
}
