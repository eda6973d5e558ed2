import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;

/**
 * Menu control: who has the screen, the keys of lists and text screens, and the main menu, the
 * framework's own screen from which the game is entered.
 */
public class Menu
{
	static final int INTRO = 0;
	static final int GAME = 1;
	static final int MAIN_MENU = 2;
	/**
	 * Who has the screen: INTRO, GAME or MAIN_MENU.
	 */
	static int owner = INTRO;
	/**
	 * The commands whose labels Screens draws at the bottom corners.
	 */
	static Command[] commands = new Command[0];
	private static boolean listShown;
	private static int upPresses;
	private static int downPresses;
	private static boolean selectPressed;
	private static boolean backPressed;
	private static int restingMenuId = -1;
	// the main menu's entries, named by their label's text id
	private static final int CONTINUE = 121;
	private static final int PLAY = 122;
	private static final int CAREER = 123;
	private static final int EXTRA_ROUND = 124;
	private static final int HIGH_SCORES = 125;
	private static final int SOUND_ON = 126;
	private static final int SOUND_OFF = 127;
	private static final int RESET = 128;
	private static final int EXIT = 129;
	// the main menu's screens
	private static final int TOP = 0;
	private static final int PLAYERS = 1;
	private static final int CONFIRM_RESET = 2;
	private static final int SCORES = 3;
	private static int menuScreen;
	private static int[] entries;

	/**
	 * Screen 8 shows a list (kind 0) or a text screen (kind 1), with the labels of the given
	 * commands.
	 */
	public static void showScreen(int kind, int count, Command[] shown)
	{
		listShown = kind == 0;
		commands = shown;
	}

	/**
	 * 1: the game has the screen; 2: the main menu takes it.
	 */
	public static void setOwner(int who)
	{
		upPresses = 0;
		downPresses = 0;
		selectPressed = false;
		backPressed = false;
		if (who == MAIN_MENU)
		{
			owner = MAIN_MENU;
			showTop();
		}
		else
		{
			owner = GAME;
		}
	}

	/**
	 * The main menu's cursor rests on the entry that leads to menu id next time it opens.
	 */
	public static void restCursorOn(int menuId)
	{
		restingMenuId = menuId;
	}

	/**
	 * Key pressed.
	 */
	public static void keyPressed(int keyCode, int gameAction)
	{
		countMove(keyCode, gameAction);
		if (owner == MAIN_MENU)
		{
			if (keyCode == Canvas.KEY_NUM5 || gameAction == Canvas.FIRE || keyCode == FullScreenCanvas.LEFT_SOFT_KEY)
			{
				selectPressed = true;
			}
			if (keyCode == FullScreenCanvas.RIGHT_SOFT_KEY)
			{
				backPressed = true;
			}
		}
	}

	/**
	 * Key repeated: up and down move on.
	 */
	public static void keyRepeated(int keyCode, int gameAction)
	{
		countMove(keyCode, gameAction);
	}

	/**
	 * Key released: presses act on their own, so nothing waits for it.
	 */
	public static void keyReleased(int keyCode, int gameAction)
	{
	}

	private static void countMove(int keyCode, int gameAction)
	{
		if (keyCode == Canvas.KEY_NUM2 || gameAction == Canvas.UP)
		{
			upPresses++;
		}
		if (keyCode == Canvas.KEY_NUM8 || gameAction == Canvas.DOWN)
		{
			downPresses++;
		}
	}

	/**
	 * Applies the presses since the last frame: up and down move the cursor over the items that
	 * are not greyed out, or page a text screen. In the main menu, select and back then act.
	 */
	public static void step(int delta, int time)
	{
		for (; upPresses > 0; upPresses--)
		{
			move(-1);
		}
		for (; downPresses > 0; downPresses--)
		{
			move(1);
		}
		if (owner == MAIN_MENU)
		{
			if (selectPressed)
			{
				selectPressed = false;
				select();
			}
			if (backPressed)
			{
				backPressed = false;
				if (menuScreen != TOP)
				{
					showTop();
				}
			}
		}
	}

	private static void move(int step)
	{
		if (!listShown)
		{
			Screens.turnPage(step);
			return;
		}
		for (int n = Settings.cursor + step; n >= 0 && n < Screens.itemCount(); n += step)
		{
			if (Screens.selectable(n))
			{
				Settings.cursor = n;
				break;
			}
		}
		Screens.turnPage(0);
	}

