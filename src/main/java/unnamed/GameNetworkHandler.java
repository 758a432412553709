/*
 * Receives connection events and decoded server packets, and turns each packet's fields into
 * changes to shared static game state: the map and its mob, player and point lists, the local
 * player, loaders, caches and the various screens. onPacket switches on packet.type, and each case
 * reads its fields from getDataIn() in the exact order the server writes them. Two type codes
 * carry a further sub-command byte and go to handleServiceMessage (account, inventory, shop,
 * social and map-loading replies) or handleGameMessage (live in-map events such as movement, hits
 * and spawns). Every handler closes the packet in a finally block, and an exception while reading
 * is logged with its code, after which the rest of that packet is dropped. Map loading spans
 * several packets: a load-map service reply clears MapLoader.ready, player joins wait in
 * MapLoader.hooks until the map-info packet ends with MapLoader.joinMap, and map images may arrive
 * in batches before tiles are prepared.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Image;
import main.GameScreen;
import java.util.Vector;

/**
 * Acts as the ConnectionListener for the network layer. The three connection callbacks only raise
 * static flags for the screens to act on, while onPacket does all the decoding.
 */
public final class GameNetworkHandler implements ConnectionListener {

	/**
	 * The one shared handler, created on the first getInstance call and never reassigned
	 * afterwards.
	 */
	private static GameNetworkHandler instance;

	/**
	 * Creates the handler lazily on the first call and returns that same object on every later
	 * call.
	 */
	public static GameNetworkHandler getInstance() {
		if (instance == null)
			instance = new GameNetworkHandler();
		return instance;
	}

	/**
	 * Scratch id written by several in-map sub-commands and by the effect-data packet just before
	 * the lookup that uses it. It is read back only inside the same case, so its value between
	 * packets means nothing.
	 */
	private int targetId;

	/**
	 * Only sets LoginScreen.justConnected; whatever follows a successful connect is done by the
	 * code that reads that flag.
	 */
	public final void onConnectOK() {
		LoginScreen.justConnected = true;
		Log.log("onConnectOK");
	}

	/**
	 * Logs the failure and sets GameScreen.connectFailed; the reaction is left to the code that
	 * polls that flag.
	 */
	public final void onConnectionFail() {
		Log.log("onConnectionFail");
		GameScreen.connectFailed = true;
	}

	/**
	 * Logs and sets GameScreen.disconnected, the same flag-only pattern as the other two
	 * callbacks.
	 */
	public final void onDisconnected() {
		Log.log("onDisconnected");
		GameScreen.disconnected = true;
	}

