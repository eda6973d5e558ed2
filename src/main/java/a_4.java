import java.io.InputStream;
import java.util.Vector;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * Music and jingles. Sounds load from "r" as id.mid; a player that cannot be made or started is
 * skipped, so the game goes on on a phone without sound.
 */
public class a_4
{
	private static Vector soundIds = new Vector();
	private static Vector players = new Vector();
	private static boolean soundOn = true;
	/**
	 * The id of the music that plays, -1 for none.
	 */
	static int playing = -1;
	private static Player playingPlayer;

	/**
	 * Loads sound id into the next slot; -1 keeps the slot empty.
	 */
	public static void a(int id)
	{
		Player player = null;
		if (id != -1)
		{
			try
			{
				InputStream in = a_4.class.getResourceAsStream("/r/" + id + ".mid");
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
	public static void b(int id, int loops)
	{
		c();
		Player player = start(id, loops);
		if (player != null)
		{
			playing = id;
			playingPlayer = player;
		}
	}

	/**
	 * Plays a sound effect over the music.
	 */
	public static void a(int id, int loops)
	{
		start(id, loops);
	}

	/**
	 * Stops the music.
	 */
	public static void c()
	{
		if (playingPlayer != null)
		{
			try
			{
				playingPlayer.stop();
			}
			catch (Exception e)
			{
			}
		}
		playingPlayer = null;
		playing = -1;
	}

	/**
	 * Turns sound on or off; off stops what plays.
	 */
	public static void a(boolean on)
	{
		soundOn = on;
		if (!on)
		{
			c();
		}
	}

	private static Player start(int id, int loops)
	{
		if (!soundOn || id == -1)
		{
			return null;
		}
		// A sound not loaded yet loads now; the newest load of id wins.
		if (soundIds.indexOf(new Integer(id)) < 0)
		{
			a(id);
		}
		int slot = soundIds.lastIndexOf(new Integer(id));
		if (players.elementAt(slot) == null)
		{
			return null;
		}
		Player player = (Player) players.elementAt(slot);
		try
		{
			player.stop();
			player.setMediaTime(0);
			player.setLoopCount(loops);
			player.start();
			return player;
		}
		catch (Exception e)
		{
			System.out.println("sound " + id + " not played: " + e);
			return null;
		}
	}
}