	private static void showTop()
	{
		menuScreen = TOP;
		int soundEntry = Settings.slot(0) == 0 ? SOUND_ON : SOUND_OFF;
		// Continue shows only while the game has something to continue.
		if (Settings.itemState(6) == 0)
		{
			entries = new int[]{CONTINUE, PLAY, CAREER, EXTRA_ROUND, HIGH_SCORES, soundEntry, RESET, EXIT};
		}
		else
		{
			entries = new int[]{PLAY, CAREER, EXTRA_ROUND, HIGH_SCORES, soundEntry, RESET, EXIT};
		}
		String[] labels = new String[entries.length];
		for (int n = 0; n < entries.length; n++)
		{
			labels[n] = Resources.text(entries[n]);
		}
		showList(64, labels, false);
		for (int n = 0; n < entries.length; n++)
		{
			if (restingMenuId == 13 && entries[n] == CAREER)
			{
				Settings.cursor = n;
			}
		}
		restingMenuId = -1;
	}

	private static void showList(int titleId, String[] labels, boolean withBack)
	{
		Screens.startList(labels.length, null, titleId, 0, 0, 0, -1, -1);
		for (int n = 0; n < labels.length; n++)
		{
			Screens.setItem(n, null, labels[n], 0);
		}
		showScreen(0, labels.length, menuCommands(withBack));
	}

	private static Command[] menuCommands(boolean withBack)
	{
		Command select = new Command(Resources.text(4), Command.OK, 1);
		if (withBack)
		{
			return new Command[]{select, new Command(Resources.text(6), Command.BACK, 1)};
		}
		return new Command[]{select};
	}

	private static void select()
	{
		int selected = Settings.cursor;
		switch (menuScreen)
		{
			case TOP:
				selectTop(entries[selected]);
				break;
			case PLAYERS:
				Settings.setSlot(7, selected + 1);
				Settings.setSlot(6, 12);
				enterGame(15, 4);
				break;
			case CONFIRM_RESET:
				if (selected == 0)
				{
					Settings.setMenuId(10);
					Settings.setSlot(4, 0);
					((Game) GameMIDlet.midlet).enterFromMenu();
				}
				showTop();
				break;
			default:
				showTop();
				break;
		}
	}

	private static void selectTop(int entry)
	{
		switch (entry)
		{
			case CONTINUE:
				enterGame(15, 2);
				break;
			case PLAY:
				enterGame(15, 3);
				break;
			case CAREER:
				// the career is started, so that saveRecords saves what is won through
				// the level menu
				Settings.setSlot(1, 0);
				enterGame(13, 0);
				break;
			case EXTRA_ROUND:
				menuScreen = PLAYERS;
				String[] players = new String[4];
				players[0] = Resources.text(131);
				for (int n = 1; n < 4; n++)
				{
					players[n] = Resources.text(132, new String[]{String.valueOf(n + 1)});
				}
				showList(130, players, true);
				break;
			case HIGH_SCORES:
			{
				menuScreen = SCORES;
				int[] scores = ScoreTable.scores(0);
				String text = Resources.text(137);
				for (int n = 0; n < scores.length; n++)
				{
					String line = Resources.text(136, new String[]{String.valueOf(n + 1), String.valueOf(scores[n])});
					text = n == 0 ? line : text + "\\n" + line;
				}
				Screens.startTextScreen(null, HIGH_SCORES, 1, 0, 0, -1, -1);
				Screens.setText(text);
				showScreen(1, 0, menuCommands(true));
				break;
			}
			case SOUND_ON:
			case SOUND_OFF:
			{
				int cursor = Settings.cursor;
				Settings.setSlot(0, 1 - Settings.slot(0));
				GameMIDlet.midlet.soundChanged();
				showTop();
				Settings.cursor = cursor;
				break;
			}
			case RESET:
				menuScreen = CONFIRM_RESET;
				showList(133, new String[]{Resources.text(134), Resources.text(135)}, true);
				break;
			case EXIT:
				GameMIDlet.midlet.exit();
				break;
			default:
				break;
		}
	}

	/**
	 * Hands the screen to the game at menu id with main-menu mode.
	 */
	private static void enterGame(int menuId, int mode)
	{
		Settings.setMenuId(menuId);
		Settings.setSlot(4, mode);
		setOwner(GAME);
		((Game) GameMIDlet.midlet).enterFromMenu();
	}
}