	/**
	 * Each case reads its fields strictly in wire order, so adding, dropping or reordering a
	 * single read shifts every later field of that packet. A read past the end or a bad length
	 * throws, and the outer catch logs the packet type, so state already written by that case
	 * stays as it is.
	 */
	public final void onPacket(DataPacket packet) {
		try {
			switch (packet.type) {

			// Big-image index: a signed count byte, then that many (byte id, UTF name) pairs, then
			// one trailing UTF string that goes to BigImageCache.update together with the list. A
			// count of zero or below yields an empty list but still reads the trailing string.
			case -126: {
				byte count = packet.getDataIn().readByte();
				Vector entries = new Vector();
				for (int i = 0; i < count; i++) {
					BigImageEntry entry = new BigImageEntry();
					entry.imageId = packet.getDataIn().readByte();
					entry.name = packet.getDataIn().readUTF();
					entries.addElement(entry);
				}
				BigImageCache.update(entries, packet.getDataIn().readUTF());
				break;
			}
			// The payload of one big image, matched to its index entry by the byte id read first.
			case -124: {
				byte imageId = packet.getDataIn().readByte();
				System.out.println("GET_BIGIMG: " + imageId);
				byte[] data = readBlock(packet);
				BigImageCache.setEntryData(imageId, data);
				break;
			}
			// Two length-prefixed blocks, region data and then part data. Both are read before
			// either is saved, so a bad second length saves nothing.
			case -123: {
				Log.log("GET_DATA");
				byte[] regionData = readBlock(packet);
				byte[] partData = readBlock(packet);
				BigImageCache.save(regionData, partData);
				break;
			}
			// Login replies carry their own sub-command byte. This block has its own try with an
			// empty catch, so a failed read here is dropped silently instead of reaching the outer
			// error log.
			case -120: {
				DataPacket loginPacket = packet;
				try {
					byte loginCommand = loginPacket.getDataIn().readByte();
					switch (loginCommand) {
					// A true flag means the login failed: a UTF message follows and goes to
					// onLoginError. Otherwise two booleans follow, the registered state and the
					// new-account state, and completeLogin runs only after both are stored.
					case -120: {
						boolean hasMessage = loginPacket.getDataIn().readBoolean();
						Log.log("LOGIN: " + hasMessage);
						if (hasMessage) {
							String message = loginPacket.getDataIn().readUTF();
							LoginScreen.getInstance().onLoginError(message);
							break;
						}
						LoginScreen.registered = loginPacket.getDataIn().readBoolean();
						MapLoader.newAccount = loginPacket.getDataIn().readBoolean();
						LoginScreen.getInstance().completeLogin();
						break;
					}
					// The server supplies the credentials itself: account type byte, then user and
					// password strings, which are handed straight to loginWith.
					case -119: {
						byte accountType = loginPacket.getDataIn().readByte();
						String user = loginPacket.getDataIn().readUTF();
						String pass = loginPacket.getDataIn().readUTF();
						LoginScreen.getInstance().loginWith(user, pass, accountType);
						break;
					}
					// Shows a server-supplied alert; the two numbers are passed through unchanged.
					case -118:
						GameScreen.showAlert(loginPacket.getDataIn().readUTF(), 8886, 8882);
						break;
					default:
						break;
					}
				} catch (Exception e) {
				} finally {
					if (loginPacket != null)
						loginPacket.close();
				}
				break;
			}
			// Service sub-commands. The callee reads its own command byte and closes the packet in
			// its own finally.
			case -119: {
				handleServiceMessage(packet);
				break;
			}
			// In-map sub-commands, routed the same way as the service ones.
			case -118: {
				handleGameMessage(packet);
				break;
			}
			// A plain text notice. If the login screen is the current screen, it also stops that
			// screen's waiting state, so a server message can end a pending login wait.
			case -117: {
				GameScreen.addMessage(packet.getDataIn().readUTF());
				if (GameScreen.currentScreen == LoginScreen.instance) {
					LoginScreen.getInstance().stopWaiting();
				}
				break;
			}
			// Full map state. It rebuilds the local player's spawn, the mob, point and player
			// lists, boss markers and options, and ends with MapLoader.joinMap. The lists are
			// cleared early, before their records are read, so a read failure part-way leaves the
			// map half filled and joinMap is not called.
			case -116: {
				// A byte the client skips.
				packet.getDataIn().readByte();
				// The chained assignment gives hp and displayHp the same starting value. It is
				// read before the lists are cleared because of the wire order.
				PlayerActor.getLocalPlayer().hp = PlayerActor.getLocalPlayer().displayHp = packet.getDataIn().readInt();
				MapScreen.npcs.removeAllElements();
				MapScreen.mobs.removeAllElements();
				MapScreen.players.removeAllElements();
				TrapManager.traps.removeAllElements();
				MapScreen.clearWorld();
				GameScreen.overlay = null;
				PlayerActor.getLocalPlayer().maxHp = packet.getDataIn().readInt();
				Log.log("MAP_INFO: " + PlayerActor.getLocalPlayer().name + "   " + PlayerActor.getLocalPlayer().maxHp);
				int spawnX = packet.getDataIn().readUnsignedShort();
				PlayerActor.getLocalPlayer().x2 = spawnX;
				PlayerActor.getLocalPlayer().savedX = spawnX;
				PlayerActor.getLocalPlayer().x = spawnX;
				// snap the spawn height to the middle of its tile row
				int row = (packet.getDataIn().readUnsignedShort() - MapLoader.originY) / MapLoader.tileSize;
				// Worked example: with originY 100 and tileSize 40, a raw y of 185 gives row
				// (185-100)/40 = 2 and spawnY = 100 + 80 + 20 = 200. Integer division truncates
				// toward zero, so a raw y of 90 also lands in the middle of row 0.
				int spawnY = MapLoader.originY + row * MapLoader.tileSize + MapLoader.tileSize / 2;
				PlayerActor.getLocalPlayer().savedY = spawnY;
				PlayerActor.getLocalPlayer().y2 = spawnY;
				PlayerActor.getLocalPlayer().y = spawnY;
				// Runs only after x, x2, y and y2 all hold the new spawn, so whatever syncPosition
				// derives starts from the final position.
				PlayerActor.getLocalPlayer().syncPosition();
				PlayerActor.isAutoAttack = false;
				PlayerActor.getLocalPlayer().attachedEffect = null;
				PlayerActor.getLocalPlayer().team = packet.getDataIn().readInt();
				PlayerActor.getLocalPlayer().refreshDisplay();
				// The value is stored directly and then passed again through setPoints, so the
				// setter's side effects run with the new total.
				PlayerActor.getLocalPlayer().points = packet.getDataIn().readInt();
				PlayerActor.getLocalPlayer().setPoints(PlayerActor.getLocalPlayer().points);
				// Outside ground maps the local player enters with appearMode 3.
				if (MapLoader.mapType != MapLoader.typeGround)
					PlayerActor.getLocalPlayer().appearMode = 3;
				PlayerActor.getLocalPlayer().partnerId = -1;
				PlayerActor.getLocalPlayer().isBusy = false;
				// The mob count is read here, but the mob records come only after the plane check
				// below, which reads nothing from the packet.
				int mobCount = packet.getDataIn().readUnsignedByte();
				// A Bomber is attached only when the map id differs from the last one seen, the
				// map type is not "none", and neither the current nor the previous map type is
				// lava. lastMapId is updated straight afterwards, so a repeated map-info for the
				// same map does not attach a second plane.
				if (MapLoader.mapId != MapLoader.lastMapId
						&& MapLoader.mapType != MapLoader.typeNone
						&& MapLoader.mapType != MapLoader.typeLava
						&& MapLoader.lastMapType != MapLoader.typeLava) {
					PlayerActor.getLocalPlayer().plane = new Bomber(PlayerActor.getLocalPlayer(), true);
					PlayerActor.getLocalPlayer().actionState = 6;
				}
				MapLoader.lastMapId = MapLoader.mapId;
				System.out.println("pppppppppppppppppppp: " + mobCount);
				// Each mob record is: kind byte, unsigned id byte, name, type short, state byte,
				// maxHp int, charge short, lastDamage int, a path of signed-byte length with int
				// points, hp int, x and y shorts, and a team byte. The add-mob game message reads
				// the same layout.
				for (int i = 0; i < mobCount; i++) {
					byte type = packet.getDataIn().readByte();
					Mob object;
					// The kind byte picks the subclass: 15, 7, 6, 13 and 8 each have their own,
					// and every other kind becomes a plain Mob.
					if (type == 15) {
						object = new TimedBar();
					} else if (type == 7) {
						object = new ItemObject();
					} else if (type == 6) {
						object = new ShieldStation();
					} else if (type == 13) {
						object = new ProgressSprite();
					} else if (type == 8) {
						object = new PortalObject();
					} else {
						object = new Mob();
					}
					object.escortId = -1;
					object.mobKind = type;
					object.id = packet.getDataIn().readUnsignedByte();
					object.name = packet.getDataIn().readUTF();
					object.typeId = packet.getDataIn().readShort();
					// The stop type gets a fixed dropOffset of -100 as soon as its type id is
					// known.
					if (object.typeId == Mob.stopTypeId)
						object.dropOffset = -100;
					object.actionState = packet.getDataIn().readByte();
					object.maxHp = packet.getDataIn().readInt();
					// Stored as hundredths truncated to a whole value: a raw 250 gives 2, and
					// anything below 100 gives 0.
					object.chargeMax = (short) (packet.getDataIn().readShort() / 100);
					object.lastDamage = packet.getDataIn().readInt();
					// A negative length byte makes the array allocation throw, which ends this
					// packet in the outer catch.
					byte pathLength = packet.getDataIn().readByte();
					object.pathPoints = new int[pathLength];
					for (int j = 0; j < pathLength; j++) {
						object.pathPoints[j] = packet.getDataIn().readInt();
					}
					object.hp = object.displayHp = packet.getDataIn().readInt();
					short objectX = packet.getDataIn().readShort();
					object.x2 = objectX;
					object.startX = objectX;
					object.x = objectX;
					short objectY = packet.getDataIn().readShort();
					object.y2 = objectY;
					object.startY = objectY;
					object.y = objectY;
					object.team = packet.getDataIn().readByte();
					// Facing copies the team value. Team -1 sets state 2, team 1 sets state 0, and
					// any other team keeps the object's default state.
					object.facing = (byte) object.team;
					if (object.team == -1) {
						object.state = 2;
					} else if (object.team == 1) {
						object.state = 0;
					}
					object.init();
					object.updateInZone();
					object.commandQueue.removeAllElements();
					// A record with hp 0 or below is still read in full, which keeps the stream
					// aligned, but it is not added to the mob list.
					if (object.hp > 0)
						MapScreen.mobs.addElement(object);
				}
				// Points become MapActors whose id is their index in this packet. x2 is shifted
				// right by half the vertical distance from originY: a point at originY + 40 gets
				// x2 = x + 20.
				int pointCount = packet.getDataIn().readUnsignedByte();
				for (int i = 0; i < pointCount; i++) {
					MapActor point = new MapActor();
					point.id = i;
					point.animType = packet.getDataIn().readUnsignedByte();
					point.x = packet.getDataIn().readShort();
					point.y = packet.getDataIn().readShort();
					point.x2 = point.x + ((point.y - MapLoader.originY) >> 1);
					point.y2 = point.y;
					MapScreen.npcs.addElement(point);
				}
				// Player records. A record whose id equals the local player's id updates the local
				// instance in place and is not added to MapScreen.players.
				byte playerCount = packet.getDataIn().readByte();
				for (int i = 0; i < playerCount; i++) {
					PlayerActor player = new PlayerActor();
					player.team = packet.getDataIn().readInt();
					player.id = packet.getDataIn().readInt();
					// When the record is the local player's, the freshly read team is copied onto
					// the local player before the temporary object is swapped out.
					if (player.id == PlayerActor.getLocalPlayer().id) {
						PlayerActor.getLocalPlayer().team = player.team;
						player = PlayerActor.getLocalPlayer();
					}
					player.refreshDisplay();
					player.setName(packet.getDataIn().readUTF());
					player.actionState = packet.getDataIn().readByte();
					player.hp = player.displayHp = packet.getDataIn().readInt();
					player.maxHp = packet.getDataIn().readInt();
					// This reader uses unsigned shorts for positions, while the player-update
					// reader uses signed shorts.
					int playerX = packet.getDataIn().readUnsignedShort();
					player.x2 = playerX;
					player.savedX = playerX;
					player.x = playerX;
					int playerY = packet.getDataIn().readUnsignedShort();
					player.y2 = playerY;
					player.savedY = playerY;
					player.y = playerY;
					// A byte the client skips.
					packet.getDataIn().readByte();
					player.torsoPart = packet.getDataIn().readShort();
					player.legPart = packet.getDataIn().readShort();
					player.armPart = packet.getDataIn().readShort();
					player.gunPart = packet.getDataIn().readShort();
					player.knifePart = packet.getDataIn().readShort();
					player.chargeMax = player.chargeCurrent = packet.getDataIn().readShort();
					player.rideId = packet.getDataIn().readShort();
					// A ride id other than -1 means mounted. The mount's row byte follows, then
					// the mount's maxHp and hp replace the player's, with the player's own values
					// kept in savedMaxHp and savedHp. In this reader displayHp is not changed to
					// the mount's hp.
					if (player.rideId != -1) {
						player.mountMoveRow = packet.getDataIn().readByte();
						player.savedMaxHp = player.maxHp;
						player.savedHp = player.hp;
						player.maxHp = packet.getDataIn().readInt();
						player.hp = packet.getDataIn().readInt();
					}
					player.badgeId = packet.getDataIn().readShort();
					// Weapon kind comes from the item template of the gun part, so item templates
					// from the template packet are expected to be loaded before any map-info
					// arrives.
					player.weaponKind = MapScreen.findItemStats(player.gunPart).subType;
					player.updateInZone();
					if (player.id != PlayerActor.getLocalPlayer().id) {
						MapScreen.players.addElement(player);
					}
				}
				MapScreen.roomId = packet.getDataIn().readInt();
				byte bossCount = packet.getDataIn().readByte();
				// Boss ids are looked up among the mobs just added. An id that is not found,
				// including a dead mob that was skipped, is ignored.
				for (int i = 0; i < bossCount; i++) {
					short bossId = packet.getDataIn().readShort();
					Mob boss = MapScreen.findMobById(bossId);
					if (boss != null) {
						boss.useCustomBar = true;
					}
				}
				byte optionCount = packet.getDataIn().readByte();
				// Both option arrays are replaced with new arrays of the received size, so earlier
				// labels and checks are dropped.
				MapScreen.optionLabels = new String[optionCount];
				MapScreen.optionChecked = new boolean[optionCount];
				for (int i = 0; i < optionCount; i++) {
					MapScreen.optionLabels[i] = packet.getDataIn().readUTF();
					MapScreen.optionChecked[i] = packet.getDataIn().readBoolean();
				}
				PlayerActor.chatText = packet.getDataIn().readUTF();
				// Must stay last: it runs after every list and field of the new map is filled in,
				// and per the load-map note it is what sets MapLoader.ready back.
				MapLoader.joinMap();
				break;
			}
			// Full stats for one player. The local player is used when the id matches it or when
			// the local id is still -1; in the second case the received id becomes the local
			// player's id.
			case -115: {
				int playerId = packet.getDataIn().readInt();
				PlayerActor player;
				if (playerId != PlayerActor.getLocalPlayer().id && PlayerActor.getLocalPlayer().id != -1) {
					player = MapScreen.findPlayerById(playerId);
				} else {
					player = PlayerActor.getLocalPlayer();
					player.id = playerId;
				}
				// For an unknown remote player the rest of the packet is left unread; the finally
				// block still closes it.
				if (player == null)
					break;
				player.setName(packet.getDataIn().readUTF());
				// A byte the client skips.
				packet.getDataIn().readByte();
				player.maxHp = packet.getDataIn().readInt();
				player.hp = player.displayHp = packet.getDataIn().readInt();
				player.exp = packet.getDataIn().readInt();
				player.money = packet.getDataIn().readInt();
				player.setMoney(player.money);
				player.gold = packet.getDataIn().readInt();
				player.setGold(player.gold);
				player.torsoPart = packet.getDataIn().readShort();
				short legs = packet.getDataIn().readShort();
				short arms = packet.getDataIn().readShort();
				// Legs and arms are always read to keep the stream aligned, but they are applied
				// only when no preview slot is active, so a preview is not overwritten.
				if (MapScreen.previewSlot == -1) {
					player.legPart = legs;
					player.armPart = arms;
				}
				player.gunPart = packet.getDataIn().readShort();
				player.knifePart = packet.getDataIn().readShort();
				player.chargeMax = player.chargeCurrent = packet.getDataIn().readShort();
				// The shared attack delay follows the charge value only for the local player.
				if (playerId == PlayerActor.getLocalPlayer().id) {
					PlayerActor.hitDelay = player.chargeMax;
				}
				// These four shared values arrive as ints and are kept as shorts, so only the low
				// 16 bits survive.
				PlayerActor.knifeDelay = (short) packet.getDataIn().readInt();
				PlayerActor.grenadeDelay = (short) packet.getDataIn().readInt();
				PlayerActor.restDelay = (short) packet.getDataIn().readInt();
				PlayerActor.hpRegen = (short) packet.getDataIn().readInt();
				player.weaponKind = MapScreen.findItemStats(player.gunPart).subType;
				// The shot count is optional and is read only when bytes remain. The ride id after
				// it is read unconditionally, so the server either sends the shot count or nothing
				// more at all.
				if (packet.getDataIn().available() > 0) {
					player.shotCount = packet.getDataIn().readByte();
				}
				player.rideId = packet.getDataIn().readShort();
				if (player.rideId != -1) {
					player.mountMoveRow = packet.getDataIn().readByte();
					player.savedMaxHp = player.maxHp;
					player.savedHp = player.hp;
					player.maxHp = packet.getDataIn().readInt();
					player.hp = player.displayHp = packet.getDataIn().readInt();
				}
				// When the local player's stats change while the inventory in mode 100 is the
				// active sub-scene, its menu is rebuilt to show the new values.
				if (playerId == PlayerActor.getLocalPlayer().id && GameScreen.subScene == InventoryScreen
						.getInstance() && InventoryScreen.mode == 100)
					InventoryScreen.getInstance().rebuildMenu();
				player.badgeId = packet.getDataIn().readShort();
				System.out.println("ME_LOAD_ALL: " + player.badgeId);
				break;
			}
			// Player join. The action is queued in MapLoader.hooks while the map is not ready and
			// run at once otherwise, so joins that arrive during a map load wait for joinMap.
			case -113: {
				PlayerJoinAction joinAction = new PlayerJoinAction(this, packet);
				if (!MapLoader.ready) {
					MapLoader.hooks.addElement(joinAction);
					break;
				}
				joinAction.run();
				break;
			}
			// Item templates: a short count, then per item id, title, category, cooldown, icon,
			// part index, one skipped byte, rank, sub-type, description, a list of rent-day /
			// price / coin-price tiers, level, and a list of primary stat keys with short values.
			// The finished list goes to setItemTemplates.
			case -112: {
				short count = packet.getDataIn().readShort();
				Vector itemList = new Vector();
				for (int i = 0; i < count; i++) {
					ItemStats stats = new ItemStats();
					stats.id = packet.getDataIn().readShort();
					stats.title = packet.getDataIn().readUTF();
					stats.category = packet.getDataIn().readByte();
					stats.cooldown = packet.getDataIn().readShort();
					stats.iconId = packet.getDataIn().readShort();
					stats.partIndex = packet.getDataIn().readByte();
					packet.getDataIn().readByte();
					stats.rank = packet.getDataIn().readByte();
					stats.subType = packet.getDataIn().readByte();
					stats.description = packet.getDataIn().readUTF();
					// The three tier arrays share one length, so index j of each describes the
					// same rental option.
					byte length = packet.getDataIn().readByte();
					stats.rentDays = new byte[length];
					stats.prices = new int[length];
					stats.coinPrices = new int[length];
					for (int j = 0; j < length; j++) {
						stats.rentDays[j] = packet.getDataIn().readByte();
						stats.prices[j] = packet.getDataIn().readInt();
						stats.coinPrices[j] = packet.getDataIn().readInt();
					}
					stats.level = packet.getDataIn().readByte();
					byte primaryCount = packet.getDataIn().readByte();
					stats.primaryKeys = new byte[primaryCount];
					stats.primaryValues = new int[primaryCount];
					for (int j = 0; j < primaryCount; j++) {
						stats.primaryKeys[j] = packet.getDataIn().readByte();
						stats.primaryValues[j] = packet.getDataIn().readShort();
					}
					itemList.addElement(stats);
				}
				MapScreen.getInstance();
				MapScreen.setItemTemplates(itemList);
				break;
			}
			// A styled text notice; it also clears any pending target.
			case -111: {
				byte msgType = packet.getDataIn().readByte();
				String message = packet.getDataIn().readUTF();
				MapScreen.pendingTarget = -1;
				GameScreen.addMessageWithStyle(message, msgType);
				break;
			}
			// Mob templates are updated in place when known. A new one is added to
			// SpriteSheet.mobTemplates before it reads its own fields, and each MobTemplate.read
			// consumes its record so the next id lines up.
			case -110: {
				byte count = packet.getDataIn().readByte();
				for (int i = 0; i < count; i++) {
					short mobId = packet.getDataIn().readShort();
					MobTemplate existingMob = MobTemplate.find(mobId);
					if (existingMob != null) {
						existingMob.read(packet, mobId);
					} else {
						MobTemplate newMob = new MobTemplate();
						newMob.id = mobId;
						SpriteSheet.mobTemplates.addElement(newMob);
						newMob.read(packet, mobId);
					}
				}
				break;
			}
			// Item sprites use an unsigned byte id. A sprite not found is created, added to
			// MapActor.pool and then made to read its record.
			case -109: {
				byte count = packet.getDataIn().readByte();
				for (int i = 0; i < count; i++) {
					int itemId = packet.getDataIn().readUnsignedByte();
					ItemSprite existing = ItemSprite.getOrLoad(itemId);
					if (existing != null)
						existing.load(packet, itemId);
					else {
						ItemSprite sprite = new ItemSprite();
						sprite.id = (short) itemId;
						MapActor.pool.addElement(sprite);
						sprite.load(packet, itemId);
					}
				}
				break;
			}
			// A short code that is passed to the login screen as the account type.
			case -108: {
				short code = packet.getDataIn().readShort();
				LoginScreen.getInstance().setAccountType(code);
				break;
			}
			// Map images: a short count, then per image a short id and a length-prefixed block.
			// Each block is saved to the record store under a name built from the id, decoded into
			// its FrameInfo, and the transition bar is advanced once per image.
			case -97: {
				short imgCnt = packet.getDataIn().readShort();
				for (int i = 0; i < imgCnt; i++) {
					short imgId = packet.getDataIn().readShort();
					byte[] imgData = readBlock(packet);
					SaveListStore.writeRecord("pathImageMap" + imgId, imgData);
					if (GameScreen.transition != null) {
						GameScreen.transition.advance();
					}
					FrameInfo frame = MapLoader.findImage(imgId);
					frame.image = Image.createImage(imgData, 0, imgData.length);
				}
				// Example: the map lists three images and this batch brings two, so one frame is
				// still null and the method returns early (the finally still closes the packet);
				// the batch carrying the last image runs prepareTiles and fills the progress bar.
				for (int i = 0; i < MapLoader.images.size(); i++) {
					FrameInfo frame = (FrameInfo) MapLoader.images.elementAt(i);
					// wait until every map image has arrived
					if (frame.image == null)
						return;
				}
				MapLoader.prepareTiles();
				if (GameScreen.transition != null) {
					GameScreen.transition.progress = GameScreen.transition.maxProgress;
				}
				break;
			}
			// This code and the next one both just add the string they carry as a notice.
			case -96:
				GameScreen.addMessage(packet.getDataIn().readUTF());
				break;
			case -95: {
				GameScreen.addMessage(packet.getDataIn().readUTF());
				break;
			}
			// Effect data for the unsigned-short id that is read first. When no template matches,
			// the rest of the packet is left unread.
			case -94: {
				targetId = packet.getDataIn().readUnsignedShort();
				EffectTemplate loader = EffectTemplate.find(targetId);
				if (loader != null) {
					loader.read(packet);
				}
				break;
			}
			// Sprite images. The kind byte selects mob sheets (0), effects (1) or object sprites
			// (2). The data block is read before the switch, so an unknown kind still consumes the
			// bytes.
			case -93: {
				byte kind = packet.getDataIn().readByte();
				short imageId = packet.getDataIn().readShort();
				byte[] data = readBlock(packet);
				switch (kind) {
				case 0: {
					SpriteSheet sheet = MobTemplate.find(imageId);
					if (sheet != null) {
						SaveListStore.writeRecord("pathImageMob" + imageId, data);
						sheet.image = Image.createImage(data, 0, data.length);
						if (sheet.image != null) {
							// Keeps a running total of decoded mob pixels and remembers the
							// largest sheet by area, with -1 meaning none yet. Example: a 64x32
							// sheet (2048) replaces a recorded 40x40 one (1600).
							GameScreen.mobImagePixels += sheet.image.getWidth() * sheet.image.getHeight();
							if (GameScreen.largestMobImageId == -1 || GameScreen.largestMobImageWidth
									* GameScreen.largestMobImageHeight < sheet.image.getWidth() * sheet.image.getHeight()) {
								GameScreen.largestMobImageId = imageId;
								GameScreen.largestMobImageWidth = sheet.image.getWidth();
								GameScreen.largestMobImageHeight = sheet.image.getHeight();
							}
						}
					}
					break;
				}
				case 1:
					// Effect image bytes go to EffectTemplate.store as they are, with no decode or
					// record-store write here.
					EffectTemplate.store(imageId, data);
					break;
				case 2: {
					SpriteSheet sheet = ItemSprite.getOrLoad(imageId);
					if (sheet != null) {
						SaveListStore.writeRecord("pathImageObject" + imageId, data);
						sheet.image = Image.createImage(data, 0, data.length);
						if (sheet.image != null) {
							// Same bookkeeping as for mob sheets, kept in the separate
							// object-image counters.
							GameScreen.objectImagePixels += sheet.image.getWidth() * sheet.image.getHeight();
							if (GameScreen.largestObjectImageId == -1 || GameScreen.largestObjectImageWidth
									* GameScreen.largestObjectImageHeight < sheet.image.getWidth() * sheet.image.getHeight()) {
								GameScreen.largestObjectImageId = imageId;
								GameScreen.largestObjectImageWidth = sheet.image.getWidth();
								GameScreen.largestObjectImageHeight = sheet.image.getHeight();
							}
						}
					}
					break;
				}
				default:
					break;
				}
				break;
			}
			// Tile image bytes for the short id, passed as they are to BigImageCache.setTileImage.
			case -92: {
				short imageId = packet.getDataIn().readShort();
				byte[] data = readBlock(packet);
				BigImageCache.setTileImage(imageId, data);
				break;
			}
			// Server dialog: a dialog type byte, text, one skipped byte, an optional list of input
			// fields (label and byte value each), then options (id and label). Each option becomes
			// a MenuButton whose SendRequestAction holds the dialog type, option id and the shared
			// input fields.
			case -79: {
				byte dialogType = packet.getDataIn().readByte();
				String text = packet.getDataIn().readUTF();
				packet.getDataIn().readByte();
				byte inputCount = packet.getDataIn().readByte();
				String[] labels = null;
				byte[] values = null;
				InputField[] menuItems = null;
				// The InputField objects are created empty here, and the same array goes both to
				// the menu and to every option's action.
				if (inputCount > 0) {
					labels = new String[inputCount];
					values = new byte[inputCount];
					menuItems = new InputField[inputCount];
					for (int i = 0; i < inputCount; i++) {
						menuItems[i] = new InputField();
						labels[i] = packet.getDataIn().readUTF();
						values[i] = packet.getDataIn().readByte();
					}
				}
				byte optCount = packet.getDataIn().readByte();
				Vector options = new Vector();
				for (int i = 0; i < optCount; i++) {
					byte optId = packet.getDataIn().readByte();
					String optLabel = packet.getDataIn().readUTF();
					Vector previousOptions = null;
					String previousSpeaker = null;
					boolean previousAutoAdvance = false;
					// When an overlay is already showing, each option's action also gets the
					// DialogScreen's current options, text and keysEnabled. These are taken before
					// this dialog replaces them, and every option gets the same values; with no
					// overlay they stay null and false.
					if (GameScreen.overlay != null) {
						previousOptions = DialogScreen.getInstance().options;
						previousSpeaker = DialogScreen.getInstance().text;
						previousAutoAdvance = DialogScreen.getInstance().keysEnabled;
					}
					options.addElement(new MenuButton(optLabel, new SendRequestAction(this, dialogType, optId, menuItems,
							previousOptions, previousSpeaker, previousAutoAdvance)));
				}
				// The dialog takes the overlay when there is none, or when the inventory is the
				// sub-scene. Any other existing overlay is kept, and only the dialog content
				// changes.
				if (GameScreen.overlay == null || GameScreen.subScene == InventoryScreen.getInstance())
					GameScreen.overlay = DialogScreen.getInstance();
				// Dialogs with input fields open through SelectionMenu, and dialogs with only
				// options open through DialogScreen.
				if (inputCount > 0) {
					SelectionMenu.getInstance().showMenu(text, labels, values, options, menuItems);
				} else {
					DialogScreen.getInstance().showOptions(options, text, true);
				}
				MapScreen.pendingTarget = -1;
				break;
			}
			default:
				break;
			}
		} catch (Exception e) {
			Log.log("ERROR: " + packet.type);
			e.printStackTrace();
		} finally {
			if (packet != null)
				packet.close();
		}
	}

