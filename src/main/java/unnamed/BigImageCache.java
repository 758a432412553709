package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;

import main.GameScreen;

public final class BigImageCache {
    private static String bigImageStoreName = "pathBigImage";
    private static String dataImageStoreName = "pathDataImage";
    private static String mapName;
    private static int pendingCount = 0;
    public static boolean loaded = false;
    private static boolean dirty;
    public static MenuList bigImages = new MenuList();
    private static MenuList pendingImages = new MenuList();
    public static int[][] spriteRegions;
    private static Hashtable smallImages = new Hashtable();
    private static Hashtable smallResourceImages = new Hashtable();
    private static Hashtable tileImages = new Hashtable();
    private static Image placeholderImage;

    static {
        new MenuList();
        placeholderImage = Image.createImage(1, 1);
    }

    public static void update(MenuList required, String mapName){
        pendingImages = new MenuList();
        boolean existing = loadIndex();

        for (int i = 0; i < required.size(); i++) {

            Image image;
            ItemEntry newEntry = (ItemEntry) required.elementAt(i);
            ItemEntry old;

            if ((old = findEntry(newEntry.kind)) == null) {
                pendingImages.addElement(newEntry);
            }

            if (existing && old != null && old.name.equals(newEntry.name)){
                continue;
            } else if (old != null) {
                old.name = newEntry.name;
            }

            if ((image = GameScreen.loadImageVariant("/big/Big" + newEntry.kind + ".png")) == null) {
                PacketSender.getInstance().sendBigImageRequest(newEntry.kind);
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

        if (!existing) {
            pendingImages = required;
        }

        if (!load() || !BigImageCache.mapName.equals(mapName)) {
            PacketSender.getInstance().sendEmptyCommandA();
            BigImageCache.mapName = mapName;
            pendingCount++;
        }

        if (bigImages.size() != 0){
            LoginScreen2.getInstance().showAccountPrompt();
        } else {
            saveIfIdle();
        }
    }

    public static void releaseAll(){
        LoginScreen2.getInstance().busy = true;
        for (int i = 0; i < bigImages.size(); i++) {
            ((Action) bigImages.elementAt(i)).run();
        }
        bigImages.removeAllElements();
    }

    private static ItemEntry findEntry(int kind){
        if (pendingImages == null) {
            return null;
        }

        for (int i = 0; i < pendingImages.size(); i++) {
            ItemEntry data;

            if ((data = (ItemEntry) pendingImages.elementAt(i)).kind == kind){
                return data;
            }
        }

        return null;
    }

    private static boolean loadIndex(){
        byte[] data;

        if ((data = SaveListStore.readRecord(bigImageStoreName)) == null) {
            return false;
        }

        ByteArrayInputStream bais = new ByteArrayInputStream(data);
        DataInputStream input = new DataInputStream(bais);

        try {

            byte size = input.readByte();
            pendingImages = new MenuList();

            for (int i = 0; i < size; i++) {

                ItemEntry data2 = new ItemEntry();
                data2.kind = input.readByte();
                int len;

                if ((len = input.readInt()) > 0) {
                    data2.data = new byte[len];
                    input.read(data2.data);
                } else {
                    data2.icon = GameScreen.loadImageVariant("/big/Big" + data2.kind + ".png");
                }

                data2.name = input.readUTF();
                pendingImages.addElement(data2);
            }

            input.close();
        } catch (Exception e) {
            pendingImages = new MenuList();
            return false;
        }

        return true;
    }

    public static void setEntryData(byte kind, byte[] data){
        findEntry(kind).data = data;
        pendingCount--;
        saveIfIdle();
    }

    public static void save(byte[] newData, byte[] data2){
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream output = new DataOutputStream(baos);

        try {
            output.writeInt(newData.length);
            output.write(newData);
            output.writeInt(data2.length);
            output.write(data2);
            output.writeUTF(mapName);
            SaveListStore.writeRecord(dataImageStoreName, baos.toByteArray());
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        readRegions(new DataInputStream(new ByteArrayInputStream(newData)));
        PlayerActor.loadPartTables(new DataInputStream(new ByteArrayInputStream(data2)));
        pendingCount--;
        saveIfIdle();
    }

    private static boolean load(){
        byte[] data;

        if ((data = SaveListStore.readRecord(dataImageStoreName)) == null) {
            return false;
        }

        ByteArrayInputStream bais = new ByteArrayInputStream(data);
        DataInputStream input = new DataInputStream(bais);

        try {
            byte[] newData = new byte[input.readInt()];
            input.read(newData);
            byte[] data2 = new byte[input.readInt()];
            input.read(data2);
            mapName = input.readUTF();
            readRegions(new DataInputStream(new ByteArrayInputStream(newData)));
            PlayerActor.loadPartTables(new DataInputStream(new ByteArrayInputStream(data2)));
            input.close();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }

    private static void saveIfIdle(){
        if (pendingCount == 0) {
            if (dirty) {
                dirty = false;
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                DataOutputStream output = new DataOutputStream(baos);

                try {
                    output.writeByte((byte) pendingImages.size());

                    for (int i = 0; i < pendingImages.size(); i++) {
                        ItemEntry data = (ItemEntry) pendingImages.elementAt(i);
                        output.writeByte(data.kind);
                        if (data.icon == null) {
                            output.writeInt(data.data.length);
                            output.write(data.data);
                        } else {
                            output.writeInt(0);
                        }

                        output.writeUTF(data.name);
                    }

                    SaveListStore.writeRecord(bigImageStoreName, baos.toByteArray());
                    output.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            for (int i = 0; i < pendingImages.size(); i++) {
                ItemEntry data;
                if ((data = (ItemEntry) pendingImages.elementAt(i)).icon == null) {
                    data.icon = Image.createImage(data.data, 0, data.data.length);
                    data.data = null;
                }
            }

            LoginScreen2.getInstance().busy = false;
            loaded = true;
            MenuButton button;

            if (DialogScreen.getInstance().options.size() == 1 &&
                    (button = (MenuButton) DialogScreen.getInstance().options.elementAt(0)).align == 2) {
                LoginScreen2.getInstance().showLoginMenu();
            }
        }
    }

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

    public static void drawRegion(ScaledGraphics g, int index, int x, int y, int transform, int anchor) {
        if (spriteRegions == null) {

            if (GameScreen.currentScreen != GameScreen2.getInstance()) {

                Image image;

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

            ItemEntry entry = index < spriteRegions.length ? findEntry(spriteRegions[index][0]) : null;
            Image image = entry != null ? entry.icon : null;
            if (image != null && spriteRegions[index][1] < ScaledGraphics.getScaledWidth(image) && spriteRegions[index][3] < ScaledGraphics.getScaledWidth(image) && spriteRegions[index][2] < ScaledGraphics.getScaledHeight(image) && spriteRegions[index][4] < ScaledGraphics.getScaledHeight(image)) {
                g.drawRegion(image, spriteRegions[index][1], spriteRegions[index][2], spriteRegions[index][3], spriteRegions[index][4], transform, x, y, anchor);
                return;
            }

            // region lies outside the big image: fall back to a separately stored small image
            int key = index;
            ImageHolder data;
            if ((data = (ImageHolder) smallImages.get(new StringBuffer(String.valueOf(key)).toString())) == null) {
                data = new ImageHolder();
                smallImages.put(new StringBuffer(String.valueOf(key)).toString(), data);
                byte[] cached = null;
                if (GameScreen.stateDefault != GameScreen.stateOver) {
                    cached = SaveListStore.readRecord(new StringBuffer("onImageSmall").append(key).toString());
                }

                if (cached == null) {
                    PacketSender.getInstance().sendIntCommand(key);
                } else {
                    data.image = Image.createImage(cached, 0, cached.length);
                }
            }

            Image smallImage;
            if ((smallImage = data.image) != null) {
                g.drawRegion(smallImage, 0, 0, ScaledGraphics.getScaledWidth(smallImage), ScaledGraphics.getScaledHeight(smallImage), transform, x, y, anchor);
            }
        }
    }

    public static ImageHolder getTileImage(int index) {
        ImageHolder image;

        if ((image = (ImageHolder) tileImages.get(String.valueOf(index))) == null) {
            image = new ImageHolder();
            tileImages.put(String.valueOf(index), image);
            PacketSender.getInstance().sendShortCommandI(index);
        }

        return image;
    }

    public static void setSmallImage(int id, byte[] buttons){
        if (GameScreen.stateDefault != GameScreen.statePaused && GameScreen.stateDefault != GameScreen.stateOver) {
            SaveListStore.writeRecord("onImageSmall" + id, buttons);
        }

        ImageHolder image;
        (image = (ImageHolder) smallImages.get(String.valueOf(id))).image = Image.createImage(buttons, 0, buttons.length);
    }

    public static void setTileImage(short id, byte[] buttons) {
        ((ImageHolder) tileImages.get(String.valueOf(id))).image = Image.createImage(buttons, 0, buttons.length);
    }
}
