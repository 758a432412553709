/*
 * Background loop that reads framed packets from a ConnectionUtil's input stream for as long as it
 * stays connected. Each frame is a type byte, then a length, then the payload; the length takes 4
 * bytes for six listed types and 2 bytes for the rest. Once a key table packet (type -127) has
 * been read, every later byte goes through ConnectionUtil.decrypt in the order it is read. Other
 * packets go to the owner's listener. When the stream fails, the listener is told of a dropped
 * link or a failed connect, and the socket is closed.
 */
package unnamed;

import java.io.IOException;

final class MessageReader implements Runnable {
  private ConnectionUtil owner;

  MessageReader(ConnectionUtil owner) {
    this.owner = owner;
  }

  public final void run() {
    try {
      while (this.owner.isConnected()) {
        MessageReader reader = this;
        byte readByte = this.owner.in.readByte();
        if (reader.owner.encrypted) {
          readByte = ConnectionUtil.decrypt(reader.owner, readByte);
        }

        // These packet types carry a 4-byte length, all others a 2-byte one
        int length;
        if (reader.owner.encrypted) {
          if (readByte != -97 && readByte != -124 && readByte != -110 && readByte != -109 && readByte != -94 && readByte != -93) {
            byte readByte1 = reader.owner.in.readByte();
            byte readByte2 = reader.owner.in.readByte();
            length = (ConnectionUtil.decrypt(reader.owner, readByte1) & 255) << 8 | ConnectionUtil.decrypt(reader.owner, readByte2) & 255;
          } else {
            // Each length byte is decrypted and masked into place big-endian, matching readInt in
            // the plain branch.
            length = ConnectionUtil.decrypt(reader.owner, reader.owner.in.readByte()) << 24 & -16777216 | ConnectionUtil.decrypt(reader.owner, reader.owner.in.readByte()) << 16 & 16711680 | ConnectionUtil.decrypt(reader.owner, reader.owner.in.readByte()) << 8 & '\uff00' | ConnectionUtil.decrypt(reader.owner, reader.owner.in.readByte()) & 255;
          }
        } else if (readByte != -97 && readByte != -124 && readByte != -110 && readByte != -109 && readByte != -94 && readByte != -93) {
          length = reader.owner.in.readUnsignedShort();
        } else {
          length = reader.owner.in.readInt();
        }

        if (length < 0) {
          throw new IOException("Invalid packet length");
        }

        // The buffer grows as data arrives rather than trusting the announced length up front
        byte[] payload = new byte[length < 1024 ? length : 1024];
        int count = 0;
        int offset = 0;

        while (count != -1 && offset < length) {
          if (offset == payload.length) {
            int newSize = length - payload.length <= payload.length ? length : payload.length << 1;
            byte[] grown = new byte[newSize];
            System.arraycopy(payload, 0, grown, 0, offset);
            payload = grown;
          }

          if ((count = this.owner.in.read(payload, offset, payload.length - offset)) > 0) {
            offset += count;
            this.owner.received += offset + 5;
            int sum = ConnectionUtil.getInstance().received + ConnectionUtil.getInstance().sent;
            (new StringBuffer(String.valueOf(sum / 1024))).append(".").append(sum % 1024 / 102).append("Kb").toString();
          }
        }

        if (this.owner.encrypted) {
          for (int k = 0; k < payload.length; k++) {
            payload[k] = ConnectionUtil.decrypt(this.owner, payload[k]);
          }
        }

        DataPacket packet = new DataPacket(readByte, payload);
        if (packet == null) {
          break;
        }

        // A failure inside a packet handler is printed and the loop carries on; stream errors fall
        // through to the outer catch and end the loop.
        try {
          if (packet.type == -127) {
            this.readKeyTable(packet);
          } else {
            this.owner.listener.onPacket(packet);
          }
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    } catch (Exception ex) {
    }

    if (this.owner.connected) {
      if (this.owner.listener != null) {
        // More than 500 ms since lastActivity counts as a drop of a working link; anything sooner
        // counts as a failed connect.
        if (System.currentTimeMillis() - this.owner.lastActivity > 500L) {
          this.owner.listener.onDisconnected();
        } else {
          this.owner.listener.onConnectionFail();
        }
      }

      if (ConnectionUtil.getSocket(this.owner) != null) {
        ConnectionUtil.close(this.owner);
      }
    }
  }

  // Reads the key table sent by the server and switches on decryption.
  private void readKeyTable(DataPacket packet) throws IOException {
    byte readByte = packet.getDataIn().readByte();
    this.owner.keyTable = new byte[readByte];

    for (int i = 0; i < readByte; i++) {
      this.owner.keyTable[i] = packet.getDataIn().readByte();
    }

    // Each entry is XOR-ed with the entry before it, which has already been updated, giving
    // running XORs: a, b, c become a, a^b, a^b^c.
    for (int i = 0; i < this.owner.keyTable.length - 1; i++) {
      this.owner.keyTable[i + 1] ^= this.owner.keyTable[i];
    }

    // From here on, the reader decrypts the type, the length and the payload of every packet.
    this.owner.encrypted = true;
  }
}
