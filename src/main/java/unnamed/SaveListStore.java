package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotFoundException;
import java.util.Vector;

/**
 * Tracks every record store name with load counters, so that stores rarely read can be deleted.
 */
public final class SaveListStore
{
	private static Vector entries = new Vector();

	private static StoreEntry findEntry(String name) {
		for (int i = 0; i < entries.size(); i++)
		{
			StoreEntry e = (StoreEntry)entries.elementAt(i);
			if (e.storeName.equals(name)) return e;
		}
		return null;
	}

	private static void saveEntries()
	{
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(bos);
		try
		{
			// Layout: a short count, then per entry a UTF name and two bytes. loadEntries must
			// read them in this order.
			dos.writeShort(entries.size());
			for (int i = 0; i < entries.size(); i++) {
				StoreEntry e = (StoreEntry)entries.elementAt(i);
				dos.writeUTF(e.storeName);
				dos.writeByte(e.listLoadCount);
				dos.writeByte(e.readCount);
			}
			// writeRecord leaves this key out of tracking, so saving the list does not register or
			// recurse into itself.
			writeRecord("saveListPath", bos.toByteArray());
			dos.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static void loadEntries() {
		byte[] data;
		if ((data = readRecord("saveListPath")) == null) return;
		ByteArrayInputStream bis = new ByteArrayInputStream(data);
		DataInputStream dis = new DataInputStream(bis);
		entries = new Vector();
		try {
			int count = dis.readShort();
			for (int i = 0; i < count; i++) {
				StoreEntry e = new StoreEntry();
				e.storeName = dis.readUTF();
				e.listLoadCount = dis.readByte();
				e.readCount = dis.readByte();
				// Each load of the list counts as one more list load.
				e.listLoadCount = ((byte)(e.listLoadCount + 1));
				entries.addElement(e);
			}
			dis.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		System.out.println("loadListPath: " + entries.size());
		// drop stores that were loaded far less often than the list itself
		for (int i = entries.size() - 1; i >= 0; i--)
		{
			StoreEntry slot = (StoreEntry)entries.elementAt(i);
			// Deleted once the list has loaded more than 10 times as often as the store has been
			// read.
			if (slot.listLoadCount - slot.readCount > 10)
			{
				System.out.println("DELETE PATH: " + slot.storeName + "   " + slot.readCount + "   " + slot.listLoadCount);
				String recordName = slot.storeName;
				try {
					RecordStore.deleteRecordStore(recordName);
				}
				catch (RecordStoreNotFoundException ex)
				{
					Log.log("not fint: " + recordName);
				} catch (RecordStoreException ex) {
					Log.log("not fint: " + recordName);
				}
				entries.removeElement(slot);
			}
		}
		// Rewritten so the new counters and the removals persist.
		saveEntries();
	}

	public static void writeRecord(String key, byte[] data) {
		String fullKey = "xforce" + key;
		try {
			if (!fullKey.equals("xforcesaveListPath"))
			{
				// The list is loaded lazily. Each new store name is registered and saved before
				// its data is written.
				if (entries.size() == 0) loadEntries();
				StoreEntry existing = findEntry(fullKey);
				if (existing == null)
				{
					StoreEntry entry = new StoreEntry();
					entry.storeName = fullKey;
					entries.addElement(entry);
					saveEntries();
				}
			}
			// Write failures are ignored silently.
			RecordStore store = RecordStore.openRecordStore(fullKey, true);
			try {
				// Each store keeps a single record with id 1, overwritten once it exists.
				if (store.getNumRecords() > 0) store.setRecord(1, data, 0, data.length);
				else store.addRecord(data, 0, data.length);
			} finally {
				store.closeRecordStore();
			}
		} catch (Exception e) {}
	}

	public static byte[] readRecord(String key)
	{
		String fullKey = "xforce" + key;
		byte[] data;
		try {
			RecordStore store = RecordStore.openRecordStore(fullKey, false);
			try {
				data = store.getRecord(1);
			} finally {
				store.closeRecordStore();
			}
		}
		catch (Exception e) {
			// Returns null if the store is missing or cannot be read.
			return null; }
		if (data == null) return null;
		if (!fullKey.equals("xforcesaveListPath"))
		{
			if (entries != null)
			{
				if (entries.size() == 0) {
					loadEntries();
				}
			}
			StoreEntry entry = findEntry(fullKey);
			// readCount is capped at 127 so the byte cannot wrap. Every tracked read rewrites the
			// list.
			if (entry != null && entry.readCount < 127) entry.readCount = ((byte)(entry.readCount + 1));
			saveEntries();
		}
		return data;
	}

	public static int readFirstByte(String key) {
		byte[] data;
		if ((data = readRecord(key)) == null) return -1;
		// Returns -1 when there is no record. A stored first byte is signed, so -1 can also be
		// genuine data.
		return data[0];
	}
}
