import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * Texts, images and data by number. Images and data lie in the folder the caller names, as
 * id.png and id.bin; the texts lie in /r/texts.txt, one a line, line n holding text n.
 */
public class Resources
{
	private static String[] texts;
	/**
	 * The data streams handed out since the last closeStreams().
	 */
	private static Vector openStreams = new Vector();

	public static String text(int id)
	{
		if (texts == null)
		{
			texts = readTexts();
		}
		return id < texts.length ? texts[id] : "";
	}

	/**
	 * Text id with args[n] put in at each %n.
	 */
	public static String text(int id, String[] args)
	{
		String text = text(id);
		for (int n = 0; n < args.length; n++)
		{
			String marker = "%" + n;
			int at;
			while ((at = text.indexOf(marker)) >= 0)
			{
				text = text.substring(0, at) + args[n] + text.substring(at + marker.length());
			}
		}
		return text;
	}

	public static Image image(int id, String folder)
	{
		try
		{
			return Image.createImage("/" + folder + "/" + id + ".png");
		}
		catch (IOException e)
		{
			System.out.println("missing image " + folder + "/" + id);
			return null;
		}
	}

	public static DataInputStream data(int id, String folder)
	{
		InputStream in = Resources.class.getResourceAsStream("/" + folder + "/" + id + ".bin");
		if (in == null)
		{
			System.out.println("missing data " + folder + "/" + id);
			return null;
		}
		DataInputStream stream = new DataInputStream(in);
		openStreams.addElement(stream);
		return stream;
	}

	/**
	 * Ends a batch of loads: closes the data streams it opened.
	 */
	public static void closeStreams()
	{
		for (int n = 0; n < openStreams.size(); n++)
		{
			try
			{
				((DataInputStream) openStreams.elementAt(n)).close();
			}
			catch (IOException e)
			{
			}
		}
		openStreams.removeAllElements();
	}

	private static String[] readTexts()
	{
		Vector lines = new Vector();
		try
		{
			Reader reader = new InputStreamReader(Resources.class.getResourceAsStream("/r/texts.txt"), "UTF-8");
			StringBuffer line = new StringBuffer();
			int ch;
			while ((ch = reader.read()) != -1)
			{
				if (ch == '\n')
				{
					lines.addElement(line.toString());
					line.setLength(0);
				}
				else if (ch != '\r')
				{
					line.append((char) ch);
				}
			}
			lines.addElement(line.toString());
			reader.close();
		}
		catch (IOException e)
		{
			System.out.println("missing texts");
		}
		String[] result = new String[lines.size()];
		lines.copyInto(result);
		return result;
	}
}
