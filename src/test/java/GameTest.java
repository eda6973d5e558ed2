/*
 * Drives the Cannonball MIDlet through Phone, one frame at a time. Each test reaches the main menu
 * with toMainMenu, picks entries by their label text ids, and presses keys by key code. It then
 * checks the outcome through public statics (Menu.owner, Settings, Screens, Sound.playing) and
 * through private game fields that Phone.get and Phone.set reach by reflection. Phone.restart
 * keeps the record stores, so tests that restart check what the game saved.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The jobs, played through the MIDlet as the phone runs it.
 */
public class GameTest
{
	/**
	 * JUnit makes a new GameTest for each test method, so each test gets its own Phone with its
	 * record stores emptied.
	 */
	private final Phone phone = new Phone();

	@Test
	public void introEndsByTimeInTheMainMenu()
	{
		assertEquals(Menu.INTRO, Menu.owner);
		// 300 frames of 33 ms is 9900 ms, still in the intro; after 900 more, 39600 ms in all, the
		// main menu owns the screen.
		phone.frames(300);
		assertEquals(Menu.INTRO, Menu.owner);
		phone.frames(900);
		assertEquals(Menu.MAIN_MENU, Menu.owner);
		// nothing to continue yet
		assertEquals(1, Settings.itemState(6));
	}

	@Test
	public void aKeySkipsEachIntroStage()
	{
		phone.toMainMenu();
		assertEquals(Menu.MAIN_MENU, Menu.owner);
	}

	@Test
	public void aShotFliesLandsAndReachesTheFirstGoal()
	{
		phone.toMainMenu();
		phone.startLevel(0);
		// The panel's line break is the two-character marker backslash-n, so the blank line
		// between header and goal text is four characters long, and +4 skips past it.
		assertEquals(Resources.text(89), Screens.panelText.substring(Screens.panelText.indexOf("\\n\\n") + 4));
		// 32768 is half of a quarter turn (65536), so the shot leaves at 45 degrees.
		phone.shoot(32768);
		GameObject ball = (GameObject) phone.get("ball");
		assertTrue(ball.pixelX() > 5000);
		assertEquals(10, ball.pixelY());
		assertEquals(Boolean.TRUE, phone.get("goalReached"));
		assertTrue(Screens.panelText.indexOf(Resources.text(106)) >= 0);
		assertEquals(1, phone.get("unlockedLevels"));
	}

	@Test
	public void aReplayLandsWhereTheFlightLanded()
	{
		phone.toMainMenu();
		phone.startLevel(0);
		phone.fire(24576);
		// The ball's x is taken once screen 5 comes, and compared with its x at the same screen
		// during the replay.
		phone.runUntilScreen(5, 1000);
		int landedAt = ((GameObject) phone.get("ball")).pixelX();
		phone.runUntilScreen(10, 1000);
		// results panel, score screen, career screen, then the end-of-level menu
		phone.press(Phone.FIRE);
		phone.frames(2);
		phone.press(Phone.FIRE);
		phone.runUntilScreen(7, 20);
		phone.press(Phone.LEFT_SOFT);
		phone.runUntilScreen(8, 20);
		assertEquals(17, Settings.menuId());
		// Two DOWN presses then FIRE pick the third entry of menu 17, which starts the replay.
		phone.press(Phone.DOWN);
		phone.press(Phone.DOWN);
		phone.press(Phone.FIRE);
		assertEquals(Boolean.TRUE, phone.get("replaying"));
		phone.runUntilScreen(5, 1000);
		assertEquals(landedAt, ((GameObject) phone.get("ball")).pixelX());
	}

