package unnamed;

import javax.microedition.lcdui.Image;

public final class MobTemplate extends SpriteSheet {

    @Override
    public final void read(final DataPacket message, final int data) {
        try {
            this.kind = message.getDataIn().readByte();
            if (this.kind == 12 || this.kind == 8) {
                this.flags = 2;
            }
            this.level = message.getDataIn().readByte();
            int imageSize = message.getDataIn().readInt();
            final byte frameCount = message.getDataIn().readByte();
            this.templates = new ShortRect[frameCount];
            for (int i = 0; i < frameCount; ++i) {
                this.templates[i] = new ShortRect();
                message.getDataIn().readByte();
                this.templates[i].left = (short) message.getDataIn().readUnsignedByte();
                this.templates[i].top = (short) message.getDataIn().readUnsignedByte();
                this.templates[i].right = (short) message.getDataIn().readByte();
                this.templates[i].bottom = (short) message.getDataIn().readByte();
            }
            this.frames = new FrameData[message.getDataIn().readShort()];
            this.originY = 0;
            this.clipWidth = 100;
            this.frameWidth = 0;
            for (int minY2 = 0; minY2 < this.frames.length; ++minY2) {
                this.frames[minY2] = new FrameData();
                final int pointCount = message.getDataIn().readByte();
                this.frames[minY2].xCoords = new short[pointCount];
                this.frames[minY2].yCoords = new short[pointCount];
                this.frames[minY2].flags = new byte[pointCount];
                for (int j = 0; j < pointCount; ++j) {
                    this.frames[minY2].xCoords[j] = message.getDataIn().readShort();
                    this.frames[minY2].yCoords[j] = message.getDataIn().readShort();
                    this.frames[minY2].flags[j] = message.getDataIn().readByte();
                    if (this.frames[minY2].yCoords[j] < this.originY) {
                        this.originY = this.frames[minY2].yCoords[j];
                    }
                    if (minY2 == 0) {
                        if (this.frames[minY2].xCoords[j] < this.clipWidth) {
                            this.clipWidth = this.frames[minY2].xCoords[j];
                        }
                        final ShortRect imageRect = this.getRegion(this.frames[minY2].flags[j]);
                        if (this.frames[minY2].xCoords[j] + imageRect.right > this.frameWidth) {
                            this.frameWidth = (short) (this.frames[minY2].xCoords[j] + imageRect.right);
                        }
                    }
                    if (this.frames[minY2].flags[j] == 0 && (minY2 == 7 || minY2 == 11)) {
                        (this.frames[minY2].indices = new short[2])[0] = this.frames[minY2].xCoords[j];
                        this.frames[minY2].indices[1] = this.frames[minY2].yCoords[j];
                    }
                }
            }
            this.frameWidth += (short) MathUtil2.absValue(this.clipWidth);
            this.frameHeight = (short) MathUtil2.absValue(this.originY);
            short headCount = message.getDataIn().readShort();
            for (int minX = 0; minX < headCount; ++minX) {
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
            if (message.getDataIn().available() > 0) {
                headCount = message.getDataIn().readByte();
                if (headCount > 0) {
                    this.moves = new byte[headCount][];
                    this.moves2 = new byte[headCount][];
                    for (int minX = 0; minX < headCount; ++minX) {
                        this.moves[minX] = readBytes(message);
                        this.moves2[minX] = readBytes(message);
                    }
                }
            }
            this.image = main.GameScreen.loadImageBackup("/mob/" + data + "/big.png");
            if (this.image == null) {
                byte[] imageData2;
                if ((imageData2 = SaveListStore.readRecord("pathImageMob" + data)) != null && imageData2.length == imageSize) {
                    this.image = Image.createImage(imageData2, 0, imageData2.length);
                } else {
                    PacketSender.getInstance().sendByteShortCommand(0, data);
                }
            } else {
                this.mirrored = true;
            }
            if (this.image != null) {
                main.GameScreen.offsetX += this.image.getWidth() * this.image.getHeight();
                if (main.GameScreen.offsetY == -1 || main.GameScreen.cameraX * main.GameScreen.cameraY < this.image.getWidth() * this.image.getHeight()) {
                    main.GameScreen.offsetY = data;
                    main.GameScreen.cameraX = this.image.getWidth();
                    main.GameScreen.cameraY = this.image.getHeight();
                }
            }
            this.loaded = true;
        } catch (Exception ex) {
            Point2.log("READ MOB TEMPLATE ERROR: " + data);
            ex.printStackTrace();
        }
    }

    public static MobTemplate find(final int data) {
        for (int i = 0; i < SpriteSheet.sharedState.size(); ++i) {
            final MobTemplate template;
            if ((template = (MobTemplate) SpriteSheet.sharedState.elementAt(i)).yOffset == data) {
                return template;
            }
        }
        final MobTemplate template2 = new MobTemplate();
        template2.yOffset = (short) data;
        SpriteSheet.sharedState.addElement(template2);
        PacketSender.getInstance().sendShortCommandE(template2.yOffset);
        return null;
    }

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
