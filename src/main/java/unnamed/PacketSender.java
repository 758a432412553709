package unnamed;

import main.GameScreen;

public final class PacketSender
{
  Callback connection = ConnectionUtil.getInstance();

  private static PacketSender instance;

  public static PacketSender getInstance()
  {
    if (instance == null) {
      instance = new PacketSender();
    }
    return instance;
  }

  // Packet of command -120 carrying the given sub-command byte
  private static DataPacket newTypedPacketA(byte subCommand)
  {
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
  private static DataPacket newTypedPacketB(byte subCommand)
  {
    try
    {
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
  private static DataPacket newTypedPacketC(byte subCommand)
  {
    try
    {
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
      Point2.log("login: " + user);
      DataPacket packet = newTypedPacketA((byte) -120);
      packet.getDataOut().writeUTF(user);
      packet.getDataOut().writeUTF(password);
      connection.process(packet);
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
      DataPacket packet = newTypedPacketA((byte) -119);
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
      DataPacket packet = newTypedPacketA((byte) -118);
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
      DataPacket packet = newTypedPacketB((byte) -117);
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
      DataPacket packet = newTypedPacketB((byte) - 120);
      packet.getDataOut().writeUTF(name);
      packet.getDataOut().writeByte(0);
      connection.process(packet);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  public final void sendX(int value)
  {
    try
    {
      DataPacket packet = newTypedPacketC((byte) - 127);
      packet.getDataOut().writeShort(value);
      connection.process(packet);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  public final void sendByteCommandA(int value)
  {
    try
    {
      DataPacket packet = newTypedPacketC((byte) - 126);
      packet.getDataOut().writeByte(value);
      connection.process(packet);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  public final void sendState(byte value)
  {
    try
    {
      DataPacket packet = newTypedPacketC((byte) - 125);
      packet.getDataOut().writeByte(value);
      connection.process(packet);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  public final void sendTargetUpdate(int first, int second, int third, int targetId)
  {
    try
    {
      DataPacket packet = newTypedPacketC((byte) - 124);
      packet.getDataOut().writeByte(first);
      packet.getDataOut().writeByte(second);
      packet.getDataOut().writeByte(1);
      packet.getDataOut().writeByte(third);
      packet.getDataOut().writeInt(targetId);
      connection.process(packet);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  public final void sendSlotStates(int first, int second, MenuList activeGrowingPoints)
  {
    try
    {
      DataPacket packet = newTypedPacketC((byte) - 124);
      packet.getDataOut().writeByte(first);
      packet.getDataOut().writeByte(second);
      int slotCount = 0;
      if (activeGrowingPoints != null) {
        slotCount = activeGrowingPoints.size();
      }
      packet.getDataOut().writeByte(slotCount);
      for (int i = 0; i < slotCount; i++)
      {
        GridPoint gridPoint = (GridPoint)activeGrowingPoints.elementAt(i);
        if (gridPoint.state == 0) {
          packet.getDataOut().writeByte(0);
        } else {
          packet.getDataOut().writeByte(1);
        }
        packet.getDataOut().writeInt(gridPoint.ownerId);
      }
      connection.process(packet);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  public final void sendIntCommand(int value)
  {
    try
    {
      DataPacket packet = newTypedPacketB((byte) - 115);
      packet.getDataOut().writeInt(value);
      connection.process(packet);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  public final void sendShortCommandB(short value)
  {
    try
    {
      DataPacket packet = new DataPacket((byte) -94);
      packet.getDataOut().writeShort(value);
      connection.process(packet);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  public final void sendShortCommandC(int value)
  {
    try
    {
      DataPacket packet = new DataPacket((byte) -109);
      packet.getDataOut().writeShort(value);
      connection.process(packet);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  public final void sendShortAndBytes(int shortValue, int first, int second)
  {
    try
    {
      DataPacket packet = newTypedPacketB((byte) - 100);
      packet.getDataOut().writeShort(shortValue);
      packet.getDataOut().writeByte(first);
      packet.getDataOut().writeByte(second);
      connection.process(packet);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  public final void sendByteCommandC(int value)
  {
    try
    {
      DataPacket packet = newTypedPacketB((byte) - 110);
      packet.getDataOut().writeByte(value);
      connection.process(packet);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  public final void sendFixedCommand(int value)
  {
    try
    {
      DataPacket packet = newTypedPacketB((byte) - 98);
      packet.getDataOut().writeByte(7);
      connection.process(packet);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  public final void sendByteShortPair(byte first, short second)
  {
    try
    {
      DataPacket packet = newTypedPacketB((byte) - 108);
      packet.getDataOut().writeByte(first);
      packet.getDataOut().writeByte(second);
      connection.process(packet);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  public final void sendSimpleRequest()
  {
    try
    {
      DataPacket packet = newTypedPacketC((byte) - 102);
      connection.process(packet);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  public final void sendInteract(int value)
  {
    try
    {
      DataPacket packet = newTypedPacketC((byte) - 94);
      packet.getDataOut().writeShort(value);
      connection.process(packet);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  public final void sendConditionalByte(int mode, byte value)
  {
    try
    {
      DataPacket packet = newTypedPacketB((byte) - 112);
      packet.getDataOut().writeByte(mode);
      if (mode == 1) {
        packet.getDataOut().writeByte(value);
      }
      connection.process(packet);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  public final void sendBytePair(byte first, byte second)
  {
    try
    {
      DataPacket packet = newTypedPacketB((byte) - 113);
      packet.getDataOut().writeByte(first);
      packet.getDataOut().writeByte(second);
      connection.process(packet);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  public final void sendByteCommandD(int value)
  {
    try
    {
      DataPacket packet = newTypedPacketC((byte) - 108);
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
    Point2.log("requestBigImage: " + imageId);
    try
    {
      DataPacket packet = new DataPacket((byte) - 124);
      packet.getDataOut().writeByte(imageId);
      connection.process(packet);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  public final void sendEmptyCommandA()
  {
    try
    {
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
      packet.getDataOut().writeShort(320);
      packet.getDataOut().writeShort(320);
      String str = GameScreen.getPlatform();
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

  public final void sendStringIdList(MenuList ids)
  {
    try
    {
      DataPacket packet = new DataPacket((byte) - 97);
      packet.getDataOut().writeShort(ids.size());
      for (int i = 0; i < ids.size(); i++)
      {
        String id = (String)ids.elementAt(i);
        packet.getDataOut().writeShort(Integer.parseInt(id));
      }
      connection.process(packet);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  public final void sendShortBytePair(short value, byte unused)
  {
    try
    {
      DataPacket packet = newTypedPacketB((byte) - 96);
      packet.getDataOut().writeByte(1);
      packet.getDataOut().writeShort(value);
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
      DataPacket packet = newTypedPacketB((byte) - 94);
      packet.getDataOut().writeByte(mode);
      packet.getDataOut().writeShort(mapId);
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

  public final void sendLoadMap(int first, int second, int third)
  {
    try
    {
      System.out.println("loadmap: " + first + "   " + second + "   " + third);
      DataPacket packet = newTypedPacketB((byte) - 88);
      packet.getDataOut().writeByte(first);
      packet.getDataOut().writeByte(second);
      packet.getDataOut().writeByte(third);
      connection.process(packet);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  public final void sendZeroCommand(int value)
  {
    try
    {
      DataPacket packet = newTypedPacketB((byte) - 93);
      packet.getDataOut().writeByte(0);
      connection.process(packet);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  public final void sendShortCommandE(int value)
  {
    try
    {
      DataPacket packet = new DataPacket((byte) - 110);
      packet.getDataOut().writeShort(value);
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
      DataPacket packet = newTypedPacketC((byte) - 90);
      connection.process(packet);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  public final void sendStringCommand(String text)
  {
    try
    {
      DataPacket packet = newTypedPacketC((byte) - 91);
      packet.getDataOut().writeUTF(text);
      connection.process(packet);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  public final void sendIntCommandB(int value)
  {
    try
    {
      DataPacket packet = newTypedPacketB((byte) - 99);
      packet.getDataOut().writeInt(value);
      connection.process(packet);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  public final void sendStringIntRequest(int mode, String text, int value)
  {
    try
    {
      DataPacket packet = newTypedPacketB((byte) - 92);
      packet.getDataOut().writeByte(1);
      packet.getDataOut().writeUTF(text);
      packet.getDataOut().writeInt(value);
      connection.process(packet);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  public final void sendJoinPartner(int value)
  {
    try
    {
      DataPacket packet = newTypedPacketC((byte) - 87);
      packet.getDataOut().writeByte(value);
      connection.process(packet);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  public final void sendShortIntByte(int shortValue, int intValue, int byteValue)
  {
    try
    {
      DataPacket packet = newTypedPacketC((byte) - 85);
      packet.getDataOut().writeShort(shortValue);
      packet.getDataOut().writeInt(intValue);
      packet.getDataOut().writeByte(byteValue);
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
      DataPacket packet = newTypedPacketC((byte) - 83);
      connection.process(packet);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  public final void sendItemInfoRequest(int first, int second, int third)
  {
    try
    {
      System.out.println("getItemInfo: " + first + "   " + second);
      DataPacket packet = newTypedPacketB((byte) - 87);
      packet.getDataOut().writeByte(first);
      packet.getDataOut().writeByte(second);
      packet.getDataOut().writeByte(third);
      connection.process(packet);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  public final void sendFourBytes(byte first, byte second, byte third, int fourth)
  {
    try
    {
      DataPacket packet = newTypedPacketB((byte) - 86);
      packet.getDataOut().writeByte(first);
      packet.getDataOut().writeByte(second);
      packet.getDataOut().writeByte(third);
      packet.getDataOut().writeByte(fourth);
      connection.process(packet);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  public final void sendByteCommandF(byte value)
  {
    try
    {
      DataPacket packet = newTypedPacketB((byte) - 85);
      packet.getDataOut().writeByte(value);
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
      DataPacket packet = newTypedPacketC((byte) - 80);
      packet.getDataOut().writeByte(value);
      connection.process(packet);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  public final void sendOptionalByte(byte mode, int value, byte extra)
  {
    try
    {
      DataPacket packet = newTypedPacketB((byte) - 84);
      packet.getDataOut().writeByte(mode);
      packet.getDataOut().writeInt(value);
      if (mode == 1) {
        packet.getDataOut().writeByte(extra);
      }
      connection.process(packet);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  public final void sendShortCommandF(short value)
  {
    try
    {
      DataPacket packet = newTypedPacketC((byte) - 71);
      packet.getDataOut().writeShort(value);
      connection.process(packet);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  public final void sendStringPair(String first, String second)
  {
    try
    {
      DataPacket packet = newTypedPacketB((byte) - 83);
      packet.getDataOut().writeUTF(first);
      packet.getDataOut().writeUTF(second);
      connection.process(packet);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  public final void sendIntCommandC(int value)
  {
    try
    {
      DataPacket packet = newTypedPacketB((byte) - 82);
      packet.getDataOut().writeInt(value);
      connection.process(packet);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  public final void sendShortCommandG(int value)
  {
    try
    {
      DataPacket packet = newTypedPacketC((byte) - 69);
      packet.getDataOut().writeShort(value);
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

  public final void sendSimpleCommandE()
  {
    try
    {
      DataPacket packet = newTypedPacketB((byte) - 77);
      connection.process(packet);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  public final void sendFourByteCommand(int first, int second, int third, int fourth)
  {
    try
    {
      DataPacket packet = newTypedPacketB((byte) - 81);
      packet.getDataOut().writeByte(first);
      packet.getDataOut().writeByte(second);
      packet.getDataOut().writeByte(third);
      packet.getDataOut().writeByte(fourth);
      connection.process(packet);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  public final void sendByteIntCommand(byte byteValue, int intValue)
  {
    try
    {
      DataPacket packet = newTypedPacketC((byte) - 68);
      packet.getDataOut().writeByte(byteValue);
      packet.getDataOut().writeInt(intValue);
      connection.process(packet);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  public final void sendIntCommandD(int value)
  {
    try
    {
      DataPacket packet = newTypedPacketB((byte) - 90);
      packet.getDataOut().writeInt(value);
      connection.process(packet);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  public final void sendTwoBytes(int first, int second)
  {
    try
    {
      DataPacket packet = newTypedPacketC((byte) - 67);
      packet.getDataOut().writeByte(first);
      packet.getDataOut().writeByte(second);
      connection.process(packet);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  public final void sendSimpleCommandF()
  {
    DataPacket packet = newTypedPacketC((byte) - 66);
    connection.process(packet);
  }

  public final void sendByteShortCommand(int byteValue, int shortValue)
  {
    DataPacket packet = new DataPacket((byte) - 93);
    try
    {
      packet.getDataOut().writeByte(byteValue);
      packet.getDataOut().writeShort(shortValue);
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
    DataPacket packet = newTypedPacketC((byte) - 63);
    connection.process(packet);
  }

  public final void sendByteCommandH(int value)
  {
    DataPacket packet = newTypedPacketC((byte) - 62);
    try
    {
      packet.getDataOut().writeByte(value);
      connection.process(packet);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  public final void sendByteCommandI(int value)
  {
    DataPacket packet = newTypedPacketB((byte) - 75);
    try
    {
      packet.getDataOut().writeByte(value);
      connection.process(packet);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  public final void sendBytePairB(byte first, byte second)
  {
    DataPacket packet = newTypedPacketB((byte) - 74);
    try
    {
      packet.getDataOut().writeByte(first);
      packet.getDataOut().writeByte(second);
      connection.process(packet);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  public final void sendSimpleCommandG()
  {
    DataPacket packet = newTypedPacketB((byte) - 73);
    connection.process(packet);
  }

  public final void sendStringByteCommand(String text, int shortValue, int mode)
  {
    DataPacket packet = newTypedPacketB((byte) - 72);
    try
    {
      packet.getDataOut().writeByte(mode);
      packet.getDataOut().writeUTF(text);
      if (mode == 4) {
        packet.getDataOut().writeShort(shortValue);
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    connection.process(packet);
  }

  public final void sendShortCommandH(int value)
  {
    DataPacket packet = newTypedPacketB((byte) - 71);
    try
    {
      packet.getDataOut().writeShort(value);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    connection.process(packet);
  }

  public final void sendSimpleCommandH()
  {
    DataPacket packet = newTypedPacketB((byte) - 70);
    connection.process(packet);
  }

  public final void sendShortCommandI(int value)
  {
    DataPacket packet = new DataPacket((byte) - 92);
    try
    {
      packet.getDataOut().writeShort(value);
      connection.process(packet);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  public final void sendSimpleCommandI()
  {
    DataPacket packet = newTypedPacketB((byte) - 68);
    connection.process(packet);
  }

  public final void sendIntCommandE(int value)
  {
    DataPacket packet = newTypedPacketB((byte) - 63);
    try
    {
      packet.getDataOut().writeInt(value);
      connection.process(packet);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  public final void sendSimpleCommandJ()
  {
    DataPacket packet = newTypedPacketB((byte) - 62);
    connection.process(packet);
  }

  public final void sendSimpleCommandK()
  {
    DataPacket packet = newTypedPacketB((byte) - 65);
    connection.process(packet);
  }

  public final void sendSimpleCommandL()
  {
    DataPacket packet = newTypedPacketB((byte) - 64);
    connection.process(packet);
  }

  public final void sendIntCommandF(int value)
  {
    DataPacket packet = newTypedPacketB((byte) - 61);
    try
    {
      packet.getDataOut().writeInt(value);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    connection.process(packet);
  }

  public final void sendShortCommandJ(int value)
  {
    DataPacket packet = newTypedPacketB((byte) - 60);
    try
    {
      packet.getDataOut().writeShort(value);
    }
    catch (Exception e)
    {
    }
    connection.process(packet);
  }

  public final void sendChatClan(String message)
  {
    Point2.log("chatClan: " + message);
    try
    {
      DataPacket packet = newTypedPacketB((byte) - 66);
      packet.getDataOut().writeUTF(message);
      connection.process(packet);
    }
    catch (Exception e)
    {
    }
  }

  public final void sendSimpleCommandM()
  {
    try
    {
      DataPacket packet = newTypedPacketB((byte) - 57);
      connection.process(packet);
    }
    catch (Exception e)
    {
    }
  }

  public final void sendIntCommandG(int value)
  {
    DataPacket packet = newTypedPacketB((byte) - 59);
    try
    {
      packet.getDataOut().writeInt(value);
      connection.process(packet);
    }
    catch (Exception e)
    {
    }
  }

  public final void sendIntCommandH(int value)
  {
    DataPacket packet = newTypedPacketB((byte) - 58);
    try
    {
      packet.getDataOut().writeInt(value);
      connection.process(packet);
    }
    catch (Exception e)
    {
    }
  }
}
