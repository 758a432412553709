/*
 * Item sprites, kept as one entry per id in the shared MapActor.pool. getOrLoad() creates the
 * entry, tries a bundled /object/<id>.png, and otherwise asks the server through PacketSender.
 * load() later fills the sprite from a received DataPacket, and rescale() recomputes sizes from
 * the scaled image once. Type 0 sprites carry a label, rectangles and per-frame point lists; other
 * types are one image whose origin is its bottom centre.
 */
package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Image;

import main.GameScreen;

//do vat pham dropitem
public final class ItemSprite extends SpriteSheet {
	/**
	 * Set by rescale() so sizes are recomputed only once per sprite.
	 */
	private boolean rescaled;

	/**
	 * Fields are read in strict packet order, so one wrong read shifts everything after it. An
	 * exception is printed and leaves whatever was set before it.
	 */
	public final void load(DataPacket packet, int id) {
		try {
			this.objectType = (short) packet.getDataIn().readUnsignedByte();
			if (this.objectType == 0) {
				this.label = packet.getDataIn().readUTF();
			}

			byte[] pngData = FloatingText.readBytes(packet);
			int i;
			if (this.objectType == 0) {
				byte len = packet.getDataIn().readByte();
				this.templates = new ShortRect[len];

				// Each rectangle record is five bytes: one skipped, then left, top, right, bottom.
				// frameWidth ends up as the largest right edge.
				for (i = 0; i < len; ++i) {
					ShortRect rect = this.templates[i] = new ShortRect();
					packet.getDataIn().readByte();
					rect.left = packet.getDataIn().readByte();
					rect.top = packet.getDataIn().readByte();
					rect.right = packet.getDataIn().readByte();
					rect.bottom = packet.getDataIn().readByte();
					if (this.frameWidth < rect.right) {
						this.frameWidth = rect.right;
					}
				}

				this.frames = new FrameData[packet.getDataIn().readShort()];

				for (i = 0; i < this.frames.length; ++i) {
					FrameData frame = this.frames[i] = new FrameData();
					byte count = packet.getDataIn().readByte();
					frame.xCoords = new short[count];
					frame.yCoords = new short[count];
					frame.flags = new byte[count];

					int j;
					for (j = 0; j < count; ++j) {
						frame.xCoords[j] = packet.getDataIn().readShort();
						frame.yCoords[j] = packet.getDataIn().readShort();
						// originY ends at the smallest y seen among all points, starting from its
						// earlier value. With points at -40 and -10 it becomes -40, and
						// frameHeight is later 40.
						if (frame.yCoords[j] < this.originY) {
							this.originY = frame.yCoords[j];
						}

						frame.flags[j] = packet.getDataIn().readByte();
						// Only frames 7 and 11 copy a flag-0 point into indices as an x,y pair; a
						// later flag-0 point in the same frame replaces it.
						if (frame.flags[j] == 0 && (i == 7 || i == 11)) {
							frame.indices = new short[2];
							frame.indices[0] = frame.xCoords[j];
							frame.indices[1] = frame.yCoords[j];
						}
					}
				}

				// A short count of shorts, then two bytes, are read and discarded to keep the
				// stream aligned.
				short n = packet.getDataIn().readShort();

				for (int j = 0; j < n; ++j) {
					packet.getDataIn().readShort();
				}

				packet.getDataIn().readByte();
				packet.getDataIn().readByte();
			}

			this.image = Image.createImage(pngData, 0, pngData.length);
			// track total pixels and the largest image loaded so far
			GameScreen.objectImagePixels += this.image.getWidth() * this.image.getHeight();
			// Keeps the largest image by area; the first image is always recorded while the id is
			// -1. For example, 40x30 = 1200 replaces a 30x30 = 900 record.
			if (GameScreen.largestObjectImageId == -1 || GameScreen.largestObjectImageWidth * GameScreen.largestObjectImageHeight < this.image
					.getWidth() * this.image.getHeight()) {
				GameScreen.largestObjectImageId = id;
				GameScreen.largestObjectImageWidth = this.image.getWidth();
				GameScreen.largestObjectImageHeight = this.image.getHeight();
			}

			if (this.objectType != 0) {
				// Non-zero types anchor at the bottom centre: a scaled 48x32 image gives originX
				// 24, frameWidth 48, frameHeight 32 and originY -32.
				this.originX = (short) (ScaledGraphics.getScaledWidth(this.image) / 2);
				this.frameWidth = (short) ScaledGraphics
						.getScaledWidth(this.image);
				this.frameHeight = (short) ScaledGraphics
						.getScaledHeight(this.image);
				this.originY = (short) (-this.frameHeight);
			} else {
				this.frameHeight = (short) MathUtil.absValue(this.originY);
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public final void rescale() {
		// Only runs for non-type-0 sprites with an image, and only once because rescaled is set
		// first.
		if (!this.rescaled && this.image != null && this.objectType != 0) {
			this.rescaled = true;

			if (this.bundled) {
				this.originX = (short) (ScaledGraphics.getScaledWidth(this.image) / 2);
				this.frameWidth = (short) ScaledGraphics
						.getScaledWidth(this.image);
				this.frameHeight = (short) ScaledGraphics
						.getScaledHeight(this.image);
			} else {
				this.originX = (short) (ScaledGraphics.getScaledWidth(
						this.image) / 2);
				this.frameWidth = (short) ScaledGraphics
						.getScaledWidth(this.image);
				this.frameHeight = (short) ScaledGraphics
						.getScaledHeight(this.image);
			}
			this.originY = (short) (-this.frameHeight);

		}
	}

	/**
	 * Returns the pooled sprite for this id if one exists. Otherwise it adds a new entry and
	 * returns null, even when the bundled image loaded, so callers get the sprite on a later call.
	 * Every pool element is cast to ItemSprite.
	 */
	public static ItemSprite getOrLoad(int itemId) {
		try {
			int index;
			for (index = 0; index < MapActor.pool.size(); ++index) {
				ItemSprite cached;
				if ((cached = (ItemSprite) MapActor.pool.elementAt(index)).id == itemId) {
					return cached;
				}
			}

			SpriteSheet sprite;
			(sprite = new ItemSprite()).id = (short) itemId;
			MapActor.pool.addElement(sprite);
			sprite.objectType = (short) lookupItemType(itemId);

			SpriteSheet created = sprite;
			sprite.image = GameScreen.loadImage("/object/" + created.id + ".png");
			if (created.image != null) {
				created.bundled = true;
				created.originX = (short) (ScaledGraphics
						.getScaledWidth(created.image) / 2);
				created.frameWidth = (short) ScaledGraphics
						.getScaledWidth(created.image);
				created.frameHeight = (short) ScaledGraphics
						.getScaledHeight(created.image);
				created.originY = (short) (-created.frameHeight);
			}

			// Type 0 drops any bundled image so the sprite is always requested from the server,
			// whose packet also carries its frame data.
			if (sprite.objectType == 0) {
				sprite.image = null;
				sprite.bundled = false;
			}

			// image not bundled, request it from the server
			if (sprite.image == null) {
				PacketSender.getInstance().requestItemSprite(sprite.id);
			}
			return null;
		} catch (Exception ex) {
		}
		return null;
	}

	/**
	 * Scans /data/itemKey: an unsigned-byte count, then records of an id byte, a name and a type
	 * string. The name npc in any case gives 0, an empty type gives 1, and otherwise the type is
	 * parsed as an integer. -1 is returned when no id matches, on a read error or on a non-numeric
	 * type; ids above 255 can never match.
	 */
	private static int lookupItemType(int targetId) {
		DataInputStream dis = FloatingText
				.openResource("/data/itemKey");

		try {
			int len = dis.readUnsignedByte();

			for (int i = 0; i < len; ++i) {
				int typeId = dis.readUnsignedByte();
				String name = dis.readUTF();
				String type = dis.readUTF();
				if (typeId == targetId) {
					if (name.toLowerCase().equals("npc")) {
						return 0;
					}

					if (type.equals("")) {
						return 1;
					}

					return Integer.parseInt(type);
				}
			}
			return -1;
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			try {
				dis.close();
			} catch (Exception ex) {
			}
		}

		return -1;
	}

}
