import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The level data, read by the game for every level.
 */
public class LevelTest
{
	private final Phone phone = new Phone();

	/**
	 * Per level: the aim, and the frames after the shot at which fire is held and for how long
	 * (0 for no boost).
	 */
	private static final int[][] SHOTS = {{32768, 0, 0}, {30720, 0, 0}, {28672, 0, 0}, {16384, 0, 0}, {30720, 0, 0},
			{63488, 0, 0}, {22528, 0, 0}, {31744, 0, 0}, {32768, 0, 0}, {32768, 0, 0}, {36864, 0, 0}, {28672, 125, 20}};

	@Test
	public void everyLevelsGoalCanBeReached()
	{
		phone.toMainMenu();
		for (int level = 0; level < 12; level++)
		{
			phone.startLevel(level);
			phone.set("unlockedLevels", level);
			phone.fire(SHOTS[level][0]);
			if (SHOTS[level][2] > 0)
			{
				phone.frames(SHOTS[level][1]);
				phone.canvas.keyPressed(Phone.FIRE);
				phone.frames(SHOTS[level][2]);
				phone.canvas.keyReleased(Phone.FIRE);
			}
			phone.runUntilScreen(10, 2000);
			assertEquals("level " + level, Boolean.TRUE, phone.get("goalReached"));
			phone.press(Phone.RIGHT_SOFT);
		}
	}

	@Test
	public void theExtraRoundShowsOnlyTheObjectsOfMedalsEverWon()
	{
		phone.toMainMenu();
		((boolean[]) phone.get("medalsEverWon"))[2] = true;
		phone.startLevel(12);
		GameObject[] obstacles = (GameObject[]) phone.get("obstacles");
		int[] shown = new int[17];
		for (int n = 0; n < obstacles.length; n++)
		{
			shown[obstacles[n].type]++;
		}
		// the rocket's medal only: one rocket, and the five other objects hidden as type 0
		assertEquals(1, shown[13]);
		assertEquals(5, shown[0]);
		assertTrue(((GameObject[]) phone.get("landings")).length > 0);
	}
}
