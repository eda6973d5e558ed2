import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Settings slots, main-menu item states, the current menu and the saved records.
 */
public class Settings
{
	/**
	 * The current menu id, as b() returns it.
	 */
	public static int e;
	/**
	 * The cursor of the current list.
	 */
	public static int b;
	/**
	 * Set before Screens.c draws the open panel over the scene.
	 */
	public static boolean b_2;
	/**
	 * Slots: 0 sound (0 on), 1 career record (0 saved or started, 1 none), 4 the main menu's
	 * mode, 6 the current level, 7 the extra round's players.
	 */
	private static int[] slots = {0, 1, 0, 0, 0, 0, 0, 1};
	/**
	 * Main-menu item states; item 6 is Continue (0 shown, 1 hidden).
	 */
	private static int[] itemStates = new int[8];
	private static String recordName;
	private static int recordId;
	private static ByteArrayOutputStream recordBytes;

	public static void a(int slot, int value)
	{
		slots[slot] = value;
	}

	public static int b(int slot)
	{
		return slots[slot];
	}

	public static void b(int item, int state)
	{
		itemStates[item] = state;
	}

	public static int a(int item)
	{
		return itemStates[item];
	}

	public static void b_2(int id)
	{
		e = id;
	}

	public static int b()
	{
		return e;
	}

	/**
	 * A stream over record id of store name. A missing store or record, or an empty record,
	 * throws.
	 */
	public static DataInputStream a(String name, int id) throws IOException, RecordStoreException
	{
		recordBytes = null;
		RecordStore store = RecordStore.openRecordStore(name, false);
		try
		{
			byte[] data = store.getRecord(id);
			if (data == null)
			{
				throw new EOFException(name + " is empty");
			}
			return new DataInputStream(new ByteArrayInputStream(data));
		}
		finally
		{
			store.closeRecordStore();
		}
	}

	/**
	 * A stream whose bytes b_3() writes into record id of store name.
	 */
	public static DataOutputStream a_5(String name, int id)
	{
		recordName = name;
		recordId = id;
		recordBytes = new ByteArrayOutputStream();
		return new DataOutputStream(recordBytes);
	}

	/**
	 * Writes the stream from a_5 into its record, making the store and the record where they are
	 * missing. After a read there is nothing to write.
	 */
	public static void b_3()
	{
		if (recordBytes == null)
		{
			return;
		}
		byte[] data = recordBytes.toByteArray();
		recordBytes = null;
		try
		{
			RecordStore store = RecordStore.openRecordStore(recordName, true);
			// Record ids are given out in order from 1, so empty records fill the gap up to id.
			while (store.getNextRecordID() <= recordId)
			{
				store.addRecord(null, 0, 0);
			}
			store.setRecord(recordId, data, 0, data.length);
			store.closeRecordStore();
		}
		catch (RecordStoreException e)
		{
			System.out.println("cannot save " + recordName + ": " + e);
		}
	}
}
