/*
 * Builds and sends the client's outgoing requests. Each public method makes a DataPacket, writes
 * its arguments through getDataOut() and hands the packet to the shared connection's process
 * method. Some packets are built straight from a command byte. Most come from one of three private
 * factories, which put commands -120, -119 or -118 first and then a sub-command byte. The order of
 * the writes in each method sets the payload layout. The class keeps one lazily created instance,
 * and that instance holds the connection. Most methods catch Exception themselves and print the
 * trace, so callers learn nothing of a failed send; the methods without a try block let exceptions
 * reach the caller.
 */
package unnamed;

import main.GameScreen;
import java.util.Vector;

public final class PacketSender
{
  /**
   * Every send method ends by passing its packet to this object's process method. It is fetched
   * once, when the single instance is constructed.
   */
  Callback connection = ConnectionUtil.getInstance();

  private static PacketSender instance;

  /**
   * Creates the instance on the first call and returns that same object on every later call, so
   * all senders share one connection field.
   */
  public static PacketSender getInstance()
  {
    if (instance == null) {
      instance = new PacketSender();
    }
    return instance;
  }

  // Packet of command -120 carrying the given sub-command byte
  private static DataPacket newAccountPacket(byte subCommand)
  {
    // All three factories behave alike on failure: the trace is printed and null is returned
    // instead of a packet. The caller's next getDataOut() call then throws NullPointerException,
    // which ends up in that caller's own catch if it has one.
    try
    {
      DataPacket packet = new DataPacket((byte) -120);
      packet.getDataOut().writeByte(subCommand);
      return packet;
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    return null;
  }

  // Packet of command -119 carrying the given sub-command byte
  private static DataPacket newServicePacket(byte subCommand)
  {
    try
    {
      // The sub-command byte is always the first payload byte, so whatever the caller writes next
      // comes after it.
      DataPacket packet = new DataPacket((byte) -119);
      packet.getDataOut().writeByte(subCommand);
      return packet;
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    return null;
  }

  // Packet of command -118 carrying the given sub-command byte
  private static DataPacket newGamePacket(byte subCommand)
  {
    try
    {
      // Movement, attack, chat and other in-game sends go through this factory, so their fields
      // always follow the -118 command and the sub-command byte.
      DataPacket packet = new DataPacket((byte) -118);
      packet.getDataOut().writeByte(subCommand);
      return packet;
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    return null;
  }

  public final void login(String user, String password)
  {
    try
    {
      // Only the user name reaches the log; the password is written only into the packet.
      Log.log("login: " + user);
      // After the sub-command byte the payload is two UTF strings, user first and then password.
      // The reader has to take them in that same order.
      DataPacket packet = newAccountPacket((byte) -120);
      packet.getDataOut().writeUTF(user);
      packet.getDataOut().writeUTF(password);
      connection.process(packet);
      // Here the packet is closed only after process has been given it, so process still sees the
      // open packet.
      packet.close();
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  public final void requestQuickPlay()
  {
    try
    {
      // Sub-command -119 under command -120, with no fields after it.
      DataPacket packet = newAccountPacket((byte) -119);
      connection.process(packet);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  public final void sendDisconnect()
  {
    try
    {
      DataPacket packet = newAccountPacket((byte) -118);
      connection.process(packet);
      packet.close();
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  public final void sendActionCode(int objectID, byte arg1, byte arg2, byte arg3)
  {
    try
    {
      // Only objectID follows the sub-command byte.
      DataPacket packet = newServicePacket((byte) -117);
      packet.getDataOut().writeByte(objectID);
      connection.process(packet);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  public final void createCharacter(String name, int mode)
  {
    try
    {
      // The payload is the name text followed by a fixed zero byte.
      DataPacket packet = newServicePacket((byte) - 120);
      packet.getDataOut().writeUTF(name);
      packet.getDataOut().writeByte(0);
      connection.process(packet);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  public final void sendPositionX(int x)
  {
    try
    {
      // The x coordinate goes out through writeShort, while sendRow below uses writeByte for its
      // row.
      DataPacket packet = newGamePacket((byte) - 127);
      packet.getDataOut().writeShort(x);
      connection.process(packet);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  public final void sendRow(int row)
  {
    try
    {
      DataPacket packet = newGamePacket((byte) - 126);
      packet.getDataOut().writeByte(row);
      connection.process(packet);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  public final void sendState(byte state)
  {
    try
    {
      // The state byte is the only field after sub-command -125.
      DataPacket packet = newGamePacket((byte) - 125);
      packet.getDataOut().writeByte(state);
      connection.process(packet);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  public final void sendAttack(int stance, int facing, int targetType, int targetId)
  {
    try
    {
      // Fields in order: stance, facing, a fixed count of 1, then one target entry made of a type
      // byte and an int id. This is the same shape that sendAttackOnTargets produces for a single
      // target, under the same sub-command -124.
      DataPacket packet = newGamePacket((byte) - 124);
      packet.getDataOut().writeByte(stance);
      packet.getDataOut().writeByte(facing);
      packet.getDataOut().writeByte(1);
      packet.getDataOut().writeByte(targetType);
      packet.getDataOut().writeInt(targetId);
      connection.process(packet);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  public final void sendAttackOnTargets(int stance, int facing, Vector targets)
  {
    try
    {
      DataPacket packet = newGamePacket((byte) - 124);
      packet.getDataOut().writeByte(stance);
      packet.getDataOut().writeByte(facing);
      // If targets is null the count stays 0, and the packet carries only stance, facing and a
      // zero count.
      int targetCount = 0;
      if (targets != null) {
        targetCount = targets.size();
      }
      packet.getDataOut().writeByte(targetCount);
      for (int i = 0; i < targetCount; i++)
      {
        // Every element must be a GridPoint. Any other type throws ClassCastException, the catch
        // below prints it, and the packet is never sent.
        GridPoint target = (GridPoint)targets.elementAt(i);
        // The flag byte is 0 only when state is 0; any other state, such as 3, is sent as 1.
        // Example: targets with states 0 and 3 and owners 5 and 9 are written as count 2, then 0,
        // 5, 1, 9.
        if (target.state == 0) {
          packet.getDataOut().writeByte(0);
        } else {
          packet.getDataOut().writeByte(1);
        }
        packet.getDataOut().writeInt(target.ownerId);
      }
      connection.process(packet);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  public final void requestSmallImage(int imageId)
  {
    try
    {
      DataPacket packet = newServicePacket((byte) - 115);
      // The image id is written as a full int, unlike the short ids in the image requests further
      // down.
      packet.getDataOut().writeInt(imageId);
      connection.process(packet);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  public final void requestEffectTemplate(short templateId)
  {
    try
    {
      // No factory is used here, so -94 is the command itself and templateId is the whole payload,
      // with no sub-command byte.
      DataPacket packet = new DataPacket((byte) -94);
      packet.getDataOut().writeShort(templateId);
      connection.process(packet);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  public final void requestItemSprite(int spriteId)
  {
    try
    {
      // Also a bare command: -109 followed by the sprite id as a short.
      DataPacket packet = new DataPacket((byte) -109);
      packet.getDataOut().writeShort(spriteId);
      connection.process(packet);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  public final void sendBuyItem(int itemId, int subKind, int subIndex)
  {
    try
    {
      // Fields in order: item id as a short, then subKind and subIndex as single bytes.
      DataPacket packet = newServicePacket((byte) - 100);
      packet.getDataOut().writeShort(itemId);
      packet.getDataOut().writeByte(subKind);
      packet.getDataOut().writeByte(subIndex);
      connection.process(packet);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  public final void requestInventory(int tab)
  {
    try
    {
      DataPacket packet = newServicePacket((byte) - 110);
      // The tab is the only field, one byte after sub-command -110.
      packet.getDataOut().writeByte(tab);
      connection.process(packet);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  public final void requestShop(int shopType)
  {
    try
    {
      DataPacket packet = newServicePacket((byte) - 98);
      packet.getDataOut().writeByte(7);
      connection.process(packet);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  public final void sendMoveItem(byte mode, short slot)
  {
    try
    {
      DataPacket packet = newServicePacket((byte) - 108);
      // Fields in order: mode byte, then slot, which is written with writeByte even though it is
      // passed in as a short.
      packet.getDataOut().writeByte(mode);
      packet.getDataOut().writeByte(slot);
      connection.process(packet);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  public final void sendResultClosed()
  {
    try
    {
      // The sub-command alone is the whole message; nothing follows it.
      DataPacket packet = newGamePacket((byte) - 102);
      connection.process(packet);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  public final void sendInteract(int npcId)
  {
    try
    {
      DataPacket packet = newGamePacket((byte) - 94);
      // The npc id is written as a short.
      packet.getDataOut().writeShort(npcId);
      connection.process(packet);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  public final void sendExpandSlots(int mode, byte count)
  {
    try
    {
      DataPacket packet = newServicePacket((byte) - 112);
      packet.getDataOut().writeByte(mode);
      // The count byte is written only when mode is 1. Mode 1 with count 5 sends mode and then 5;
      // any other mode sends the mode byte alone, so the payload length depends on mode.
      if (mode == 1) {
        packet.getDataOut().writeByte(count);
      }
      connection.process(packet);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  public final void sendDeleteItem(byte tab, byte slot)
  {
    try
    {
      DataPacket packet = newServicePacket((byte) - 113);
      // Fields in order: tab byte, then slot byte.
      packet.getDataOut().writeByte(tab);
      packet.getDataOut().writeByte(slot);
      connection.process(packet);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  public final void requestMedic(int value)
  {
    try
    {
      DataPacket packet = newGamePacket((byte) - 108);
      // One byte after sub-command -108 of the -118 command.
      packet.getDataOut().writeByte(value);
      connection.process(packet);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  public final void sendBigImageRequest(byte imageId)
  {
    // The log line runs before the try, so it appears even when building the packet fails.
    Log.log("requestBigImage: " + imageId);
    try
    {
      // This is a bare command -124, separate from the -124 sub-command that the attack senders
      // place under -118.
      DataPacket packet = new DataPacket((byte) - 124);
      packet.getDataOut().writeByte(imageId);
      connection.process(packet);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  public final void requestGameData()
  {
    try
    {
      // Command -123 with an empty payload.
      DataPacket packet = new DataPacket((byte) - 123);
      connection.process(packet);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  public final void sendHandshake()
  {
    try
    {
      DataPacket packet = new DataPacket((byte) - 122);
      // Handshake fields in order: two shorts of 320, platform text, version text, scale byte, and
      // the GameScreen default state byte.
      packet.getDataOut().writeShort(320);
      packet.getDataOut().writeShort(320);
      String str = GameScreen.getPlatform();
      // A missing platform is sent as the text "null", so the platform field is always present and
      // the fields after it stay in place.
      if (str == null) {
        str = "null";
      }
      packet.getDataOut().writeUTF(str);
      packet.getDataOut().writeUTF(GameScreen.getVersion());
      packet.getDataOut().writeByte(ScaledGraphics.scale);
      packet.getDataOut().writeByte(GameScreen.stateDefault);
      connection.process(packet);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  public final void sendReady()
  {
    try
    {
      DataPacket packet = new DataPacket((byte) - 126);
      connection.process(packet);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  public final void requestMapImages(Vector ids)
  {
    try
    {
      DataPacket packet = new DataPacket((byte) - 97);
      // The id count is written as a short before the ids, so the reader knows how many shorts
      // follow.
      packet.getDataOut().writeShort(ids.size());
      for (int i = 0; i < ids.size(); i++)
      {
        String id = (String)ids.elementAt(i);
        // Each entry is a decimal string converted to a short. Example: ["12", "7"] gives count 2,
        // then 12 and 7. A non-numeric entry throws NumberFormatException, the catch prints it,
        // and nothing is sent.
        packet.getDataOut().writeShort(Integer.parseInt(id));
      }
      connection.process(packet);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  public final void requestStageInfo(short stageId, byte unused)
  {
    try
    {
      DataPacket packet = newServicePacket((byte) - 96);
      // A fixed byte 1 goes ahead of stageId.
      packet.getDataOut().writeByte(1);
      packet.getDataOut().writeShort(stageId);
      connection.process(packet);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  public final void sendJoinMap(byte mode, short mapId)
  {
    try
    {
      System.out.println("joinMap: " + mode + "   " + mapId + "   " + WorldMapScreen.selectedIndex);
      DataPacket packet = newServicePacket((byte) - 94);
      packet.getDataOut().writeByte(mode);
      packet.getDataOut().writeShort(mapId);
      // While the world map is the current screen, the last byte is its selected index; from any
      // other screen it is 0. The packet therefore always has mode, mapId and one extra byte.
      if (GameScreen.currentScreen == WorldMapScreen.instance) {
        packet.getDataOut().writeByte(WorldMapScreen.selectedIndex);
      } else {
        packet.getDataOut().writeByte(0);
      }
      connection.process(packet);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  public final void sendLoadMap(int mode, int mapId, int difficulty)
  {
    try
    {
      System.out.println("loadmap: " + mode + "   " + mapId + "   " + difficulty);
      DataPacket packet = newServicePacket((byte) - 88);
      // mode, mapId and difficulty are each written as a single byte.
      packet.getDataOut().writeByte(mode);
      packet.getDataOut().writeByte(mapId);
      packet.getDataOut().writeByte(difficulty);
      connection.process(packet);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  public final void requestFriendList(int value)
  {
    try
    {
      DataPacket packet = newServicePacket((byte) - 93);
      // The only field after the sub-command is a fixed 0.
      packet.getDataOut().writeByte(0);
      connection.process(packet);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  public final void requestMobTemplate(int templateId)
  {
    try
    {
      DataPacket packet = new DataPacket((byte) - 110);
      packet.getDataOut().writeShort(templateId);
      connection.process(packet);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  public final void sendSimpleCommandB()
  {
    try
    {
      DataPacket packet = newGamePacket((byte) - 90);
      connection.process(packet);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  public final void sendChat(String text)
  {
    try
    {
      DataPacket packet = newGamePacket((byte) - 91);
      // The chat text is the whole payload after sub-command -91.
      packet.getDataOut().writeUTF(text);
      connection.process(packet);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  public final void sendIntCommandB(int itemId)
  {
    try
    {
      DataPacket packet = newServicePacket((byte) - 99);
      packet.getDataOut().writeInt(itemId);
      connection.process(packet);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  public final void sendFriendMessage(int mode, String text, int friendId)
  {
    try
    {
      DataPacket packet = newServicePacket((byte) - 92);
      // A fixed byte 1 comes before the text and the int friendId.
      packet.getDataOut().writeByte(1);
      packet.getDataOut().writeUTF(text);
      packet.getDataOut().writeInt(friendId);
      connection.process(packet);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  public final void sendJoinPartner(int partnerId)
  {
    try
    {
      DataPacket packet = newGamePacket((byte) - 87);
      packet.getDataOut().writeByte(partnerId);
      connection.process(packet);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  public final void sendMobMove(int mobId, int x, int row)
  {
    try
    {
      DataPacket packet = newGamePacket((byte) - 85);
      // Fields in order: mob id as a short, x as an int, row as a byte.
      packet.getDataOut().writeShort(mobId);
      packet.getDataOut().writeInt(x);
      packet.getDataOut().writeByte(row);
      connection.process(packet);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  public final void sendSimpleCommandC()
  {
    try
    {
      DataPacket packet = newGamePacket((byte) - 83);
      connection.process(packet);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  public final void sendItemInfoRequest(int tab, int group, int slot)
  {
    try
    {
      // Only tab and group are printed, although slot is sent as well.
      System.out.println("getItemInfo: " + tab + "   " + group);
      DataPacket packet = newServicePacket((byte) - 87);
      packet.getDataOut().writeByte(tab);
      packet.getDataOut().writeByte(group);
      packet.getDataOut().writeByte(slot);
      connection.process(packet);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  public final void sendUpgradeItem(byte tab, byte slot, byte group, int subKind)
  {
    try
    {
      // Four single bytes, written in this order: tab, slot, group, subKind.
      DataPacket packet = newServicePacket((byte) - 86);
      packet.getDataOut().writeByte(tab);
      packet.getDataOut().writeByte(slot);
      packet.getDataOut().writeByte(group);
      packet.getDataOut().writeByte(subKind);
      connection.process(packet);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  public final void sendDismantleItem(byte slot)
  {
    try
    {
      DataPacket packet = newServicePacket((byte) - 85);
      packet.getDataOut().writeByte(slot);
      connection.process(packet);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  public final void sendAccountName(String text)
  {
    try
    {
      // A bare command -108 whose only payload is a UTF string.
      DataPacket packet = new DataPacket((byte) - 108);
      packet.getDataOut().writeUTF(text);
      connection.process(packet);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  public final void sendActionByte(byte value)
  {
    try
    {
      DataPacket packet = newGamePacket((byte) - 80);
      packet.getDataOut().writeByte(value);
      connection.process(packet);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  public final void sendFriendInvite(byte mode, int playerId, byte answer)
  {
    try
    {
      DataPacket packet = newServicePacket((byte) - 84);
      packet.getDataOut().writeByte(mode);
      packet.getDataOut().writeInt(playerId);
      // The answer byte is added only for mode 1. Mode 0 sends mode and playerId alone; mode 1
      // with answer 2 sends mode, playerId and 2.
      if (mode == 1) {
        packet.getDataOut().writeByte(answer);
      }
      connection.process(packet);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  public final void sendBuyBattleItem(short itemId)
  {
    try
    {
      DataPacket packet = newGamePacket((byte) - 71);
      packet.getDataOut().writeShort(itemId);
      connection.process(packet);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  public final void sendAccountUpdate(String user, String password)
  {
    try
    {
      DataPacket packet = newServicePacket((byte) - 83);
      // Same two-string layout as login, but under sub-command -83 of command -119.
      packet.getDataOut().writeUTF(user);
      packet.getDataOut().writeUTF(password);
      connection.process(packet);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  public final void requestPlayerInfo(int playerId)
  {
    try
    {
      DataPacket packet = newServicePacket((byte) - 82);
      packet.getDataOut().writeInt(playerId);
      connection.process(packet);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  public final void requestMobSync(int mobId)
  {
    try
    {
      // The mob id is written as a short after sub-command -69.
      DataPacket packet = newGamePacket((byte) - 69);
      packet.getDataOut().writeShort(mobId);
      connection.process(packet);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  public final void requestPasswordRecovery()
  {
    try
    {
      DataPacket packet = new DataPacket((byte) - 96);
      connection.process(packet);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  public final void requestInviteList()
  {
    try
    {
      DataPacket packet = newServicePacket((byte) - 77);
      connection.process(packet);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  public final void sendRenewal(int tab, int slot, int subKind, int subIndex)
  {
    try
    {
      DataPacket packet = newServicePacket((byte) - 81);
      // Four single bytes, written in this order: tab, slot, subKind, subIndex.
      packet.getDataOut().writeByte(tab);
      packet.getDataOut().writeByte(slot);
      packet.getDataOut().writeByte(subKind);
      packet.getDataOut().writeByte(subIndex);
      connection.process(packet);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  public final void sendInviteAnswer(byte answer, int inviterId)
  {
    try
    {
      DataPacket packet = newGamePacket((byte) - 68);
      // Fields in order: answer byte, then the inviter id as an int.
      packet.getDataOut().writeByte(answer);
      packet.getDataOut().writeInt(inviterId);
      connection.process(packet);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  public final void sendDeleteFriend(int friendId)
  {
    try
    {
      DataPacket packet = newServicePacket((byte) - 90);
      packet.getDataOut().writeInt(friendId);
      connection.process(packet);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  public final void sendChangeZone(int mode, int zone)
  {
    try
    {
      DataPacket packet = newGamePacket((byte) - 67);
      // mode and zone are each one byte.
      packet.getDataOut().writeByte(mode);
      packet.getDataOut().writeByte(zone);
      connection.process(packet);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  public final void requestZoneList()
  {
    // This method has no try, so an exception from the factory or from process reaches the caller
    // instead of being printed.
    DataPacket packet = newGamePacket((byte) - 66);
    connection.process(packet);
  }

  public final void requestImage(int kind, int imageId)
  {
    // The packet is built before the try, so a failure while constructing it is not caught here.
    DataPacket packet = new DataPacket((byte) - 93);
    try
    {
      packet.getDataOut().writeByte(kind);
      packet.getDataOut().writeShort(imageId);
      connection.process(packet);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  public final void sendSpecialSkill()
  {
    System.out.println("specialSkill");
    // There is no try here either; the log line is printed before the packet is even built.
    DataPacket packet = newGamePacket((byte) - 63);
    connection.process(packet);
  }

  public final void sendUseItem(int slot)
  {
    DataPacket packet = newGamePacket((byte) - 62);
    try
    {
      packet.getDataOut().writeByte(slot);
      connection.process(packet);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  public final void sendLuckyDrawPick(int cell)
  {
    DataPacket packet = newServicePacket((byte) - 75);
    try
    {
      // The chosen cell is the single byte after sub-command -75.
      packet.getDataOut().writeByte(cell);
      connection.process(packet);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  public final void sendRenewItem(byte step, byte slot)
  {
    DataPacket packet = newServicePacket((byte) - 74);
    try
    {
      packet.getDataOut().writeByte(step);
      packet.getDataOut().writeByte(slot);
      connection.process(packet);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  public final void requestTeamInfo()
  {
    // A bare sub-command with no catch, so errors go to the caller.
    DataPacket packet = newServicePacket((byte) - 73);
    connection.process(packet);
  }

  public final void sendCreateTeam(String name, int iconId, int mode)
  {
    DataPacket packet = newServicePacket((byte) - 72);
    try
    {
      // Fields in order: mode, name, and an iconId short that is written only for mode 4. Mode 4
      // with icon 12 sends mode, name and then 12; any other mode leaves the short out.
      packet.getDataOut().writeByte(mode);
      packet.getDataOut().writeUTF(name);
      if (mode == 4) {
        packet.getDataOut().writeShort(iconId);
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    // process sits outside the try, so the packet is sent even if a write above failed. In that
    // case it carries only the fields written before the failure.
    connection.process(packet);
  }

  public final void sendJoinTeamRequest(int teamId)
  {
    DataPacket packet = newServicePacket((byte) - 71);
    try
    {
      packet.getDataOut().writeShort(teamId);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    // The packet is sent even when writing teamId failed, which leaves only the sub-command in it.
    connection.process(packet);
  }

  public final void sendLeaveTeam()
  {
    DataPacket packet = newServicePacket((byte) - 70);
    connection.process(packet);
  }

  public final void requestTileImage(int imageId)
  {
    DataPacket packet = new DataPacket((byte) - 92);
    try
    {
      // A bare command -92 followed by the image id as a short.
      packet.getDataOut().writeShort(imageId);
      connection.process(packet);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  public final void requestTeamList()
  {
    DataPacket packet = newServicePacket((byte) - 68);
    connection.process(packet);
  }

  public final void sendGroupInvite(int playerId)
  {
    DataPacket packet = newServicePacket((byte) - 63);
    try
    {
      // The player id is written as a full int.
      packet.getDataOut().writeInt(playerId);
      connection.process(packet);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  public final void sendLeaveGroup()
  {
    DataPacket packet = newServicePacket((byte) - 62);
    connection.process(packet);
  }

  public final void sendRoomOpened()
  {
    // This and the next method send bare sub-commands -65 and -64 with no catch.
    DataPacket packet = newServicePacket((byte) - 65);
    connection.process(packet);
  }

  public final void sendRoomClosed()
  {
    DataPacket packet = newServicePacket((byte) - 64);
    connection.process(packet);
  }

  public final void sendKickMember(int memberId)
  {
    DataPacket packet = newServicePacket((byte) - 61);
    try
    {
      packet.getDataOut().writeInt(memberId);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    // The packet is handed on after the catch whether or not the member id was written.
    connection.process(packet);
  }

  public final void sendCancelJoinRequest(int teamId)
  {
    DataPacket packet = newServicePacket((byte) - 60);
    try
    {
      packet.getDataOut().writeShort(teamId);
    }
    catch (Exception e)
    {
    }
    connection.process(packet);
  }

  public final void sendChatClan(String message)
  {
    // The message is logged before the try, so it is logged even when the packet cannot be built.
    Log.log("chatClan: " + message);
    try
    {
      DataPacket packet = newServicePacket((byte) - 66);
      packet.getDataOut().writeUTF(message);
      connection.process(packet);
    }
    catch (Exception e)
    {
    }
  }

  public final void requestJoinRequests()
  {
    try
    {
      // Failures in this and the following senders are swallowed by empty catches, so nothing is
      // printed.
      DataPacket packet = newServicePacket((byte) - 57);
      connection.process(packet);
    }
    catch (Exception e)
    {
    }
  }

  public final void sendAcceptJoinRequest(int playerId)
  {
    DataPacket packet = newServicePacket((byte) - 59);
    try
    {
      // The accept and reject requests share one layout, a single int player id; only their
      // sub-commands differ, -59 here and -58 below.
      packet.getDataOut().writeInt(playerId);
      connection.process(packet);
    }
    catch (Exception e)
    {
    }
  }

  public final void sendRejectJoinRequest(int playerId)
  {
    DataPacket packet = newServicePacket((byte) - 58);
    try
    {
      // Write and send both sit inside the try, so a failed write means nothing is sent and
      // nothing is printed.
      packet.getDataOut().writeInt(playerId);
      connection.process(packet);
    }
    catch (Exception e)
    {
    }
  }
}
