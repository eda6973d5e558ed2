import java.lang.reflect.Field;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;


import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;

/**
 * Starts Cannonball in MicroEmulator as the host does, headless and in-process, stops its loop
 * and runs its frames one by one, so that a test decides what happens between them.
 */
class Phone
{
	static final int FIRE = 53;
	static final int UP = 50;
	static final int DOWN = 56;
	static final int LEFT_SOFT = -6;
	static final int RIGHT_SOFT = -7;
	static final int FRAME = 33;
	Cannonball game;
	FullScreenCanvas canvas;
	int time;

	/**
	 * A new emulator, with empty record stores, running the MIDlet.
	 */
	Phone()
	{
		Headless.main(new String[]{"--appclassloader", "system", "Cannonball"});
		attach();
		// The emulator keeps its record stores for the whole test run: each test begins with
		// none, and the game loads that empty career.
		String[] stores = RecordStore.listRecordStores();
		for (int n = 0; stores != null && n < stores.length; n++)
		{
			try
			{
				RecordStore.deleteRecordStore(stores[n]);
			}
			catch (RecordStoreException e)
			{
				throw new RuntimeException(e);
			}
		}
		game.loadRecords();
	}

	/**
	 * The host starts the MIDlet again in the same emulator, so the record stores stay.
	 */
	void restart() throws Exception
	{
		game.destroyApp(true);
		game.notifyDestroyed();
		((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
		attach();
	}

	private void attach()
	{
		game = (Cannonball) MIDletBridge.getCurrentMIDlet();
		canvas = game.canvas;
		game.running = false;
		try
		{
			game.loopThread.join();
		}
		catch (InterruptedException e)
		{
			throw new RuntimeException(e);
		}
		time = 0;
	}

	void frames(int count)
	{
		for (int n = 0; n < count; n++)
		{
			time += FRAME;
			game.frame(FRAME, time);
		}
	}

	/**
	 * Presses and releases a key, a frame each.
	 */
	void press(int keyCode)
	{
		canvas.keyPressed(keyCode);
		frames(1);
		canvas.keyReleased(keyCode);
		frames(1);
	}

	/**
	 * Runs frames until the game's screen is the one given, for at most limit frames.
	 */
	boolean runUntilScreen(int screen, int limit)
	{
		for (int n = 0; n < limit; n++)
		{
			if ((Integer) get("screen") == screen)
			{
				return true;
			}
			frames(1);
		}
		return false;
	}

	/**
	 * From the start to the main menu, skipping the intro's stages by key.
	 */
	void toMainMenu()
	{
		for (int n = 0; n < 20 && Menu.owner != Menu.MAIN_MENU; n++)
		{
			press(FIRE);
		}
	}

	/**
	 * Chooses the main-menu entry with label text id (126 for sound on or off).
	 */
	void choose(int labelId)
	{
		int[] order = {121, 122, 123, 124, 125, 126, 128, 129};
		int index = 0;
		while (order[index] != labelId)
		{
			index++;
		}
		// Continue is left out of the top list while it is hidden.
		if (Screens.itemCount() < 8)
		{
			index--;
		}
		for (int n = 0; n < 10; n++)
		{
			press(UP);
		}
		for (int n = 0; n < index; n++)
		{
			press(DOWN);
		}
		press(FIRE);
	}

	/**
	 * Starts level from the main menu with Play and closes its goal panel, ready to aim.
	 */
	void startLevel(int level)
	{
		Settings.setSlot(6, level);
		choose(122);
		runUntilScreen(9, 200);
		press(FIRE);
		runUntilScreen(1, 10);
	}

	/**
	 * Fires at aimAngle (65536 is a quarter turn), the sweep held still so that the ball leaves
	 * from the muzzle of that angle.
	 */
	void fire(int aimAngle)
	{
		set("aimAngle", aimAngle);
		set("aimSpeed", 0);
		press(FIRE);
	}

	/**
	 * Fires at aimAngle and runs frames until the level ends.
	 */
	void shoot(int aimAngle)
	{
		fire(aimAngle);
		runUntilScreen(10, 2000);
	}

	/**
	 * The text of the text screen or panel that shows, its lines joined by line breaks.
	 */
	String shownText() throws Exception
	{
		Field pages = Screens.class.getDeclaredField("pages");
		pages.setAccessible(true);
		StringBuffer text = new StringBuffer();
		String[][] shown = (String[][]) pages.get(null);
		for (int page = 0; page < shown.length; page++)
		{
			for (int line = 0; line < shown[page].length; line++)
			{
				text.append(text.length() > 0 ? "\\n" : "").append(shown[page][line]);
			}
		}
		return text.toString();
	}

	Object get(String name)
	{
		try
		{
			return field(name).get(game);
		}
		catch (IllegalAccessException e)
		{
			throw new RuntimeException(e);
		}
	}

	void set(String name, Object value)
	{
		try
		{
			field(name).set(game, value);
		}
		catch (IllegalAccessException e)
		{
			throw new RuntimeException(e);
		}
	}

	private static Field field(String name)
	{
		try
		{
			Field field = Cannonball.class.getDeclaredField(name);
			field.setAccessible(true);
			return field;
		}
		catch (NoSuchFieldException e)
		{
			throw new RuntimeException(e);
		}
	}
}
