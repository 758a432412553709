package unnamed;

import javax.microedition.lcdui.Image;
import java.util.Vector;

// effect sprite template (as MobTemplate for mobs and ItemSprite for map objects):
// parts (templates), frames and the frame sequence of one effect, and its image.
// The template comes with S -94 / -118/-115 (read), the image with S -93 kind 1 (store).
public final class EffectTemplate extends SpriteSheet {
    /**
     * Filled by load and searched linearly by id.
     */
    public static Vector cache = new Vector();
    public byte[] sequence;

    public static EffectTemplate find(final int id) {
        for (int i = 0; i < cache.size(); ++i) {
            final EffectTemplate loader;
            if ((loader = (EffectTemplate) cache.elementAt(i)).id == id) {
                return loader;
            }
        }
        return null;
    }

    /**
     * A placeholder is cached before the server answers, so loading the same id again sends no
     * second request; loaded stays false until read succeeds.
     */
    public static EffectTemplate load(final int id) {
        EffectTemplate loader = find(id);
        if (loader == null) {
            loader = new EffectTemplate();
            loader.id = (short) id;
            cache.addElement(loader);
            PacketSender.getInstance().requestEffectTemplate((short) id);
        }
        return loader;
    }

    public static void store(final int id, final byte[] data) {
        // Saved under the same key read uses, so later reads take the image from storage instead
        // of asking the server.
        SaveListStore.writeRecord("pathImageEff" + id, data);
        final EffectTemplate loader = find(id);
        if (loader != null) {
            loader.image = Image.createImage(data, 0, data.length);
        }
    }

    // b n, n x (b, ub left, ub top, b w, b h); s m, m x (b k, k x (s x, s y, b part)); b l, l x b frame
    public final void read(final DataPacket message) {
        try {
            final byte partCount = message.getDataIn().readByte();
            this.templates = new ShortRect[partCount];
            for (int i = 0; i < partCount; ++i) {
                this.templates[i] = new ShortRect();
                // The first byte of each part is skipped.
                message.getDataIn().readByte();
                // left and top are read unsigned (0 to 255); right and bottom are signed, so
                // values above 127 come out negative.
                this.templates[i].left = (short) message.getDataIn().readUnsignedByte();
                this.templates[i].top = (short) message.getDataIn().readUnsignedByte();
                this.templates[i].right = message.getDataIn().readByte();
                this.templates[i].bottom = message.getDataIn().readByte();
            }
            // Counts are signed; a negative count throws, and the catch below only logs, leaving
            // loaded unchanged.
            this.frames = new FrameData[message.getDataIn().readShort()];
            for (int i = 0; i < this.frames.length; ++i) {
                this.frames[i] = new FrameData();
                final int pointCount = message.getDataIn().readByte();
                this.frames[i].xCoords = new short[pointCount];
                this.frames[i].yCoords = new short[pointCount];
                this.frames[i].flags = new byte[pointCount];
                for (int j = 0; j < pointCount; ++j) {
                    this.frames[i].xCoords[j] = message.getDataIn().readShort();
                    this.frames[i].yCoords[j] = message.getDataIn().readShort();
                    this.frames[i].flags[j] = message.getDataIn().readByte();
                }
            }
            this.sequence = new byte[message.getDataIn().readByte()];
            for (int i = 0; i < this.sequence.length; ++i) {
                this.sequence[i] = message.getDataIn().readByte();
            }
            byte[] imageData;
            if ((imageData = SaveListStore.readRecord("pathImageEff" + this.id)) != null) {
                this.image = Image.createImage(imageData, 0, imageData.length);
            } else {
                // With no stored image it is requested as kind 1 and arrives through store.
                PacketSender.getInstance().requestImage(1, this.id);
            }
            // Set only after every field has been read.
            this.loaded = true;
        } catch (Exception ex) {
            Log.log("READ EFFECT TEMPLATE ERROR: " + this.id);
            ex.printStackTrace();
        }
    }
}
