import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Text layout, and the screens drawn with it: lists, text screens and the text panel over the
 * game scene. The list cursor is Settings.cursor.
 */
public class Screens
{
	/**
	 * The open panel: panelOpen tells that one is open, panelX to panelUnused3 are the seven
	 * arguments of its layout call (x, y, width, height and three the panel does not use),
	 * panelText its text. They stay while the main menu has the screen, so that the game can
	 * reopen the panel.
	 */
	public static boolean panelOpen;
	public static int panelX;
	public static int panelY;
	public static int panelWidth;
	public static int panelHeight;
	public static int panelUnused1;
	public static int panelUnused2;
	public static int panelUnused3;
	public static String panelText;
	private static final int BACKGROUND = 0x6d6666;
	private static final int MARGIN = 10;
	private static final Font textFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	private static final Font titleFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
	/**
	 * True while setText gives the panel its text, false while it gives the text screen.
	 */
	private static boolean textForPanel;
	private static String title = "";
	/**
	 * The list's items; labels is null while a text screen shows.
	 */
	private static String[] labels;
	private static Image[] icons;
	private static int[] states;
	private static int firstShown;
	private static String[][] pages = {{}};
	private static int page;

	/**
	 * The text wrapped into lines no wider than width; the two characters backslash and n break a
	 * line.
	 */
	public static String[] wrap(String text, int width, Font font)
	{
		Vector lines = new Vector();
		int start = 0;
		int end;
		while ((end = text.indexOf("\\n", start)) >= 0)
		{
			wrap(text.substring(start, end), width, font, lines);
			start = end + 2;
		}
		wrap(text.substring(start), width, font, lines);
		String[] result = new String[lines.size()];
		lines.copyInto(result);
		return result;
	}

	/**
	 * The wrapped lines cut into pages of linesPerPage lines.
	 */
	public static String[][] paginate(String text, int linesPerPage, int width, Font font)
	{
		String[] lines = wrap(text, width, font);
		int perPage = Math.max(1, linesPerPage);
		// Rounds up, so a part page at the end gets a page of its own.
		String[][] result = new String[(lines.length + perPage - 1) / perPage][];
		for (int n = 0; n < result.length; n++)
		{
			result[n] = new String[Math.min(perPage, lines.length - n * perPage)];
			System.arraycopy(lines, n * perPage, result[n], 0, result[n].length);
		}
		return result;
	}

	/**
	 * Breaks one paragraph at spaces; a word wider than the whole width is cut where it stops
	 * fitting. An empty paragraph gives an empty line.
	 */
	private static void wrap(String paragraph, int width, Font font, Vector lines)
	{
		String line = "";
		int pos = 0;
		while (pos < paragraph.length())
		{
			int space = paragraph.indexOf(' ', pos);
			if (space < 0)
			{
				space = paragraph.length();
			}
			String word = paragraph.substring(pos, space);
			pos = space + 1;
			String joined = line.length() == 0 ? word : line + " " + word;
			if (font.stringWidth(joined) <= width)
			{
				line = joined;
				continue;
			}
			if (line.length() > 0)
			{
				lines.addElement(line);
			}
			while (word.length() > 1 && font.stringWidth(word) > width)
			{
				int cut = word.length() - 1;
				while (cut > 1 && font.substringWidth(word, 0, cut) > width)
				{
					cut--;
				}
				lines.addElement(word.substring(0, cut));
				word = word.substring(cut);
			}
			line = word;
		}
		lines.addElement(line);
	}

	/**
	 * Opens the text panel in the box x, y, width, height; setText then gives its text.
	 */
	public static void openPanel(int x, int y, int width, int height, int unused1, int unused2, int unused3)
	{
		panelOpen = true;
		panelX = x;
		panelY = y;
		panelWidth = width;
		panelHeight = height;
		panelUnused1 = unused1;
		panelUnused2 = unused2;
		panelUnused3 = unused3;
		textForPanel = true;
	}

	/**
	 * Closes the panel.
	 */
	public static void closePanel()
	{
		panelOpen = false;
		textForPanel = false;
	}

	/**
	 * Gives the open panel, or else the text screen, its text, from the first page.
	 */
	public static void setText(String text)
	{
		page = 0;
		if (textForPanel)
		{
			panelText = text;
			pages = paginate(text, (panelHeight - MARGIN) / textFont.getHeight(), panelWidth - MARGIN, textFont);
		}
		else
		{
			pages = paginate(text, (GameMIDlet.screenHeight - textTop() - labelHeight()) / textFont.getHeight(), GameMIDlet.screenWidth - MARGIN * 2, textFont);
		}
	}

	/**
	 * True when the last page shows.
	 */
	public static boolean onLastPage()
	{
		return page >= pages.length - 1;
	}

	/**
	 * Pages on by step (1 down, -1 up, 0 none), then keeps the page and the list cursor in range.
	 */
	public static void turnPage(int step)
	{
		page = Math.max(0, Math.min(page + step, pages.length - 1));
		if (labels != null)
		{
			Settings.cursor = Math.max(0, Math.min(Settings.cursor, labels.length - 1));
			// scrolls the list so that the cursor's row shows
			int shown = Math.max(1, (GameMIDlet.screenHeight - textTop() - labelHeight()) / rowHeight());
			firstShown = Math.max(Math.min(firstShown, Settings.cursor), Settings.cursor - shown + 1);
		}
	}

