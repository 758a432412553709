/*
 * Parses a monster sprite definition from a server packet into the inherited sprite-sheet fields,
 * obtains its image, and keeps a shared registry of such definitions. read fills source
 * rectangles, per-frame part layouts and derived bounds, then several action byte tables. It then
 * looks for the image in bundled resources, then in the record store, and otherwise asks the
 * server for it. find returns a registered template, or registers one holding only an id and
 * requests its data. loaded becomes true only after a read that finishes without an exception.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class MobTemplate extends SpriteSheet {

    @Override
    public final void read(final DataPacket message, final int templateId) {
        try {
            this.kind = message.getDataIn().readByte();
            if (this.kind == 12 || this.kind == 8) {
                this.flags = 2;
            }
            this.level = message.getDataIn().readByte();
            // Expected byte length of the image, used below to accept or reject the cached copy.
            int imageSize = message.getDataIn().readInt();
            final byte frameCount = message.getDataIn().readByte();
            this.templates = new ShortRect[frameCount];
            // Each rectangle entry begins with a byte that is discarded; left and top are unsigned
            // bytes (0..255), while right and bottom are signed.
            for (int i = 0; i < frameCount; ++i) {
                this.templates[i] = new ShortRect();
                message.getDataIn().readByte();
                this.templates[i].left = (short) message.getDataIn().readUnsignedByte();
                this.templates[i].top = (short) message.getDataIn().readUnsignedByte();
                this.templates[i].right = (short) message.getDataIn().readByte();
                this.templates[i].bottom = (short) message.getDataIn().readByte();
            }
            this.frames = new FrameData[message.getDataIn().readShort()];
            // Bounds are built while reading. originY becomes the smallest y across all frames
            // (never above 0). clipWidth becomes the smallest x in frame 0 (never above 100).
            // frameWidth becomes the farthest right edge, x plus region width, in frame 0.
            this.originY = 0;
            this.clipWidth = 100;
            this.frameWidth = 0;
            for (int f = 0; f < this.frames.length; ++f) {
                this.frames[f] = new FrameData();
                final int pointCount = message.getDataIn().readByte();
                this.frames[f].xCoords = new short[pointCount];
                this.frames[f].yCoords = new short[pointCount];
                this.frames[f].flags = new byte[pointCount];
                for (int j = 0; j < pointCount; ++j) {
                    this.frames[f].xCoords[j] = message.getDataIn().readShort();
                    this.frames[f].yCoords[j] = message.getDataIn().readShort();
                    this.frames[f].flags[j] = message.getDataIn().readByte();
                    if (this.frames[f].yCoords[j] < this.originY) {
                        this.originY = this.frames[f].yCoords[j];
                    }
                    if (f == 0) {
                        if (this.frames[f].xCoords[j] < this.clipWidth) {
                            this.clipWidth = this.frames[f].xCoords[j];
                        }
                        final ShortRect imageRect = this.getRegion(this.frames[f].flags[j]);
                        if (this.frames[f].xCoords[j] + imageRect.right > this.frameWidth) {
                            this.frameWidth = (short) (this.frames[f].xCoords[j] + imageRect.right);
                        }
                    }
                    // In frames 7 and 11, the part with flag 0 stores its position in indices; a
                    // later such part in the same frame overwrites it.
                    if (this.frames[f].flags[j] == 0 && (f == 7 || f == 11)) {
                        (this.frames[f].indices = new short[2])[0] = this.frames[f].xCoords[j];
                        this.frames[f].indices[1] = this.frames[f].yCoords[j];
                    }
                }
            }
            // Example: frame 0 parts at x -20 with width 30 and at x 5 with width 25 give
            // clipWidth -20 and frameWidth 30, so the final width is 30 + 20 = 50. frameHeight is
            // the distance from the top-most part up to y 0.
            this.frameWidth += (short) MathUtil.absValue(this.clipWidth);
            this.frameHeight = (short) MathUtil.absValue(this.originY);
            // A list of shorts and the two bytes after it are read and skipped.
            short headCount = message.getDataIn().readShort();
            for (int i = 0; i < headCount; ++i) {
                message.getDataIn().readShort();
            }
            message.getDataIn().readByte();
            message.getDataIn().readByte();
            this.sprites3 = readBytes(message);
            this.sprites2 = readBytes(message);
            this.moves = new byte[2][];
            this.moves[0] = readBytes(message);
            this.moves[1] = readBytes(message);
            this.extra2 = readBytes(message);
            this.sprites1 = readBytes(message);
            this.extra = readBytes(message);
            this.moves2 = new byte[2][];
            this.moves2[0] = readBytes(message);
            this.moves2[1] = readBytes(message);
            // Optional trailing block. If bytes remain, its count replaces the two default moves
            // and moves2 tables with that many pairs; a count of 0 or less keeps the defaults.
            if (message.getDataIn().available() > 0) {
                headCount = message.getDataIn().readByte();
                if (headCount > 0) {
                    this.moves = new byte[headCount][];
                    this.moves2 = new byte[headCount][];
                    for (int i = 0; i < headCount; ++i) {
                        this.moves[i] = readBytes(message);
                        this.moves2[i] = readBytes(message);
                    }
                }
            }
            // The record store copy is used only if its length matches imageSize; otherwise the
            // server is asked, and image stays null until then.
            this.image = main.GameScreen.loadImage("/mob/" + templateId + "/big.png");
            if (this.image == null) {
                byte[] imageData;
                if ((imageData = SaveListStore.readRecord("pathImageMob" + templateId)) != null && imageData.length == imageSize) {
                    this.image = Image.createImage(imageData, 0, imageData.length);
                } else {
                    PacketSender.getInstance().requestImage(0, templateId);
                }
            } else {
                this.bundled = true;
            }
            if (this.image != null) {
                // Running totals across all templates: total mob image pixels, plus the id and
                // size of the largest image seen.
                main.GameScreen.mobImagePixels += this.image.getWidth() * this.image.getHeight();
                if (main.GameScreen.largestMobImageId == -1 || main.GameScreen.largestMobImageWidth * main.GameScreen.largestMobImageHeight < this.image.getWidth() * this.image.getHeight()) {
                    main.GameScreen.largestMobImageId = templateId;
                    main.GameScreen.largestMobImageWidth = this.image.getWidth();
                    main.GameScreen.largestMobImageHeight = this.image.getHeight();
                }
            }
            this.loaded = true;
        } catch (Exception ex) {
            Log.log("READ MOB TEMPLATE ERROR: " + templateId);
            ex.printStackTrace();
        }
    }

    /**
     * A miss registers a placeholder and returns null. Later calls find that placeholder by id and
     * return it even before its data has been read.
     */
    public static MobTemplate find(final int templateId) {
        for (int i = 0; i < SpriteSheet.mobTemplates.size(); ++i) {
            final MobTemplate template;
            if ((template = (MobTemplate) SpriteSheet.mobTemplates.elementAt(i)).id == templateId) {
                return template;
            }
        }
        final MobTemplate created = new MobTemplate();
        created.id = (short) templateId;
        SpriteSheet.mobTemplates.addElement(created);
        PacketSender.getInstance().requestMobTemplate(created.id);
        return null;
    }

    /**
     * Reads a length-prefixed byte array. The length is a signed byte, so it allows at most 127
     * entries, and any read failure returns null instead of throwing.
     */
    private static byte[] readBytes(final DataPacket message) {
        try {
            final byte[] all = new byte[message.getDataIn().readByte()];
            for (int i = 0; i < all.length; ++i) {
                all[i] = message.getDataIn().readByte();
            }
            return all;
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }
}
