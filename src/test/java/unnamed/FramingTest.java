package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/** The wire rules of the real ConnectionUtil (writer, send queue) and MessageReader (reader), on in-memory streams:
 * type byte, length (client: always 2 bytes; server: 4 bytes for -97/-124/-110/-109/-94/-93, else 2), payload;
 * after the -127 key every byte is XOR-coded with the running-XOR key, with separate read and write positions.
 * (In package unnamed: the classes and members are package-private.) */
public class FramingTest {
	/**
	 * Any bytes will do; runningKey turns them into the table both directions code with.
	 */
	private static final byte[] RAW_KEY = { 5, -3, 17, 99, -128, 42, 7 };

	private static byte[] runningKey() {
		byte[] k = RAW_KEY.clone();
		// Each byte is XORed with the already combined one before it: 5 and -3 give 5 and -8.
		for (int i = 0; i < k.length - 1; i++)
			k[i + 1] ^= k[i];
		return k;
	}

	private static byte[] xor(byte[] bytes, byte[] key, int from) {
		byte[] out = bytes.clone();
		for (int i = 0; i < out.length; i++)
			out[i] ^= key[(from + i) % key.length];
		return out;
	}

	private static DataPacket packet(int type, byte[] payload) throws Exception {
		DataPacket p = new DataPacket((byte) type);
		p.getDataOut().write(payload);
		return p;
	}

	private static byte[] frame(int type, int lengthBytes, byte[] payload) {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		b.write(type);
		for (int k = lengthBytes - 1; k >= 0; k--)
			b.write(payload.length >>> (8 * k));
		b.write(payload, 0, payload.length);
		return b.toByteArray();
	}

	/** Client to server: the hello goes out plain; packets queued before the key wait; after it, type, 2-byte length
	 * and payload are coded, the write position running on from one packet to the next. */
	@Test
	public void writerSendsPlainHelloThenQueuesUntilTheKeyThenCodesEveryByte() throws Exception {
		ConnectionUtil c = ConnectionUtil.getInstance();
		// Closed first, so this test starts from a closed connection rather than one left by
		// another test.
		c.close();
		ByteArrayOutputStream sink = new ByteArrayOutputStream();
		ConnectionUtil.setOutput(c, new DataOutputStream(sink));
		ConnectionUtil.writePacket(c, new DataPacket((byte) -127));
		assertArrayEquals(new byte[] { -127, 0, 0 }, sink.toByteArray());
		sink.reset();

		// 300 bytes, so the length needs its high byte as well.
		byte[] first = "login".getBytes("UTF-8"), second = new byte[300];
		for (int i = 0; i < second.length; i++)
			second[i] = (byte) i;
		c.connected = true;
		c.process(packet(-120, first));
		c.process(packet(-97, second));
		Thread pump = new Thread(ConnectionUtil.getPump(c));
		pump.start();
		// Nothing may go out while encrypted is false; the 150 ms gives the pump time to send by
		// mistake.
		Thread.sleep(150);
		assertEquals("nothing goes out before the key", 0, sink.size());

		byte[] key = runningKey();
		c.keyTable = key;
		c.encrypted = true;
		long end = System.currentTimeMillis() + 5000;
		// Waits for both frames, 3 header bytes each, or gives up after 5 s.
		while (sink.size() < 3 + first.length + 3 + second.length && System.currentTimeMillis() < end)
			Thread.sleep(10);
		// Clearing connected lets the pump's loop end, so join can return.
		c.connected = false;
		pump.join(2000);
		// One decode from position 0 over both frames proves the write position ran on from the
		// first packet.
		byte[] plain = xor(sink.toByteArray(), key, 0);
		ByteArrayOutputStream want = new ByteArrayOutputStream();
		want.write(frame(-120, 2, first));
		want.write(frame(-97, 2, second));      // the client's -97 request too has a 2-byte length
		assertArrayEquals(want.toByteArray(), plain);
	}

	/** Server to client: the plain -127 packet installs the running-XOR key (and is not handed on); then coded
	 * packets with 2- and 4-byte lengths (one longer than the reader's first 1 KiB buffer) reach the listener
	 * decoded; the end of the stream is a lost connection. */
	@Test
	public void readerTakesTheKeyThenDecodesBothLengthWidths() throws Exception {
		byte[] key = runningKey();
		byte[] hello = new byte[RAW_KEY.length + 1];
		// The key packet's payload is a length byte, then the raw key; the reader forms the
		// running key itself.
		hello[0] = (byte) RAW_KEY.length;
		System.arraycopy(RAW_KEY, 0, hello, 1, RAW_KEY.length);
		// 70000 bytes fits only in a 4-byte length and is longer than the reader's first 1 KiB
		// buffer.
		byte[] small = { -120, 0, 1, 2 }, big = new byte[70000];
		for (int i = 0; i < big.length; i++)
			big[i] = (byte) (i * 7);
		ByteArrayOutputStream coded = new ByteArrayOutputStream();
		coded.write(frame(-120, 2, small));
		coded.write(frame(-124, 4, big));
		// An empty payload checks that zero-length packets are still handed on.
		coded.write(frame(-117, 2, new byte[0]));
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		// The -127 frame goes uncoded; everything after it is coded from key position 0.
		stream.write(frame(-127, 2, hello));
		stream.write(xor(coded.toByteArray(), key, 0));

		final List<DataPacket> got = new ArrayList<DataPacket>();
		final boolean[] lost = { false };
		ConnectionUtil c = ConnectionUtil.getInstance();
		c.close();
		c.setHandler(new ConnectionListener() {
			public void onPacket(DataPacket packet) {
				got.add(packet);
			}
			public void onConnectOK() {
			}
			public void onConnectionFail() {
			}
			public void onDisconnected() {
				lost[0] = true;
			}
		});
		c.in = new DataInputStream(new ByteArrayInputStream(stream.toByteArray()));
		c.connected = true;
		// run() returns when the stream ends, so it is called directly on the test's thread.
		new MessageReader(c).run();

		// The reader stores the running-XOR form, not the raw bytes.
		assertArrayEquals(key, c.keyTable);
		// Three, not four: the -127 packet is not handed on.
		assertEquals(3, got.size());
		assertEquals(-120, got.get(0).type);
		assertArrayEquals(small, readAll(got.get(0)));
		assertEquals(-124, got.get(1).type);
		assertArrayEquals(big, readAll(got.get(1)));
		assertEquals(-117, got.get(2).type);
		assertEquals(0, readAll(got.get(2)).length);
		// The end of the stream is reported as onDisconnected.
		assertTrue(lost[0]);
		c.connected = false;
	}

	private static byte[] readAll(DataPacket p) throws Exception {
		DataInputStream in = p.getDataIn();
		byte[] b = new byte[in.available()];
		in.readFully(b);
		return b;
	}
}
