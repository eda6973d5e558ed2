import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.DataOutputStream;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;

import org.junit.Test;

/**
 * The rules that the jobs rest on: text layout and paging, texts with arguments, records, the
 * score table, soft keys and the list cursor.
 */
public class PartsTest
{
	private final Phone phone = new Phone();

	@Test
	public void textWrapsAtTheWidthAndAtBackslashN()
	{
		Font font = Font.getDefaultFont();
		int width = font.stringWidth("aaaa bbbb");
		assertArrayEquals(new String[]{"aaaa bbbb", "cc", "", "dd"}, Screens.wrap("aaaa bbbb cc\\n\\ndd", width, font));
		// a word wider than the whole width is cut where it stops fitting
		String[] cut = Screens.wrap("aaaaaaaaaaaaaaaaaaaa", width, font);
		assertTrue(cut.length > 1);
		assertEquals("aaaaaaaaaaaaaaaaaaaa", cut[0] + cut[1] + (cut.length > 2 ? cut[2] : ""));
		String[][] pages = Screens.paginate("a\\nb\\nc\\nd\\ne", 2, width, font);
		assertEquals(3, pages.length);
		assertArrayEquals(new String[]{"e"}, pages[2]);
	}

	@Test
	public void aTextScreenPagesDownAndUp()
	{
		Screens.startTextScreen(null, 65, 1, 0, 0, -1, -1);
		Screens.setText(Resources.text(65) + "\\n" + Resources.text(65) + "\\n" + Resources.text(65));
		Menu.showScreen(1, 0, new Command[0]);
		assertFalse(Screens.onLastPage());
		// the game pages on with a down press
		Menu.keyPressed(56, 6);
		Menu.step(0, 0);
		Menu.keyPressed(56, 6);
		Menu.step(0, 0);
		Menu.keyPressed(56, 6);
		Menu.step(0, 0);
		assertTrue(Screens.onLastPage());
		Screens.turnPage(-1);
		assertFalse(Screens.onLastPage());
	}

	@Test
	public void textArgumentsGoInAtTheirMarkers()
	{
		assertEquals("Player 2: 300 points", Resources.text(110, new String[]{"2", "300"}));
	}

	@Test
	public void recordsReadBackAndMissingOrEmptyOnesThrow() throws Exception
	{
		try
		{
			Settings.readRecord("missing", 1);
			fail();
		}
		catch (Exception e)
		{
		}
		DataOutputStream stream = Settings.writeRecord("store", 3);
		stream.writeInt(1234);
		Settings.closeRecord();
		assertEquals(1234, Settings.readRecord("store", 3).readInt());
		// the records before 3 were made empty
		try
		{
			Settings.readRecord("store", 1);
			fail();
		}
		catch (Exception e)
		{
		}
	}

	@Test
	public void theScoreTableKeepsTheThreeBestBestFirst()
	{
		int[] results = {500, 900, 700, 100, 900, 800};
		for (int n = 0; n < results.length; n++)
		{
			ScoreTable.record(0, new int[]{results[n]}, null);
		}
		assertArrayEquals(new int[]{900, 900, 800}, ScoreTable.scores(0));
	}

	@Test
	public void softKeysSendTheirCommandsTheLastAddedWinning()
	{
		phone.toMainMenu();
		phone.choose(123);
		Command back = (Command) phone.get("backCommand");
		Command menu = (Command) phone.get("menuCommand");
		FullScreenCanvas.addSoftKey(back, null);
		FullScreenCanvas.addSoftKey(menu, null);
		// taking back off leaves menu, which came after it, on the key
		FullScreenCanvas.removeSoftKey(back);
		phone.press(Phone.RIGHT_SOFT);
		assertEquals(menu, phone.get("lastCommand"));
		assertEquals(Menu.MAIN_MENU, Menu.owner);
		phone.choose(123);
		FullScreenCanvas.removeSoftKey(menu);
		phone.set("lastCommand", null);
		phone.press(Phone.RIGHT_SOFT);
		assertEquals(null, phone.get("lastCommand"));
		assertEquals(Menu.GAME, Menu.owner);
	}

	@Test
	public void theListCursorSkipsGreyedItems()
	{
		phone.toMainMenu();
		phone.choose(123);
		assertEquals(0, Settings.cursor);
		phone.press(Phone.DOWN);
		assertEquals(1, Settings.cursor);
		// level 2 and on are greyed out in a new career
		phone.press(Phone.DOWN);
		assertEquals(1, Settings.cursor);
		phone.press(Phone.UP);
		assertEquals(0, Settings.cursor);
	}
}