	/**
	 * Reads an int length and then that many bytes. A negative length, or one larger than the
	 * bytes still available, throws an IOException that the caller's catch logs. Example: a length
	 * of 10 with 6 bytes left throws, and a length of 0 returns an empty array.
	 */
	private static byte[] readBlock(DataPacket packet) throws Exception {
		int length = packet.getDataIn().readInt();
		if (length < 0 || length > packet.getDataIn().available())
			throw new IOException("Invalid block length: " + length);
		byte[] data = new byte[length];
		packet.getDataIn().read(data);
		return data;
	}

	/**
	 * Applies one player snapshot. Unlike the packet handlers, it catches its own errors and
	 * returns false, so fields written before the failure stay changed and the caller decides what
	 * to do.
	 */
	private static boolean readPlayerUpdate(PlayerActor player, DataPacket packet) {
		try {
			player.setName(packet.getDataIn().readUTF());
			byte newState = packet.getDataIn().readByte();
			// A player in state 3 keeps that state, and the new state byte is read but dropped.
			if (player.actionState != 3) {
				player.actionState = newState;
			}
			player.hp = player.displayHp = packet.getDataIn().readInt();
			player.maxHp = packet.getDataIn().readInt();
			short playerX = packet.getDataIn().readShort();
			player.x2 = playerX;
			player.savedX = playerX;
			player.x = playerX;
			short playerY = packet.getDataIn().readShort();
			player.y2 = playerY;
			player.savedY = playerY;
			player.y = playerY;
			// A byte the client skips.
			packet.getDataIn().readByte();
			player.torsoPart = packet.getDataIn().readShort();
			player.legPart = packet.getDataIn().readShort();
			player.armPart = packet.getDataIn().readShort();
			player.gunPart = packet.getDataIn().readShort();
			player.knifePart = packet.getDataIn().readShort();
			player.chargeMax = player.chargeCurrent = packet.getDataIn().readShort();
			// The shared attack delay follows the charge value only when the snapshot is the local
			// player's.
			if (player.id == PlayerActor.getLocalPlayer().id) {
				PlayerActor.hitDelay = player.chargeMax;
			}
			player.weaponKind = MapScreen.findItemStats(player.gunPart).subType;
			// Mounted players carry the mount row, then the mount's maxHp and hp, with the
			// player's own values kept in the saved fields, as in map-info.
			player.rideId = packet.getDataIn().readShort();
			if (player.rideId != -1) {
				player.mountMoveRow = packet.getDataIn().readByte();
				player.savedMaxHp = player.maxHp;
				player.savedHp = player.hp;
				player.maxHp = packet.getDataIn().readInt();
				player.hp = player.displayHp = packet.getDataIn().readInt();
			}
			// The badge is an optional trailing field, read only when bytes remain.
			if (packet.getDataIn().available() > 0) {
				player.badgeId = packet.getDataIn().readShort();
			}
			player.updateInZone();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * The command byte is declared outside the try so the error log can report it; if reading the
	 * command itself fails, the log shows 0.
	 */
	private void handleServiceMessage(DataPacket packet) {
		byte command = 0;
		try {
			switch (command = packet.getDataIn().readByte()) {
			// Character creation. A flag byte of 1 is followed by a notice text; any other value
			// opens the screen with an empty notice.
			case -120: {
				byte hasNotice = packet.getDataIn().readByte();
				if (hasNotice == 1) {
					String notice = packet.getDataIn().readUTF();
					LoginScreen.getInstance().showCharCreate(notice);
					break;
				}
				LoginScreen.getInstance().showCharCreate("");
				break;
			}
			case -115:
				// A small image: an int id, then bytes read by FloatingText.readBytes.
				BigImageCache.setSmallImage(packet.getDataIn().readInt(), FloatingText.readBytes(packet));
				break;
			// Adds an amount to the local player's balance: kind 0 goes to money and any other
			// kind to gold, both through their setters.
			case -114: {
				byte kind = packet.getDataIn().readByte();
				int amount = packet.getDataIn().readInt();
				if (kind == 0) {
					PlayerActor.getLocalPlayer().setMoney(PlayerActor.getLocalPlayer().money + amount);
					break;
				}
				PlayerActor.getLocalPlayer().setGold(PlayerActor.getLocalPlayer().gold + amount);
				break;
			}
			case -113:
				InventoryScreen.getInstance().resetMenu();
				break;
			// Step 0 carries a price and a message; every other step carries only a slot count,
			// and the unused values stay 0 or null.
			case -112: {
				byte step = packet.getDataIn().readByte();
				String message = null;
				byte slots = 0;
				int price = 0;
				if (step == 0) {
					price = packet.getDataIn().readInt();
					message = packet.getDataIn().readUTF();
				} else {
					slots = packet.getDataIn().readByte();
				}
				InventoryScreen.getInstance().onExpandInfo(step, message, slots, price);
				break;
			}
			// Inventory page. Modes 1, 3, 4, 5, 6 and 10 carry an extra byte before the page. Each
			// slot sends its id and slot, and id -1 marks an empty slot that sends nothing more
			// and is not listed.
			case -110: {
				byte mode = packet.getDataIn().readByte();
				byte extra = 0;
				if (mode == 1 || mode == 3 || mode == 4 || mode == 5 || mode == 6 || mode == 10) {
					extra = packet.getDataIn().readByte();
				}
				byte page = packet.getDataIn().readByte();
				short count = packet.getDataIn().readShort();
				Log.log("INVENTORY: " + mode + "   " + count);
				Vector items = new Vector();
				for (int i = 0; i < count; i++) {
					ItemStats item = new ItemStats();
					item.id = packet.getDataIn().readShort();
					item.slot = packet.getDataIn().readByte();
					if (item.id != -1) {
						item.title = packet.getDataIn().readUTF();
						// The quantity short is present only for items whose template rank is the
						// stackable rank, so templates must already be loaded or every later field
						// is misread.
						if (MapScreen.findItemStats(item.id).rank == ItemStats.stackableRank) {
							item.quantity = packet.getDataIn().readShort();
						}
						item.weight = packet.getDataIn().readShort();
						// A flag byte of 1 is followed by upgrade level and rarity bytes.
						if (packet.getDataIn().readByte() == 1) {
							item.upgradeLevel = packet.getDataIn().readByte();
							item.rarity = packet.getDataIn().readByte();
						}
						items.addElement(item);
					}
				}
				// Mode 1 adds expiry times per slot. Each is given to the first listed item with
				// that slot, and a slot with no listed item is dropped.
				if (mode == 1) {
					byte timedCount = packet.getDataIn().readByte();
					for (int i = 0; i < timedCount; i++) {
						byte slot = packet.getDataIn().readByte();
						int expireTime = packet.getDataIn().readInt();
						for (int j = 0; j < items.size(); j++) {
							ItemStats item = (ItemStats) items.elementAt(j);
							if (item.slot == slot) {
								item.daysLeft = expireTime;
								System.out.println("aaaaaaaaaa: " + item.daysLeft);
								break;
							}
						}
					}
				}
				MapScreen.getInstance();
				MapScreen.showInventory(mode, extra, page, items);
				break;
			}
			case -100: {
				short itemId = packet.getDataIn().readShort();
				InventoryScreen.getInstance().onBuyResult(itemId);
				break;
			}
			case -99: {
				int senderId = packet.getDataIn().readInt();
				String message = "";
				if (senderId == -1) {
					message = packet.getDataIn().readUTF();
				}
				MapScreen.getInstance();
				MapScreen.showTradeMessage(senderId, message);
				break;
			}
			// Shop list: per item a short id and price tiers, and for shop type 100 also a flag
			// byte followed by an int days-left, or -1 when the flag is not 1. A list of short ids
			// follows. Outside towns the shop opens in the inventory with both lists; in towns
			// only the items go to MapScreen.
			case -98: {
				byte shopType = packet.getDataIn().readByte();
				short count = packet.getDataIn().readShort();
				Vector shopItems = new Vector();
				for (int i = 0; i < count; i++) {
					ItemData shopItem = new ItemData();
					shopItem.id = packet.getDataIn().readShort();
					byte statCount = packet.getDataIn().readByte();
					shopItem.rentDays = new byte[statCount];
					shopItem.prices = new int[statCount];
					shopItem.coinPrices = new int[statCount];
					for (int j = 0; j < statCount; j++) {
						shopItem.rentDays[j] = packet.getDataIn().readByte();
						shopItem.prices[j] = packet.getDataIn().readInt();
						shopItem.coinPrices[j] = packet.getDataIn().readInt();
					}
					if (shopType == 100) {
						if (packet.getDataIn().readByte() == 1) {
							shopItem.daysLeft = packet.getDataIn().readInt();
						} else {
							shopItem.daysLeft = -1;
						}
					}
					shopItems.addElement(shopItem);
				}
				byte idCount = packet.getDataIn().readByte();
				short[] ids = new short[idCount];
				for (int i = 0; i < idCount; i++) {
					ids[i] = packet.getDataIn().readShort();
				}
				if (MapLoader.mapType != MapLoader.typeTown) {
					InventoryScreen.getInstance().openShop(shopType, shopItems, ids);
					break;
				}
				MapScreen.getInstance().setShopItems(shopItems);
				break;
			}
			// Mode 0 sends stages with their rank entries and opens the world map with them. Mode
			// 1 sends task details for the world map.
			case -96: {
				byte mode = packet.getDataIn().readByte();
				if (mode == 0) {
					short count = packet.getDataIn().readShort();
					Vector rankings = new Vector();
					for (int i = 0; i < count; i++) {
						Stage ranking = new Stage();
						ranking.stageId = packet.getDataIn().readShort();
						ranking.level = packet.getDataIn().readByte();
						ranking.title = packet.getDataIn().readUTF();
						ranking.description = packet.getDataIn().readUTF();
						ranking.mapX = packet.getDataIn().readShort();
						ranking.mapY = packet.getDataIn().readShort();
						byte entryCount = packet.getDataIn().readByte();
						for (int j = 0; j < entryCount; j++) {
							RankEntry entry = new RankEntry();
							entry.level = packet.getDataIn().readByte();
							// An int that the client skips.
							packet.getDataIn().readInt();
							entry.name = packet.getDataIn().readUTF();
							entry.score = packet.getDataIn().readInt();
							ranking.entries.addElement(entry);
							// rankWidth ends as the pixel width of the widest formatted entry in
							// the text font.
							short width = (short) Fonts.textFont.stringWidth(String.valueOf(entry.name) + " - Lv"
									+ entry.level + " - " + entry.score + "\u0110i\u1ec3m");
							if (width > ranking.rankWidth) {
								ranking.rankWidth = width;
							}
						}
						// order the entries by level
						for (int j = 0; j < ranking.entries.size() - 1; j++) {
							// first always holds the entry now at index j, so after a swap the
							// smaller level keeps being compared with the rest. Levels 5,2,7,1
							// become 1,5,7,2 after the first pass and end as 1,2,5,7 in ascending
							// order; equal levels are never swapped.
							RankEntry first = (RankEntry) ranking.entries.elementAt(j);
							for (int k = j + 1; k < ranking.entries.size(); k++) {
								RankEntry other = (RankEntry) ranking.entries.elementAt(k);
								if (first.level > other.level) {
									ranking.entries.setElementAt(first, k);
									ranking.entries.setElementAt(other, j);
									first = other;
								}
							}
						}
						rankings.addElement(ranking);
					}
					WorldMapScreen.getInstance().open(rankings);
					break;
				}
				// Task details. Titles for every task come first, then three flag bytes for every
				// task, then current and total bytes, then a reward per task. With no tasks all
				// arrays stay null, and only the progress byte follows.
				if (mode == 1) {
					short taskId = packet.getDataIn().readShort();
					byte taskCount = packet.getDataIn().readByte();
					String[][] taskTexts = null;
					byte[][] taskFlags = null;
					String[] rewards = null;
					byte current = 0;
					byte total = 0;
					System.out.println("sizeTask: " + taskCount);
					if (taskCount > 0) {
						taskFlags = new byte[taskCount][];
						taskTexts = new String[taskCount][];
						rewards = new String[taskCount];
						for (int i = 0; i < taskCount; i++) {
							taskTexts[i] = new String[3];
							taskTexts[i][0] = packet.getDataIn().readUTF();
							taskTexts[i][1] = packet.getDataIn().readUTF();
							taskTexts[i][2] = packet.getDataIn().readUTF();
						}
						for (int i = 0; i < taskCount; i++) {
							taskFlags[i] = new byte[3];
							for (int j = 0; j < 3; j++) {
								taskFlags[i][j] = packet.getDataIn().readByte();
							}
						}
						current = packet.getDataIn().readByte();
						total = packet.getDataIn().readByte();
						for (int i = 0; i < taskCount; i++) {
							rewards[i] = packet.getDataIn().readUTF();
						}
					}
					short progress = (short) packet.getDataIn().readUnsignedByte();
					// The progress byte is always read, but the data is delivered only while the
					// world map is the current screen.
					if (GameScreen.currentScreen == WorldMapScreen.instance) {
						WorldMapScreen.getInstance().onCellDownloaded(taskId, taskTexts, taskFlags, total, current, progress,
								rewards);
					}
				}
				break;
			}
			// Friend list. Each old entry's chat messages, id and unread flag are saved before the
			// list is cleared, and are matched back onto the rebuilt entries by id afterwards.
			case -93: {
				// A byte the client skips.
				packet.getDataIn().readByte();
				byte count = packet.getDataIn().readByte();
				String[][] savedMessages = null;
				int[] savedIds = null;
				boolean[] savedFlags = null;
				if (FriendScreen.getInstance().friends != null) {
					savedMessages = new String[FriendScreen.getInstance().friends.size()][];
					savedIds = new int[FriendScreen.getInstance().friends.size()];
					savedFlags = new boolean[FriendScreen.getInstance().friends.size()];
					for (int i = 0; i < FriendScreen.getInstance().friends.size(); i++) {
						FriendEntry entry = (FriendEntry) FriendScreen.getInstance().friends.elementAt(i);
						savedMessages[i] = entry.messages;
						savedIds[i] = entry.id;
						savedFlags[i] = entry.unread;
					}
					FriendScreen.getInstance().friends.removeAllElements();
				} else {
					FriendScreen.getInstance().friends = new Vector();
				}
				for (int i = 0; i < count; i++) {
					int friendId = packet.getDataIn().readInt();
					FriendEntry entry = FriendScreen.getInstance().findById(friendId);
					boolean isNew = false;
					if (entry == null) {
						entry = new FriendEntry();
						isNew = true;
					}
					entry.id = friendId;
					entry.name = packet.getDataIn().readUTF();
					entry.online = packet.getDataIn().readBoolean();
					entry.level = packet.getDataIn().readByte();
					// Level 1 entries carry icon, two cost shorts, rank and a count byte; a count
					// of 1 adds a title and a price.
					if (entry.level == 1) {
						entry.iconId = packet.getDataIn().readShort();
						entry.costA = packet.getDataIn().readShort();
						entry.costB = packet.getDataIn().readShort();
						entry.rank = packet.getDataIn().readShort();
						entry.count = packet.getDataIn().readByte();
						if (entry.count == 1) {
							entry.title = packet.getDataIn().readUTF();
							entry.price = packet.getDataIn().readShort();
						}
					}
					if (isNew) {
						FriendScreen.getInstance().friends.addElement(entry);
					}
				}
				// carry chat history over to the refreshed entries
				if (savedMessages != null) {
					for (int i = 0; i < FriendScreen.getInstance().friends.size(); i++) {
						FriendEntry entry = (FriendEntry) FriendScreen.getInstance().friends.elementAt(i);
						// Friends that were not in the old list keep the defaults of a new
						// FriendEntry.
						for (int j = 0; j < savedIds.length; j++) {
							if (entry.id == savedIds[j]) {
								entry.messages = savedMessages[j];
								entry.unread = savedFlags[j];
								break;
							}
						}
					}
				}
				FriendScreen.getInstance().loadState();
				break;
			}
			// Friend chat. A flag of 1 is followed by the sender id, a skipped string and the
			// message text. Away from the friend screen the message is also shown as a notice, but
			// only when the sender is a known friend.
			case -92: {
				if (packet.getDataIn().readByte() == 1) {
					int friendId = packet.getDataIn().readInt();
					packet.getDataIn().readUTF();
					String status = packet.getDataIn().readUTF();
					FriendScreen.getInstance().receiveMessage(friendId, status);
					FriendEntry sender = FriendScreen.getInstance().findById(friendId);
					if (sender != null && GameScreen.currentScreen != FriendScreen.instance) {
						// away from the friend list: the message shows as a notice
						GameScreen.addMessage(new StringBuffer(sender.name).append(": ").append(status).toString());
					}
				}
				break;
			}
			// Only reads the map id and logs it; nothing else changes apart from the
			// WorldMapScreen.getInstance call.
			case -89: {
				int mapId = packet.getDataIn().readInt();
				WorldMapScreen.getInstance();
				System.out.println("onJoinMap: " + mapId);
				break;
			}
			// Load-map reply. Mode 3 is an error and refocuses the world map menu. Mode 0 asks a
			// yes/no question whose ScreenActions carry action 0 or 1 and the map id. Any other
			// mode starts loading the map.
			case -88: {
				byte mode = packet.getDataIn().readByte();
				Log.log("LOAD_MAP11111111: " + mode + "   " + GameScreen.transition);
				if (mode == 3) {
					String error = packet.getDataIn().readUTF();
					System.out.println("errorMap: " + error);
					GameScreen.addMessage(error);
					if (GameScreen.currentScreen == WorldMapScreen.instance)
						WorldMapScreen.getInstance().showFocusMenu();
					break;
				}
				if (mode == 0) {
					byte mapId = packet.getDataIn().readByte();
					String question = packet.getDataIn().readUTF();
					Vector options = new Vector();
					options.addElement(new MenuButton(Labels.yesText, new ScreenAction(this, 0, mapId)));
					options.addElement(new MenuButton(Labels.noText, new ScreenAction(this, 1, mapId)));
					DialogScreen.getInstance().showOptionsWithTitle(options, question, "train", false);
					if (GameScreen.overlay == null) {
						GameScreen.overlay = DialogScreen.getInstance();
					}
					break;
				}
				// a new map: players who join it before its MAP_INFO is in wait in MapLoader.hooks (joinMap sets it back)
				MapLoader.ready = false;
				GameScreen.transition = null;
				// The onFinish assignment after this depends on ProgressBar.open having set
				// GameScreen.transition again, because it was cleared just before.
				ProgressBar.open(packet.getDataIn().readUTF());
				InventoryScreen.releaseImages();
				WorldMapScreen.getInstance().clearImages();
				LoginScreen.getInstance().releaseImages();
				// The restore action keeps this packet so it can run when the transition finishes.
				GameScreen.transition.onFinish = new MapRestoreAction(this, packet);
				break;
			}
			// Item details. Tab 5 is dismantle info. Other tabs send primary stats whose key byte
			// decides the value width: key 10 has an int and every other key a short, and key 11
			// is followed by one extra short.
			case -87: {
				byte tab = packet.getDataIn().readByte();
				System.out.println("LOAD_ITEM: " + tab + "    " + packet.getDataIn().available());
				byte group = packet.getDataIn().readByte();
				byte slot = packet.getDataIn().readByte();
				byte rarity = packet.getDataIn().readByte();
				byte upgradeLevel = packet.getDataIn().readByte();
				if (tab == 5) {
					byte count = packet.getDataIn().readByte();
					short[] rewardIds = new short[count];
					short[] rewardCounts = new short[count];
					rewardIds[0] = packet.getDataIn().readShort();
					for (int i = 0; i < count; i++) {
						rewardCounts[i] = packet.getDataIn().readShort();
					}
					int chance = packet.getDataIn().readInt();
					int cost = packet.getDataIn().readInt();
					InventoryScreen.getInstance().onDismantleInfo(group, slot, rarity, upgradeLevel, rewardIds, rewardCounts,
							chance, cost);
					break;
				}
				byte primaryCount = packet.getDataIn().readByte();
				byte[] primaryKeys = new byte[primaryCount];
				int[] primaryValues = new int[primaryCount];
				for (int i = 0; i < primaryCount; i++) {
					primaryKeys[i] = packet.getDataIn().readByte();
					// Example: key 10 uses 1+4 bytes, key 11 uses 1+2+2 bytes, and any other key
					// 1+2.
					if (primaryKeys[i] == 10) {
						primaryValues[i] = packet.getDataIn().readInt();
					} else {
						primaryValues[i] = packet.getDataIn().readShort();
					}
					if (primaryKeys[i] == 11) {
						packet.getDataIn().readShort();
					}
				}
				byte[] secondaryKeys = null;
				int[] secondaryValues = null;
				String rank = null;
				String name = null;
				int cost = 0;
				int duration = 0;
				short requirement = 0;
				// Tabs 3 and 4 add secondary stats, where the extra short after key 11 is kept as
				// requirement (the last one wins), followed by a cost. Tab 4 also has rank and
				// name before the stats and a duration after the cost. Every other tab sends only
				// a duration.
				if (tab == 4 || tab == 3) {
					if (tab == 4) {
						rank = packet.getDataIn().readUTF();
						name = packet.getDataIn().readUTF();
					}
					byte secondaryCount = packet.getDataIn().readByte();
					secondaryKeys = new byte[secondaryCount];
					secondaryValues = new int[secondaryCount];
					for (int i = 0; i < secondaryCount; i++) {
						secondaryKeys[i] = packet.getDataIn().readByte();
						if (secondaryKeys[i] == 10) {
							secondaryValues[i] = packet.getDataIn().readInt();
						} else {
							secondaryValues[i] = packet.getDataIn().readShort();
						}
						if (secondaryKeys[i] == 11) {
							requirement = packet.getDataIn().readShort();
						}
					}
					cost = packet.getDataIn().readInt();
					if (tab == 4) {
						duration = packet.getDataIn().readInt();
					}
				} else {
					duration = packet.getDataIn().readInt();
				}
				InventoryScreen.getInstance().onItemDetails(tab, group, slot, primaryKeys, primaryValues, secondaryKeys,
						secondaryValues, cost, rarity, upgradeLevel, duration, requirement, rank, name);
				break;
			}
			// A slot byte follows only on success value 1; otherwise 0 is passed.
			case -86: {
				byte tab = packet.getDataIn().readByte();
				byte group = packet.getDataIn().readByte();
				byte success = packet.getDataIn().readByte();
				byte slot = 0;
				if (success == 1)
					slot = packet.getDataIn().readByte();
				InventoryScreen.getInstance().onUpgradeResult(tab, group, success, slot);
				break;
			}
			case -85: {
				byte slot = packet.getDataIn().readByte();
				String message = packet.getDataIn().readUTF();
				InventoryScreen.getInstance().onDismantleResult(slot, message);
				break;
			}
			// Kind 0 carries a message. The invite is shown only when neither the world map nor
			// the friend screen is current and no popup is open; otherwise it is dropped.
			case -84: {
				byte kind = packet.getDataIn().readByte();
				int uid = packet.getDataIn().readInt();
				String message = "";
				if (kind == 0)
					message = packet.getDataIn().readUTF();
				if (GameScreen.currentScreen != WorldMapScreen.instance
						&& GameScreen.currentScreen != FriendScreen.instance && GameScreen.popup == null) {
					MapScreen.getInstance().showFriendInvite(uid, message);
				}
				break;
			}
			// Result 1 marks the account registered and carries two more strings after the
			// message, passed in read order to applySavedLogin. The message is shown for every
			// result.
			case -83: {
				byte result = packet.getDataIn().readByte();
				if (result == 1)
					LoginScreen.registered = true;
				Log.log("UPDATE_USER_INFO: " + result);
				String message = packet.getDataIn().readUTF();
				if (result == 1) {
					LoginScreen.applySavedLogin(packet.getDataIn().readUTF(), packet.getDataIn().readUTF());
				}
				GameScreen.addMessage(message);
				break;
			}
			// Player info. Nine stat ints arrive with one skipped int after the first. The bonuses
			// are filled out of order: the first bonus comes right after the skipped int, and the
			// rest arrive in index order 4, 1, 2, 3, 5.
			case -82: {
				String name = packet.getDataIn().readUTF();
				byte level = packet.getDataIn().readByte();
				int[] stats = new int[9];
				stats[0] = packet.getDataIn().readInt();
				packet.getDataIn().readInt();
				int firstBonus = packet.getDataIn().readInt();
				stats[1] = packet.getDataIn().readInt();
				stats[2] = packet.getDataIn().readInt();
				stats[3] = packet.getDataIn().readInt();
				stats[4] = packet.getDataIn().readInt();
				stats[5] = packet.getDataIn().readInt();
				stats[6] = packet.getDataIn().readInt();
				stats[7] = packet.getDataIn().readInt();
				stats[8] = packet.getDataIn().readInt();
				int[] bonuses = new int[6];
				bonuses[0] = firstBonus;
				bonuses[4] = packet.getDataIn().readInt();
				bonuses[1] = packet.getDataIn().readInt();
				bonuses[2] = packet.getDataIn().readInt();
				bonuses[3] = packet.getDataIn().readInt();
				bonuses[5] = packet.getDataIn().readInt();
				byte statCount = packet.getDataIn().readByte();
				byte[] statTypes = new byte[statCount];
				int[] statValues = new int[statCount];
				for (int i = 0; i < statCount; i++) {
					statTypes[i] = packet.getDataIn().readByte();
					statValues[i] = packet.getDataIn().readInt();
				}
				byte skillCount = packet.getDataIn().readByte();
				short[] skillIds = new short[skillCount];
				byte[] skillLevels = new byte[skillCount];
				int[] skillValues = new int[skillCount];
				for (int i = 0; i < skillCount; i++) {
					skillIds[i] = packet.getDataIn().readShort();
					skillLevels[i] = packet.getDataIn().readByte();
					skillValues[i] = packet.getDataIn().readInt();
				}
				PlayerInfoScreen.getInstance().setup(name, level, stats, bonuses, statTypes, statValues, skillIds,
						skillLevels, skillValues);
				break;
			}
			case -81:
				InventoryScreen.getInstance().refreshMenu();
				break;
			// The combat list replaces the friend list entirely and, unlike the friend-list reply,
			// keeps no chat history. Every entry is marked level 1.
			case -77: {
				FriendScreen.getInstance().friends.removeAllElements();
				byte count = packet.getDataIn().readByte();
				Log.log("GET_COMBAT_LIST: " + count);
				for (int i = 0; i < count; i++) {
					FriendEntry entry = new FriendEntry();
					entry.level = 1;
					entry.id = packet.getDataIn().readInt();
					entry.name = packet.getDataIn().readUTF();
					entry.iconId = packet.getDataIn().readShort();
					entry.costA = packet.getDataIn().readShort();
					entry.costB = packet.getDataIn().readShort();
					entry.rank = packet.getDataIn().readShort();
					FriendScreen.getInstance().friends.addElement(entry);
				}
				FriendScreen.getInstance().loadState();
				break;
			}
			// Type 0 only presses button 1001 on the lucky draw. Any other type carries a reward
			// id, a bonus and exactly eight short ids.
			case -75: {
				byte type = packet.getDataIn().readByte();
				if (type == 0) {
					LuckyDraw.getInstance().onButton(1001);
					break;
				}
				short rewardId = packet.getDataIn().readShort();
				int bonus = packet.getDataIn().readInt();
				short[] rewardIds = new short[8];
				for (int i = 0; i < 8; i++) {
					rewardIds[i] = packet.getDataIn().readShort();
				}
				LuckyDraw.getInstance().showReward(rewardId, bonus, rewardIds);
				break;
			}
			// Step 1 carries a result text. Steps 0 and 2 skip one byte first and then carry the
			// question or the result. Other steps carry nothing, and empty strings are passed.
			case -74: {
				byte step = packet.getDataIn().readByte();
				String question = "";
				String result = "";
				if (step == 1) {
					result = packet.getDataIn().readUTF();
				} else if (step == 0) {
					packet.getDataIn().readByte();
					question = packet.getDataIn().readUTF();
				} else if (step == 2) {
					packet.getDataIn().readByte();
					result = packet.getDataIn().readUTF();
				}
				InventoryScreen.getInstance().onRenewResponse(step, question, result);
				break;
			}
			// A team id of -1 means no team: nothing more is read and nothing is shown. Otherwise
			// TeamListMenu mode 0 opens the room chat, and any other mode only refreshes the
			// member list.
			case -73: {
				short teamId = packet.getDataIn().readShort();
				String title = "";
				int roomId = 0;
				short teamType = -1;
				Vector members = new Vector();
				if (teamId != -1) {
					title = packet.getDataIn().readUTF();
					roomId = packet.getDataIn().readInt();
					packet.getDataIn().readInt();
					teamType = packet.getDataIn().readShort();
					byte count = packet.getDataIn().readByte();
					for (int i = 0; i < count; i++) {
						SquadEntry data = new SquadEntry();
						data.playerId = packet.getDataIn().readInt();
						data.label = packet.getDataIn().readUTF();
						data.level = packet.getDataIn().readShort();
						data.exp = packet.getDataIn().readShort();
						data.iconId = packet.getDataIn().readShort();
						members.addElement(data);
					}
				}
				if (teamId != -1) {
					if (TeamListMenu.getInstance().mode == 0) {
						RoomChatScreen.getInstance().show(title, roomId, teamType, members);
						break;
					}
					TeamListMenu.getInstance().refresh(members);
				}
				break;
			}
			// Result 3 carries icon ids, 0 shows a fixed success text, 1 shows the server's text,
			// and other values do nothing.
			case -72: {
				byte result = packet.getDataIn().readByte();
				if (result == 3) {
					short count = packet.getDataIn().readShort();
					short[] iconIds = new short[count];
					for (int i = 0; i < count; i++) {
						iconIds[i] = packet.getDataIn().readShort();
					}
					TeamScreen.getInstance().setIconIds(iconIds);
					break;
				}
				if (result == 0) {
					GameScreen.addMessage("T\u1ea1o \u0111\u1ed9i th\u00e0nh c\u00f4ng");
					break;
				}
				if (result == 1) {
					GameScreen.addMessage(packet.getDataIn().readUTF());
				}
				break;
			}
			// A non-zero result carries a server message; zero shows nothing.
			case -71: {
				if (packet.getDataIn().readByte() != 0) {
					GameScreen.addMessage(packet.getDataIn().readUTF());
				}
				break;
			}
			case -70: {
				if (packet.getDataIn().readByte() == 0) {
					GameScreen.addMessage("R\u1eddi \u0111\u1ed9i th\u00e0nh c\u00f4ng");
					break;
				}
				GameScreen.addMessage(packet.getDataIn().readUTF());
				break;
			}
			// Result 0 shows a fixed text and 1 the server's text. Any other value skips a short
			// and shows a different fixed text.
			case -69: {
				byte result = packet.getDataIn().readByte();
				if (result == 0) {
					GameScreen.addMessage("Nh\u01b0\u1eddng th\u00e0nh c\u00f4ng");
					break;
				}
				if (result == 1) {
					GameScreen.addMessage(packet.getDataIn().readUTF());
					break;
				}
				packet.getDataIn().readShort();
				GameScreen.addMessage("B\u1ea1n \u0111\u01b0\u1ee3c l\u00e0m ch\u1ee7 ban h\u1ed9i");
				break;
			}
			case -68: {
				short count = packet.getDataIn().readShort();
				Vector teams = new Vector();
				for (int i = 0; i < count; i++) {
					SquadEntry data = new SquadEntry();
					data.squadId = packet.getDataIn().readShort();
					data.label = packet.getDataIn().readUTF();
					data.level = packet.getDataIn().readInt();
					data.memberCount = packet.getDataIn().readShort();
					data.badgeId = packet.getDataIn().readShort();
					data.kind = packet.getDataIn().readByte();
					teams.addElement(data);
				}
				TeamListMenu.getInstance().setPlayers(teams);
				break;
			}
			case -66: {
				int senderId = packet.getDataIn().readInt();
				String text = packet.getDataIn().readUTF();
				RoomChatScreen.getInstance().onChatMessage(senderId, text);
				break;
			}
			case -65: {
				int memberId = packet.getDataIn().readInt();
				RoomChatScreen.getInstance().onUserJoined(memberId);
				break;
			}
			case -64: {
				int memberId = packet.getDataIn().readInt();
				RoomChatScreen.getInstance().onUserLeft(memberId);
				break;
			}
			// Result 0 carries the inviter and a list of (id, name, icon) for the world map
			// invite; any other result carries only a message.
			case -63: {
				byte result = packet.getDataIn().readByte();
				System.out.println("CLAN_INVITE_MAP: " + result);
				if (result == 0) {
					int inviterId = packet.getDataIn().readInt();
					byte count = packet.getDataIn().readByte();
					int[] ids = new int[count];
					String[] names = new String[count];
					short[] icons = new short[count];
					for (int i = 0; i < count; i++) {
						ids[i] = packet.getDataIn().readInt();
						names[i] = packet.getDataIn().readUTF();
						icons[i] = packet.getDataIn().readShort();
					}
					WorldMapScreen.getInstance().onInvite(ids, names, icons, inviterId);
					break;
				}
				GameScreen.addMessage(packet.getDataIn().readUTF());
				break;
			}
			case -62: {
				int newOwnerId = packet.getDataIn().readInt();
				int playerId = packet.getDataIn().readInt();
				WorldMapScreen.getInstance().onLeavePlayer(playerId, newOwnerId);
				break;
			}
			// Result 0 does nothing and 1 shows the server's text. Any other value shows a fixed
			// text and clears the local player's badge.
			case -61: {
				byte result = packet.getDataIn().readByte();
				if (result != 0) {
					if (result == 1) {
						GameScreen.addMessage(packet.getDataIn().readUTF());
						break;
					}
					GameScreen.addMessage("B\u1ea1n b\u1ecb \u0111u\u1ed5i ra kh\u1ecfi \u0111\u1ed9i");
					PlayerActor.getLocalPlayer().badgeId = -1;
				}
				break;
			}
			case -60: {
				if (packet.getDataIn().readByte() == 0) {
					GameScreen.addMessage("B\u1ecf y\u00eau c\u1ea7u th\u00e0nh c\u00f4ng");
					break;
				}
				GameScreen.addMessage(packet.getDataIn().readUTF());
				break;
			}
			case -59: {
				if (packet.getDataIn().readByte() == 1) {
					GameScreen.addMessage(packet.getDataIn().readUTF());
				}
				break;
			}
			case -58: {
				if (packet.getDataIn().readByte() == 1) {
					GameScreen.addMessage(packet.getDataIn().readUTF());
				}
				break;
			}
			case -57: {
				short count = packet.getDataIn().readShort();
				Vector members = new Vector();
				for (int i = 0; i < count; i++) {
					SquadEntry data = new SquadEntry();
					data.playerId = packet.getDataIn().readInt();
					data.label = packet.getDataIn().readUTF();
					data.level = packet.getDataIn().readInt();
					data.exp = packet.getDataIn().readInt();
					members.addElement(data);
				}
				RoomChatScreen.getInstance().onJoinRequests(members);
				break;
			}
			default:
				break;
			}
		} catch (Exception e) {
			Log.log("ERROR NotMap: " + command);
			e.printStackTrace();
		} finally {
			if (packet != null)
				packet.close();
		}
	}

	/**
	 * In-map events. As in the service handler, the command byte is kept outside the try for the
	 * error log, and the packet is closed in the finally.
	 */
	private void handleGameMessage(DataPacket packet) {
		byte command = 0;
		try {
			switch (command = packet.getDataIn().readByte()) {
			case -128: {
				byte cls = packet.getDataIn().readByte();
				byte cls2 = packet.getDataIn().readByte();
				short tstShow = 0;
				// The extra short is present only when the two class bytes are equal; otherwise 0
				// is passed.
				if (cls == cls2) {
					tstShow = packet.getDataIn().readShort();
				}
				MapScreen.getInstance().applyProfile(cls, cls2, tstShow);
				break;
			}
			// Queues a horizontal move with y given as -1 and code 10, then cancels the opponent's
			// interaction. For an unknown player the destination is not read.
			case -127: {
				PlayerActor opponent = MapScreen.findPlayerById(packet.getDataIn().readInt());
				if (opponent != null) {
					short destX = packet.getDataIn().readShort();
					opponent.pendingQueue.addElement(new MapPoint(destX, -1, (byte) 10));
					opponent.cancelInteraction(false);
				}
				break;
			}
			case -126: {
				PlayerActor opponent = MapScreen.findPlayerById(packet.getDataIn().readInt());
				if (opponent != null) {
					byte lane = packet.getDataIn().readByte();
					// The lane is turned into the middle of its tile row: with originY 100 and
					// tileSize 40, lane 3 gives 100 + 120 + 20 = 240.
					int destY = MapLoader.originY + lane * MapLoader.tileSize + MapLoader.tileSize / 2;
					opponent.pendingQueue.addElement(new MapPoint(-1, destY, (byte) 10));
					opponent.cancelInteraction(false);
				}
				break;
			}
			case -125: {
				Unit targetUnit = MapScreen.findPlayerById(packet.getDataIn().readInt());
				// A player in state 3 keeps it, the same rule the player-update reader follows.
				if (targetUnit != null && targetUnit.actionState != 3) {
					targetUnit.actionState = packet.getDataIn().readByte();
				}
				break;
			}
			case -124: {
				PlayerActor targetUnit = MapScreen.findPlayerById(packet.getDataIn().readInt());
				if (targetUnit != null) {
					targetUnit.attack(packet.getDataIn().readByte());
					targetUnit.facing = packet.getDataIn().readByte();
				}
				break;
			}
			// Mob respawn: state 0 and full hp, and the new position also becomes the mob's start
			// point.
			case -121: {
				Mob targetUnit = MapScreen.findMobById(packet.getDataIn().readUnsignedByte());
				if (targetUnit == null)
					break;
				targetUnit.actionState = 0;
				targetUnit.hp = targetUnit.displayHp = targetUnit.maxHp;
				short respawnX = packet.getDataIn().readShort();
				targetUnit.x2 = respawnX;
				targetUnit.startX = respawnX;
				targetUnit.x = respawnX;
				short respawnY = packet.getDataIn().readShort();
				targetUnit.y2 = respawnY;
				targetUnit.startY = respawnY;
				targetUnit.y = respawnY;
				break;
			}
			case -120: {
				Mob opponent = MapScreen.findMobById(packet.getDataIn().readUnsignedByte());
				if (opponent != null) {
					opponent.setActionState(packet.getDataIn().readByte());
					opponent.setProfile(packet.getDataIn().readByte(), packet.getDataIn().readByte(),
							packet.getDataIn().readShort());
					opponent.facing = packet.getDataIn().readByte();
				}
				break;
			}
			case -118: {
				targetId = packet.getDataIn().readUnsignedByte();
				Mob targetUnit = MapScreen.findMobById(targetId);
				// The hit is ignored while the mob's motion is in phase 3. Kind 1 mobs get their
				// dropOffset reset before the hit is applied.
				if (targetUnit != null && (targetUnit.motion == null || targetUnit.motion.phase != 3)) {
					if (targetUnit.mobKind == 1) {
						targetUnit.dropOffset = 0;
					}
					targetUnit.onHit(packet.getDataIn().readShort(), packet.getDataIn().readUnsignedByte(), (byte) -1);
					targetUnit.statusFlag = packet.getDataIn().readByte();
				}
				break;
			}
			// The event goes to the local player when the id is its own, and otherwise to a listed
			// player if one is found.
			case -117: {
				targetId = packet.getDataIn().readInt();
				short eventId = packet.getDataIn().readShort();
				if (targetId == PlayerActor.getLocalPlayer().id) {
					PlayerActor.getLocalPlayer().onEvent(eventId);
					break;
				}
				GameActor actor = MapScreen.findPlayerById(targetId);
				if (actor != null) {
					actor.onEvent(eventId);
				}
				break;
			}
			case -116:
				// Moves the local player directly: x is a short, and y is the middle of the row
				// given by a byte. The saved position is set as well, then movement stops.
				PlayerActor.getLocalPlayer().x = PlayerActor.getLocalPlayer().savedX = packet.getDataIn().readShort();
				PlayerActor.getLocalPlayer().y = PlayerActor.getLocalPlayer().savedY = MapLoader.originY
						+ packet.getDataIn().readByte() * MapLoader.tileSize + MapLoader.tileSize / 2;
				PlayerActor.getLocalPlayer().stopMoving();
				break;
			case -115: {
				targetId = packet.getDataIn().readUnsignedShort();
				EffectTemplate loader = EffectTemplate.find(targetId);
				if (loader != null) {
					loader.read(packet);
				}
				break;
			}
			// Removes only the first player with the id and stops, so a duplicate id would stay in
			// the list.
			case -114: {
				targetId = packet.getDataIn().readInt();
				for (int i = 0; i < MapScreen.players.size(); i++) {
					GameActor other = (PlayerActor) MapScreen.players.elementAt(i);
					if (other != null && other.id == targetId) {
						MapScreen.players.removeElementAt(i);
						break;
					}
				}
				break;
			}
			case -108: {
				int playerId = packet.getDataIn().readInt();
				byte mode = packet.getDataIn().readByte();
				// Mode 0 is a reward list of (type, value, flag) entries. Mode 1 is a weapon
				// change: the gun, knife and delay shorts are read only for the local player or a
				// found remote player.
				if (mode == 0) {
					byte count = packet.getDataIn().readByte();
					byte[] rewardTypes = new byte[count];
					int[] rewardValues = new int[count];
					byte[] rewardFlags = new byte[count];
					for (int i = 0; i < count; i++) {
						rewardTypes[i] = packet.getDataIn().readByte();
						rewardValues[i] = packet.getDataIn().readInt();
						rewardFlags[i] = packet.getDataIn().readByte();
					}
					MapScreen.getInstance();
					MapScreen.showReward(playerId, rewardTypes, rewardValues);
					break;
				}
				if (mode == 1) {
					PlayerActor player = MapScreen.findPlayerById(playerId);
					if (player != null) {
						player.shotCount = 1;
					}
					if (playerId == PlayerActor.getLocalPlayer().id) {
						PlayerActor.getLocalPlayer().gunPart = packet.getDataIn().readShort();
						PlayerActor.getLocalPlayer().knifePart = packet.getDataIn().readShort();
						// For the local player a weapon change also resets the combo and refreshes
						// the ammo display.
						PlayerActor.combo = 0;
						PlayerActor.hitDelay = packet.getDataIn().readShort();
						ItemStats stats = MapScreen.findItemStats(PlayerActor.getLocalPlayer().gunPart);
						PlayerActor.getLocalPlayer().weaponKind = stats.subType;
						MapScreen.refreshAmmo(0, 0);
					} else if (player != null) {
						player.gunPart = packet.getDataIn().readShort();
						player.knifePart = packet.getDataIn().readShort();
						// A remote player's weapon change also writes the shared static hitDelay.
						PlayerActor.hitDelay = packet.getDataIn().readShort();
						player.weaponKind = MapScreen.findItemStats(player.gunPart).subType;
					}
				}
				break;
			}
			// Round complete. After the fixed fields and item list an optional reward may follow:
			// type 0 has an int item id, and type 1 has a short reward id and an int count.
			case -102: {
				byte rank = packet.getDataIn().readByte();
				int exp = packet.getDataIn().readInt();
				int gold = packet.getDataIn().readInt();
				int bonusExp = packet.getDataIn().readInt();
				int bonusGold = packet.getDataIn().readInt();
				int score = packet.getDataIn().readInt();
				int rankPoints = packet.getDataIn().readInt();
				byte itemCount = packet.getDataIn().readByte();
				String[] itemNames = new String[itemCount];
				boolean[] itemFlags = new boolean[itemCount];
				for (int i = 0; i < itemCount; i++) {
					itemNames[i] = packet.getDataIn().readUTF();
					itemFlags[i] = packet.getDataIn().readBoolean();
				}
				int rewardItemId = -1;
				int rewardCount = -1;
				short rewardId = -1;
				System.out.println("COMPLETE_MAP: " + packet.getDataIn().available());
				if (packet.getDataIn().available() > 0) {
					byte typeItem = packet.getDataIn().readByte();
					System.out.println("typeItem: " + typeItem);
					if (typeItem == 0) {
						rewardItemId = packet.getDataIn().readInt();
					} else if (typeItem == 1) {
						rewardId = packet.getDataIn().readShort();
						rewardCount = packet.getDataIn().readInt();
					}
				}
				MapScreen.getInstance().currentMenu = null;
				// Without touch input the camera's lower limit is set to the map height minus the
				// screen height.
				if (!GameScreen.touchEnabled) {
					MapScreen.maxCameraY = MapLoader.mapHeight - GameScreen.screenHeight;
				}
				MapScreen.finishRound();
				// On rock maps each custom-bar mob freezes the camera centred on it (the last one
				// found wins), and every mob of another team has its hp set to 0.
				if (MapLoader.mapType == MapLoader.typeRock) {
					for (int i = 0; i < MapScreen.mobs.size(); i++) {
						Mob actor = (Mob) MapScreen.mobs.elementAt(i);
						if (actor.useCustomBar) {
							MapScreen.cameraFrozen = true;
							// Example: a mob at x2 600 on a screen 240 wide gives targetCameraX
							// 480.
							MapScreen.targetCameraX = actor.x2 - GameScreen.screenWidth / 2;
						}
						if (actor.team != PlayerActor.getLocalPlayer().team) {
							actor.hp = 0;
						}
					}
				}
				// The result popup is set up last, after the round is finished, with resultStage 3
				// and pending skill, menu and auto-attack cleared.
				MapScreen.resultPopup = new LuckyResultPopup(rank, exp, gold, bonusExp, bonusGold, score,
						rankPoints, itemNames, itemFlags, rewardItemId, rewardId, rewardCount);
				MapScreen.resultStage = 3;
				MapScreen.pendingSkill = -1;
				PlayerActor.getLocalPlayer().attachedEffect = null;
				PlayerActor.isAutoAttack = false;
				MapScreen.pendingMenu = null;
				break;
			}
			case -101: {
				int playerId = packet.getDataIn().readInt();
				int causeId = packet.getDataIn().readInt();
				int damage = packet.getDataIn().readUnsignedByte();
				byte delay = packet.getDataIn().readByte();
				int deathReason = packet.getDataIn().readInt();
				MapScreen.getInstance().applyAttack(playerId, causeId, damage, delay, deathReason);
				break;
			}
			// Resource change for one player; the type byte picks xp, money, gold, counter, or an
			// absolute local money or gold value.
			case -99: {
				PlayerActor player = MapScreen.findPlayerById(packet.getDataIn().readInt());
				switch (packet.getDataIn().readByte()) {
				case 0: {
					int xp = packet.getDataIn().readInt();
					// Non-zero xp floats as text above the player with a random drift; the two
					// shorts after it are skipped.
					if (xp != 0) {
						player.floatingTexts.addElement(new FloatingText(player.x2, player.y2 - player.height,
								MathUtil.randomChoice(1, -1), MathUtil.randomChoice(-1, -2),
								new StringBuffer(String.valueOf(xp > 0 ? "+" : "")).append(xp).append("xp").toString(), 5));
					}
					player.exp += xp;
					packet.getDataIn().readShort();
					packet.getDataIn().readShort();
					break;
				}
				case 1: {
					int amount = packet.getDataIn().readInt();
					short dropX = packet.getDataIn().readShort();
					short dropY = packet.getDataIn().readShort();
					player.money += amount;
					player.setMoney(player.money);
					if (amount != 0) {
						if (dropX != -1 && dropY != -1) {
							DroppedItem coin = new DroppedItem();
							// The coin's repeat count is the amount divided by 20, capped at 2: 19
							// gives 0, 45 gives 2, and 70 gives 3 which is reduced to 2.
							int size = amount / 20;
							if (size >= 3) {
								size = 2;
							}
							coin.itemId = -1;
							coin.repeats = (byte) size;
							coin.target = player;
							coin.timer = 10;
							coin.bonus = amount;
							// The coin lands at a random spot within one money-icon width around
							// the drop point. A drop point of -1 on either axis shows floating
							// text instead.
							coin.y = dropY - GameImages.moneyIconWidths[0] / 2 + MathUtil.nextRandom(GameImages.moneyIconWidths[0]);
							coin.x = dropX - GameImages.moneyIconWidths[0] / 2 + MathUtil.nextRandom(GameImages.moneyIconWidths[0]);
							coin.lane = (byte) player.getLane();
							coin.launch(coin.x, coin.y - 20, coin.y);
							coin.landed = true;
							coin.attachTo(coin.target);
							MapScreen.layerItems[coin.lane].addElement(coin);
						} else {
							player.floatingTexts.addElement(new FloatingText(player.x2, player.y2 - player.height,
									MathUtil.randomChoice(1, -1), MathUtil.randomChoice(-1, -2),
									new StringBuffer(String.valueOf(amount > 0 ? "+" : "")).append(amount)
											.append(Fonts.expSuffix).toString(), 1));
						}
					}
					break;
				}
				case 2: {
					int amount = packet.getDataIn().readInt();
					if (amount != 0) {
						player.setGold(player.gold + amount);
					}
					break;
				}
				case 3: {
					int coins = packet.getDataIn().readInt();
					PlayerActor.counter += coins;
					break;
				}
				// Types 4 and 5 set the local player's money or gold to the value sent, rather
				// than adding to it.
				case 4:
					PlayerActor.getLocalPlayer().setMoney(packet.getDataIn().readInt());
					break;
				case 5:
					PlayerActor.getLocalPlayer().setGold(packet.getDataIn().readInt());
					break;
				default:
					break;
				}
				break;
			}
			// Adds one mob during play. The record uses the map-info layout, plus an int parent id
			// after the team and an optional boss-flag byte at the end; the mob appears with
			// appearMode 3.
			case -98: {
				byte type = packet.getDataIn().readByte();
				Mob object;
				if (type == 15) {
					object = new TimedBar();
				} else if (type == 7) {
					object = new ItemObject();
				} else if (type == 6) {
					object = new ShieldStation();
				} else if (type == 13) {
					object = new ProgressSprite();
				} else if (type == 8) {
					object = new PortalObject();
				} else {
					object = new Mob();
				}
				object.escortId = -1;
				object.appearMode = 3;
				object.mobKind = type;
				object.id = packet.getDataIn().readUnsignedByte();
				object.name = packet.getDataIn().readUTF();
				object.typeId = packet.getDataIn().readShort();
				// A boss type resets the local player's second flash timer.
				if (object.typeId == SpriteSheet.bossTypeId) {
					PlayerActor.getLocalPlayer().flashTimers[1] = 0;
				}
				object.actionState = packet.getDataIn().readByte();
				object.maxHp = packet.getDataIn().readInt();
				object.chargeMax = (short) (packet.getDataIn().readShort() / 100);
				object.lastDamage = packet.getDataIn().readInt();
				byte pathLength = packet.getDataIn().readByte();
				object.pathPoints = new int[pathLength];
				for (int i = 0; i < pathLength; i++) {
					object.pathPoints[i] = packet.getDataIn().readInt();
				}
				object.hp = object.displayHp = packet.getDataIn().readInt();
				short objectX = packet.getDataIn().readShort();
				object.x2 = objectX;
				object.startX = objectX;
				object.x = objectX;
				short objectY = packet.getDataIn().readShort();
				object.y2 = objectY;
				object.startY = objectY;
				object.y = objectY;
				// Unlike map-info, this reader also gives kind 5 a dropOffset of -100.
				if (object.typeId == Mob.stopTypeId || object.mobKind == 5) {
					object.dropOffset = -100;
				}
				object.team = packet.getDataIn().readByte();
				object.facing = (byte) object.team;
				object.refreshDisplay();
				// Kind 11 carries a Bomber, and kind 12 starts in state 10 at animation step 0.
				if (object.mobKind == 11) {
					object.plane = new Bomber(object, true);
				} else if (object.mobKind == 12) {
					object.actionState = 10;
					object.animStep = 0;
				}
				object.commandQueue.removeAllElements();
				object.init();
				object.updateInZone();
				int parentId = packet.getDataIn().readInt();
				if (object.typeId == 51) {
					System.out.println("MAP_ADD_MOB: " + object.id + "    " + object.x + "   " + object.y + "   "
							+ MapLoader.mapWidth + "   " + object.typeId + "   " + parentId);
				}
				// A mob with a parent other than -1 and a kind other than 2 joins its parent's
				// passengers, not the mob list. Its y is snapped to the top of its row: with
				// originY 100 and tileSize 40, y 190 gives row 2 and y 180.
				if (parentId != -1 && object.mobKind != 2) {
					// spawned by another mob: start beside it and walk out
					Mob parent = MapScreen.findMobById(parentId);
					parent.passengers.addElement(object);
					int row = (object.y - MapLoader.originY) / MapLoader.tileSize;
					object.y = object.y2 = MapLoader.originY + MapLoader.tileSize * row;
					// Rows below row 1 start 75 px left of the parent with a dropOffset of -70;
					// rows 0 and 1 start 50 px left.
					if (row > 1) {
						object.dropOffset = -70;
						object.y2 = object.y;
						object.x = object.x2 = parent.x - 75;
					} else {
						object.x = object.x2 = parent.x - 50;
					}
					parent.setActionState(0);
					parent.setProfile((byte) 2, (byte) 0, (short) 0);
					// Two moves are queued: first to the received start x at the snapped y, then
					// to the received start point. The start point then becomes the spawn spot
					// beside the parent.
					object.commandQueue.addElement(new MapPoint(object.startX, object.y, (byte) -1));
					MapPoint spawnPoint = new MapPoint(object.startX, object.startY, (byte) -1);
					object.startX = object.x;
					object.startY = object.y;
					object.commandQueue.addElement(spawnPoint);
				} else {
					// A kind 1 mob without a parent drops from above: with groundY 200, a mob at y
					// 300 gets dropOffset -100, while one at y 150 gives +50, which is clamped to
					// 0.
					if (type == 1) {
						object.actionState = 14;
						object.dropOffset = (short) -(object.y - MapScreen.groundY);
						if (object.dropOffset > 0) {
							object.dropOffset = 0;
						}
					}
					MapScreen.mobs.addElement(object);
				}
				object.syncPosition();
				Log.log("aaaaaaaaaaaa: " + object.typeId + "   " + packet.getDataIn().available());
				// The optional trailing boss flag switches on the custom bar when it is 1.
				if (packet.getDataIn().available() > 0) {
					byte bossFlag = packet.getDataIn().readByte();
					Log.log("iBoss: " + bossFlag);
					if (bossFlag == 1) {
						object.useCustomBar = true;
					}
				}
				break;
			}
			case -97: {
				byte mobId = packet.getDataIn().readByte();
				Mob mob = MapScreen.findMobById(mobId);
				byte stun = packet.getDataIn().readByte();
				if (mob != null) {
					// The stun byte is multiplied by 10 and cast to byte for both fields: 5 gives
					// 50, while 13 gives 130, which wraps to -126.
					mob.stunTimer = mob.tileFlag = (byte) (stun * 10);
					mob.onEvent(0);
				}
				break;
			}
			case -96: {
				int playerId = packet.getDataIn().readInt();
				byte flag = packet.getDataIn().readByte();
				MapScreen.getInstance();
				MapScreen.onPlayerFlag(playerId, flag);
				break;
			}
			// NPC updates are always queued in MapLoader.hooks, even when the map is ready, unlike
			// player joins.
			case -95:
				MapLoader.hooks.addElement(new NpcUpdateAction(this, packet));
				break;
			case -94: {
				DroppedItem projectile = new DroppedItem();
				projectile.kind = 1;
				projectile.itemId = packet.getDataIn().readShort();
				byte mode = packet.getDataIn().readByte();
				int ownerId = -1;
				byte direction = 0;
				if (mode == 0) {
					// Mode 0 sends a tile column multiplied by 16 (12 gives x 192), a direction,
					// an image id, one skipped short and a timer. Other modes send only an owner
					// id.
					projectile.x = packet.getDataIn().readUnsignedByte() << 4;
					direction = packet.getDataIn().readByte();
					projectile.imageId = packet.getDataIn().readShort();
					packet.getDataIn().readShort();
					projectile.timer = packet.getDataIn().readByte();
				} else {
					ownerId = packet.getDataIn().readInt();
				}
				MapScreen.getInstance();
				MapScreen.addProjectile(mode, projectile, ownerId, direction);
				break;
			}
			case -91: {
				int playerId = packet.getDataIn().readInt();
				String text = packet.getDataIn().readUTF();
				// The bubble goes to the team menu while it is the current screen, and to the map
				// otherwise.
				if (GameScreen.currentScreen == TeamMenu.instance) {
					TeamMenu.getInstance().showBubble(playerId, text);
					break;
				}
				MapScreen.getInstance();
				MapScreen.showPlayerBubble(playerId, text);
				break;
			}
			case -89: {
				short mobId = packet.getDataIn().readShort();
				Mob mob = MapScreen.findMobById(mobId);
				if (mob != null) {
					mob.reset();
					mob.commandQueue.removeAllElements();
					mob.x = mob.x2 = packet.getDataIn().readShort();
					// The y here is the top of the row, without the half-tile offset used by the
					// centred readers.
					mob.y = mob.y2 = MapLoader.originY + packet.getDataIn().readByte() * MapLoader.tileSize;
					mob.hp = mob.displayHp = packet.getDataIn().readInt();
				}
				break;
			}
			case -88: {
				byte optionCount = packet.getDataIn().readByte();
				MapScreen.optionLabels = new String[optionCount];
				MapScreen.optionChecked = new boolean[optionCount];
				for (int i = 0; i < optionCount; i++) {
					MapScreen.optionLabels[i] = packet.getDataIn().readUTF();
					MapScreen.optionChecked[i] = packet.getDataIn().readBoolean();
				}
				break;
			}
			case -87: {
				int playerId = packet.getDataIn().readInt();
				byte action = packet.getDataIn().readByte();
				byte value = packet.getDataIn().readByte();
				MapScreen.getInstance();
				MapScreen.onPlayerAction(playerId, action, value);
				break;
			}
			case -86: {
				byte mode = packet.getDataIn().readByte();
				short mobId = packet.getDataIn().readShort();
				// Mode 0 is a one-line mob bubble. Other modes send lines, duration and interval,
				// and the bubble is attached to the mob found by id.
				if (mode == 0) {
					String text = packet.getDataIn().readUTF();
					MapScreen.getInstance();
					MapScreen.showMobBubble(mobId, text);
					break;
				}
				byte lineCount = packet.getDataIn().readByte();
				String[] lines = new String[lineCount];
				for (int i = 0; i < lineCount; i++) {
					lines[i] = packet.getDataIn().readUTF();
				}
				int duration = packet.getDataIn().readInt();
				int interval = packet.getDataIn().readInt();
				Mob mob = MapScreen.findMobById(mobId);
				mob.bubble = new SpeechBubble(duration, lines, interval);
				break;
			}
			case -84: {
				byte mode = packet.getDataIn().readByte();
				int actorId = packet.getDataIn().readInt();
				// A single text gets a bubble lasting 50. A multi-line bubble uses the sent
				// duration and interval and the small font.
				if (mode == 0) {
					String text = packet.getDataIn().readUTF();
					GameActor actor = MapScreen.findActorById(actorId);
					if (actor != null) {
						actor.bubble = new SpeechBubble(50, text);
					}
					break;
				}
				byte lineCount = packet.getDataIn().readByte();
				String[] lines = new String[lineCount];
				for (int i = 0; i < lineCount; i++) {
					lines[i] = packet.getDataIn().readUTF();
				}
				int duration = packet.getDataIn().readInt();
				int interval = packet.getDataIn().readInt();
				GameActor actor = MapScreen.findActorById(actorId);
				if (actor != null) {
					actor.bubble = new SpeechBubble(duration, lines, interval);
					actor.bubble.useSmallFont = true;
				}
				break;
			}
			case -82: {
				int playerId = packet.getDataIn().readInt();
				byte kind = packet.getDataIn().readByte();
				int amount = packet.getDataIn().readInt();
				MapScreen.getInstance();
				MapScreen.onDamage(playerId, amount, kind);
				break;
			}
			case -81: {
				int playerId = packet.getDataIn().readInt();
				byte kind = packet.getDataIn().readByte();
				int amount = packet.getDataIn().readInt();
				MapScreen.getInstance();
				MapScreen.onHeal(playerId, amount, kind);
				break;
			}
			// The int after the actor id becomes the team. A mob's facing follows its team only
			// when the team is below 10.
			case -80: {
				byte kind = packet.getDataIn().readByte();
				int actorId = packet.getDataIn().readInt();
				int lane = packet.getDataIn().readInt();
				if (kind == 0) {
					PlayerActor player = MapScreen.findPlayerById(actorId);
					if (player != null) {
						player.team = lane;
						player.refreshDisplay();
					}
					break;
				}
				Mob mob = MapScreen.findMobById(actorId);
				if (mob != null) {
					mob.team = lane;
					if (mob.team < 10) {
						mob.facing = (byte) mob.team;
					}
					mob.refreshDisplay();
				}
				break;
			}
			// Item use. The item is looked up by slot before the player. When the player is
			// unknown, nothing after the slot is read.
			case -79: {
				int playerId = packet.getDataIn().readInt();
				byte itemSlot = packet.getDataIn().readByte();
				ItemStats item = MapScreen.findOwnedItem(itemSlot, 0);
				PlayerActor player = MapScreen.findPlayerById(playerId);
				if (player != null) {
					byte effectType = packet.getDataIn().readByte();
					// The user's own stack shrinks here for every effect except 6, which removes
					// its item on the victim side below. An empty stack resets the selection to
					// slot 0.
					if (item != null && playerId == PlayerActor.getLocalPlayer().id && effectType != 6) {
						item.quantity--;
						if (item.quantity <= 0) {
							MapScreen.getInstance().selectSlot(0);
							MapScreen.itemSelected = false;
						}
					}
					switch (effectType) {
					case 0: {
						int heal = packet.getDataIn().readInt();
						// The heal is applied through setHp and then clamped to maxHp.
						player.setHp(player.hp + heal);
						if (player.hp > player.maxHp) {
							player.hp = player.maxHp;
						}
						player.floatingTexts.addElement(new FloatingText(player.x2, player.y2 - player.height,
								MathUtil.randomChoice(1, -1), MathUtil.randomChoice(-1, -2), heal, 2));
						AnimatedEffect.spawn(17, player, 2, 1);
						break;
					}
					case 2: {
						byte flash = packet.getDataIn().readByte();
						player.flashTimers[1] = flash;
						break;
					}
					case 3: {
						// The trap column is multiplied by 16, the same column-to-pixel rule as
						// projectiles.
						int trapX = packet.getDataIn().readByte() << 4;
						byte trapRow = packet.getDataIn().readByte();
						short trapTime = packet.getDataIn().readShort();
						WaveSpawner trap = new WaveSpawner(trapX, trapRow, trapTime, player);
						TrapManager.traps.addElement(trap);
						break;
					}
					case 4: {
						int towerId = packet.getDataIn().readInt();
						int time = packet.getDataIn().readInt();
						Mob tower = MapScreen.findMobById(towerId);
						Log.log("TYPE_ITEM_TOWER");
						if (tower != null) {
							((ProgressSprite) tower).countdown = ((ProgressSprite) tower).countdownTotal = time / 1000;
						}
						break;
					}
					case 5: {
						int time = packet.getDataIn().readInt();
						player.flashTimers[2] = (byte) (time / 1000);
						break;
					}
					case 6: {
						byte skill = packet.getDataIn().readByte();
						int victimId = packet.getDataIn().readInt();
						// For a remote victim, a grenade is created at the victim. It is added to
						// the victim's lane layer only when the item slot is not -1; for slot -1
						// the skill becomes pending instead.
						if (victimId == PlayerActor.getLocalPlayer().id && item != null) {
							item.quantity--;
							if (item.quantity <= 0) {
								MapScreen.getInstance().selectSlot(0);
							}
						}
						PlayerActor victim = MapScreen.findPlayerById(victimId);
						if (victim != null && victimId != PlayerActor.getLocalPlayer().id) {
							victim.actionState = 13;
							victim.animStep = 0;
							victim.facing = victim.getFacing();
							ThrownGrenade projectile = new ThrownGrenade(victim.x2 + 2, victim.y2 - 30, victim.getFacing(),
									victim, 5, (byte) 1);
							if (itemSlot == -1) {
								MapScreen.pendingSkill = skill;
							}
							if (itemSlot != -1) {
								MapScreen.layerEffects[victim.getLane()].addElement(projectile);
							}
						}
						break;
					}
					case 7: {
						int destTile = packet.getDataIn().readUnsignedByte();
						byte destRow = packet.getDataIn().readByte();
						byte steps = packet.getDataIn().readByte();
						int destX;
						int direction;
						// The player stops 70 px short of the target column on the side it comes
						// from: from x2 100 toward column 20 (320) it moves to 250 facing 1.
						if (player.x2 < destTile << 4) {
							destX = (destTile << 4) - 70;
							direction = 1;
						} else {
							destX = (destTile << 4) + 70;
							direction = -1;
						}
						player.moveTo(destX, MapLoader.originY + destRow * MapLoader.tileSize + MapLoader.tileSize / 2);
						if (player.moveOrder != null) {
							player.moveOrder.slot = steps;
							player.moveOrder.facing = (byte) direction;
						}
						break;
					}
					case 8:
						// A byte and a short that are read and skipped.
						packet.getDataIn().readByte();
						packet.getDataIn().readShort();
						break;
					case 10:
						player.effectTimer = packet.getDataIn().readByte();
						player.pendingState = 0;
						GameImages.loadIconBom();
						break;
					case 12: {
						// Only the local player moves, and on arrival it takes state 7. For remote
						// players the fields are read and ignored.
						int destX = packet.getDataIn().readByte() << 4;
						byte destRow = packet.getDataIn().readByte();
						int direction;
						if (player.x2 < destX) {
							direction = 1;
						} else {
							direction = -1;
						}
						int destY = MapLoader.originY + destRow * MapLoader.tileSize + MapLoader.tileSize / 2;
						if (playerId == PlayerActor.getLocalPlayer().id) {
							PlayerActor.getLocalPlayer().moveTo(destX, destY);
							if (PlayerActor.getLocalPlayer().moveOrder != null) {
								PlayerActor.getLocalPlayer().moveOrder.facing = (byte) direction;
								PlayerActor.getLocalPlayer().moveOrder.arrivalState = 7;
							}
						}
						break;
					}
					default:
						break;
					}
				}
				break;
			}
			case -77: {
				Mob mob = MapScreen.findMobById(packet.getDataIn().readByte());
				if (mob != null) {
					short effectId = packet.getDataIn().readShort();
					packet.getDataIn().readByte();
					packet.getDataIn().readInt();
					// Only a negative effect id is passed to handleResult; the byte and int after
					// it are always skipped.
					if (effectId < 0) {
						mob.handleResult(effectId);
					}
				}
				break;
			}
			// Mob attack. Each hit names a player (type 1) or a mob (type 0), and mob.target ends
			// on the last one found.
			case -76: {
				Mob mob = MapScreen.findMobById(packet.getDataIn().readInt());
				if (mob != null) {
					byte action = packet.getDataIn().readByte();
					byte animState = packet.getDataIn().readByte();
					byte direction = packet.getDataIn().readByte();
					short attackTarget = packet.getDataIn().readShort();
					byte level = packet.getDataIn().readByte();
					byte hitCount = packet.getDataIn().readByte();
					int primaryTarget = -1;
					for (int i = 0; i < hitCount; i++) {
						byte targetType = packet.getDataIn().readByte();
						int hitId = packet.getDataIn().readInt();
						primaryTarget = hitId;
						Unit targetUnit = null;
						if (targetType == 1) {
							targetUnit = MapScreen.findPlayerById(hitId);
							mob.target = targetUnit;
						} else if (targetType == 0) {
							targetUnit = MapScreen.findMobById(hitId);
							mob.target = targetUnit;
						}
						// The value read here as delay is what PendingHit.damage and the second
						// onHit argument receive.
						int delay = packet.getDataIn().readInt();
						int remainingHp = packet.getDataIn().readInt();
						if (targetUnit != null) {
							if (remainingHp <= 0)
								targetUnit.facingLock = 2;
							// A hit on the mob itself, when its kind is 3, stops a progress sprite
							// or applies the hit to the mob. Animation states 20 and 10 hit at
							// once, and every other state queues a PendingHit with delay 2.
							if (hitId == mob.id && targetUnit.kind == 3) {
								if (mob.groupId == GameActor.progressSpriteGroup) {
									((ProgressSprite) mob).stop();
								} else {
									mob.onHit(remainingHp, delay, -1);
								}
							} else if (animState != 20 && animState != 10) {
								PendingHit pending = new PendingHit();
								pending.targetId = targetUnit.id;
								pending.delay = 2;
								pending.targetKind = targetUnit.kind;
								pending.damage = delay;
								pending.remainingHp = remainingHp;
								mob.delayedAttacks.addElement(pending);
							} else {
								targetUnit.onHit(remainingHp, delay, -1);
							}
						}
					}
					// When the last hit listed targets the mob itself, its state, profile and
					// facing are left unchanged.
					if (primaryTarget != mob.id) {
						mob.setActionState(action);
						mob.setProfile(animState, direction, attackTarget);
						mob.facing = level;
					}
					if (mob.typeId == Mob.jamTypeId) {
						mob.actionState = 3;
					}
				}
				break;
			}
			case -73: {
				// Player attack. For the local player, actions 2 and 3 use the second ammo
				// counter, and other actions use the first only when the skill equals the weapon
				// kind.
				PlayerActor attacker = MapScreen.findPlayerById(packet.getDataIn().readInt());
				if (attacker != null) {
					byte action = packet.getDataIn().readByte();
					byte effect = packet.getDataIn().readByte();
					byte skill = packet.getDataIn().readByte();
					attacker.lastSkill = skill;
					packet.getDataIn().readShort();
					byte level = packet.getDataIn().readByte();
					byte hitCount = packet.getDataIn().readByte();
					if (attacker.id == PlayerActor.getLocalPlayer().id) {
						if (action != 2 && action != 3) {
							if (skill == PlayerActor.getLocalPlayer().weaponKind) {
								MapScreen.refreshAmmo(-1, 0);
							}
						} else {
							MapScreen.refreshAmmo(0, -1);
						}
					}
					Unit[] targets = new Unit[hitCount];
					int[] delays = new int[hitCount];
					int[] remainingHps = new int[hitCount];
					byte[] effects = new byte[hitCount];
					for (int i = 0; i < hitCount; i++) {
						effects[i] = -1;
						byte targetType = packet.getDataIn().readByte();
						int hitId = packet.getDataIn().readInt();
						Unit targetUnit = null;
						if (targetType == 1) {
							targetUnit = MapScreen.findPlayerById(hitId);
						} else if (targetType == 0) {
							targetUnit = MapScreen.findMobById(hitId);
						}
						if (targetUnit != null) {
							targets[i] = targetUnit;
						}
						delays[i] = packet.getDataIn().readInt();
						remainingHps[i] = packet.getDataIn().readInt();
						if (targetUnit != null) {
							if (remainingHps[i] <= 0) {
								targetUnit.facingLock = 3;
							}
							effects[i] = effect;
							// Only actions 0 and 1 keep the effect byte for a hit; other actions
							// store -1.
							if (action != 0 && action != 1) {
								effects[i] = -1;
							}
							// Skill action, skill 4, and actions 4 and 5 hit at once. Other
							// attacks from remote players are queued with delay 2, while the local
							// player's own hits go through applyHits after the loop.
							if (action != Unit.skillAction && skill != 4 && action != 4 && action != 5) {
								if (attacker != PlayerActor.getLocalPlayer()) {
									PendingHit pending = new PendingHit();
									pending.hitType = effect;
									if (action != 0 && action != 1) {
										pending.hitType = -1;
									}
									pending.targetId = targetUnit.id;
									pending.delay = 2;
									pending.targetKind = targetUnit.kind;
									pending.damage = delays[i];
									pending.remainingHp = remainingHps[i];
									attacker.delayedAttacks.addElement(pending);
									attacker.target = targetUnit;
								}
							} else {
								targetUnit.onHit(remainingHps[i], delays[i], -1);
							}
						}
					}
					if (action != Unit.skillAction) {
						if (attacker.id == PlayerActor.getLocalPlayer().id && remainingHps.length > 0) {
							attacker.applyHits(targets, delays, remainingHps, effects);
						}
						// Remote attackers play the attack animation and turn to the sent facing,
						// except for the guard action.
						if (attacker != PlayerActor.getLocalPlayer() && action != Unit.guardAction) {
							attacker.attack(action);
							attacker.facing = level;
						}
					}
				}
				break;
			}
			case -72: {
				byte mode = packet.getDataIn().readByte();
				// Mode 0 shows a player list, mode 1 adds one member to the team menu, and mode 2
				// removes one; a name and a byte after its id are skipped.
				if (mode == 0) {
					byte count = packet.getDataIn().readByte();
					Vector players = new Vector();
					for (int i = 0; i < count; i++) {
						PlayerActor member = new PlayerActor();
						member.id = packet.getDataIn().readInt();
						member.name = packet.getDataIn().readUTF();
						member.team = packet.getDataIn().readInt();
						member.torsoPart = packet.getDataIn().readShort();
						member.legPart = packet.getDataIn().readShort();
						member.armPart = packet.getDataIn().readShort();
						players.addElement(member);
					}
					MapScreen.getInstance();
					MapScreen.showPlayerList(players);
					break;
				}
				if (mode == 1) {
					PlayerActor member = new PlayerActor();
					member.id = packet.getDataIn().readInt();
					member.name = packet.getDataIn().readUTF();
					member.team = packet.getDataIn().readInt();
					member.torsoPart = packet.getDataIn().readShort();
					member.legPart = packet.getDataIn().readShort();
					member.armPart = packet.getDataIn().readShort();
					TeamMenu.getInstance().members.addElement(member);
					break;
				}
				if (mode == 2) {
					int memberId = packet.getDataIn().readInt();
					packet.getDataIn().readUTF();
					packet.getDataIn().readByte();
					TeamMenu.getInstance().removeMember(memberId);
				}
				break;
			}
			case -69: {
				short mobId = packet.getDataIn().readShort();
				int hp = packet.getDataIn().readInt();
				Mob mob = MapScreen.findMobById(mobId);
				if (mob != null) {
					mob.displayHp = hp;
					mob.hp = hp;
					// A mob at hp 0 or below gets facingLock 2. Its position and start point are
					// reset to the middle of the row sent, and any queued commands are dropped.
					if (hp <= 0) {
						mob.facingLock = 2;
					}
					short mobX = packet.getDataIn().readShort();
					mob.x2 = mobX;
					mob.startX = mobX;
					mob.x = mobX;
					int mobY = MapLoader.originY + packet.getDataIn().readByte() * MapLoader.tileSize + MapLoader.tileSize / 2;
					mob.y2 = mobY;
					mob.startY = mobY;
					mob.y = mobY;
					mob.commandQueue.removeAllElements();
					mob.currentCommand = null;
				}
				break;
			}
			case -68: {
				byte kind = packet.getDataIn().readByte();
				byte state = packet.getDataIn().readByte();
				// Only kind 1 with state 1 carries an inviter and text, and only outside every
				// sub-scene, the world map and the friend screen with no popup open. Otherwise
				// those fields stay unread.
				if (kind == 1 && state == 1 && GameScreen.subScene == null
						&& GameScreen.currentScreen != WorldMapScreen.instance
						&& GameScreen.currentScreen != FriendScreen.instance && GameScreen.popup == null) {
					int inviterId = packet.getDataIn().readInt();
					String text = packet.getDataIn().readUTF();
					if (GameScreen.currentScreen != WorldMapScreen.instance
							&& GameScreen.currentScreen != FriendScreen.instance && GameScreen.popup == null) {
						MapScreen.getInstance().showInvite(inviterId, text);
					}
				}
				break;
			}
			case -66: {
				byte count = packet.getDataIn().readByte();
				// The slot list is read as count bytes, with the page byte in between.
				byte page = packet.getDataIn().readByte();
				byte[] slots = new byte[count];
				for (int i = 0; i < count; i++) {
					slots[i] = packet.getDataIn().readByte();
				}
				ZoneSelector.getInstance().setPersonCounts(page, slots);
				break;
			}
			case -64: {
				byte lane = packet.getDataIn().readByte();
				byte value = packet.getDataIn().readByte();
				MapScreen.getInstance();
				MapScreen.setLaneInfo(lane, value);
				break;
			}
			case -63: {
				int playerId = packet.getDataIn().readInt();
				byte skill = packet.getDataIn().readByte();
				short effectX = packet.getDataIn().readShort();
				short effectY = packet.getDataIn().readShort();
				byte count = packet.getDataIn().readByte();
				byte[] targetTypes = new byte[count];
				int[] targetIds = new int[count];
				int[] values = new int[count];
				byte[] flags = new byte[count];
				for (int i = 0; i < count; i++) {
					targetTypes[i] = packet.getDataIn().readByte();
					targetIds[i] = packet.getDataIn().readInt();
					values[i] = packet.getDataIn().readInt();
					flags[i] = packet.getDataIn().readByte();
				}
				MapScreen.getInstance();
				MapScreen.showSkillEffect(playerId, skill, effectX, effectY, targetTypes, targetIds, values, flags);
				break;
			}
			case -62: {
				int mobId = packet.getDataIn().readUnsignedByte();
				int exp = packet.getDataIn().readInt();
				int gold = packet.getDataIn().readInt();
				MapScreen.getInstance();
				MapScreen.onMobReward(mobId, exp, gold);
				break;
			}
			case -61:
				// The combo count is set directly from the byte sent.
				PlayerActor.combo = packet.getDataIn().readByte();
				break;
			case -58: {
				int mobId = packet.getDataIn().readInt();
				int buff = packet.getDataIn().readInt();
				Mob mob = MapScreen.findMobById(mobId);
				if (mob != null) {
					mob.setAim(buff);
				}
				break;
			}
			default:
				break;
			}
		} catch (Exception e) {
			Log.log("Error messageSubCommand: " + command);
			e.printStackTrace();
		} finally {
			if (packet != null)
				packet.close();
		}
	}

	/**
	 * Package-visible entry to the private snapshot reader. It returns the same false on a read
	 * failure, leaving any fields already written in place.
	 */
	static boolean updatePlayer(PlayerActor player, DataPacket packet) {
		return readPlayerUpdate(player, packet);
	}
}