	/**
	 * Starts a list of count items under title text titleId, the cursor on item 0.
	 */
	public static void startList(int count, Image titleIcon, int titleId, int unused1, int unused2, int unused3, int unused4, int unused5)
	{
		title = Resources.text(titleId);
		labels = new String[count];
		icons = new Image[count];
		states = new int[count];
		firstShown = 0;
		Settings.cursor = 0;
		textForPanel = false;
	}

	/**
	 * Fills list item index; state 2 greys it out.
	 */
	public static void setItem(int index, Image icon, String label, int state)
	{
		icons[index] = icon;
		labels[index] = label;
		states[index] = state;
	}

	/**
	 * Starts a text screen under title text titleId; setText gives its text.
	 */
	public static void startTextScreen(Image titleIcon, int titleId, int unused1, int unused2, int unused3, int unused4, int unused5)
	{
		title = Resources.text(titleId);
		labels = null;
		textForPanel = false;
		setText("");
	}

	/**
	 * The number of list items; 0 while a text screen shows.
	 */
	static int itemCount()
	{
		return labels == null ? 0 : labels.length;
	}

	static boolean selectable(int index)
	{
		return states[index] != 2;
	}

	/**
	 * Draws the list or text screen over the whole screen, or, when Settings.panelOverScene is set,
	 * the open panel over what is painted already.
	 */
	public static void paint(Graphics graphics)
	{
		graphics.setClip(0, 0, GameMIDlet.screenWidth, GameMIDlet.screenHeight);
		graphics.setFont(textFont);
		if (Settings.panelOverScene)
		{
			Settings.panelOverScene = false;
			graphics.setColor(BACKGROUND);
			graphics.fillRect(panelX, panelY, panelWidth, panelHeight);
			graphics.setColor(0xffffff);
			graphics.drawRect(panelX, panelY, panelWidth - 1, panelHeight - 1);
			drawLines(graphics, pages[page], panelX + MARGIN / 2, panelY + MARGIN / 2);
			if (!onLastPage())
			{
				drawMoreMark(graphics, panelX + panelWidth - MARGIN, panelY + panelHeight - MARGIN);
			}
			return;
		}
		graphics.setColor(BACKGROUND);
		graphics.fillRect(0, 0, GameMIDlet.screenWidth, GameMIDlet.screenHeight);
		graphics.setColor(0xffdd44);
		graphics.setFont(titleFont);
		graphics.drawString(title, GameMIDlet.screenWidth / 2, 4, Graphics.HCENTER | Graphics.TOP);
		graphics.setFont(textFont);
		int top = textTop();
		if (labels == null)
		{
			drawLines(graphics, pages[page], MARGIN, top);
			if (!onLastPage())
			{
				drawMoreMark(graphics, GameMIDlet.screenWidth - MARGIN, GameMIDlet.screenHeight - labelHeight() - 2);
			}
		}
		else
		{
			int rowY = top;
			for (int n = firstShown; n < labels.length && rowY + rowHeight() <= GameMIDlet.screenHeight - labelHeight(); n++)
			{
				if (n == Settings.cursor)
				{
					graphics.setColor(0xa03030);
					graphics.fillRect(MARGIN / 2, rowY, GameMIDlet.screenWidth - MARGIN, rowHeight());
				}
				graphics.setColor(states[n] == 2 ? 0x9a9a9a : 0xffffff);
				graphics.drawString(labels[n], MARGIN, rowY + 1, Graphics.LEFT | Graphics.TOP);
				if (icons[n] != null)
				{
					graphics.drawImage(icons[n], GameMIDlet.screenWidth - MARGIN, rowY + rowHeight() / 2, Graphics.RIGHT | Graphics.VCENTER);
				}
				rowY += rowHeight();
			}
		}
		drawLabels(graphics);
	}

	private static void drawLines(Graphics graphics, String[] lines, int x, int y)
	{
		graphics.setColor(0xffffff);
		for (int n = 0; n < lines.length; n++)
		{
			graphics.drawString(lines[n], x, y, Graphics.LEFT | Graphics.TOP);
			y += textFont.getHeight();
		}
	}

	/**
	 * A small downward triangle whose tip is at x, y: more pages follow.
	 */
	private static void drawMoreMark(Graphics graphics, int x, int y)
	{
		graphics.setColor(0xffdd44);
		graphics.fillTriangle(x - 4, y - 4, x + 4, y - 4, x, y);
	}

	/**
	 * The labels of Menu's commands: an OK-type command's at the bottom left, the others' at the
	 * bottom right, as their soft keys lie.
	 */
	private static void drawLabels(Graphics graphics)
	{
		graphics.setColor(0xffffff);
		for (int n = 0; n < Menu.commands.length; n++)
		{
			Command command = Menu.commands[n];
			if (command.getCommandType() == Command.BACK)
			{
				graphics.drawString(command.getLabel(), GameMIDlet.screenWidth - 2, GameMIDlet.screenHeight, Graphics.RIGHT | Graphics.BOTTOM);
			}
			else
			{
				graphics.drawString(command.getLabel(), 2, GameMIDlet.screenHeight, Graphics.LEFT | Graphics.BOTTOM);
			}
		}
	}

	private static int textTop()
	{
		return titleFont.getHeight() + 8;
	}

	private static int labelHeight()
	{
		return textFont.getHeight() + 2;
	}

	private static int rowHeight()
	{
		return textFont.getHeight() + 2;
	}
}