	@Test
	public void holdingFireBoostsUpwardWhileFuelLasts()
	{
		phone.toMainMenu();
		phone.startLevel(0);
		phone.fire(16384);
		phone.frames(10);
		GameObject ball = (GameObject) phone.get("ball");
		// Vertical speed is read before fire is held, so the boost shows as a larger speedY twenty
		// frames later.
		int climb = ball.speedY;
		phone.canvas.keyPressed(Phone.FIRE);
		phone.frames(20);
		assertTrue(ball.speedY > climb);
		assertTrue((Integer) phone.get("boostFuel") < 4000);
		phone.canvas.keyReleased(Phone.FIRE);
		phone.frames(2);
		assertEquals(2, ball.state);
	}

	@Test
	public void aBalloonAddsItsBonusOnce()
	{
		phone.toMainMenu();
		phone.startLevel(5);
		phone.shoot(63488);
		assertEquals(800, phone.get("bonusScore"));
	}

	@Test
	public void theCareerIsSavedLoadedAndReset() throws Exception
	{
		phone.toMainMenu();
		// the first level through Career and the level menu, whose entry 1 is level 1
		phone.choose(123);
		phone.press(Phone.DOWN);
		phone.press(Phone.FIRE);
		phone.runUntilScreen(9, 200);
		phone.press(Phone.FIRE);
		phone.runUntilScreen(1, 10);
		phone.shoot(32768);
		// level 2 opens after a new start only if the first level's goal was saved
		phone.restart();
		phone.toMainMenu();
		// Item 6 is Continue; state 1 hides it, and Phone.choose then shifts its index down by
		// one.
		Settings.setItemState(6, 1);
		phone.startLevel(1);
		phone.shoot(30720);
		phone.restart();
		phone.toMainMenu();
		phone.choose(123);
		assertEquals(13, Settings.menuId());
		// entry n + 1 is level n: levels 1 and 2 are open now, level 3 stays greyed out
		assertTrue(Screens.selectable(3));
		assertFalse(Screens.selectable(4));
		assertTrue(((boolean[]) phone.get("careerMedals"))[0]);
		phone.press(Phone.RIGHT_SOFT);
		phone.choose(128);
		phone.press(Phone.FIRE);
		assertEquals(Menu.MAIN_MENU, Menu.owner);
		assertEquals(0, phone.get("unlockedLevels"));
		assertFalse(((boolean[]) phone.get("careerMedals"))[0]);
		assertEquals(1, Settings.itemState(6));
		// A restart after the reset shows the cleared career was also written to the store, not
		// only cleared in memory.
		phone.restart();
		assertEquals(0, phone.get("unlockedLevels"));
	}

	@Test
	public void aFullCareerShowsCareerCompleteThenAllPoints() throws Exception
	{
		phone.toMainMenu();
		phone.startLevel(0);
		phone.set("unlockedLevels", 12);
		int[] points = (int[]) phone.get("levelPoints");
		int[] full = {5, 8, 9, 10, 10, 10, 10, 10, 9, 8, 7, 4};
		// The preset points add up to 100 across the twelve levels.
		System.arraycopy(full, 0, points, 0, 12);
		phone.shoot(32768);
		phone.press(Phone.FIRE);
		phone.frames(2);
		phone.press(Phone.FIRE);
		phone.frames(2);
		assertEquals(19, Settings.menuId());
		// the text as the screen wraps it
		assertEquals(Resources.text(47), phone.shownText().replace("\\n", " "));
		// OK shows the picture, and OK again goes on to the all-points screen
		phone.press(Phone.LEFT_SOFT);
		assertTrue(phone.get("endingImage") != null);
		phone.press(Phone.LEFT_SOFT);
		assertEquals(20, Settings.menuId());
		phone.press(Phone.LEFT_SOFT);
		phone.press(Phone.LEFT_SOFT);
		assertEquals(Menu.MAIN_MENU, Menu.owner);
	}

