// Stand-in for the game server, for running and testing the client on loopback.
// One message as the client's DataPacket holds it: a type byte and a payload built field by field.
package stubs;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

final class Msg {
	final byte type;
	private final ByteArrayOutputStream buf = new ByteArrayOutputStream();
	private final DataOutputStream out = new DataOutputStream(buf);

	Msg(int type) {
		this.type = (byte) type;
	}

	// an envelope (-120, -119, -118) with its sub-command byte
	static Msg sub(int type, int sub) {
		return new Msg(type).b(sub);
	}

	Msg b(int v) { try { out.writeByte(v); } catch (IOException e) { throw new RuntimeException(e); } return this; }
	Msg s(int v) { try { out.writeShort(v); } catch (IOException e) { throw new RuntimeException(e); } return this; }
	Msg i(int v) { try { out.writeInt(v); } catch (IOException e) { throw new RuntimeException(e); } return this; }
	Msg z(boolean v) { return b(v ? 1 : 0); }
	Msg u(String v) { try { out.writeUTF(v); } catch (IOException e) { throw new RuntimeException(e); } return this; }
	Msg raw(byte[] v) { buf.write(v, 0, v.length); return this; }
	// a block as GameNetworkHandler.readBlock / FloatingText.readBytes read it: int length, then the bytes
	Msg blk(byte[] v) { return i(v.length).raw(v); }

	byte[] bytes() {
		return buf.toByteArray();
	}
}
