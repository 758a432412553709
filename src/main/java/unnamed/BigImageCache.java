/*
 * Keeps the large sprite sheets and the region table the game draws from, filled from the device
 * record store, bundled resources or server downloads. update compares the required sheet list
 * with the stored index, loads bundled PNGs where present, requests the rest, and counts each
 * outstanding reply in pendingCount; setEntryData and save each settle one reply. Once the count
 * is back at zero, saveIfIdle writes the index if anything was downloaded, decodes raw bytes into
 * images and marks the cache loaded. drawRegion maps a region index to a sheet and source
 * rectangle, falling back to small images fetched on demand, as getTileImage does for tiles.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;

import main.GameScreen;
import java.util.Vector;

public final class BigImageCache {
    private static String bigImageStoreName = "pathBigImage";
    private static String dataImageStoreName = "pathDataImage";
    private static String dataVersion;
    /**
     * Number of server replies still awaited; update raises it once per request, and setEntryData
     * and save lower it. saveIfIdle does its work only when it is zero.
     */
    private static int pendingCount = 0;
    public static boolean loaded = false;
    /**
     * Set when a sheet had to be downloaded, so the index record is rewritten only when it holds
     * new data.
     */
    private static boolean dirty;
    /**
     * Holds Action objects that releaseAll runs; while it is non-empty, update shows the account
     * prompt instead of finishing.
     */
    public static Vector bigImages = new Vector();
    private static Vector imageEntries = new Vector();
    /**
     * One row per region: sheet id, then four values passed to drawRegion as source x, source y,
     * width and height. Null until game data has been read.
     */
    public static int[][] spriteRegions;
    /**
     * Small images keyed by the decimal string of the region index; each holder is created on
     * first draw and filled by setSmallImage.
     */
    private static Hashtable smallImages = new Hashtable();
    /**
     * Bundled small images used before the region table exists; a failed load stores
     * placeholderImage so it is not retried.
     */
    private static Hashtable smallResourceImages = new Hashtable();
    /**
     * Tile image holders keyed by decimal index, created by getTileImage and filled by
     * setTileImage.
     */
    private static Hashtable tileImages = new Hashtable();
    private static Image placeholderImage;

    static {
        new Vector();
        placeholderImage = Image.createImage(1, 1);
    }

    /**
     * Must run before drawing: required lists the sheets the server expects, and dataVersion is
     * the expected game-data version. The final list holds the same objects as required or the
     * stored index, so icons set here stay attached.
     */
    public static void update(Vector required, String dataVersion){
        // Cleared first so findEntry finds nothing if the stored index cannot be read.
        imageEntries = new Vector();
        boolean indexLoaded = loadIndex();

        for (int i = 0; i < required.size(); i++) {

            Image image;
            BigImageEntry newEntry = (BigImageEntry) required.elementAt(i);
            BigImageEntry old;

            // A sheet missing from the stored index is appended; a known one is updated in place
            // below.
            if ((old = findEntry(newEntry.imageId)) == null) {
                imageEntries.addElement(newEntry);
            }

            // A stored sheet with the same name is current, so neither the bundled image nor the
            // server is consulted. Example: stored id 3 named a and required id 3 named a is
            // skipped; if required names it b, it is reloaded.
            if (indexLoaded && old != null && old.name.equals(newEntry.name)){
                continue;
            } else if (old != null) {
                old.name = newEntry.name;
            }

            // A bundled PNG takes precedence; only when it is missing is the sheet requested,
            // which marks the index dirty and adds one pending reply.
            if ((image = GameScreen.loadImage("/big/Big" + newEntry.imageId + ".png")) == null) {
                PacketSender.getInstance().sendBigImageRequest(newEntry.imageId);
                dirty = true;
                pendingCount++;
            } else {
                if (old != null) {
                    old.icon = image;
                } else {
                    newEntry.icon = image;
                }
            }
        }

        // Without a stored index, the required list itself becomes the index; entries given icons
        // above are its own objects.
        if (!indexLoaded) {
            imageEntries = required;
        }

        // load runs first and sets dataVersion from the record, so the comparison uses the stored
        // version. If load fails, no comparison is made and the data is requested. The new version
        // is kept so save writes it with the reply.
        if (!load() || !BigImageCache.dataVersion.equals(dataVersion)) {
            PacketSender.getInstance().requestGameData();
            BigImageCache.dataVersion = dataVersion;
            pendingCount++;
        }

        // While actions are queued, the account prompt is shown. Otherwise the cache may already
        // be complete, e.g. every sheet bundled and the data current, leaving pendingCount at 0.
        if (bigImages.size() != 0){
            LoginScreen.getInstance().showAccountPrompt();
        } else {
            saveIfIdle();
        }
    }

    /**
     * Flags the login screen as downloading, then runs every queued action once, in order, and
     * empties the queue.
     */
    public static void releaseAll(){
        LoginScreen.getInstance().downloading = true;
        for (int i = 0; i < bigImages.size(); i++) {
            ((Action) bigImages.elementAt(i)).run();
        }
        bigImages.removeAllElements();
    }

    /**
     * Linear search of imageEntries by id, returning the first match or null.
     */
    private static BigImageEntry findEntry(int kind){
        if (imageEntries == null) {
            return null;
        }

        for (int i = 0; i < imageEntries.size(); i++) {
            BigImageEntry entry;

            if ((entry = (BigImageEntry) imageEntries.elementAt(i)).imageId == kind){
                return entry;
            }
        }

        return null;
    }

    /**
     * Reads the index record: a signed byte count, then per sheet a byte id, an int length
     * followed by that many PNG bytes (or 0, meaning the bundled image is used), and a UTF name.
     * Any read error empties the list and reports failure.
     */
    private static boolean loadIndex(){
        byte[] data;

        if ((data = SaveListStore.readRecord(bigImageStoreName)) == null) {
            return false;
        }

        ByteArrayInputStream bais = new ByteArrayInputStream(data);
        DataInputStream input = new DataInputStream(bais);

        try {

            // saveIfIdle writes this as (byte) size, so the format round-trips at most 127 sheets.
            byte count = input.readByte();
            imageEntries = new Vector();

            for (int i = 0; i < count; i++) {

                BigImageEntry entry = new BigImageEntry();
                entry.imageId = input.readByte();
                int len;

                if ((len = input.readInt()) > 0) {
                    entry.data = new byte[len];
                    input.read(entry.data);
                } else {
                    entry.icon = GameScreen.loadImage("/big/Big" + entry.imageId + ".png");
                }

                entry.name = input.readUTF();
                imageEntries.addElement(entry);
            }

            input.close();
        } catch (Exception e) {
            imageEntries = new Vector();
            return false;
        }

        return true;
    }

    /**
     * Receives a downloaded sheet. The bytes stay raw until saveIfIdle decodes them, and one
     * pending reply is settled. The id must be one that update placed in the list.
     */
    public static void setEntryData(byte kind, byte[] data){
        findEntry(kind).data = data;
        pendingCount--;
        saveIfIdle();
    }

    /**
     * Receives the game data: stores both blobs plus dataVersion in one record, in the layout load
     * reads, then parses them as load does and settles one pending reply.
     */
    public static void save(byte[] regionData, byte[] partData){
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream output = new DataOutputStream(baos);

        try {
            output.writeInt(regionData.length);
            output.write(regionData);
            output.writeInt(partData.length);
            output.write(partData);
            output.writeUTF(dataVersion);
            SaveListStore.writeRecord(dataImageStoreName, baos.toByteArray());
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Parsing happens even if writing the record failed, so the current session still gets the
        // data.
        readRegions(new DataInputStream(new ByteArrayInputStream(regionData)));
        PlayerActor.loadPartTables(new DataInputStream(new ByteArrayInputStream(partData)));
        pendingCount--;
        saveIfIdle();
    }

    /**
     * Reads the stored game data back. Returns false if there is no record or it cannot be parsed,
     * in which case update requests it again.
     */
    private static boolean load(){
        byte[] data;

        if ((data = SaveListStore.readRecord(dataImageStoreName)) == null) {
            return false;
        }

        ByteArrayInputStream bais = new ByteArrayInputStream(data);
        DataInputStream input = new DataInputStream(bais);

        try {
            byte[] regionData = new byte[input.readInt()];
            input.read(regionData);
            byte[] partData = new byte[input.readInt()];
            input.read(partData);
            dataVersion = input.readUTF();
            readRegions(new DataInputStream(new ByteArrayInputStream(regionData)));
            PlayerActor.loadPartTables(new DataInputStream(new ByteArrayInputStream(partData)));
            input.close();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }

    /**
     * Completes loading once no reply is pending. The index is written before decoding because an
     * entry's raw bytes are saved only while its icon is still null; after decoding, data is
     * cleared and the entry would be saved as length 0.
     */
    private static void saveIfIdle(){
        if (pendingCount == 0) {
            if (dirty) {
                dirty = false;
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                DataOutputStream output = new DataOutputStream(baos);

                try {
                    output.writeByte((byte) imageEntries.size());

                    for (int i = 0; i < imageEntries.size(); i++) {
                        BigImageEntry entry = (BigImageEntry) imageEntries.elementAt(i);
                        output.writeByte(entry.imageId);
                        if (entry.icon == null) {
                            output.writeInt(entry.data.length);
                            output.write(entry.data);
                        } else {
                            // Zero length tells loadIndex to take the bundled /big image.
                            output.writeInt(0);
                        }

                        output.writeUTF(entry.name);
                    }

                    SaveListStore.writeRecord(bigImageStoreName, baos.toByteArray());
                    output.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Decodes every downloaded sheet and drops its bytes.
            for (int i = 0; i < imageEntries.size(); i++) {
                BigImageEntry entry;
                if ((entry = (BigImageEntry) imageEntries.elementAt(i)).icon == null) {
                    entry.icon = Image.createImage(entry.data, 0, entry.data.length);
                    entry.data = null;
                }
            }

            LoginScreen.getInstance().downloading = false;
            loaded = true;
            MenuButton button;

            // Opens the login menu when the dialog shows a single option of style 2.
            if (DialogScreen.getInstance().options.size() == 1 &&
                    (button = (MenuButton) DialogScreen.getInstance().options.elementAt(0)).style == 2) {
                LoginScreen.getInstance().showLoginMenu();
            }
        }
    }

    /**
     * Reads a short count, then count rows of one unsigned byte and four shorts. An error is
     * printed; rows not yet read stay at zeros.
     */
    private static void readRegions(DataInputStream input){
        try {
            short size = input.readShort();
            spriteRegions = new int[size][];
            for (int i = 0; i < size; i++) {
                spriteRegions[i] = new int[5];
            }

            for (int i = 0; i < size; i++) {
                spriteRegions[i][0] = input.readUnsignedByte();
                spriteRegions[i][1] = input.readShort();
                spriteRegions[i][2] = input.readShort();
                spriteRegions[i][3] = input.readShort();
                spriteRegions[i][4] = input.readShort();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Draws region index at x,y. Before the region table exists, it draws the bundled /Small
     * image, except on the map screen. Afterwards it draws from the region's sheet or, when that
     * fails, from a small image kept per index.
     */
    public static void drawRegion(ScaledGraphics g, int index, int x, int y, int transform, int anchor) {
        if (spriteRegions == null) {

            if (GameScreen.currentScreen != MapScreen.getInstance()) {

                Image image;

                // The first request only loads and caches; the image appears from the next call.
                // Hashtable rejects a null value, so a missing resource also lands in the catch
                // and is replaced by placeholderImage.
                if ((image = (Image) smallResourceImages.get(String.valueOf(index))) == null) {
                    try {
                        Image fresh = GameScreen.loadImage("/Small/" + index + ".png");
                        smallResourceImages.put(String.valueOf(index), fresh);
                        return;
                    } catch (Exception e) {
                        smallResourceImages.put(String.valueOf(index), placeholderImage);
                        return;
                    }
                }

                g.drawRegion(image, 0, 0, ScaledGraphics.getScaledWidth(image), ScaledGraphics.getScaledHeight(image), transform, x, y, anchor);
            }
        } else {

            // An index past the end of the table has no sheet and goes to the fallback.
            BigImageEntry entry = index < spriteRegions.length ? findEntry(spriteRegions[index][0]) : null;
            Image image = entry != null ? entry.icon : null;
            // Each source coordinate and size is checked separately against the sheet's scaled
            // width or height. Example: on a sheet 100 wide, a row with x 40 and width 50 is
            // drawn; with width 120 it falls back.
            if (image != null && spriteRegions[index][1] < ScaledGraphics.getScaledWidth(image) && spriteRegions[index][3] < ScaledGraphics.getScaledWidth(image) && spriteRegions[index][2] < ScaledGraphics.getScaledHeight(image) && spriteRegions[index][4] < ScaledGraphics.getScaledHeight(image)) {
                g.drawRegion(image, spriteRegions[index][1], spriteRegions[index][2], spriteRegions[index][3], spriteRegions[index][4], transform, x, y, anchor);
                return;
            }

            // region lies outside the big image: fall back to a separately stored small image
            int key = index;
            ImageHolder holder;
            // The holder is stored before any request, so later frames wait for it instead of
            // asking again.
            if ((holder = (ImageHolder) smallImages.get(new StringBuffer(String.valueOf(key)).toString())) == null) {
                holder = new ImageHolder();
                smallImages.put(new StringBuffer(String.valueOf(key)).toString(), holder);
                byte[] cached = null;
                // When stateDefault equals stateOver, no stored copy is read and the image is
                // fetched from the server.
                if (GameScreen.stateDefault != GameScreen.stateOver) {
                    cached = SaveListStore.readRecord(new StringBuffer("onImageSmall").append(key).toString());
                }

                if (cached == null) {
                    PacketSender.getInstance().requestSmallImage(key);
                } else {
                    holder.image = Image.createImage(cached, 0, cached.length);
                }
            }

            Image smallImage;
            if ((smallImage = holder.image) != null) {
                g.drawRegion(smallImage, 0, 0, ScaledGraphics.getScaledWidth(smallImage), ScaledGraphics.getScaledHeight(smallImage), transform, x, y, anchor);
            }
        }
    }

    /**
     * Returns the holder for a tile at once. Its image stays null until setTileImage answers the
     * request made on the first call, so callers must check it.
     */
    public static ImageHolder getTileImage(int index) {
        ImageHolder image;

        if ((image = (ImageHolder) tileImages.get(String.valueOf(index))) == null) {
            image = new ImageHolder();
            tileImages.put(String.valueOf(index), image);
            PacketSender.getInstance().requestTileImage(index);
        }

        return image;
    }

    /**
     * Persists the bytes unless stateDefault is statePaused or stateOver, then fills the holder
     * that drawRegion created for this id.
     */
    public static void setSmallImage(int id, byte[] data){
        if (GameScreen.stateDefault != GameScreen.statePaused && GameScreen.stateDefault != GameScreen.stateOver) {
            SaveListStore.writeRecord("onImageSmall" + id, data);
        }

        ImageHolder image;
        (image = (ImageHolder) smallImages.get(String.valueOf(id))).image = Image.createImage(data, 0, data.length);
    }

    /**
     * Fills the holder that getTileImage created for this id.
     */
    public static void setTileImage(short id, byte[] data) {
        ((ImageHolder) tileImages.get(String.valueOf(id))).image = Image.createImage(data, 0, data.length);
    }
}
