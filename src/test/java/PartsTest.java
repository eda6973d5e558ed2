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
		assertArrayEquals(new String[]{"aaaa bbbb", "cc", "", "dd"}, f.a("aaaa bbbb cc\\n\\ndd", width, font));
		// a word wider than the whole width is cut where it stops fitting
		String[] cut = f.a("aaaaaaaaaaaaaaaaaaaa", width, font);
		assertTrue(cut.length > 1);
		assertEquals("aaaaaaaaaaaaaaaaaaaa", cut[0] + cut[1] + (cut.length > 2 ? cut[2] : ""));
		String[][] pages = f.a("a\\nb\\nc\\nd\\ne", 2, width, font);
		assertEquals(3, pages.length);
		assertArrayEquals(new String[]{"e"}, pages[2]);
	}

	@Test
	public void aTextScreenPagesDownAndUp()
	{
		f.a(null, 65, 1, 0, 0, -1, -1);
		f.a(c.a_6(65) + "\\n" + c.a_6(65) + "\\n" + c.a_6(65));
		a_6.a(1, 0, new Command[0]);
		assertFalse(f.a_2());
		// the game pages on with a down press
		a_6.b(56, 6);
		a_6.d(0, 0);
		a_6.b(56, 6);
		a_6.d(0, 0);
		a_6.b(56, 6);
		a_6.d(0, 0);
		assertTrue(f.a_2());
		f.a(-1);
		assertFalse(f.a_2());
	}

	@Test
	public void textArgumentsGoInAtTheirMarkers()
	{
		assertEquals("Player 2: 300 points", c.a(110, new String[]{"2", "300"}));
	}

	@Test
	public void recordsReadBackAndMissingOrEmptyOnesThrow() throws Exception
	{
		try
		{
			m.a("missing", 1);
			fail();
		}
		catch (Exception e)
		{
		}
		DataOutputStream stream = m.a_5("store", 3);
		stream.writeInt(1234);
		m.b_3();
		assertEquals(1234, m.a("store", 3).readInt());
		// the records before 3 were made empty
		try
		{
			m.a("store", 1);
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
			a_7.a(0, new int[]{results[n]}, null);
		}
		assertArrayEquals(new int[]{900, 900, 800}, a_7.scores(0));
	}

	@Test
	public void softKeysSendTheirCommandsTheLastAddedWinning()
	{
		phone.toMainMenu();
		phone.choose(123);
		Command back = (Command) phone.get("backCommand");
		Command menu = (Command) phone.get("menuCommand");
		a_3.a(back, null);
		a_3.a(menu, null);
		// taking back off leaves menu, which came after it, on the key
		a_3.a(back);
		phone.press(Phone.RIGHT_SOFT);
		assertEquals(menu, phone.get("lastCommand"));
		assertEquals(a_6.MAIN_MENU, a_6.owner);
		phone.choose(123);
		a_3.a(menu);
		phone.set("lastCommand", null);
		phone.press(Phone.RIGHT_SOFT);
		assertEquals(null, phone.get("lastCommand"));
		assertEquals(a_6.GAME, a_6.owner);
	}

	@Test
	public void theListCursorSkipsGreyedItems()
	{
		phone.toMainMenu();
		phone.choose(123);
		assertEquals(0, m.b);
		phone.press(Phone.DOWN);
		assertEquals(1, m.b);
		// level 2 and on are greyed out in a new career
		phone.press(Phone.DOWN);
		assertEquals(1, m.b);
		phone.press(Phone.UP);
		assertEquals(0, m.b);
	}
}
