import java.io.InputStream;
import java.util.Vector;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * Music and jingles. Sounds load from "r" as id.mid; a player that cannot be made or started is
 * skipped, so the game goes on on a phone without sound.
 */
public class Sound
{
	private static Vector soundIds = new Vector();
	private static Vector players = new Vector();
	private static boolean soundOn = true;
	/**
	 * The id of the music that plays, -1 for none.
	 */
	static int playing = -1;

	/**
	 * Loads sound id into the next slot; -1 keeps the slot empty.
	 */
	public static void load(int id)
	{
		Player player = null;
		if (id != -1)
		{
			try
			{
				InputStream in = Sound.class.getResourceAsStream("/r/" + id + ".mid");
				player = Manager.createPlayer(in, "audio/midi");
				player.realize();
			}
			catch (Exception e)
			{
				System.out.println("sound " + id + " not loaded: " + e);
			}
		}
		soundIds.addElement(new Integer(id));
		players.addElement(player);
	}

	/**
	 * Plays id, loops -1 until stopped, stopping what played before.
	 */
	public static void playMusic(int id, int loops)
	{
		stopMusic();
		if (start(id, loops))
		{
			playing = id;
		}
	}

	/**
	 * Plays a sound effect over the music.
	 */
	public static void playEffect(int id, int loops)
	{
		start(id, loops);
	}

	/**
	 * Stops the music.
	 */
	public static void stopMusic()
	{
		Player player = loaded(playing);
		if (player != null)
		{
			try
			{
				player.stop();
			}
			catch (Exception e)
			{
			}
		}
		playing = -1;
	}

	/**
	 * Turns sound on or off; off stops what plays.
	 */
	public static void setOn(boolean on)
	{
		soundOn = on;
		if (!on)
		{
			stopMusic();
		}
	}

	/**
	 * The newest load of id, or null.
	 */
	private static Player loaded(int id)
	{
		int slot = soundIds.lastIndexOf(new Integer(id));
		return slot < 0 ? null : (Player) players.elementAt(slot);
	}

	/**
	 * Starts id from its beginning, loading it first where it is not loaded yet. False where
	 * sound is off or the sound cannot play.
	 */
	private static boolean start(int id, int loops)
	{
		if (!soundOn || id == -1)
		{
			return false;
		}
		if (soundIds.indexOf(new Integer(id)) < 0)
		{
			load(id);
		}
		Player player = loaded(id);
		if (player == null)
		{
			return false;
		}
		try
		{
			player.stop();
			player.setMediaTime(0);
			player.setLoopCount(loops);
			player.start();
			return true;
		}
		catch (Exception e)
		{
			System.out.println("sound " + id + " not played: " + e);
			return false;
		}
	}
}
