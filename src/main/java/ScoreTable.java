import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Score tables, best first, kept in the record store "scores" (table n in record n + 1). The game's
 * scoreTables() says how many results each table keeps.
 */
public class ScoreTable
{
	/**
	 * Records a result in table; names are not kept.
	 */
	public static void record(int table, int[] result, String[] names)
	{
		int[] old = scores(table);
		int keep = ((Game) GameMIDlet.midlet).scoreTables()[table][0];
		int[] kept = new int[Math.min(keep, old.length + 1)];
		// inserts the new score before the first lower one; a tie goes after the older result
		int from = 0;
		boolean placed = false;
		for (int n = 0; n < kept.length; n++)
		{
			if (!placed && (from >= old.length || result[0] > old[from]))
			{
				kept[n] = result[0];
				placed = true;
			}
			else
			{
				kept[n] = old[from++];
			}
		}
		try
		{
			DataOutputStream stream = Settings.writeRecord("scores", table + 1);
			stream.writeInt(kept.length);
			for (int n = 0; n < kept.length; n++)
			{
				stream.writeInt(kept[n]);
			}
			Settings.closeRecord();
		}
		catch (IOException e)
		{
		}
	}

	/**
	 * The results of table, best first; none where nothing is saved.
	 */
	static int[] scores(int table)
	{
		try
		{
			DataInputStream stream = Settings.readRecord("scores", table + 1);
			int[] scores = new int[stream.readInt()];
			for (int n = 0; n < scores.length; n++)
			{
				scores[n] = stream.readInt();
			}
			return scores;
		}
		catch (Exception e)
		{
			return new int[0];
		}
	}
}
