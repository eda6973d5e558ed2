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
	 * The current menu id.
	 */
	private static int menuId;
	/**
	 * The cursor of the current list.
	 */
	public static int cursor;
	/**
	 * Set before Screens.paint draws the open panel over the scene.
	 */
	public static boolean panelOverScene;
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

	public static void setSlot(int slot, int value)
	{
		slots[slot] = value;
	}

	public static int slot(int slot)
	{
		return slots[slot];
	}

	public static void setItemState(int item, int state)
	{
		itemStates[item] = state;
	}

	public static int itemState(int item)
	{
		return itemStates[item];
	}

	public static void setMenuId(int id)
	{
		menuId = id;
	}

	public static int menuId()
	{
		return menuId;
	}

	/**
	 * A stream over record id of store name. A missing store or record, or an empty record,
	 * throws.
	 */
	public static DataInputStream readRecord(String name, int id) throws IOException, RecordStoreException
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
	 * A stream whose bytes closeRecord() writes into record id of store name.
	 */
	public static DataOutputStream writeRecord(String name, int id)
	{
		recordName = name;
		recordId = id;
		recordBytes = new ByteArrayOutputStream();
		return new DataOutputStream(recordBytes);
	}

	/**
	 * Writes the stream from writeRecord into its record, making the store and the record where
	 * they are missing. After a read there is nothing to write.
	 */
	public static void closeRecord()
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
