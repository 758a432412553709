/*
 * Builds a map from either a bundled resource stream (loadMap) or a server packet (restore). Each
 * reads the map size, horizon line originY, background colour and seven tile layers, then mob,
 * actor or effect records. Background images are cached once per id in the shared images vector.
 * updateLoadProgress requests any that are missing and, when none are, calls prepareTiles, which
 * binds images to layer entries and asks to join. joinMap then resets per-map state, moves the
 * loaded effects into their lanes, and builds the collision grid and water offsets that drawLayer
 * needs. The draw methods paint the layers with per-layer parallax.
 */
package unnamed;

import java.io.DataInputStream;
import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class MapLoader {
    public static byte typeNone = 1;
    public static byte typeGround = 2;
    public static byte type6 = 6;
    public static byte type8 = 8;
    public static byte typeIce = 4;
    public static byte typeSnow = 5;
    public static byte typeWater = 5;
    public static byte type10 = 10;
    public static byte type11 = 11;
    public static byte type13 = 13;
    public static byte defaultMapId = -1;
    public static boolean ready;
    public static byte[] collisionMap;
    public static boolean mapDone;
    public static boolean newAccount;
    /**
     * Cache of FrameInfo objects, one per distinct image id, shared by all seven layers; findImage
     * scans it linearly, and both loaders clear it before reading.
     */
    public static Vector images = new Vector();
    /**
     * Seven vectors of SpriteEntry; drawLayer paints the one it is given, drawForeground always
     * paints index 6.
     */
    private static Vector layers[] = new Vector[7];
    /**
     * Grid unit: positions are snapped to 24-pixel cells, and the collision grid has mapWidth / 24
     * columns.
     */
    public static short mapWidth, mapHeight, originY, tileSize = 24;
    public static byte lastMapId = -1, mapId, prevMapId;
    public static Vector hooks = new Vector();
    /**
     * AnimatedEffects read by restore and held here until joinMap hands each to
     * MapScreen.layerItems by lane and clears the vector.
     */
    private static Vector events = new Vector();
    public static byte modeDefault = 0;
    public static byte modeNormal = 0;
    public static byte blockedValue = 1;
    /**
     * Packed colour used to fill the strip above originY; -1 until a map sets it.
     */
    private static int backgroundColor = -1;
    public static short collisionRows, collisionCols;
    public static byte mapType;
    public static byte lastMapType;
    // map types (mapType, the first byte of a map); the values are not confirmed by a server
    public static byte SAFE_MAP = 6;
    public static byte PVP_MAP = 8;
    public static byte RANKED_MAP = 10;
    public static byte EVENT_MAP = 11;
    public static byte CENTERED_MAP = 13;
    public static byte typeLava = 14;
    public static byte typeRock = 15;
    public static byte typeWall = 16;
    public static byte typeRoad = 17;
    public static byte typeFollow = 18;
    // the map kind where -119/-98 is the battle items' list (MapScreen.setShopItems, bought with the round's
    // counter, which every map load zeroes): a mission map; on any other map -98 opens the shop
    public static byte typeTown = 0;
    /**
     * Parallax divisors: layer i scrolls by cameraX * 10 / zoomSteps[i], so with cameraX 600 layer
     * 0 moves 60, layer 4 moves 600 and layers 6 and 7 move 750.
     */
    private static byte[] zoomSteps = new byte[]{100, 60, 30, 12, 10, 10, 8, 8};

    /**
     * Reads the bundled map stream in the order width, height, originY, three colour bytes, seven
     * layers, mob records, actor records; any exception is printed and ends the read, keeping what
     * was already loaded.
     */
    public static final void loadMap(int index) {
        DataInputStream is = null;
        Log.log("load: " + 0);
        images.removeAllElements();
        WorldMapScreen.selectedIndex = 0;
        try {
            is = FloatingText.openResource("/map/" + 0);
            mapWidth = is.readShort();
            mapHeight = is.readShort();
            originY = is.readShort();
            // Packs red, green and blue bytes into 0xRRGGBB; the & 255 stops sign extension, so
            // bytes 0x10, 0xF0, 0x30 give 0x10F030.
            backgroundColor = ((is.readByte() & 255) << 16) | (((is.readByte() & 255) << 8) | (is.readByte() & 255));

            for (int i = 0; i < layers.length; ++i) {
                layers[i] = readTileLayer(is);
            }
            // Runs once all layers are read, so missing images are requested, and prepareTiles may
            // already send the join, before the mob and actor records below are parsed.
            updateLoadProgress();
            MapScreen.mobs.removeAllElements();
            MapScreen.npcs.removeAllElements();

            // Each mob record is an unsigned short type, one skipped byte, x and y shorts, and two
            // more skipped bytes.
            int passengerCount = is.readUnsignedByte();
            Mob mob;
            for (int i = 0; i < passengerCount; ++i) {
                (mob = new Mob()).typeId = is.readUnsignedShort();
                mob.sheet = MobTemplate.find(mob.typeId);
                mob.id = i;
                is.readByte();

                // Snaps x to the centre of its 24-pixel column: x 50 gives 50 / 24 = 2, 2 * 24 +
                // 12 = 60.
                mob.x2 = mob.startX = mob.x = (is.readShort() / tileSize * tileSize) + tileSize / 2;
                // Snaps y to the centre of its row counted from originY: with originY 100, y 150
                // gives (50 / 24) * 24 + 100 + 12 = 160.
                mob.y2 = mob.startY = mob.y = ((is.readShort() - originY) / tileSize * tileSize) + originY + tileSize / 2;

                mob.hp = mob.maxHp = 100;
                is.readByte();
                is.readByte();
                MapScreen.mobs.addElement(mob);
            }

            int actorCount = is.readUnsignedByte();
            for (int i = 0; i < actorCount; ++i) {
                MapActor actor = new MapActor();
                actor.id = i;
                actor.animType = is.readUnsignedShort();
                short posX = is.readShort();
                actor.x2 = posX;
                actor.x = posX;
                int posY = is.readShort();
                // keep the actor inside the three rows below the horizon
                if (posY < originY) {
                    posY = originY + 1;
                } else if (posY > originY + tileSize * 3) {
                    posY = originY + tileSize * 3 + 1;
                }
                // Places the actor three quarters down its row: with originY 100 a clamped posY of
                // 173 gives (73 / 24) * 24 + 100 + 18 = 190, and posY 80 becomes 101, giving 118.
                actor.y = actor.y2 = ((posY - originY) / tileSize * tileSize) + originY + tileSize * 3 / 4;
                MapScreen.npcs.addElement(actor);
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                // The inner catch keeps a failing close, including one on a stream that never
                // opened, from escaping the finally block.
                is.close();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Returns true only when every cached FrameInfo has an image; an empty cache counts as loaded.
     */
    public static final boolean isAllImagesLoaded() {
        for (int i = 0; i < images.size(); ++i) {
            if (((FrameInfo) images.elementAt(i)).image == null) {
                return false;
            }
        }

        return true;
    }

    /**
     * Rebuilds the map from a server packet. It first zeroes the image statistics and clears every
     * entity, effect and template list so nothing from the previous map remains. It then reads
     * mapType, width, height, originY and mapId, a background int, seven layers, effect records
     * and two strings. Exceptions are printed and end the read.
     */
    public static final void restore(DataPacket dp) {
        try {
            main.GameScreen.mobImagePixels = 0;
            main.GameScreen.largestMobImageId = -1;
            main.GameScreen.largestMobImageWidth = 0;
            main.GameScreen.largestMobImageHeight = 0;
            main.GameScreen.objectImagePixels = 0;
            main.GameScreen.largestObjectImageId = -1;
            main.GameScreen.largestObjectImageWidth = 0;
            main.GameScreen.largestObjectImageHeight = 0;
            main.GameScreen.tileRows = 0;
            main.GameScreen.scrollY = -1;
            main.GameScreen.maxX = 0;
            main.GameScreen.maxY = 0;
            PlayerActor.counter = 0;
            main.GameScreen.messageQueue.removeAllElements();
            images.removeAllElements();
            MapScreen.mobs.removeAllElements();
            MapScreen.npcs.removeAllElements();
            MapScreen.players.removeAllElements();
            MapScreen.clearWorld();
            MapScreen.resetLayers();
            main.GameScreen.messageLines = null;
            SpriteSheet.mobTemplates.removeAllElements();
            MapActor.pool.removeAllElements();
            // A fresh array replaces the previous map's layers before readTileLayer fills them.
            layers = new Vector[7];
            Effect.sharedPool.removeAllElements();
            collisionMap = null;
            // Holds up to two tip markers, filled in the effect loop below through tipCount.
            MapScreen.tipPoints = new Log[2];
            MapScreen.mapLoading = false;

            // The outgoing type and id are saved in lastMapType and prevMapId before the packet
            // overwrites them.
            lastMapType = mapType;
            mapType = dp.getDataIn().readByte();
            mapWidth = dp.getDataIn().readShort();
            mapHeight = dp.getDataIn().readShort();
            originY = dp.getDataIn().readShort();
            prevMapId = mapId;
            mapId = dp.getDataIn().readByte();

            main.GameScreen.collectGarbage();

            Log.log("load: " + mapId);
            backgroundColor = dp.getDataIn().readInt();
            for (int i = 0; i < layers.length; ++i) {
                layers[i] = readTileLayer(dp);
            }
            updateLoadProgress();

            // Each effect record is an id byte, x and y shorts and a repeat byte.
            byte effectCount = dp.getDataIn().readByte();
            events.removeAllElements();
            int tipCount = 0;
            for (int i = 0; i < effectCount; ++i) {
                AnimatedEffect effect = new AnimatedEffect();
                effect.effectId = dp.getDataIn().readByte();
                effect.x = dp.getDataIn().readShort();
                effect.y = dp.getDataIn().readShort();
                effect.repeats = dp.getDataIn().readByte();

                // Effects 41 and 36 also become tip markers, offset 2 pixels down and, for 41
                // only, 2 pixels right. An id-36 effect at (150, 90) gives a marker at (150, 92)
                // with flags 2, because its x is under 200.
                if (effect.effectId == 41 || effect.effectId == 36) {
                    GameImages.loadArrow();
                    MapScreen.tipPoints[tipCount] = new Log(effect.x + 2 + (effect.effectId == 36 ? -2 : 0), effect.y + 2);
                    MapScreen.tipPoints[tipCount].targetIndex = (byte) effect.effectId;
                    MapScreen.tipPoints[tipCount].dirY = effect.getDirection();
                    if (effect.x < 200) MapScreen.tipPoints[tipCount].flags = 2;
                    tipCount++;
                }
                // Every effect, tip or not, is queued for joinMap.
                events.addElement(effect);
            }

            // The two trailing strings are consumed but not used.
            dp.getDataIn().readUTF();
            dp.getDataIn().readUTF();

        } catch (final Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Lists the index of every cached image still lacking pixels and passes the list to
     * requestMapImages, even when it is empty. A running transition is started with the missing
     * count, or with 100 when nothing is missing. With nothing missing, prepareTiles runs at once
     * and the transition is pushed to its maximum and advanced.
     */
    private static void updateLoadProgress() {
        Vector missingIds = new Vector();
        for (int i = 0; i < images.size(); ++i) {
            FrameInfo imageInfo = ((FrameInfo) images.elementAt(i));
            if (imageInfo.image == null) {
                missingIds.addElement(imageInfo.index + "");
            }
        }

        PacketSender.getInstance().requestMapImages(missingIds);
        if (main.GameScreen.currentScreen == LoginScreen.instance) {
            LoginScreen.getInstance().idle = true;
        }
        if (main.GameScreen.transition != null) {
            if (missingIds.size() > 0) {
                main.GameScreen.transition.start(missingIds.size());
            } else {
                main.GameScreen.transition.start(100);
            }
        }
        if (missingIds.size() == 0) {
            prepareTiles();
            if (main.GameScreen.transition != null) {
                main.GameScreen.transition.progress = main.GameScreen.transition.maxProgress;
                main.GameScreen.transition.advance();

            }
        }
    }

    /**
     * Expects every cached FrameInfo to have an image, since it reads each width and height;
     * updateLoadProgress calls it only when none is missing.
     */
    public static void prepareTiles() {
        int totalPixels = 0;
        int largestId = -1;
        int largestWidth = 0, largestHeight = 0;
        for (int i = 0; i < images.size(); ++i) {
            FrameInfo info = (FrameInfo) images.elementAt(i);
            totalPixels += info.image.getWidth() * info.image.getHeight();
            // Keeps the largest image by area; the first image always wins while largestId is -1,
            // and ties keep the earlier one.
            if (largestId == -1 || (largestWidth * largestHeight) < (info.image.getWidth() * info.image.getHeight())) {
                largestId = info.index;
                largestWidth = info.image.getWidth();
                largestHeight = info.image.getHeight();
            }
        }
        new StringBuffer("Map image: ").append(main.GameScreen.formatDecimal(totalPixels)).append(" - Max: ID=").append(largestId).append(", size=").append(largestWidth).append("x").append(largestHeight).toString();

        // Gives each layer entry the cached FrameInfo matching its imageId, which the draw methods
        // read.
        for (int i = 0; i < layers.length; ++i) {
            for (int idx = 0; idx < layers[i].size(); ++idx) {
                SpriteEntry entry = ((SpriteEntry) layers[i].elementAt(idx));
                entry.image = findImage(entry.imageId);
            }
        }
        // On the login screen with no login pending it only clears idle; otherwise it sends the
        // join request for the map.
        if (main.GameScreen.currentScreen == LoginScreen.instance && !LoginScreen.getInstance().loginPending) {
            LoginScreen.getInstance().idle = false;
        } else {
            PacketSender.getInstance().sendJoinMap((byte) 0, modeNormal);
        }

    }

    /**
     * Runs after the join is accepted. It resets per-map player, target and camera state, requests
     * inventories and the friend list, chooses which image sets to load from mapId, and moves
     * queued effects into their lanes. It then allocates the collision grid and the water offset
     * arrays that markBlocked and drawLayer index.
     */
    public static final void joinMap() {

        MapScreen.clearWorld();
        MapScreen.autoFollow = false;
        // Each hook runs once, in order, and the vector is cleared further down, so hooks added
        // before the join do not carry over.
        for (int i = 0; i < hooks.size(); ++i) {
            ((Action) hooks.elementAt(i)).run();
        }


        WorldMapScreen.selectedIndex = 0;
        PlayerActor.getLocalPlayer().barMax = -1;
        PlayerActor.getLocalPlayer().barValue = -1;
        PlayerActor.getLocalPlayer().attachedEffect = null;
        MapScreen.targetEntity = null;
        WorldMapScreen.selectedIndex = 0;
        hooks.removeAllElements();
        PacketSender.getInstance().requestInventory(0);
        PacketSender.getInstance().requestInventory(1);
        MapScreen.pendingJoin = true;
        MapScreen.lastTarget = null;
        MapScreen.getInstance().pendingCommand = null;
        PacketSender.getInstance().requestFriendList(0);
        PacketSender.getInstance().sendRow(GameActor.rowOf(PlayerActor.getLocalPlayer().y));
        PlayerActor.getLocalPlayer().syncX();
        PlayerActor.getLocalPlayer().stopMoving();
        MapScreen.updateCamera();
        PlayerActor.getLocalPlayer().updateCamera();
        // Copies the target computed just above straight into the camera, so the view starts on
        // the player instead of easing there.
        MapScreen.cameraX = MapScreen.targetCameraX;
        MapScreen.cameraY = MapScreen.targetCameraY;
        ChatDialog.getInstance().active = false;
        // Every map but typeGround (2) loads the effect images; typeGround instead releases images
        // and loads another set.
        if (mapId != MapLoader.typeGround) {
            GameImages.loadEffects();
        } else {
            GameImages.releaseImages();
            GameImages.loadKhoaToc();
        }
        if (mapId == typeIce) {
            MapScreen.iceSlots = new Vector();
        }
        GameImages.loadTabs();
        for (int i = 0; i < events.size(); ++i) {
            Effect effect;
            MapScreen.layerItems[(effect = (Effect) events.elementAt(i)).getLane()].addElement(effect);
        }
        System.out.println("joinMap");
        main.GameScreen.collectGarbage();
        // The grid is always four rows high with one column per tile, so mapWidth 960 gives 40
        // columns and 160 bytes.
        collisionCols = (short) (mapWidth / tileSize);
        collisionRows = 4;
        collisionMap = new byte[collisionCols * collisionRows];
        PlayerActor.getLocalPlayer().allocPathBuffers();
        events.removeAllElements();
        MapScreen.getInstance().enter();
        ProgressBar.hide();

        // lastMapId and ready are set only after the world, grid and screen are in place.
        lastMapId = mapId;
        ready = true;
        // One water strip per 127 pixels plus two spare, all in tenths of a pixel: mapWidth 960
        // gives 9 strips starting at 0, 1270, 2540 and so on.
        byte count = (byte) ((mapWidth / 127) + 2);
        offsetA = new int[count];
        offsetB = new int[count];
        offsetC = new int[count];
        offsetD = new int[count];
        for (int i = 0; i < count; i++) {
            offsetA[i] = i * 1270;
            offsetB[i] = i * 1270;
            offsetC[i] = i * (127 * 10);
            offsetD[i] = i * (127 * 10);
        }
    }

    /**
     * Until mapDone, each call refreshes the layers, and typeGround maps also refresh the ground.
     * Any map other than typeGround (2) and typeNone (1) sets mapDone after its first refresh,
     * while those two keep refreshing on every call.
     */
    public static final void updateMap() {
        if ((!mapDone)) {
            MapScreen.getInstance().refreshLayers();
            if (mapId == typeGround) {
                MapScreen.getInstance().refreshGround();
            }
            if ((mapId != typeGround) && (mapId != typeNone)) {
                mapDone = true;
            }
        }

    }

    /**
     * Marks the cells an actor covers in its own row. It needs joinMap's grid and skips actors
     * whose objectType is 0, whose y is at or above originY, or whose row is 4 or more. Its span
     * is trimmed 3 pixels per side: frameWidth 30 at x 100 gives halfWidth 12 and columns 88 / 24
     * = 3 to 112 / 24 = 4.
     */
    public static final void markBlocked(MapActor actor) {
        int halfWidth = (actor.sheet.frameWidth - 6) / 2;
        int startCol = (actor.x - halfWidth) / tileSize;
        int endCol = (actor.x + halfWidth) / tileSize;
        if (actor.y <= originY) {
            return;
        }

        for (int col = 0; col < (endCol - startCol + 1); ++col) {
            // Columns past the grid width and negative flat indexes are skipped, so an actor
            // partly off the map marks only its in-range cells.
            if (((startCol + col) < collisionCols) && (((((actor.y - originY) / tileSize) < 4) && (actor.sheet.objectType != 0)) && (((((actor.y - originY) / tileSize * collisionCols) + startCol) + col) >= 0))) {
                collisionMap[(((actor.y - originY) / tileSize * collisionCols) + startCol) + col] = blockedValue;
            }
        }

    }

    /**
     * Uses the untrimmed half width, so it clears a span at least as wide as markBlocked set:
     * frameWidth 30 at x 100 gives columns 85 / 24 = 3 to 115 / 24 = 4. It has no early return for
     * actors at or above originY.
     */
    public static final void clearBlocked(MapActor actor) {
        int halfWidth = actor.sheet.frameWidth / 2;
        int startCol = (actor.x - halfWidth) / tileSize;
        int endCol = (actor.x + halfWidth) / tileSize;

        for (int col = 0; col < (endCol - startCol + 1); ++col) {
            if (((startCol + col) < collisionCols) && (((((actor.y - originY) / tileSize) < 4) && (actor.sheet.objectType != 0)) && (((((actor.y - originY) / tileSize * collisionCols) + startCol) + col) >= 0))) {
                collisionMap[(((actor.y - originY) / tileSize * collisionCols) + startCol) + col] = 0;
            }
        }

    }

    /**
     * Linear search returning the first cached FrameInfo with this index, or null.
     */
    public static final FrameInfo findImage(short imageId) {
        for (int i = 0; i < images.size(); ++i) {
            FrameInfo info;
            if ((info = (FrameInfo) images.elementAt(i)).index == imageId) {
                return info;
            }
        }

        return null;
    }

    /**
     * Reads one layer: an unsigned byte count, then an image id, x and y as shorts for each entry.
     * A new id is tried as a bundled /bg/ PNG, which sets flipped, and then as a record-store
     * entry. If neither yields data the image stays null, and updateLoadProgress will request it.
     * An exception ends the layer early but keeps the entries already read.
     */
    private static Vector readTileLayer(DataPacket packet) {
        Vector layer = new Vector();

        try {
            int count = packet.getDataIn().readUnsignedByte();
            for (int i = 0; i < count; ++i) {

                short imageId;
                FrameInfo info;
                if ((info = findImage(imageId = packet.getDataIn().readShort())) == null) {
                    (info = new FrameInfo()).image = main.GameScreen.loadImage("/bg/" + imageId + ".png");
                    info.index = imageId;
                    if (info.image == null) {
                        byte[] data;
                        if ((data = SaveListStore.readRecord("pathImageMap" + imageId)) != null) info.image = Image.createImage(data, 0, data.length);
                    } else {
                        info.flipped = true;
                    }

                    images.addElement(info);
                }

                SpriteEntry entry;
                (entry = new SpriteEntry()).imageId = imageId;
                entry.bundled = info.flipped;
                entry.x = packet.getDataIn().readShort();
                entry.y = packet.getDataIn().readShort();
                layer.addElement(entry);
            }
        } catch (Exception e) {
            e.printStackTrace();

        }

        return layer;
    }

    /**
     * Reads the same record layout as the packet overload, from the bundled map stream.
     */
    private static Vector readTileLayer(DataInputStream stream) {
        Vector layer = new Vector();

        try {
            int count = stream.readUnsignedByte();
            for (int i = 0; i < count; ++i) {

                short imageId;
                FrameInfo info;
                if ((info = findImage(imageId = stream.readShort())) == null) {
                    (info = new FrameInfo()).image = main.GameScreen.loadImage("/bg/" + imageId + ".png");
                    info.index = imageId;
                    if (info.image == null) {
                        byte[] data;
                        if ((data = SaveListStore.readRecord("pathImageMap" + imageId)) != null) info.image = Image.createImage(data, 0, data.length);
                    } else {
                        info.flipped = true;
                    }

                    images.addElement(info);
                }

                SpriteEntry entry;
                (entry = new SpriteEntry()).imageId = imageId;
                entry.bundled = info.flipped;

                entry.x = stream.readShort();

                entry.y = stream.readShort();

                layer.addElement(entry);
            }
        } catch (Exception e) {
            e.printStackTrace();

        }

        return layer;
    }

    /**
     * Fills from the top of the screen down to originY after applyCamera, with no horizontal
     * translation, so the fill does not scroll.
     */
    public static final void drawBackground(ScaledGraphics g) {
        main.GameScreen.applyCamera(g);
        g.setColor(backgroundColor);
        g.fillRect(0, 0, main.GameScreen.screenWidth, originY);

    }

    private static short drawIndex;

    /**
     * Translates by the layer's parallax offset in cameraX and draws every entry that isOnScreen
     * reports visible for that offset. Bundled entries go through drawImageAt, the others through
     * drawImage. The offset is kept in a static field that the water pass on layer 4 also uses.
     */
    public static final void drawLayer(ScaledGraphics g, int layerIndex) {
        main.GameScreen.applyCamera(g);

        cameraX = MapScreen.cameraX * 10 / zoomSteps[layerIndex];
        g.translate(-cameraX, -MapScreen.cameraY);
        Vector layer = layers[layerIndex];
        drawIndex = 0;
        while (drawIndex < layer.size()) {
            SpriteEntry entry;
            if ((entry = (SpriteEntry) layer.elementAt(drawIndex)).isOnScreen(cameraX)) {
                if (entry.bundled) {
                    g.drawImageAt(entry.image.image, entry.x, entry.y, 0, false);
                } else {
                    g.drawImage(entry.image.image, entry.x, entry.y, 0);
                }
            }
            ++drawIndex;
        }

        // On layer 4, when the water images are loaded and the map type is typeWater, it draws
        // four strip sets moving at different speeds over a dark fill. It needs the offset arrays
        // that joinMap allocates.
        if (layerIndex == 4 && GameImages.nuocImages != null && isSpecialMode()) {
            g.setColor(0xFF293000);

            g.fillRect(cameraX, originY, main.GameScreen.screenWidth, mapHeight);
            int k = 0;
            for (k = 0; k < offsetA.length; k++) {
                // Offsets are tenths of a pixel, so per frame A moves left 0.3 pixels, B left 0.7,
                // C right 0.8 and D right 1.2; after 10 frames A's 1270 is 1240, drawn at x 124.
                offsetA[k] -= 3;
                offsetB[k] -= 7;
                offsetC[k] += 8;
                offsetD[k] += 12;

                // Once a strip's left edge passes -127 pixels it is fully off the left side and
                // restarts at the right map edge; C and D instead restart at -127 pixels after
                // passing mapWidth.
                if (offsetA[k] / 10 < -127) {
                    offsetA[k] = mapWidth * 10;
                }
                if (offsetB[k] / 10 < -127) {
                    offsetB[k] = mapWidth * 10;
                }
                if (offsetC[k] / 10 > mapWidth) {
                    offsetC[k] = -1270;
                }
                if (offsetD[k] / 10 > mapWidth) {
                    offsetD[k] = -1270;
                }

                // A strip is drawn only if its 127-pixel span overlaps the visible range from
                // cameraX to cameraX plus screenWidth.
                if (((offsetA[k] / 10) + 127) >= cameraX && ((offsetA[k] / 10) <= (cameraX + main.GameScreen.screenWidth))) {
                    g.drawImage(GameImages.nuocImages[2], offsetA[k] / 10, originY, 0);
                }
                if (((offsetB[k] / 10) + 127) >= cameraX && ((offsetB[k] / 10) <= (cameraX + main.GameScreen.screenWidth))) {
                    g.drawImage(GameImages.nuocImages[3], offsetB[k] / 10, originY + tileSize * 4 - 78, 0);
                }
                if (((offsetC[k] / 10) + 127) >= cameraX && ((offsetC[k] / 10) <= (cameraX + main.GameScreen.screenWidth))) {
                    g.drawImage(GameImages.nuocImages[0], offsetC[k] / 10, originY, 0);
                }
                if (((offsetD[k] / 10) + 127) >= cameraX && ((offsetD[k] / 10) <= (cameraX + main.GameScreen.screenWidth))) {
                    g.drawImage(GameImages.nuocImages[1], offsetD[k] / 10, originY + tileSize * 4 - 79, 0);
                }
            }
        }
        // The marker blinks: frames where frameCount % 6 is 4 or 5 use the bright red, the other
        // four the dark one. It is 2 pixels wide and four rows (96 pixels) high.
        if (layerIndex == 4 && MapScreen.redLineLane >= 0) {
            g.setColor(main.GameScreen.frameCount % 6 > 3 ? 0xFFA20101 : 0xFF5E0303);
            g.fillRect(MapScreen.redLineX, originY, 2, tileSize * 4);
        }

    }

    private static int[] offsetA, offsetB, offsetC, offsetD;
    private static int cameraX;

    /**
     * Always draws layer 6, scrolled at 10/9 of the camera so it moves slightly faster: cameraX
     * 900 gives 1000.
     */
    public static final void drawForeground(ScaledGraphics g) {
        Vector layer = layers[6];
        int scrollX = MapScreen.cameraX * 10 / 9;
        main.GameScreen.applyCamera(g);
        g.translate(-scrollX, -MapScreen.cameraY);

        drawIndex = 0;

        while (drawIndex < layer.size()) {
            SpriteEntry entry;
            if ((entry = (SpriteEntry) layer.elementAt(drawIndex)).isOnScreen(scrollX)) {

                if (entry.bundled) {
                    g.drawImageAt(entry.image.image, entry.x, entry.y, 0, false);
                } else {
                    g.drawImage(entry.image.image, entry.x, entry.y, 0);
                }
            }
            ++drawIndex;
        }
    }

    /**
     * True only when mapType equals typeWater (5); this is what enables the water pass in
     * drawLayer.
     */
    public static boolean isSpecialMode() {
        if (mapType == typeWater) return true;
        return false;
    }
}
