/*
 * Holds a typed message body either as a growing write buffer or as a read stream over received
 * bytes. The one-argument constructor prepares writing and the two-argument constructor prepares
 * reading; only that side's streams are created, so the getter for the other side returns null.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class DataPacket
{
    public byte type;
    private ByteArrayOutputStream outBytes = null;
    private DataOutputStream dataOut = null;
    private ByteArrayInputStream inBytes = null;
    private DataInputStream dataIn = null;

    public DataPacket()
    {
    }

    public DataPacket(byte type)
    {
        this.type = type;
        this.outBytes = new ByteArrayOutputStream();
        this.dataOut = new DataOutputStream(this.outBytes);
    }

    public DataPacket(byte type, byte[] data)
    {
        this.type = type;
        this.inBytes = new ByteArrayInputStream(data);
        this.dataIn = new DataInputStream(this.inBytes);
    }

    /**
     * Needs the one-argument constructor; with the other constructors outBytes is null and this
     * call throws.
     */
    public final byte[] toByteArray()
    {
        return this.outBytes.toByteArray();
    }

    public final DataInputStream getDataIn()
    {
        return this.dataIn;
    }

    public final DataOutputStream getDataOut()
    {
        return this.dataOut;
    }

    /**
     * Closes whichever streams exist, and any IOException is swallowed so callers never see a
     * failure.
     */
    public final void close()
    {
        try
        {
            if (this.dataIn != null)
            {
                this.dataIn.close();
            }

            if (this.dataOut == null)
            {
                return;
            }

            this.dataOut.close();
        }
        catch (IOException iOException)
        {
        }
    }
}