	@Test
	public void continueResumesTheFlightOrThePanel() throws Exception
	{
		phone.toMainMenu();
		// Slot 6 is the current level, so Play starts level 1 here.
		Settings.setSlot(6, 0);
		phone.choose(122);
		phone.runUntilScreen(9, 200);
		String goalText = phone.shownText();
		phone.press(Phone.RIGHT_SOFT);
		assertEquals(Menu.MAIN_MENU, Menu.owner);
		phone.choose(121);
		assertEquals(Menu.GAME, Menu.owner);
		assertTrue(Screens.panelOpen);
		assertEquals(goalText, phone.shownText());
		phone.press(Phone.FIRE);
		phone.runUntilScreen(1, 10);
		phone.fire(32768);
		phone.frames(20);
		// Leaving mid-flight, then choosing Continue, must resume the flight: the ball's x keeps
		// growing past the value taken here.
		phone.press(Phone.RIGHT_SOFT);
		assertEquals(Menu.MAIN_MENU, Menu.owner);
		int x = ((GameObject) phone.get("ball")).pixelX();
		phone.choose(121);
		phone.frames(5);
		assertEquals(3, phone.get("screen"));
		assertTrue(((GameObject) phone.get("ball")).pixelX() > x);
	}

	@Test
	public void soundPlaysLevelMusicJingleAndMenuMusicAndStops()
	{
		phone.toMainMenu();
		// Slot 0 value 0 means sound on, and soundChanged applies it to the game.
		Settings.setSlot(0, 0);
		phone.game.soundChanged();
		phone.startLevel(0);
		assertEquals(81, Sound.playing);
		phone.shoot(32768);
		assertEquals(80, Sound.playing);
		phone.press(Phone.FIRE);
		phone.frames(2);
		assertEquals(88, Sound.playing);
		phone.press(Phone.RIGHT_SOFT);
		phone.choose(126);
		// Entry 126 toggles sound; slot 0 becomes 1 (off), and since start returns false while
		// off, the next level plays no music either.
		assertEquals(1, Settings.slot(0));
		assertEquals(-1, Sound.playing);
		phone.startLevel(0);
		assertEquals(-1, Sound.playing);
	}

	@Test
	public void extraRoundTurnsGoToTheHighScores() throws Exception
	{
		phone.toMainMenu();
		phone.choose(124);
		phone.press(Phone.DOWN);
		phone.press(Phone.FIRE);
		assertEquals(2, Settings.slot(7));
		// Slot 6 is 12, one past the twelve career levels 0 to 11.
		assertEquals(12, Settings.slot(6));
		phone.runUntilScreen(9, 200);
		assertTrue(Screens.panelText.endsWith(Resources.text(109, new String[]{"1"})));
		int[] scores = new int[2];
		for (int player = 0; player < 2; player++)
		{
			phone.press(Phone.FIRE);
			phone.runUntilScreen(1, 10);
			phone.shoot(16384 + player * 16384);
			scores[player] = (Integer) phone.get("totalScore");
			phone.press(Phone.FIRE);
			phone.frames(2);
			assertEquals(21, Settings.menuId());
			phone.press(Phone.FIRE);
			phone.frames(2);
			// "Next player" starts the next turn
			phone.press(Phone.FIRE);
			phone.runUntilScreen(9, 200);
		}
		phone.restart();
		phone.toMainMenu();
		phone.choose(125);
		// The table lists the higher score first, matching the best-first order that ScoreTable
		// keeps.
		String table = Resources.text(136, new String[]{"1", String.valueOf(Math.max(scores[0], scores[1]))}) + "\\n"
				+ Resources.text(136, new String[]{"2", String.valueOf(Math.min(scores[0], scores[1]))});
		assertEquals(table, phone.shownText());
	}

	@Test
	public void exitSavesAndEndsTheMIDlet()
	{
		phone.toMainMenu();
		phone.choose(129);
		assertFalse(phone.game.running);
		// The MIDlet is no longer the emulator's current one once exit ends it.
		assertTrue(phone.game != org.microemu.MIDletBridge.getCurrentMIDlet());
	}
}
