/*
 * Runs a cannon-launch game: an intro, loading with a progress bar, aiming and firing a ball,
 * simulating its flight among obstacles and landing objects, scoring, and moving through result
 * panels, menus, a career screen and replays. step() first applies nextScreen to screen and then
 * dispatches on screen. steer() and update() advance the physics, collide() reacts to hits, and
 * paint() draws whatever screen is current. The key and command handlers only count presses and
 * set flags, which step() consumes on its next tick. A flight records sampled positions in
 * pathX/pathY and discrete events in the events ring, which a replay plays back. Career progress
 * lives in levelPoints, unlockedLevels and the medal flags; saveRecords writes them and
 * loadRecords restores them.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Cannonball 
extends GameMIDlet
implements Game
{
	/**
	 * -1 when no intro is running; 0 shows the logo, 1 the text pages and 2 the closing image.
	 * Whenever it is not -1, keyPressed sends keys to introSkip instead of the game.
	 */
	private int introStage = -1;
	/**
	 * Time at which the current intro stage ends, in the same clock as the time argument of
	 * introStep.
	 */
	private int introTime;
	/**
	 * Set by a key press during the intro. The next introStep ends the current stage early and
	 * clears it, so one press skips one stage.
	 */
	private boolean introSkip = false;
	private Image logoImage = null;
	/**
	 * Index into introPages for stage 1, advanced by introStep.
	 */
	private int introPage;
	private Image introImage = null;
	private Image unusedImage = null;
	/**
	 * 1 hands control to the game owner and frees the level arrays; 2 returns to the main menu.
	 * doPendingAction acts on it and resets it to 0.
	 */
	private int pendingAction = 0;
	private Command menuCommand = null;
	private Image commandIcon = null;
	private Command backCommand;
	private Command selectCommand;
	private Command okCommand;
	/**
	 * Set only at the end of loadGameImages, so a load that stops part way leaves it false and the
	 * images are requested again.
	 */
	private boolean imagesLoaded;
	/**
	 * paint draws the flight scene only while this and imagesLoaded are both true. Choosing a
	 * level from a menu clears it until loadLevel finishes.
	 */
	private boolean levelLoaded;
	/**
	 * 0 loading a level, 1 aiming, 3 flying, 4 medal, 5 landed, 6 loading career, 7 career, 8
	 * menu; 9, 10 and 11 are text panels before flight, after it and for hints. -1 means none.
	 * nextScreen takes effect at the start of the next step().
	 */
	private int screen;
	/**
	 * While it differs from screen, keyPressed and commandAction ignore input, so a key cannot act
	 * on a screen that is about to be replaced.
	 */
	private int nextScreen;
	/**
	 * Presses are counted by keyPressed and consumed by step; step clears firePresses whenever the
	 * screen changes.
	 */
	private int firePresses;
	private int upPresses;
	private int downPresses;
	/**
	 * True from a fire press on screen 3 or 4 until its release. step turns it into boost state 1
	 * while fuel lasts, and steer may clear it.
	 */
	private boolean fireHeld;
	private Image hillsImage = null;
	private Image hillsTopImage = null;
	private Image farGroundImage = null;
	private Image groundImage = null;
	private Image towerTopImage = null;
	private Image brickImage = null;
	private Image brickAltImage = null;
	private Image cannonBaseImage = null;
	/**
	 * World pixel offset of the view. World y grows upward, so drawing maps a world y to
	 * GameMIDlet.screenHeight - y + cameraY.
	 */
	private int cameraX;
	private int cameraY;
	/**
	 * Red, green and blue components (0..255) read from the level data. drawBackground fades from
	 * low to mid over 192 px, then from mid to high over the next 192 px.
	 */
	private int[] skyColorLow;
	private int[] skyColorMid;
	private int[] skyColorHigh;
	/**
	 * The player's ball. Its state is 1 while boosting, 2 in free flight, 3 before the shot, 4
	 * sliding on the ground, 5 on a haystack, 6 in a goal and 7 on a cart, as fire, steer, land
	 * and collide set it.
	 */
	private GameObject ball;
	/**
	 * Seven frames each, chosen in drawBall by the slope of the ball's velocity. While boosting,
	 * drawBall alternates between the two sets.
	 */
	private Image[] boostImages = new Image[7];
	private Image[] flyImages = new Image[7];
	private Image spinImage = null;
	private Image rollImage = null;
	private Image stuckImage = null;
	private Image netImage = null;
	/**
	 * Milliseconds left of the alternating turn that steer applies after a balloon hit; collide
	 * sets it to 1500.
	 */
	private int wobbleTime;
	/**
	 * Milliseconds left of rocket carry. steer drops gravity while it is positive, and update
	 * keeps the rocket on the ball.
	 */
	private int rocketTime;
	/**
	 * The single visible rocket. It rides with the ball during rocketTime, then falls and is
	 * switched off once it has left the screen on the left.
	 */
	private GameObject rocket;
	/**
	 * Generated clouds and birds come first and the level objects are merged in. loadLevel keeps
	 * the array ordered by left edge, which the visible window in update relies on.
	 */
	private GameObject[] obstacles = null;
	/**
	 * The rotor piece released by a helicopter hit; it only moves and draws while active.
	 */
	private GameObject looseRotor;
	private Image cloudImage = null;
	private Image stormCloudImage = null;
	private Image birdImage = null;
	private Image birdFlapImage = null;
	private Image birdHitImage = null;
	private Image balloonImage = null;
	private Image unusedImage2 = null;
	private Image helicopterImage = null;
	private Image rocketImage = null;
	private Image flameImage = null;
	private Image flameAltImage = null;
	private Image basketImage = null;
	private Image canopyImage = null;
	/**
	 * Half-open range [firstObstacle, endObstacle) of obstacles near the view. update moves and
	 * collides only these, and the draw methods draw only these. Both start at 0 in startLevel and
	 * only grow.
	 */
	private int firstObstacle;
	private int endObstacle;
	/**
	 * Landing objects in the order the level file lists them. The window in update advances only
	 * from the head, so the file is expected to list them from left to right.
	 */
	private GameObject[] landings = null;
	private Image haystackImage = null;
	private Image goalImage = null;
	private Image bigGoalImage = null;
	private Image boxImage = null;
	private Image glassImage = null;
	private Image brokenGlassImage = null;
	private Image cartImage = null;
	/**
	 * Half-open range of landings near the view, kept the same way as the obstacle range.
	 */
	private int firstLanding;
	private int endLanding;
	/**
	 * Milliseconds the scene keeps running on screen 5 after a landing before finishLevel runs;
	 * land sets it to 3000.
	 */
	private int endDelay;
	/**
	 * Milliseconds of screen shake. While it is positive, paint offsets the scene by -2, 0 or 2 px
	 * on each axis.
	 */
	private int shakeTime;
	/**
	 * A quarter wave of 1024 entries rising to about 65536; sine mirrors it into a full turn.
	 */
	private static int[] sineTable = new int[1024];
	/**
	 * Milliseconds of boost left, 4000 at the start of each level; the HUD bar scales it against
	 * 4000.
	 */
	private int boostFuel;
	/**
	 * distanceScore is the ball's x in pixels during flight, bonusScore sums the hits on objects,
	 * and landingScore is set once per level by the first scoring landing.
	 */
	private int distanceScore;
	private int bonusScore;
	private int landingScore;
	private int totalScore;
	/**
	 * Milliseconds since the shot, also used to timestamp recorded events. A replay starts it at
	 * (pathStart - 1) * 256 so that it lines up with the kept path samples.
	 */
	private int flightTime;
	private int comboCount;
	/**
	 * 65536 per quarter turn. On screen 1, update sweeps it between 1024 and 64512 at aimSpeed per
	 * millisecond, reversing at each end.
	 */
	private int aimAngle;
	private int aimSpeed;
	private Image smokeImage = null;
	private Image puffImage = null;
	private Image puffAltImage = null;
	/**
	 * Number of smoke sprites drawn around the ball while any puff is alive.
	 */
	private int smokeCount;
	/**
	 * Ten puff slots. puffY is kept shifted left by 10 bits so that a slow rise still moves it.
	 * puffLife counts down in milliseconds, and a slot is free at 0 or below.
	 */
	private int[] puffX = new int[10];
	private int[] puffY = new int[10];
	private int[] puffLife = new int[10];
	/**
	 * Puffs still to spawn, one every 100 ms as puffDelay runs down.
	 */
	private int pendingPuffs;
	private int puffDelay;
	/**
	 * A bolt under a storm cloud that was hit, shown for 1000 ms; lightningHit stops one bolt from
	 * scoring twice.
	 */
	private boolean lightningActive = false;
	private int lightningX;
	private int lightningY;
	private int lightningTime;
	private boolean lightningHit;
	private Image[] medalImages = new Image[6];
	/**
	 * Resource ids of the six medal images in medal order, loaded on demand by loadMedalImages and
	 * step.
	 */
	private static final int[] MEDAL_IMAGE_IDS = {-2147483642, -2147483640, -2147483639, -2147483638, -2147483641, -2147483637};
	private static final int[] MEDAL_TEXT_IDS = {72, 73, 74, 75, 76, 77};
	/**
	 * Summary text of the career screen, split into pages. careerSection 0 shows these pages and
	 * section 1 the medal boxes.
	 */
	private String[][] careerPages;
	private String[][] medalTexts = new String[6][];
	private String[] lockedText;
	/**
	 * careerMedals belong to the current career and are saved in the career record. medalsEverWon
	 * is saved in the separate general record and lets the bonus theme show an object type once
	 * its medal has been won.
	 */
	private boolean[] careerMedals = new boolean[6];
	private boolean[] medalsEverWon = new boolean[6];
	private String lockedLabel;
	/**
	 * 0 for the summary pages and 1 for the medal pages; careerPage indexes within the section.
	 */
	private int careerSection;
	private int careerPage;
	private boolean canScrollDown;
	private boolean canScrollUp;
	/**
	 * For each medal page, the index of its last medal and its total height in pixels. step case 6
	 * builds them and paint case 7 reads them. Six entries are enough because each page holds at
	 * least one of the six medals.
	 */
	private int[] pageLastMedal = new int[6];
	private int[] pageHeight = new int[6];
	private int pageCount;
	/**
	 * Vertical space for career content, 36 px less than the screen; paint centres each page in it
	 * below y = 11.
	 */
	private final int careerAreaHeight = GameMIDlet.screenHeight - 36;
	private Image arrowImage;
	/**
	 * paint sets medalShown once a medal stage has been drawn, so step advances only after the
	 * stage was on screen. medalStage runs 0 (scene), 1 (white flash), 2 (medal frame, image
	 * loaded next), 3 (medal shown). medalTime counts milliseconds and pauses at stage 2.
	 */
	private boolean medalShown;
	private int medalIndex;
	private int medalTime;
	private int medalStage;
	private int medalPoints;
	private boolean showMedals = true;
	/**
	 * Digit bitmaps 0..9 used by drawNumber for the score, the medal points and the popups.
	 */
	private Image[] digitImages = new Image[10];
	private Image starImage;
	// cubic Hermite basis used to replay the recorded flight path
	private static final int[][] SPLINE_MATRIX = 
	{ { 2, -2, 1, 1 }, { -3, 3, -2, -1 }, { 0, 0, 1, 0 }, { 1, 0, 0, 0 } };
	/**
	 * Scratch arrays reused on every replay frame, so update allocates nothing. splineT, splineDT
	 * and splineDDT hold the powers of time and their first and second derivatives.
	 */
	private long[] splinePoints = new long[4];
	private long[] splineT = new long[4];
	private long[] splineDT = new long[4];
	private long[] splineDDT = new long[4];
	private long[] splineBasis = new long[4];
	private long[] splineBasisD = new long[4];
	private long[] splineBasisDD = new long[4];
	/**
	 * Ring of 256 path samples, one every 256 ms of flight, indexed with & 0xff. They are stored
	 * as short, so recorded positions must fit in -32768..32767.
	 */
	private short[] pathX = new short[256];
	private short[] pathY = new short[256];
	/**
	 * Milliseconds into the current 256 ms path segment.
	 */
	private int pathTick;
	/**
	 * While recording, the next slot to fill; while replaying, the start of the segment being
	 * followed.
	 */
	private int pathIndex;
	/**
	 * First sample a replay may start from. It stays 1 until pathIndex reaches 252, then moves up
	 * with every sample, so the kept span stays 250 slots behind pathIndex inside the 256-slot
	 * ring.
	 */
	private int pathStart;
	/**
	 * Aim angle of the last shot, restored by startLevel for its replay.
	 */
	private int replayAngle;
	/**
	 * Milliseconds shown on the replay clock; update stops it while a medal is shown.
	 */
	private int replayTime;
	private String replayLabel;
	private Font smallFont;
	private Font titleFont;
	private Font textFont;
	private Font careerFont;
	private Font labelFont;
	private String[] introTitle;
	private String[][] introPages;
	/**
	 * Ring of 128 ints holding events as time, type, then eventArgCount(type) values. A zero
	 * written after each event marks the end, so a real event needs a nonzero time. Positions grow
	 * without bound and are masked with & 0x7f on each access.
	 */
	private int[] events = new int[128];
	/**
	 * While recording, the position of the next write; while replaying, the position of the next
	 * event to apply.
	 */
	private int eventWrite;
	/**
	 * Position of the oldest kept event; trimEvents moves it forward to make room.
	 */
	private int eventStart;
	private boolean replaying;
	/**
	 * Progress bar counters; paint hides the bar while loadTotal is 0.
	 */
	private int loadProgress;
	private int loadTotal;
	/**
	 * One flag per item of the current list menu; selectMenuItem ignores a selection of a flagged
	 * item.
	 */
	private boolean[] disabledItems;
	/**
	 * Whether this flight met the level's goal. collide sets it for goals tied to an object and
	 * update for distance and score goals. finishLevel uses it for the grade, the points and
	 * unlocking.
	 */
	private boolean goalReached;
	/**
	 * Set when finishLevel unlocked the next level; showLevelMenu then leaves the cursor on the
	 * first item.
	 */
	private boolean levelUnlocked;
	private boolean careerCompleteShown = false;
	private boolean allPointsShown = false;
	/**
	 * Text ids of the rank names, indexed by rank().
	 */
	private static final int[] RANK_IDS = {81, 82, 83, 84, 85, 86};
	/**
	 * Goal and name text ids per level, indexed by Settings.slot(6), which holds the level chosen
	 * in the level menu.
	 */
	private static final int[] LEVEL_GOAL_IDS = {89, 90, 91, 92, 93, 94, 95, 96, 97, 98, 99, 100};
	private static final int[] LEVEL_NAME_IDS = {51, 52, 53, 54, 55, 56, 57, 58, 59, 60, 61, 62};
	/**
	 * Score target per level, with a 13th entry for round 12; finishLevel divides by it for the
	 * grade and the points.
	 */
	private static final int[] LEVEL_SCORES = {2500, 5000, 5500, 6000, 7500, 8000, 9000, 9500, 11000, 10000, 10000, 14000, 10000};
	/**
	 * Points a level gives for score alone. They add up to 64; with 3 more per level for its goal,
	 * the career maximum is 64 + 36 = 100, the total checkAllPoints looks for.
	 */
	private static final int[] LEVEL_POINTS = {2, 5, 6, 7, 7, 7, 7, 7, 6, 5, 4, 1};
	/**
	 * Best points per level, saved as one byte each.
	 */
	private int[] levelPoints = new int[12];
	/**
	 * Highest level index that can be played; level menu items above it are disabled. finishLevel
	 * raises it by one, up to 12.
	 */
	private int unlockedLevels;
	/**
	 * Music id now playing, -1 for none. It lets the menus skip restarting music 88 and lets a
	 * resumed flight restart its own track.
	 */
	private int currentMusic = -1;
	/**
	 * Index of the player in the round 12 sessions, used with the Settings.slot(7) player count
	 * and the four playerScores slots.
	 */
	private int currentPlayer;
	private int[] playerScores = new int[4];
	private int bestScore;
	private int bestPlayer;
	/**
	 * Floating score number. popupY is kept shifted left by 8 bits and falls 10 units per
	 * millisecond, so the number rises on screen for popupTime ms.
	 */
	private int popupPoints;
	private int popupY;
	private int popupTime;
	/**
	 * Times of the last three fire presses during flight, oldest first; 0 means empty.
	 */
	private long[] pressTimes = new long[3];
	/**
	 * When the current hint panel opened; step ignores keys on screen 11 for 1000 ms after it.
	 */
	private long hintTime;
	private GameObject[] sparks = new GameObject[5];
	/**
	 * Grade images; finishLevel chooses one with the grade capped at 3.
	 */
	private Image[] rankImages = new Image[4];
	private Image resultImage;
	/**
	 * Menus 19 and 20 take two selections: the first loads and shows the closing image, the second
	 * moves on.
	 */
	private boolean showingEnding;
	private Image endingImage;
	private Image perfectImage;
	private boolean soundsLoaded = false;
	/**
	 * Time budget for steer. step adds the elapsed time and calls steer while the budget is not
	 * negative, taking 100 each time, so steer runs about once per 100 ms. With 30 ms steps the
	 * budget goes 30, -70, -40, -10, 20, -80: one call every fourth step after the first.
	 */
	private int physicsTime;
	/**
	 * Time gathered since the last processed tick. step waits until at least 10 ms have gathered
	 * and then hands the whole amount on as elapsed.
	 */
	private int frameTime = 0;
	private int activeObjects;
	/**
	 * Set by finishLevel when the rank rose, or on the first unlock from level 0; showLevelMenu
	 * then shows the career screen first.
	 */
	private boolean rankUp;
	/**
	 * Glyph strip for the replay clock: indexes 0..9 are the digits and 10 is the colon.
	 */
	private String timeDigits = "0123456789:";
	/**
	 * State of random, shared by level generation, aiming, drawing effects and shake. loadLevel
	 * seeds it from level data, so a theme lays out the same clouds and birds each time;
	 * startLevel reseeds it from the clock afterwards.
	 */
	private int randomSeed = 0;
	/**
	 * Set by keyPressed on a menu screen; step calls selectMenuItem on its next tick.
	 */
	private boolean menuSelected = false;
	/**
	 * The last soft-key command handled; doPendingAction compares it with menuCommand.
	 */
	private Command lastCommand;
	
	public Cannonball()
	{
		// Builds the fixed objects once: soft-key commands, the ball, the sine table, fonts, the
		// wrapped intro text and the sparks.
		commandIcon = Resources.image(2, "r");
		menuCommand = new Command(Resources.text(27), Command.BACK, 1);
		backCommand = new Command(Resources.text(6), Command.BACK, 1);
		selectCommand = new Command(Resources.text(4), Command.OK, 1);
		okCommand = new Command(Resources.text(5), Command.OK, 1);
		ball = new GameObject(1);
		ball.width = 10;
		ball.height = 10;
		// builds a quarter sine wave by rotating a vector in small steps
		int sin = 0;
		int cos = 65536;
		// Each step turns the vector by about 100/65536 radian, so 1024 entries cover about 1.5625
		// radians, just under a quarter turn.
		int step = 100;
		for (int n = 0; n < 1024; n++)
		{
			sineTable[n] = sin;
			// cos is updated first and sin then uses the new cos, which keeps the vector's length
			// close to 65536 over the 1024 steps.
			cos -= sin * step >> 16;
			sin += cos * step >> 16;
		}
		// -1 is no screen, and paint draws nothing for it.
		screen = -1;
		nextScreen = -1;
		smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		textFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		titleFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);
		careerFont = textFont;
		labelFont = titleFont;
		// Title lines are wrapped to the screen width less 10 px on each side.
		introTitle = Screens.wrap(Resources.text(64), GameMIDlet.screenWidth - 20, titleFont);
		// paintIntro starts the title 10 px down and leaves 10 px after it; the remaining 10 px is
		// margin.
		int linesPerPage = (GameMIDlet.screenHeight - 30 - titleFont.getHeight() * introTitle.length) / textFont.getHeight();
		// Splits the intro body into pages of linesPerPage lines, which introStep then shows one
		// by one.
		introPages = Screens.paginate(Resources.text(65), linesPerPage, GameMIDlet.screenWidth - 20, textFont);
		introPage = 0;
		Settings.setItemState(6, 1);
		replayLabel = Resources.text(101);
		// All five sparks exist from the start; land only reactivates them.
		for (int n = 0; n < 5; n++)
		{
			sparks[n] = new GameObject(31);
		}
	}

	protected void onStart()
	{
	}

	protected void onPause()
	{
	}

	protected void onDestroy()
	{
	}

	protected void onShow()
	{
		Screens.turnPage(0);
	}

	protected void onHide()
	{
		// When hidden anywhere but the menu (8) or the career screen (7), asks doPendingAction to
		// return to the main menu.
		if (screen != 8 && screen != 7)
		{
			pendingAction = 2;
			// Normalizes item state 6 to 0 or 1: any nonzero value becomes 1.
			if (Settings.itemState(6) != 0)
			{
				Settings.setItemState(6, 1);
			}
			else
			{
				Settings.setItemState(6, 0);
			}
		}
	}

	private void resetCareer()
	{
		// Opens the career record for writing and closes it without writing a byte, then reloads
		// all career fields from it.
		Settings.writeRecord("career", 1);
		Settings.closeRecord();
		loadRecords();
		Settings.setItemState(6, 1);
	}

	protected void loadRecords()
	{
		try
		{
			// Record layout, kept in step with saveRecords: medal bits, 12 level points,
			// unlockedLevels, then the two shown flags, one byte each. Any exception starts a fresh
			// career. read() itself returns -1 at the end of data instead of throwing.
			DataInputStream stream = Settings.readRecord("career", 1);
			// The low six bits are the career medals.
			int medalBits = stream.read();
			for (int n = 0; n < 12; n++)
			{
				levelPoints[n] = stream.read();
			}
			unlockedLevels = stream.read();
			// Only a byte of exactly 1 reads as true, so the -1 returned at end of data gives
			// false.
			careerCompleteShown = stream.read() == 1;
			allPointsShown = stream.read() == 1;
			Settings.closeRecord();
			for (int n = 0; n < 6; n++)
			{
				// Bit n marks medal n; for example, 5 (binary 101) marks medals 0 and 2.
				careerMedals[n] = (medalBits & 1 << n) > 0;
			}
			// Slot 1 = 0 records a successful load; saveRecords writes only in that case.
			Settings.setSlot(1, 0);
		}
		catch (Exception e)
		{
			// Slot 1 = 1 after a failed load keeps saveRecords from writing until something sets
			// it back to 0.
			Settings.setSlot(1, 1);
			for (int n = 0; n < 12; n++)
			{
				levelPoints[n] = 0;
			}
			unlockedLevels = 0;
			for (int n = 0; n < 6; n++)
			{
				careerMedals[n] = false;
			}
			careerCompleteShown = false;
			allPointsShown = false;
		}
		try
		{
			// Read separately, so a failing career record does not clear the ever-won medals.
			int wonBits = Settings.readRecord("general", 1).read();
			Settings.closeRecord();
			for (int n = 0; n < 6; n++)
			{
				medalsEverWon[n] = (wonBits & 1 << n) > 0;
			}
		}
		catch (Exception e)
		{
			for (int n = 0; n < 6; n++)
			{
				medalsEverWon[n] = false;
			}
		}
	}

	protected void saveRecords()
	{
		try
		{
			// Saves only while slot 1 is 0, as loadRecords leaves it after a successful read.
			if (Settings.slot(1) == 0)
			{
				int medalBits = 0;
				for (int n = 0; n < 6; n++)
				{
					// Written in the order loadRecords reads. Each value takes one byte, so
					// levelPoints and unlockedLevels must stay within 0..255.
					medalBits |= (careerMedals[n] ? 1 : 0) << n;
				}
				DataOutputStream stream = Settings.writeRecord("career", 1);
				stream.write(medalBits);
				for (int n = 0; n < 12; n++)
				{
					stream.write(levelPoints[n]);
				}
				stream.write(unlockedLevels);
				stream.write(careerCompleteShown ? 1 : 0);
				stream.write(allPointsShown ? 1 : 0);
				Settings.closeRecord();
				// The general record is rewritten from medalsEverWon every time the career record
				// is written.
				DataOutputStream generalStream = Settings.writeRecord("general", 1);
				int wonBits = 0;
				for (int n = 0; n < 6; n++)
				{
					wonBits |= (medalsEverWon[n] ? 1 : 0) << n;
				}
				generalStream.write(wonBits);
				Settings.closeRecord();
			}
		}
		catch (Exception e)
		{
		}
	}

	protected void loadIntro()
	{
		// Loads the two intro images and sounds 78 and 88. introStep plays 78 when the closing
		// image appears, and the menus play 88.
		logoImage = Resources.image(3, "r");
		introImage = Resources.image(4, "r");
		Sound.load(78);
		Sound.load(88);
		Resources.closeStreams();
	}

	protected void endIntro()
	{
		// Drops both intro images so they can be collected once the intro is over.
		logoImage = null;
		introImage = null;
	}

	/**
	 * Returns true while the intro should continue. With two pages and no key presses: logo until
	 * 2000 ms, page 0 until 6000, page 1 until 11000, closing image until 16000.
	 */
	protected boolean introStep(int delta, int time)
	{
		// -1 means not started; the first call stamps the logo's end 2000 ms ahead.
		if (introStage == -1)
		{
			introTime = time + 2000;
			introStage = 0;
		}
		// A key press ends the stage at once. The next stage's end is stamped from the same time,
		// so the first page still shows for its full 4000 ms.
		if (introStage == 0 && (introTime < time || introSkip))
		{
			introTime = time + 4000;
			introStage = 1;
			introSkip = false;
		}
		if (introStage == 1 && (introTime < time || introSkip))
		{
			// Moving to stage 2 happens in this same call, before paintIntro draws, so
			// paintIntro never indexes past introPages. The first page shows for 4000 ms, later
			// pages for 5000 ms.
			introTime = time + 5000;
			introPage++;
			if (introPage >= introPages.length)
			{
				introStage = 2;
				// The intro music plays only when slot 0 is 0, the sound-on setting that
				// soundChanged passes to Sound.setOn.
				if (Settings.slot(0) == 0)
				{
					Sound.playMusic(78, 1);
				}
			}
			introSkip = false;
		}
		if (introStage == 2)
		{
			// Without a closing image the intro ends at once.
			if (introImage == null)
			{
				introStage = -1;
				introSkip = false;
				return false;
			}
			if (introTime < time || introSkip)
			{
				// Back to -1, so keyPressed sends keys to the game again and a later intro starts
				// over.
				introStage = -1;
				introSkip = false;
				return false;
			}
		}
		return true;
	}

	/**
	 * Draws the stage chosen by introStep: the logo centred on white, then the red title and white
	 * page text on grey, then the closing image on grey.
	 */
	protected void paintIntro(Graphics graphics)
	{
		if (introStage == 0)
		{
			graphics.setClip(0, 0, GameMIDlet.screenWidth, GameMIDlet.screenHeight);
			graphics.setColor(0xffffff);
			graphics.fillRect(0, 0, GameMIDlet.screenWidth, GameMIDlet.screenHeight);
			if (logoImage != null)
			{
				graphics.drawImage(logoImage, GameMIDlet.screenWidth >> 1, GameMIDlet.screenHeight >> 1, Graphics.HCENTER | Graphics.VCENTER);
			}
		}
		else
		{
			if (introStage == 1)
			{
				graphics.setClip(0, 0, GameMIDlet.screenWidth, GameMIDlet.screenHeight);
				graphics.setColor(0x6d6666);
				graphics.fillRect(0, 0, GameMIDlet.screenWidth, GameMIDlet.screenHeight);
				graphics.setColor(0xff0000);
				graphics.setFont(titleFont);
				// The title starts 10 px from the top and each line advances by the font height.
				// The page text follows after a 10 px gap, as the page size computed in the
				// constructor assumes.
				int lineY = 10;
				for (int n = 0; n < introTitle.length; n++)
				{
					graphics.drawString(introTitle[n], GameMIDlet.screenWidth / 2, lineY, Graphics.HCENTER | Graphics.TOP);
					lineY += titleFont.getHeight();
				}
				lineY += 10;
				graphics.setColor(0xffffff);
				graphics.setFont(textFont);
				for (int n = 0; n < introPages[introPage].length; n++)
				{
					graphics.drawString(introPages[introPage][n], GameMIDlet.screenWidth / 2, lineY, Graphics.HCENTER | Graphics.TOP);
					lineY += textFont.getHeight();
				}
				return;
			}
			if (introStage == 2)
			{
				graphics.setClip(0, 0, GameMIDlet.screenWidth, GameMIDlet.screenHeight);
				graphics.setColor(0x6d6666);
				graphics.fillRect(0, 0, GameMIDlet.screenWidth, GameMIDlet.screenHeight);
				if (introImage != null)
				{
					graphics.drawImage(introImage, GameMIDlet.screenWidth / 2, GameMIDlet.screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
				}
			}
		}
	}

	private void loadStep()
	{
		// Counts and repaints only on the loading screens 0 and 6. Loads made elsewhere, such as a
		// medal image during play, add no progress and cause no repaint.
		if (screen == 0 || screen == 6)
		{
			loadProgress++;
			paintNow();
		}
	}

	private Image loadImage(int id)
	{
		// Loads the image and advances the progress bar by one.
		Image image = Resources.image(id, "r");
		loadStep();
		return image;
	}

	private void loadMedalImages()
	{
		for (int n = 0; n < 6; n++)
		{
			// Skips medals already in memory, so calls after the first cost nothing.
			if (medalImages[n] == null)
			{
				medalImages[n] = loadImage(MEDAL_IMAGE_IDS[n]);
			}
		}
	}

	private void freeCareerTexts()
	{
		for (int n = 0; n < 6; n++)
		{
			// Drops the wrapped career texts; step case 6 builds them again with the current
			// medals on the next visit.
			medalTexts[n] = null;
		}
		lockedText = null;
		lockedLabel = null;
		careerPages = null;
	}

	private void loadSounds()
	{
		// Sounds load once per run; later calls return at once.
		if (soundsLoaded)
		{
			return;
		}
		Sound.load(79);
		Sound.load(81);
		Sound.load(82);
		Sound.load(83);
		Sound.load(84);
		Sound.load(85);
		Sound.load(86);
		Sound.load(87);
		Sound.load(-1);
		Sound.load(-1);
		Sound.load(-1);
		Sound.load(-1);
		Sound.load(-1);
		Sound.load(-1);
		Sound.load(-1);
		Sound.load(-1);
		Sound.load(-1);
		Sound.load(-1);
		Sound.load(-1);
		Sound.load(-1);
		Sound.load(-1);
		Sound.load(-1);
		Sound.load(-1);
		Resources.closeStreams();
		soundsLoaded = true;
	}

	// parts: 1 = game images, 2 = level data, 4 = medal images
	private void startLoading(int parts)
	{
		// Sums the loads the next calls will make so the bar can fill to the end; parts with
		// nothing to load add nothing.
		loadTotal = 0;
		if ((parts & 1) > 0 && !imagesLoaded)
		{
			loadTotal += 61;
		}
		if ((parts & 4) > 0 && medalImages[0] == null)
		{
			// 6 matches the six images loadMedalImages loads when none are present.
			loadTotal += 6;
		}
		if ((parts & 2) > 0)
		{
			// 3 matches the three loadStep calls in loadLevel.
			loadTotal += 3;
		}
		loadProgress = 0;
		// Paints once with progress 0 so the bar appears before the first load.
		paintNow();
	}

	private void loadGameImages()
	{
		// Medal images come first. imagesLoaded is set only after the last image, so a partial
		// load is not taken as complete.
		loadMedalImages();
		cloudImage = loadImage(12);
		stormCloudImage = loadImage(13);
		hillsImage = loadImage(14);
		hillsTopImage = loadImage(15);
		farGroundImage = loadImage(16);
		groundImage = loadImage(17);
		for (int n = 0; n < 7; n++)
		{
			boostImages[n] = loadImage(18 + n);
		}
		for (int n = 0; n < 7; n++)
		{
			flyImages[n] = loadImage(25 + n);
		}
		spinImage = loadImage(32);
		rollImage = loadImage(33);
		stuckImage = loadImage(34);
		netImage = loadImage(35);
		towerTopImage = loadImage(36);
		brickImage = loadImage(37);
		brickAltImage = loadImage(38);
		cannonBaseImage = loadImage(39);
		birdImage = loadImage(40);
		birdFlapImage = loadImage(41);
		birdHitImage = loadImage(42);
		haystackImage = loadImage(43);
		goalImage = loadImage(44);
		bigGoalImage = loadImage(45);
		boxImage = loadImage(46);
		glassImage = loadImage(47);
		brokenGlassImage = loadImage(48);
		cartImage = loadImage(49);
		balloonImage = loadImage(50);
		smokeImage = loadImage(51);
		puffImage = loadImage(52);
		puffAltImage = loadImage(53);
		helicopterImage = loadImage(55);
		rocketImage = loadImage(56);
		flameImage = loadImage(57);
		flameAltImage = loadImage(58);
		basketImage = loadImage(59);
		canopyImage = loadImage(60);
		for (int n = 0; n < 10; n++)
		{
			digitImages[n] = loadImage(62 + n);
		}
		rankImages[0] = loadImage(72);
		rankImages[1] = loadImage(73);
		rankImages[2] = loadImage(74);
		rankImages[3] = loadImage(75);
		imagesLoaded = true;
		Resources.closeStreams();
	}

	private void onLeaveGame()
	{
	}

	private void loadLevel(int theme, int level)
	{
		// objects of medals not yet earned stay hidden in the bonus theme and in early levels
		int bonusTheme = theme == 0 ? 1 : 0;
		int hideStorm = bonusTheme != 0 && !medalsEverWon[0] ? 1 : 0;
		// At level 3, for example, flocks show (the level is at least 2), but rockets, balloons,
		// helicopters and baskets stay hidden. Storm clouds have no level limit.
		int hideFlock = bonusTheme != 0 && !medalsEverWon[1] || level < 2 ? 1 : 0;
		int hideRocket = bonusTheme != 0 && !medalsEverWon[2] || level < 4 ? 1 : 0;
		int hideBalloon = bonusTheme != 0 && !medalsEverWon[3] || level < 5 ? 1 : 0;
		int hideHelicopter = bonusTheme != 0 && !medalsEverWon[4] || level < 6 ? 1 : 0;
		int hideBasket = bonusTheme != 0 && !medalsEverWon[5] || level < 9 ? 1 : 0;
		try
		{
			// Level file layout: one skipped byte, then a table of 2-byte offsets, one per theme.
			// Each offset counts from just past its own entry, as the skip after readShort shows.
			DataInputStream stream = Resources.data(-2147483559, "r");
			stream.read();
			stream.skip(2 * theme);
			stream.skip(stream.readShort());
			int lowColor = stream.readInt();
			int midColor = stream.readInt();
			int highColor = stream.readInt();
			// Each colour is packed as 0xRRGGBB and split into its components.
			skyColorLow = new int[]{lowColor >> 16 & 0xff, lowColor >> 8 & 0xff, lowColor & 0xff};
			skyColorMid = new int[]{midColor >> 16 & 0xff, midColor >> 8 & 0xff, midColor & 0xff};
			skyColorHigh = new int[]{highColor >> 16 & 0xff, highColor >> 8 & 0xff, highColor & 0xff};
			// A fixed seed from the level data gives the same clouds and birds on every load of
			// the theme.
			setSeed(stream.readShort() & 0xffff);
			int cloudCount = stream.read();
			int cloudSpacing = stream.read();
			int birdChance = stream.read();
			int objectCount = stream.read();
			// The generated clouds and birds fill the first cloudCount slots in order of x; the
			// level objects are merged in after them.
			obstacles = new GameObject[objectCount + cloudCount];
			int cloudX = 0;
			int n;
			for (n = 0; n < cloudCount; n++)
			{
				// Spaced evenly every cloudSpacing px. Each is a bird with birdChance percent
				// probability; for example, 25 gives a bird when random(100) returns 0..24.
				cloudX += cloudSpacing;
				int isBird = random(100) < birdChance ? 1 : 0;
				int speedX = 0;
				int speedY = 0;
				boolean active = false;
				boolean background = false;
				int y;
				int type;
				int width;
				int height;
				if (isBird != 0)
				{
					// Birds fly at 50..249 px and clouds sit at 150..299 px.
					y = random(200) + 50;
					type = 3;
					width = birdImage.getWidth();
					height = birdImage.getHeight();
					speedX = -512000;
					active = true;
				}
				else
				{
					y = random(150) + 150;
					type = 2;
					width = cloudImage.getWidth();
					height = cloudImage.getHeight();
					// Clouds are inactive and drawn behind the ball, so update never collides with
					// them.
					background = true;
				}
				GameObject obstacle = new GameObject(type);
				obstacle.setPosition(cloudX + width / 2, y);
				obstacle.width = width;
				obstacle.height = height;
				obstacle.speedX = speedX;
				obstacle.speedY = speedY;
				obstacle.active = active;
				obstacle.background = background;
				obstacles[n] = obstacle;
			}
			loadStep();
			int insertPos = 0;
			int count = n;
			for (int k = 0; k < objectCount; k++)
			{
				int type = stream.read();
				// Object positions are stored in units of 4 px, x as a signed short and y as an
				// unsigned byte.
				int x = stream.readShort() * 4;
				int y = stream.read() * 4;
				int width = 0;
				int height = 0;
				int speedX = 0;
				int speedY = 0;
				boolean active = false;
				boolean background = false;
				switch (type)
				{
					case 11:
						width = birdImage.getWidth() * 2;
						height = birdImage.getHeight() * 2;
						speedX = -512000;
						active = true;
						if (hideFlock != 0)
						{
							// A hidden object becomes type 0. It keeps its slot and width for the
							// window logic, but no case in collide or drawObstacles matches it.
							type = 0;
						}
						break;
					case 12:
						width = stormCloudImage.getWidth();
						height = stormCloudImage.getHeight();
						active = true;
						if (hideStorm != 0)
						{
							type = 0;
						}
						break;
					case 13:
						// The extra 50 px cover the line drawObstacles draws 50 px to the right of
						// the rocket, so the object stays in the window while that line is
						// visible.
						width = rocketImage.getWidth() + 50;
						height = rocketImage.getHeight();
						active = true;
						if (hideRocket != 0)
						{
							type = 0;
						}
						break;
					case 14:
						width = basketImage.getWidth();
						height = basketImage.getHeight();
						speedY = -512000;
						active = true;
						if (hideBasket != 0)
						{
							type = 0;
						}
						break;
					case 15:
						width = balloonImage.getWidth();
						height = balloonImage.getHeight();
						active = true;
						if (hideBalloon != 0)
						{
							type = 0;
						}
						break;
					case 16:
						width = helicopterImage.getWidth();
						height = helicopterImage.getHeight();
						speedY = 512000;
						active = true;
						if (hideHelicopter != 0)
						{
							type = 0;
						}
						break;
					default:
						break;
				}
				GameObject obstacle = new GameObject(type);
				obstacle.setPosition(x + width / 2, y);
				obstacle.width = width;
				obstacle.height = height;
				obstacle.speedX = speedX;
				obstacle.speedY = speedY;
				obstacle.active = active;
				// obstacle.timer is read as the animation timer when drawing; a random start keeps
				// identical objects out of step.
				obstacle.timer = random(65536);
				obstacle.background = background;
				// keeps the list sorted by left edge
				while (obstacles[insertPos] != null)
				{
					// insertPos carries over from the previous object, so the file must list level
					// objects by increasing left edge for this merge to keep the array ordered.
					// Example: with clouds at left edges 100, 200 and 300, a new object at 250
					// stops at insertPos 2, and the loop below moves the tail up one slot, leaving
					// slot 2 empty. On equal edges the new object goes first.
					if (obstacles[insertPos].pixelX() - obstacles[insertPos].width / 2 < x - width / 2)
					{
						insertPos++;
						continue;
					}
					// Moves slots insertPos..count-1 up by one, leaving obstacles[insertPos] null
					// so the while loop ends.
					for (int shift = count; shift > insertPos; shift--)
					{
						obstacles[shift] = obstacles[shift - 1];
						obstacles[shift - 1] = null;
					}
				}
				obstacles[insertPos++] = obstacle;
				// count is the number of filled slots, which marks the end of the tail the shift
				// moves.
				count++;
			}
			loadStep();
			int landingCount = stream.read();
			landings = new GameObject[landingCount];
			for (int k = 0; k < landingCount; k++)
			{
				// Landings rest at y 5; goals are raised 15 or 20 px more.
				int y = 5;
				int width = 0;
				int height = 0;
				int state = 0;
				boolean active = false;
				boolean background = true;
				int type = stream.read();
				int x = stream.readShort() * 4;
				switch (type)
				{
					case 21:
						width = haystackImage.getWidth();
						height = haystackImage.getHeight();
						active = true;
						break;
					case 22:
						width = goalImage.getWidth();
						height = goalImage.getHeight();
						y += 15;
						active = true;
						break;
					case 23:
						width = bigGoalImage.getWidth();
						height = bigGoalImage.getHeight();
						y += 20;
						active = true;
						break;
					case 24:
						// Four panes 14 px apart make the object 42 px wider than one pane.
						width = glassImage.getWidth() + 42;
						height = glassImage.getHeight();
						state = 0;
						active = true;
						break;
					case 25:
					{
						width = boxImage.getWidth();
						height = boxImage.getHeight();
						active = true;
						// One type 25 record fills three slots: the two boxes stored here plus the
						// one stored after the switch, so landingCount in the file counts all
						// three. They form a stack: the second box sits on the ground 10 px left
						// of the third, and the first sits 8 px higher between them.
						GameObject firstBox = new GameObject(type);
						firstBox.setPosition(x - width / 2 - 5, y + 8);
						firstBox.width = width;
						firstBox.height = height;
						firstBox.active = active;
						landings[k++] = firstBox;
						GameObject secondBox = new GameObject(type);
						secondBox.setPosition(x - width / 2 - 10, y);
						secondBox.width = width;
						secondBox.height = height;
						secondBox.active = active;
						landings[k++] = secondBox;
						break;
					}
					case 26:
						width = cartImage.getWidth();
						height = cartImage.getHeight();
						active = true;
						// The cart is drawn in front of the ball; the other landings are drawn
						// behind it.
						background = false;
						break;
					default:
						break;
				}
				GameObject landing = new GameObject(type);
				landing.setPosition(x - width / 2, y);
				landing.width = width;
				landing.height = height;
				landing.active = active;
				landing.state = state;
				landing.background = background;
				landings[k] = landing;
			}
			loadStep();
		}
		catch (IOException e)
		{
		}
		// Created after the file read, so these exist even if reading failed part way; update
		// reads rocket.width for its off-screen test.
		looseRotor = new GameObject(4);
		looseRotor.active = false;
		rocket = new GameObject(13);
		rocket.active = false;
		rocket.width = rocketImage.getWidth();
		levelLoaded = true;
	}

	private void startLevel(boolean replay)
	{
		// screen is set to 0 while loading so loadStep counts and paints. It is put back after
		// loading, and step applies nextScreen afterwards.
		int previousScreen = screen;
		screen = 0;
		int parts = 2;
		if (!imagesLoaded)
		{
			startLoading(parts | 1 | 4);
			loadGameImages();
		}
		else
		{
			startLoading(parts);
		}
		Settings.setItemState(6, 0);
		int theme = 0;
		// Level index to scenery theme: 0 gives 1, 1..3 give 2, 4..5 give 3, 6..8 give 4, 9..11
		// give 5, and 12 gives the bonus theme 0.
		switch (Settings.slot(6))
		{
			case 0:
				theme = 1;
				break;
			case 1:
			case 2:
			case 3:
				theme = 2;
				break;
			case 4:
			case 5:
				theme = 3;
				break;
			case 6:
			case 7:
			case 8:
				theme = 4;
				break;
			case 9:
			case 10:
			case 11:
				theme = 5;
				break;
			case 12:
				theme = 0;
				break;
			default:
				break;
		}
		loadLevel(theme, Settings.slot(6));
		screen = previousScreen;
		replaying = replay;
		// State 3 lasts until fire sets 2.
		ball.state = 3;
		if (!replaying && Settings.slot(6) != 12)
		{
			nextScreen = 9;
			String text = Resources.text(LEVEL_NAME_IDS[Settings.slot(6)]).toUpperCase() + "\\n\\n"
					+ Resources.text(LEVEL_GOAL_IDS[Settings.slot(6)]);
			int margin = 10;
			int top = margin * 2;
			// The panel is inset 10 px at the sides and 20 px at top and bottom; step moves to
			// aiming when it is closed.
			Screens.openPanel(margin, top, GameMIDlet.screenWidth - margin * 2, GameMIDlet.screenHeight - top * 2, 255, 1, -1);
			Screens.setText(text);
		}
		else
		{
			// In replay the fire() call below replaces screen 9 with 3 straight away, so this
			// panel shows only for the Settings.slot(6) == 12 round.
			nextScreen = 9;
			// Text 109 takes the player's number, counting from 1.
			String[] args = {String.valueOf(currentPlayer + 1)};
			String text = Resources.text(50).toUpperCase() + "\\n\\n" + Resources.text(109, args);
			int margin = 10;
			int top = margin * 2;
			Screens.openPanel(margin, top, GameMIDlet.screenWidth - margin * 2, GameMIDlet.screenHeight - top * 2, 255, 1, -1);
			Screens.setText(text);
		}
		firePresses = 0;
		boostFuel = 4000;
		firstObstacle = 0;
		endObstacle = 0;
		firstLanding = 0;
		endLanding = 0;
		// Reseeds from the clock after loadLevel's fixed seed, so the aim start and effects vary
		// between plays while the layout does not.
		setSeed((int) System.currentTimeMillis());
		// random(63488) gives 0..63487, so the aim starts in 1024..64511, inside the sweep bounds
		// used by update.
		aimAngle = 1024 + random(63488);
		aimSpeed = random(2) == 0 ? 20 : -20;
		lightningActive = false;
		wobbleTime = 0;
		smokeCount = 0;
		for (int n = 0; n < 10; n++)
		{
			puffLife[n] = 0;
		}
		pendingPuffs = 0;
		puffDelay = 0;
		cameraX = 0;
		cameraY = 0;
		goalReached = false;
		if (replaying)
		{
			// The replay starts from the saved aim and the first kept path sample.
			aimAngle = replayAngle;
			replayTime = 0;
			pathIndex = pathStart & 0xff;
			// Sample i was taken (i - 1) * 256 ms after the shot, since sample 1 is the launch
			// point; for example, pathStart 1 gives flightTime 0.
			flightTime = (pathStart - 1) * 256;
			pathTick = 0;
			// finds the first recorded event after the start of the kept path
			int nextTime = 0;
			int nextEvent = -1;
			// Walks the ring event by event from eventStart, using each event's type to find the
			// next one, and stops at the zero end mark. It keeps the earliest event later than
			// flightTime, or -1 if there is none.
			for (int pos = eventStart; pos < eventStart + 128; pos += 2 + eventArgCount(events[pos + 1 & 0x7f]))
			{
				int time = events[pos & 0x7f];
				if (time == 0)
				{
					break;
				}
				if (time > flightTime && (nextEvent == -1 || time < nextTime))
				{
					nextEvent = pos;
					nextTime = time;
				}
			}
			eventWrite = nextEvent;
			// With replaying set, fire only sets the launch speed and switches to screen 3,
			// keeping the recorded path and events.
			fire();
			currentMusic = -1;
			if (Settings.slot(0) == 0)
			{
				Sound.stopMusic();
			}
		}
		else
		{
			distanceScore = 0;
			int music = -1;
			// Levels 0..5 and 6..11 share the same six tracks in order; level 12 has its own.
			switch (Settings.slot(6))
			{
				case 0:
				case 6:
					music = 81;
					break;
				case 1:
				case 7:
					music = 82;
					break;
				case 2:
				case 8:
					music = 83;
					break;
				case 3:
				case 9:
					music = 84;
					break;
				case 4:
				case 10:
					music = 85;
					break;
				case 5:
				case 11:
					music = 86;
					break;
				case 12:
					music = 87;
					break;
				default:
					break;
			}
			currentMusic = music;
			if (Settings.slot(0) == 0)
			{
				Sound.stopMusic();
				Sound.playMusic(music, -1);
			}
			distanceScore = 0;
			bonusScore = 0;
			landingScore = 0;
			totalScore = 0;
		}
		// The counters are cleared last so that presses made during loading do not act on the new
		// level.
		physicsTime = 0;
		firePresses = 0;
		upPresses = 0;
		downPresses = 0;
		fireHeld = false;
		for (int n = 0; n < 5; n++)
		{
			sparks[n].active = false;
		}
	}

	private void fire()
	{
		// Screen 3 starts on the next step.
		ball.state = 2;
		nextScreen = 3;
		// aimAngle counts 65536 to a quarter turn. Dividing by 64 maps it onto the 1024-step
		// quarter used by sine. Example: 32768 becomes 512, which is 45 degrees.
		int angle = aimAngle * 4096 / 262144;
		// At 45 degrees both sine and cosine are near 46341, so with power 2000000 both speeds
		// come to about 1414000.
		int power = 2000000;
		int speedX = (int) ((long) cosine(angle) * power / 65536L);
		int speedY = (int) ((long) sine(angle) * power / 65536L);
		ball.speedX = speedX;
		ball.speedY = speedY;
		replayAngle = aimAngle;
		if (!replaying)
		{
			flightTime = 0;
			pathTick = 0;
			// A fresh shot clears the event ring and the path; a replay keeps them.
			eventWrite = 0;
			eventStart = 0;
			pathIndex = 0;
			pathStart = 1;
			int startX = ball.pixelX();
			int startY = ball.pixelY();
			// stores a point one step behind the cannon so the path has a tangent at its start
			ball.speedX = -speedX;
			ball.speedY = -speedY;
			ball.move(256);
			// Index 0 holds the point 256 ms behind the cannon and index 1 the launch point, which
			// pathStart 1 marks as the replay's start.
			pathX[pathIndex] = (short) ball.pixelX();
			pathY[pathIndex] = (short) ball.pixelY();
			ball.setPosition(startX, startY);
			ball.speedX = speedX;
			ball.speedY = speedY;
			pathIndex++;
			pathX[pathIndex] = (short) startX;
			pathY[pathIndex] = (short) startY;
			pathIndex++;
			if (Settings.slot(0) == 0)
			{
				Sound.playEffect(-1, 1);
			}
		}
		physicsTime = 0;
		fireHeld = false;
		// Five puffs of muzzle smoke, one every 100 ms.
		pendingPuffs = 5;
		puffDelay = 0;
		// Clears the press history so the hint counts only presses made after launch.
		for (int n = 0; n < pressTimes.length; n++)
		{
			pressTimes[n] = 0L;
		}
	}

	private void awardMedal(int medal, int points)
	{
		// Screen 4 runs the medal sequence in step. In a replay, or with medals hidden, the
		// sequence starts at stage 1 with 300 ms already counted, so only a short white flash
		// shows.
		nextScreen = 4;
		if (showMedals && !replaying)
		{
			medalIndex = medal;
			medalStage = 0;
			medalTime = 0;
			medalShown = false;
		}
		else
		{
			medalStage = 1;
			medalTime = 300;
		}
		// Shown in the medal frame by paint; replayed medals pass 0.
		medalPoints = points;
		// Medals won in the Settings.slot(6) == 12 round are not kept.
		if (Settings.slot(6) != 12)
		{
			careerMedals[medal] = true;
			medalsEverWon[medal] = true;
		}
	}

	private void startPuffs()
	{
		// Three smoke sprites and five new puffs, the first on the next update.
		smokeCount = 3;
		pendingPuffs = 5;
		puffDelay = 0;
	}

	private void land(int points, int state, boolean stop)
	{
		// Only a call made in flight arms the end delay and the shake; a later landing on screen 5
		// leaves them alone.
		if (screen == 3)
		{
			endDelay = 3000;
			shakeTime = 400;
		}
		nextScreen = 5;
		ball.state = state;
		// Only the first scoring landing counts; for example, boxes give 400 and a haystack hit
		// after them adds nothing.
		if (points > 0 && landingScore == 0)
		{
			landingScore += points;
			popupPoints = points;
			// Kept << 8 for the smooth rise in update. World y grows upward, so it is subtracted
			// from GameMIDlet.screenHeight, as everywhere in drawing.
			popupY = GameMIDlet.screenHeight - (ball.pixelY() - cameraY) << 8;
			popupTime = 1000;
		}
		if (stop)
		{
			ball.speedX = 0;
			ball.speedY = 0;
			ball.accelX = 0;
			ball.accelY = 0;
		}
		// screen still holds the old value here, because nextScreen takes effect only in the next
		// step. A landing that does not stop the ball is therefore recorded only from flight,
		// while a stopping one is recorded from either screen.
		if (!replaying && (stop || screen != 5))
		{
			trimEvents();
			// Type 1 event: time and type, then state, position, speed and acceleration, the 7
			// values eventArgCount expects. The zero after it is written without advancing
			// eventWrite, so the next event overwrites it.
			events[eventWrite++ & 0x7f] = flightTime;
			events[eventWrite++ & 0x7f] = 1;
			events[eventWrite++ & 0x7f] = ball.state;
			events[eventWrite++ & 0x7f] = ball.x;
			events[eventWrite++ & 0x7f] = ball.y;
			events[eventWrite++ & 0x7f] = ball.speedX;
			events[eventWrite++ & 0x7f] = ball.speedY;
			events[eventWrite++ & 0x7f] = ball.accelX;
			events[eventWrite++ & 0x7f] = ball.accelY;
			events[eventWrite & 0x7f] = 0;
		}
		for (int n = 0; n < 10; n++)
		{
			puffLife[n] = 0;
		}
		pendingPuffs = 0;
		for (int n = 0; n < 10; n++)
		{
			// Puffs scatter within 15 px of a point one ball width right of the ball's centre, and
			// from 5 px below to 4 px above its centre.
			puffX[n] = ball.pixelX() + ball.width + random(31) - 15;
			puffY[n] = ball.pixelY() - 5 + random(10) << 10;
			// Lives of 1000 + 50 n ms, from 1000 to 1450, so the later puffs start moving and
			// showing later.
			puffLife[n] = 1000 + 1000 * n / 20;
		}
		smokeCount = 3;
		for (int n = 0; n < 5; n++)
		{
			sparks[n].active = true;
			// Start offsets of 0..499 make the sparks end at different times; update turns each
			// one off once sparks[n].timer reaches 1000.
			sparks[n].timer = random(1000) / 2;
			sparks[n].x = ball.x;
			sparks[n].y = ball.y;
			// Sparks keep the ball's forward speed, give or take 3000 << 8, start upward at
			// 2000..4000 << 8, and fall with gravity -700.
			sparks[n].speedX = ball.speedX + (random(6001) - 3000 << 8);
			sparks[n].speedY = random(2001) + 2000 << 8;
			sparks[n].accelY = -700;
		}
		fireHeld = false;
	}

	public void step(int delta, int time)
	{
		// Applies the pending screen before anything else and drops fire presses meant for the old
		// screen.
		if (screen != nextScreen)
		{
			firePresses = 0;
			screen = nextScreen;
		}
		// Menus run on every call, without the 10 ms gathering below.
		if (screen == 8)
		{
			Screens.turnPage(0);
			if (menuSelected)
			{
				selectMenuItem();
				menuSelected = false;
			}
			Menu.step(delta, time);
			return;
		}
		frameTime += delta;
		if (frameTime < 10)
		{
			return;
		}
		int elapsed = frameTime;
		frameTime = 0;
		// Panels handle their own presses in the switch below; on other screens each fire press
		// goes to onFire.
		if (screen != 9 && screen != 10 && screen != 11)
		{
			while (firePresses > 0)
			{
				firePresses--;
				onFire();
			}
			if (screen == 3)
			{
				// Releasing fire drops boost to plain flight and restarts ball.timer, which
				// drawBall uses to blink the boost frames. Holding fire again resumes boost while
				// fuel is left.
				if (!fireHeld && ball.state == 1)
				{
					ball.state = 2;
					ball.timer = 0;
				}
				if (fireHeld && ball.state == 2 && boostFuel > 0)
				{
					ball.state = 1;
				}
			}
		}
		switch (screen)
		{
			case 0:
				// The first step on screen 0 only loads the images and returns; the level starts
				// on the next step.
				if (!imagesLoaded)
				{
					startLoading(1 | 4);
					loadGameImages();
					return;
				}
				loadSounds();
				startLevel(false);
				// menuCommand is added once the level is set up.
				FullScreenCanvas.addSoftKey(menuCommand, commandIcon);
				break;
			case 1:
			case 3:
			case 5:
				physicsTime += elapsed;
				// As described at physicsTime, steer runs about every 100 ms while update runs on
				// every tick.
				while (physicsTime >= 0)
				{
					steer();
					physicsTime -= 100;
				}
				update(elapsed, time);
				break;
			case 4:
				// medalTime pauses at stage 2, the one frame in which the medal image may still be
				// loading.
				if (medalStage != 2)
				{
					medalTime += elapsed;
				}
				// Normal sequence: stage 0 until 300 ms and a paint, stage 1 (white) until 500,
				// stage 2 for one painted frame, stage 3 after the image loads, and play resumes
				// at 1500.
				if (medalShown && medalTime >= 1500)
				{
					nextScreen = 3;
					break;
				}
				if (medalShown && medalTime >= 500)
				{
					if (medalStage == 2)
					{
						if (medalImages[medalIndex] == null)
						{
							medalImages[medalIndex] = loadImage(MEDAL_IMAGE_IDS[medalIndex]);
							Resources.closeStreams();
						}
						medalStage = 3;
					}
					if (medalStage == 1)
					{
						medalStage = 2;
					}
					medalShown = false;
					// When medals are hidden or a replay runs, play resumes as soon as stage 1 has
					// shown for 200 ms.
					if (showMedals && !replaying)
					{
						break;
					}
					nextScreen = 3;
					medalStage = 1;
					break;
				}
				if (medalShown && medalTime >= 300)
				{
					medalStage = 1;
					medalShown = false;
				}
				break;
			case 6:
			{
				// Screen 6 builds the career screen in one step: it loads the medal and arrow
				// images, wraps the texts and splits the medal boxes into pages, then moves to
				// screen 7.
				startLoading(4);
				if (arrowImage == null)
				{
					loadTotal++;
					arrowImage = loadImage(0);
				}
				loadMedalImages();
				Resources.closeStreams();
				nextScreen = 7;
				Screens.startList(0, null, 66, 0, 0, 0, -1, -1);
				// All boxes use medal 0's size, so all medal images are expected to match it.
				int medalWidth = medalImages[0].getWidth();
				int medalHeight = medalImages[0].getHeight();
				// Text column width: the screen width less 10 px margins on each side, the icon
				// and a 4 px gap.
				int textWidth = GameMIDlet.screenWidth - (20 + medalWidth + 4);
				for (int n = 0; n < 6; n++)
				{
					medalTexts[n] = Screens.wrap(Resources.text(MEDAL_TEXT_IDS[n]), textWidth, careerFont);
				}
				lockedText = Screens.wrap(Resources.text(78), textWidth, careerFont);
				lockedLabel = Resources.text(79);
				// Summary lines per page leave room for the arrows and soft keys; for example, a
				// 208 px screen and a 13 px font give 172 / 13 = 13 lines.
				int linesPerPage = (GameMIDlet.screenHeight - 6 - 14 - 16) / careerFont.getHeight();
				careerPages = Screens.paginate(Resources.text(80, new String[]{String.valueOf(totalPoints()), Resources.text(RANK_IDS[rank()])}), linesPerPage, GameMIDlet.screenWidth - 10,
						careerFont);
				careerSection = 0;
				careerPage = 0;
				pageCount = 0;
				// splits the medal boxes into pages that fit the screen
				int pageY = 0;
				// Each box is as tall as the larger of the icon height + 7 and its text height +
				// 6, with 3 px between boxes. A box that would pass careerAreaHeight closes the
				// page, and medal-- makes the loop try that medal again on the next page. For
				// example, 60 px boxes in 140 px fill to 60, then to 123, and the third starts a
				// new page.
				int medal;
				for (medal = 0; medal < 6; medal++)
				{
					String[] lines;
					if (careerMedals[medal])
					{
						lines = medalTexts[medal];
					}
					else
					{
						lines = lockedText;
					}
					pageY += Math.max(medalHeight + 7, 6 + careerFont.getHeight() * lines.length);
					if (pageY <= careerAreaHeight)
					{
						pageLastMedal[pageCount] = medal;
						pageHeight[pageCount] = pageY;
						pageY += 3;
					}
					else
					{
						pageCount++;
						medal--;
						pageY = 0;
					}
				}
				// The loop ends with medal at 6; this closes the last page with medal 5 and
				// removes its trailing 3 px gap.
				medal--;
				pageLastMedal[pageCount] = medal;
				pageY -= 3;
				pageHeight[pageCount] = pageY;
				pageCount++;
				break;
			}
			case 7:
			{
				canScrollDown = true;
				canScrollUp = true;
				// Up stops at the first summary page and down at the last medal page.
				if (careerSection == 0 && careerPage == 0)
				{
					canScrollUp = false;
				}
				if (careerSection == 1 && careerPage == pageCount - 1)
				{
					canScrollDown = false;
				}
				if (upPresses > 0)
				{
					upPresses--;
					if (canScrollUp)
					{
						careerPage--;
						// Going up from the first medal page lands on the last summary page; going
						// down past the last summary page opens medal page 0.
						if (careerPage < 0)
						{
							careerSection--;
							careerPage = careerPages.length - 1;
						}
					}
				}
				if (downPresses > 0)
				{
					downPresses--;
					if (canScrollDown)
					{
						careerPage++;
						if (careerSection == 0 && careerPage >= careerPages.length)
						{
							careerSection++;
							careerPage = 0;
						}
					}
				}
				break;
			}
			case 9:
			case 10:
			case 11:
				// A hint panel ignores keys for 1000 ms after it opens, so a press meant for the
				// ball does not close it.
				if (screen == 11 && System.currentTimeMillis() < hintTime + 1000L)
				{
					upPresses = 0;
					downPresses = 0;
					firePresses = 0;
					break;
				}
				if (upPresses > 0)
				{
					upPresses--;
					Screens.turnPage(-1);
				}
				if (downPresses > 0)
				{
					downPresses--;
					// Down on the last page closes the panel: screen 9 goes to aiming, 10 to the
					// results and 11 back to flight.
					if (Screens.onLastPage())
					{
						Screens.closePanel();
						if (screen == 9)
						{
							nextScreen = 1;
						}
						else if (screen == 10)
						{
							showResults();
						}
						else if (screen == 11)
						{
							nextScreen = 3;
						}
					}
					else
					{
						Screens.turnPage(1);
					}
				}
				if (firePresses > 0)
				{
					firePresses--;
					if (Screens.onLastPage())
					{
						Screens.closePanel();
						// Clears the press history so that closing a hint does not count toward
						// the next one.
						for (int n = 0; n < pressTimes.length; n++)
						{
							pressTimes[n] = 0L;
						}
						if (screen == 9)
						{
							nextScreen = 1;
							break;
						}
						if (screen == 10)
						{
							showResults();
							break;
						}
						if (screen == 11)
						{
							nextScreen = 3;
						}
						break;
					}
					Screens.turnPage(1);
				}
				break;
			default:
				break;
		}
	}

	private void steer()
	{
		// Called about every 100 ms from step. It sets gravity and, while boosting or wobbling, an
		// acceleration that turns the velocity by the chosen angle over the next 100 ms.
		if (screen == 3 || screen == 5)
		{
			if (ball.state == 1 || ball.state == 2)
			{
				ball.accelY = -700;
				// The rocket carry cancels gravity.
				if (rocketTime > 0)
				{
					ball.accelY = 0;
				}
				ball.accelX = 0;
			}
			if (screen == 3 && ball.state == 1 || wobbleTime > 0)
			{
				int speedX = ball.speedX;
				int speedY = ball.speedY;
				int pixelX = speedX >> 8;
				int pixelY = speedY >> 8;
				int turn = 0;
				// Boost turns the path upward only while speedX * 5 > speedY, that is, no steeper
				// than about 79 degrees, and while the speed shifted right by 8 exceeds about
				// 3135, the square root of 9830400. When boost fails these tests while fire is
				// held, it is cut.
				if (ball.state == 1 && speedX * 5 > speedY && pixelX * pixelX + pixelY * pixelY > 9830400)
				{
					turn++;
				}
				else if (fireHeld)
				{
					ball.state = 2;
					fireHeld = false;
					// While fewer than three levels are unlocked, outside the
					// Settings.slot(6) == 12 round, cutting the boost this way shows text 113 as
					// hint screen 11.
					if (unlockedLevels < 3 && Settings.slot(6) != 12)
					{
						nextScreen = 11;
						String text = Resources.text(113);
						int margin = 10;
						int top = margin * 2;
						Screens.openPanel(margin, top, GameMIDlet.screenWidth - margin * 2, GameMIDlet.screenHeight - top * 2, 255, 1, -1);
						Screens.setText(text);
						firePresses = 0;
						hintTime = System.currentTimeMillis();
					}
				}
				if (wobbleTime > 0)
				{
					// The wobble turns one way for 256 ms and the other way for the next 256 ms,
					// as bit 8 of wobbleTime flips.
					if ((wobbleTime & 0x1ff) < 256)
					{
						turn++;
					}
					else
					{
						turn--;
					}
				}
				int newSpeedX;
				int newSpeedY;
				if (turn != 0)
				{
					// cosine and sine of the turn angle, scaled by 10000
					long cos = 10000L;
					long sin = 0L;
					// 9877 and 1564 are the cosine and sine of 9 degrees, 9397 and 3420 those of
					// 20 degrees, and 8660 and 5000 those of 30 degrees. A positive turn rotates
					// counterclockwise, which is upward while moving right.
					if (turn == -2)
					{
						cos = 9397L;
						sin = -3420L;
					}
					else if (turn == -1)
					{
						cos = 9877L;
						sin = -1564L;
					}
					else if (turn == 1)
					{
						cos = 9877L;
						sin = 1564L;
					}
					else if (turn == 2)
					{
						cos = 9397L;
						sin = 3420L;
					}
					else if (turn == 3)
					{
						cos = 8660L;
						sin = 5000L;
					}
					// Rotates (speedX, speedY) by the angle, in long so that the products cannot
					// overflow.
					newSpeedX = (int) ((speedX * cos - speedY * sin) / 10000L);
					newSpeedY = (int) ((speedY * cos + speedX * sin) / 10000L);
				}
				else
				{
					newSpeedX = speedX;
					newSpeedY = speedY;
				}
				// The change is spread over 100, the number of milliseconds until the next steer
				// call.
				ball.accelX += (newSpeedX - speedX) / 100;
				ball.accelY += (newSpeedY - speedY) / 100;
			}
		}
	}

	private void update(int delta, int time)
	{
		try
		{
			// The replay clock stops while a medal is shown.
			if (replaying && screen != 4)
			{
				replayTime += delta;
			}
			if (screen == 3)
			{
				flightTime += delta;
			}
			// In a replay on screen 3, the spline below overrides the position this move produces.
			ball.move(delta);
			if (replaying)
			{
				if (screen == 3)
				{
					// follows the recorded path with a cubic Hermite spline
					pathTick += delta;
					// pathTick is the time t into the current 256 ms segment. With u = t / 256,
					// the powers below are all scaled to 65536 at u = 1.
					if (pathTick >= 256)
					{
						pathTick -= 256;
						pathIndex++;
					}
					splineT[3] = 1L;
					splineT[2] = splineT[3] * pathTick;
					splineT[1] = splineT[2] * pathTick;
					splineT[0] = splineT[1] * pathTick;
					splineDT[3] = 0L;
					splineDT[2] = 1L;
					splineDT[1] = 2 * pathTick;
					splineDT[0] = 3 * pathTick * pathTick;
					splineDDT[3] = 0L;
					splineDDT[2] = 0L;
					splineDDT[1] = 2L;
					splineDDT[0] = 6 * pathTick;
					// After the shifts, splineT holds 65536 times u^3, u^2, u and 1; t = 128, for
					// example, gives 8192, 16384, 32768 and 65536. splineDT comes out as 256 times
					// the derivative in u, which is 65536 times the derivative per millisecond.
					// splineDDT is the plain second derivative in u, and only its sign is used.
					splineT[0] >>= 8;
					splineDT[0] >>= 8;
					splineDDT[0] >>= 8;
					splineT[1] <<= 0;
					splineDT[1] <<= 0;
					splineDDT[1] <<= 0;
					splineT[2] <<= 8;
					splineDT[2] <<= 8;
					splineDDT[2] <<= 8;
					splineT[3] <<= 16;
					splineDT[3] <<= 16;
					splineDDT[3] <<= 16;
					for (int n = 0; n < 4; n++)
					{
						// Multiplying by SPLINE_MATRIX gives the Hermite weights for the two end
						// points and the two tangents: 2u^3 - 3u^2 + 1, -2u^3 + 3u^2, u^3 - 2u^2 +
						// u and u^3 - u^2, each scaled by 65536.
						splineBasis[n] = splineT[0] * SPLINE_MATRIX[0][n] + splineT[1] * SPLINE_MATRIX[1][n] + splineT[2] * SPLINE_MATRIX[2][n]
								+ splineT[3] * SPLINE_MATRIX[3][n];
						splineBasisD[n] = splineDT[0] * SPLINE_MATRIX[0][n] + splineDT[1] * SPLINE_MATRIX[1][n] + splineDT[2] * SPLINE_MATRIX[2][n]
								+ splineDT[3] * SPLINE_MATRIX[3][n];
						splineBasisDD[n] = splineDDT[0] * SPLINE_MATRIX[0][n] + splineDDT[1] * SPLINE_MATRIX[1][n] + splineDDT[2] * SPLINE_MATRIX[2][n]
								+ splineDDT[3] * SPLINE_MATRIX[3][n];
					}
					short x0 = pathX[pathIndex & 0xff];
					short y0 = pathY[pathIndex & 0xff];
					short x1 = pathX[pathIndex + 1 & 0xff];
					short y1 = pathY[pathIndex + 1 & 0xff];
					short xPrev = 0;
					short yPrev = 0;
					// When pathIndex is 0, the previous point is taken as 0.
					if (pathIndex > 0)
					{
						xPrev = pathX[pathIndex - 1 & 0xff];
						yPrev = pathY[pathIndex - 1 & 0xff];
					}
					short xNext = pathX[pathIndex + 2 & 0xff];
					short yNext = pathY[pathIndex + 2 & 0xff];
					// Each tangent is half the difference of the neighbouring samples. For
					// example, samples 100, 110, 130 and 160 give tangents of 15 at the start and
					// 25 at the end of the segment from 110 to 130.
					splinePoints[0] = x0;
					splinePoints[1] = x1;
					splinePoints[2] = x1 - xPrev >> 1;
					splinePoints[3] = xNext - x0 >> 1;
					// >> 16 removes the weights' scale and leaves pixels.
					int x = (int) (splinePoints[0] * splineBasis[0] + splinePoints[1] * splineBasis[1] + splinePoints[2] * splineBasis[2] + splinePoints[3] * splineBasis[3] >> 16);
					int speedX = (int) (splinePoints[0] * splineBasisD[0] + splinePoints[1] * splineBasisD[1] + splinePoints[2] * splineBasisD[2] + splinePoints[3] * splineBasisD[3]);
					splinePoints[0] = y0;
					splinePoints[1] = y1;
					splinePoints[2] = y1 - yPrev >> 1;
					splinePoints[3] = yNext - y0 >> 1;
					int y = (int) (splinePoints[0] * splineBasis[0] + splinePoints[1] * splineBasis[1] + splinePoints[2] * splineBasis[2] + splinePoints[3] * splineBasis[3] >> 16);
					int speedY = (int) (splinePoints[0] * splineBasisD[0] + splinePoints[1] * splineBasisD[1] + splinePoints[2] * splineBasisD[2] + splinePoints[3] * splineBasisD[3]);
					int accelY = (int) (splinePoints[0] * splineBasisDD[0] + splinePoints[1] * splineBasisDD[1] + splinePoints[2] * splineBasisDD[2] + splinePoints[3] * splineBasisDD[3]);
					ball.setPosition(x, y);
					// >> 6 turns 65536 times pixels per millisecond into 1024 times.
					ball.speedX = speedX >> 6;
					ball.speedY = speedY >> 6;
					// Boost is not recorded, so the replay infers it from the path: upward
					// curvature shows the boost frames, downward curvature plain flight.
					if (accelY < 0)
					{
						ball.state = 2;
					}
					else
					{
						ball.state = 1;
					}
				}
				// At most one event is applied per update, once flightTime reaches its time. Each
				// case reads its own values and leaves eventWrite on the next event.
				int eventTime = events[eventWrite & 0x7f];
				if (eventTime != 0 && flightTime >= eventTime)
				{
					eventWrite++;
					switch (events[eventWrite++ & 0x7f])
					{
						// Mirrors land: restores the exact state recorded at landing and starts
						// the 3000 ms end delay.
						case 1:
						{
							int state = events[eventWrite++ & 0x7f];
							int posX = events[eventWrite++ & 0x7f];
							int posY = events[eventWrite++ & 0x7f];
							int speedX = events[eventWrite++ & 0x7f];
							int speedY = events[eventWrite++ & 0x7f];
							int accelX = events[eventWrite++ & 0x7f];
							int accelY = events[eventWrite++ & 0x7f];
							ball.state = state;
							ball.x = posX;
							ball.y = posY;
							ball.speedX = speedX;
							ball.speedY = speedY;
							ball.accelX = accelX;
							ball.accelY = accelY;
							nextScreen = 5;
							endDelay = 3000;
							break;
						}
						case 2:
							ball.speedX = 0;
							ball.speedY = 0;
							ball.accelX = 0;
							ball.accelY = 0;
							break;
						case 3:
						{
							int index = events[eventWrite++ & 0x7f];
							GameObject glass = landings[index];
							glass.state = events[eventWrite++ & 0x7f];
							glass.active = false;
							break;
						}
						// Mirrors the cart case in collide: a ball not yet rolling rides the cart
						// in state 7, while a rolling one keeps 2/5 of its speed.
						case 4:
						{
							int index = events[eventWrite++ & 0x7f];
							GameObject cart = landings[index];
							cart.speedX = events[eventWrite++ & 0x7f];
							cart.accelX = events[eventWrite++ & 0x7f];
							cart.active = false;
							if (ball.state != 4)
							{
								ball.speedX = cart.speedX;
								ball.accelX = cart.accelX;
								ball.speedY = 0;
								ball.accelY = 0;
								ball.setPosition(cart.pixelX() + 3, cart.pixelY() + cart.height - cart.height / 2 + ball.height + 1);
								ball.state = 7;
								break;
							}
							ball.speedX = ball.speedX * 2 / 5;
							ball.speedY = 0;
							ball.accelY = 0;
							ball.state = 4;
							break;
						}
						// Mirrors the box case in collide, with the ball held at y 10.
						case 5:
						{
							int index = events[eventWrite++ & 0x7f];
							GameObject box = landings[index];
							box.speedX = events[eventWrite++ & 0x7f];
							box.speedY = events[eventWrite++ & 0x7f];
							box.accelY = -1400;
							box.active = false;
							ball.speedX /= 2;
							ball.setPosition(ball.pixelX(), 10);
							ball.speedY = 0;
							ball.accelY = 0;
							ball.state = 4;
							break;
						}
						// Medal events replay with 0 points, so awardMedal takes its short path
						// and bonusScore is not changed.
						case 6:
						{
							int index = events[eventWrite++ & 0x7f];
							obstacles[index].active = false;
							startPuffs();
							awardMedal(1, 0);
							break;
						}
						// The bolt's hit carries no object index, since the bolt is not in
						// obstacles.
						case 7:
							startPuffs();
							awardMedal(0, 0);
							break;
						case 8:
						{
							int index = events[eventWrite++ & 0x7f];
							GameObject hitRocket = obstacles[index];
							hitRocket.active = false;
							hitRocket.accelY = -1400;
							rocketTime = 1500;
							rocket.active = true;
							startPuffs();
							awardMedal(2, 0);
							break;
						}
						case 9:
						{
							int index = events[eventWrite++ & 0x7f];
							GameObject basket = obstacles[index];
							basket.active = false;
							basket.timer = 0;
							startPuffs();
							awardMedal(5, 0);
							break;
						}
						case 10:
						{
							int index = events[eventWrite++ & 0x7f];
							obstacles[index].active = false;
							startPuffs();
							awardMedal(3, 0);
							break;
						}
						case 11:
						{
							int index = events[eventWrite++ & 0x7f];
							GameObject helicopter = obstacles[index];
							helicopter.speedY = 0;
							helicopter.accelY = -1000;
							helicopter.active = false;
							looseRotor.active = true;
							looseRotor.x = helicopter.x;
							looseRotor.y = helicopter.y;
							looseRotor.speedX = ball.speedX * 4 / 3;
							looseRotor.speedY = 0;
							looseRotor.accelY = -700;
							startPuffs();
							awardMedal(4, 0);
							break;
						}
						case 12:
						{
							int index = events[eventWrite++ & 0x7f];
							GameObject bird = obstacles[index];
							bird.active = false;
							bird.speedX = ball.speedX * 3 / 4;
							bird.accelY = -800;
							break;
						}
						default:
							break;
					}
				}
			}
			// Keeps the forward speed at 1 or more; the ground states below then turn any speed of
			// 1 or less into a full stop.
			if (ball.speedX < 1)
			{
				ball.speedX = 1;
			}
			if (!replaying)
			{
				// three quick presses in the first level show a hint
				if (unlockedLevels == 0 && pressTimes[0] != 0L && pressTimes[2] - pressTimes[0] < 1000L && Settings.slot(6) != 12)
				{
					// pressTimes[0] is nonzero only after three presses. Three presses within 1000
					// ms open hint 112, and clearing the times stops the hint from repeating.
					for (int n = 0; n < 3; n++)
					{
						pressTimes[n] = 0L;
					}
					nextScreen = 11;
					String text = Resources.text(112);
					int margin = 10;
					int top = margin * 2;
					Screens.openPanel(margin, top, GameMIDlet.screenWidth - margin * 2, GameMIDlet.screenHeight - top * 2, 255, 1, -1);
					Screens.setText(text);
					firePresses = 0;
					hintTime = System.currentTimeMillis();
				}
				if (screen == 3)
				{
					// The distance score is the ball's x in pixels.
					distanceScore = ball.pixelX();
				}
				// Reaching y 10 in flight means hitting the ground: the ball is pinned there,
				// slides with accelX -1000 in state 4 and earns no landing score.
				if ((ball.state == 1 || ball.state == 2) && ball.pixelY() <= 10)
				{
					recordPathEnd();
					ball.setPosition(ball.pixelX(), 10);
					ball.accelX = -1000;
					ball.speedY = 0;
					ball.accelY = 0;
					land(0, 4, false);
					if (Settings.slot(0) == 0)
					{
						Sound.playEffect(-1, 1);
					}
				}
				if (ball.state == 4 || ball.state == 5 || ball.state == 6 || ball.state == 7)
				{
					ball.speedY = 0;
					ball.accelY = 0;
					if (ball.speedX <= 1)
					{
						ball.speedX = 0;
						ball.accelX = 0;
					}
				}
			}
			// At launch the ball sits half a screen from the left edge and moves toward 30 px at 1
			// px per 10 ms of flight; on a 176 px screen, for example, it reaches 30 px after 580
			// ms.
			int leadX = Math.max(30, (GameMIDlet.screenWidth >> 1) - flightTime / 10);
			// Looks ahead by ball.speedX >> 17 pixels; the launch value 2000000 gives 15.
			cameraX = ball.pixelX() - leadX + ((ball.speedX >> 8 << 8) / 256 >> 9);
			cameraX = Math.max(0, cameraX);
			cameraY = ball.pixelY() - (GameMIDlet.screenHeight >> 1) + ((ball.speedY >> 8 << 8) / 256 >> 9);
			int minCameraY = 0;
			// In a replay the view may go 14 px below the ground, so the ground stays above the 14
			// px bar drawReplayFrame paints at the bottom.
			if (replaying)
			{
				minCameraY = -14;
			}
			cameraY = Math.max(minCameraY, cameraY);
			switch (screen)
			{
				case 1:
				{
					// Example: aimSpeed 20 and a 30 ms tick move the aim by 600 units. At either
					// bound the direction reverses.
					aimAngle += aimSpeed * delta;
					if (aimAngle < 1024)
					{
						aimAngle = 1024;
						aimSpeed = 20;
					}
					if (aimAngle > 64512)
					{
						aimAngle = 64512;
						aimSpeed = -20;
					}
					int cannonX = 15;
					// The cannon's pivot: 15 px from the left, above four brick rows, the tower
					// top and 16 px more, matching drawCannon.
					int cannonY = brickImage.getHeight() * 4 + towerTopImage.getHeight() + 16;
					int angle = aimAngle * 4096 / 262144;
					// The ball waits at the muzzle, 33 px from the pivot along the aim.
					int muzzleX = cannonX + cosine(angle) * 33 / 65536;
					int muzzleY = cannonY + sine(angle) * 33 / 65536;
					ball.setPosition(muzzleX, muzzleY);
					cameraX = ball.pixelX() - (GameMIDlet.screenWidth >> 1);
					cameraY = ball.pixelY() - (GameMIDlet.screenHeight >> 1);
					cameraX = Math.max(cameraX, 0);
					cameraY = Math.max(cameraY, 0);
					break;
				}
				case 3:
					if (ball.state == 1)
					{
						// Boost burns fuel 1:1 with time, so 4000 gives 4 seconds of boost.
						boostFuel -= delta;
						if (boostFuel <= 0)
						{
							boostFuel = 0;
							ball.state = 2;
						}
					}
					break;
				case 5:
					// flightTime keeps running after landing, so events after the landing get
					// later timestamps.
					flightTime += delta;
					break;
				default:
					break;
			}
			boolean advanced;
			do
			{
				advanced = false;
				if (firstObstacle < obstacles.length)
				{
					GameObject obstacle = obstacles[firstObstacle];
					int width = obstacle.width;
					int left = obstacle.pixelX() - width / 2;
					// Drops the head of the window once it has fallen below y -10 or lies fully
					// left of the view. It stops at the last element so the index stays valid. An
					// object behind a head that is still visible waits until the head goes.
					if (obstacle.pixelY() < -10 || left + width < cameraX && firstObstacle < obstacles.length - 1)
					{
						firstObstacle++;
						advanced = true;
					}
				}
			}
			while (advanced);
			do
			{
				advanced = false;
				if (endObstacle < obstacles.length)
				{
					GameObject obstacle = obstacles[endObstacle];
					int width = obstacle.width;
					// Grows the window while the next object's left edge is left of the view's
					// right edge; because the array is ordered by left edge, it stops at the first
					// object beyond.
					if (obstacle.pixelX() - width / 2 < cameraX + GameMIDlet.screenWidth && endObstacle < obstacles.length)
					{
						endObstacle++;
						advanced = true;
					}
				}
			}
			while (advanced);
			activeObjects = 0;
			for (int n = firstObstacle; n < endObstacle; n++)
			{
				GameObject obstacle = obstacles[n];
				obstacle.move(delta);
				// During a replay only storm clouds collide, because the bolt they spawn is not
				// recorded; its hit is replayed from event 7.
				if (obstacle.active && (!replaying || obstacle.type == 12))
				{
					collide(obstacle, n);
				}
				activeObjects++;
			}
			if (looseRotor.active)
			{
				looseRotor.move(delta);
			}
			if (rocket.active)
			{
				rocket.move(delta);
				// The rocket is freed once its carry is over and its right edge has left the
				// screen.
				if (rocketTime <= 0 && rocket.pixelX() - cameraX + rocket.width / 2 < 0)
				{
					rocket.active = false;
				}
			}
			do
			{
				advanced = false;
				if (firstLanding < landings.length)
				{
					GameObject landing = landings[firstLanding];
					int width = landing.width;
					if (landing.pixelX() - width / 2 + width < cameraX && firstLanding < landings.length - 1)
					{
						firstLanding++;
						advanced = true;
					}
				}
			}
			while (advanced);
			do
			{
				advanced = false;
				if (endLanding < landings.length)
				{
					GameObject landing = landings[endLanding];
					int width = landing.width;
					if (landing.pixelX() - width / 2 < cameraX + GameMIDlet.screenWidth && endLanding < landings.length)
					{
						endLanding++;
						advanced = true;
					}
				}
			}
			while (advanced);
			for (int n = firstLanding; n < endLanding; n++)
			{
				GameObject landing = landings[n];
				landing.move(delta);
				// Landings never collide during a replay; their results come from the recorded
				// events.
				if (!replaying && landing.active)
				{
					collide(landing, n);
				}
				activeObjects++;
			}
			if (lightningActive)
			{
				int ballLeft = ball.pixelX() - ball.width / 2;
				int ballTop = ball.pixelY() - ball.height / 2;
				int ballWidth = ball.width;
				int ballHeight = ball.height;
				// The bolt hits on a strip 1 px wide spanning from 10 to 30 px below the cloud's
				// centre; a replay gets this hit from event 7 instead.
				if (!replaying && !lightningHit && overlaps(ballLeft, ballTop, ballWidth, ballHeight, lightningX, lightningY - 30, 1, 20))
				{
					comboCount++;
					awardMedal(0, 500);
					bonusScore += 500;
					lightningHit = true;
					startPuffs();
					// Passing through the bolt adds 10% to the speed.
					ball.speedX = ball.speedX * 11 / 10;
					ball.speedY = ball.speedY * 11 / 10;
					trimEvents();
					events[eventWrite++ & 0x7f] = flightTime;
					events[eventWrite++ & 0x7f] = 7;
					events[eventWrite & 0x7f] = 0;
					if (Settings.slot(6) == 1)
					{
						goalReached = true;
					}
					if (Settings.slot(0) == 0)
					{
						Sound.playEffect(-1, 1);
					}
				}
				lightningTime += delta;
				// The bolt lasts 1000 ms whether or not it hit.
				if (lightningTime >= 1000)
				{
					lightningActive = false;
				}
				activeObjects++;
			}
			if (wobbleTime > 0)
			{
				wobbleTime -= delta;
			}
			if (rocketTime > 0)
			{
				// While carried, the rocket is placed on the ball with half its speed and gravity,
				// so when rocketTime runs out it falls behind from there.
				rocketTime -= delta;
				rocket.x = ball.x;
				rocket.y = ball.y;
				rocket.speedX = ball.speedX / 2;
				rocket.speedY = ball.speedY / 2;
				rocket.accelX = 0;
				rocket.accelY = -700;
			}
			if (pendingPuffs > 0)
			{
				puffDelay -= delta;
				// One puff per 100 ms goes into the first free slot; with all ten slots in use the
				// puff is dropped but still counted.
				if (puffDelay <= 0)
				{
					for (int n = 0; n < 10; n++)
					{
						if (puffLife[n] <= 0)
						{
							puffX[n] = ball.pixelX() + ball.width;
							puffY[n] = ball.pixelY() << 10;
							puffLife[n] = 1000;
							break;
						}
					}
					pendingPuffs--;
					puffDelay = 100;
				}
			}
			for (int n = 0; n < 10; n++)
			{
				if (puffLife[n] > 0)
				{
					puffLife[n] -= delta;
					// Once a puff's life is under 1000, it rises 15 units per ms, about 15 px per
					// second after the >> 10. Puffs made by land with more life wait in place
					// until then.
					if (puffLife[n] < 1000)
					{
						puffY[n] += 15 * delta;
					}
				}
			}
			for (int n = 0; n < 5; n++)
			{
				if (sparks[n].active)
				{
					sparks[n].move(delta);
					if (sparks[n].timer >= 1000)
					{
						sparks[n].active = false;
					}
				}
			}
			if (shakeTime > 0)
			{
				shakeTime -= delta;
			}
			if (screen == 5)
			{
				endDelay -= delta;
				// After the landing delay, finishLevel ends the flight.
				if (endDelay <= 0)
				{
					finishLevel();
				}
			}
			if (popupTime > 0)
			{
				popupTime -= delta;
				// popupY falls 10 units per ms, about 39 px per second after the >> 8, so the
				// number rises on screen.
				popupY -= 10 * delta;
			}
			if (!replaying && screen == 3)
			{
				// Samples the ball into the ring every 256 ms; pathStart describes how the kept
				// span moves once the ring fills.
				pathTick += delta;
				if (pathTick >= 256)
				{
					pathTick -= 256;
					pathX[pathIndex & 0xff] = (short) ball.pixelX();
					pathY[pathIndex & 0xff] = (short) ball.pixelY();
					pathIndex++;
					if (pathIndex >= 252)
					{
						pathStart++;
					}
				}
			}
			// && binds tighter, so screen 5 updates totals and goals even while replaying. The
			// goals for Settings.slot(6) 0, 8 and 11 depend on distance or score and are checked
			// here; the other goals are set in collide.
			if (!replaying && screen == 3 || screen == 5)
			{
				totalScore = distanceScore + bonusScore + landingScore;
				if (Settings.slot(6) == 0 && distanceScore >= 1500)
				{
					goalReached = true;
				}
				if (Settings.slot(6) == 8 && distanceScore >= 3500)
				{
					goalReached = true;
				}
				if (Settings.slot(6) == 11 && totalScore >= 12000)
				{
					goalReached = true;
				}
			}
		}
		catch (Exception e)
		{
			// Any exception in a frame is printed together with both window ranges, and the rest
			// of that frame is skipped; the next step runs normally.
			e.printStackTrace();
			System.out.println("obstacles: " + obstacles.length + ", " + firstObstacle + ", " + endObstacle);
			System.out.println("landings: " + landings.length + ", " + firstLanding + ", " + endLanding);
		}
	}

	private void finishLevel()
	{
		// Frees the level objects and clears screen, so paint draws nothing until step applies
		// nextScreen. A replay goes straight to the results; otherwise the result panel (screen
		// 10) opens.
		obstacles = null;
		landings = null;
		screen = -1;
		System.gc();
		if (replaying)
		{
			showResults();
			return;
		}
		nextScreen = 10;
		int goal = LEVEL_SCORES[Settings.slot(6)];
		// The grade is 0..2 below the target and 3 at it. With a target of 5000, a score of 4000
		// gives 12000 / 5000 = 2, a score of 5000 gives 3 and a score of 7000 gives 4.
		int grade = totalScore * 3 / goal;
		String text;
		if (Settings.slot(6) == 12)
		{
			int textId;
			if (!medalsEverWon[5])
			{
				textId = 119;
			}
			else if (grade == 0)
			{
				textId = 115;
			}
			else if (grade == 1)
			{
				textId = 116;
			}
			else if (grade == 2)
			{
				textId = 117;
			}
			else
			{
				textId = 118;
			}
			text = Resources.text(textId);
		}
		else
		{
			// Without the level goal, the grade stops at 2 whatever the score.
			if (grade > 2 && !goalReached)
			{
				grade = 2;
			}
			int textId;
			if (grade == 0)
			{
				textId = 102;
			}
			else if (grade == 1)
			{
				textId = 103;
			}
			else if (grade == 2)
			{
				textId = 104;
			}
			else
			{
				textId = 105;
			}
			String gradeText = Resources.text(textId);
			if (!goalReached)
			{
				text = gradeText + "\\n" + Resources.text(108);
			}
			else if (Settings.slot(6) == unlockedLevels && unlockedLevels < 11)
			{
				text = gradeText + "\\n" + Resources.text(106) + "\\n" + Resources.text(107);
			}
			else
			{
				text = gradeText + "\\n" + Resources.text(106);
			}
			if (goalReached)
			{
				// A reached goal stops the level music and plays 80 once.
				currentMusic = -1;
				if (Settings.slot(0) == 0)
				{
					Sound.stopMusic();
					Sound.playMusic(80, 1);
				}
			}
		}
		int margin = 10;
		int rankIndex = grade;
		// Grades above 3 come at 4/3 of the target or more, and they share the last image.
		if (rankIndex > 3)
		{
			rankIndex = 3;
		}
		resultImage = rankImages[rankIndex];
		int width = resultImage.getWidth();
		// The panel sits to the right of the grade image, which paint draws at the bottom left.
		Screens.openPanel(margin * 2 + width, margin * 2, GameMIDlet.screenWidth - margin * 3 - width, GameMIDlet.screenHeight - margin * 4, 255, 1, -1);
		Screens.setText(text);
		firePresses = 0;
		rankUp = false;
		if (Settings.slot(6) != 12)
		{
			// The score's share of LEVEL_POINTS, capped at that value, plus 3 for the goal, but
			// never below the saved best. Level 1 (5 points, target 5000) scored at 3000 with the
			// goal gives 3 + 3 = 6, and a saved 7 stays 7.
			int points = Math.max(Math.min(totalScore * LEVEL_POINTS[Settings.slot(6)] / goal, LEVEL_POINTS[Settings.slot(6)]) + (goalReached ? 3 : 0), levelPoints[Settings.slot(6)]);
			int oldRank = rank();
			levelPoints[Settings.slot(6)] = points;
			if (rank() > oldRank)
			{
				rankUp = true;
			}
			levelUnlocked = false;
			// Only beating the newest unlocked level unlocks another. The first unlock, from level
			// 0, also shows the career screen.
			if (goalReached && Settings.slot(6) == unlockedLevels && unlockedLevels < 12)
			{
				unlockedLevels++;
				levelUnlocked = true;
				if (Settings.slot(6) == 0)
				{
					rankUp = true;
				}
			}
			saveRecords();
		}
	}

	private void showResults()
	{
		Settings.setItemState(6, 1);
		screen = -1;
		// Round 12 uses the per-player score screen; other levels use the result screen with the
		// target.
		if (Settings.slot(6) == 12)
		{
			showScoreScreen(2);
		}
		else
		{
			showScoreScreen(1);
		}
	}

	private int totalPoints()
	{
		// Sum of the best points over the 12 levels, at most 100.
		int sum = 0;
		for (int n = 0; n < 12; n++)
		{
			sum += levelPoints[n];
		}
		return sum;
	}

	private int rank()
	{
		int points = totalPoints();
		// Rank 0..5 by total points, with limits 20, 40, 60, 80 and 95; for example, 59 points is
		// rank 2.
		if (points < 20)
		{
			return 0;
		}
		if (points < 40)
		{
			return 1;
		}
		if (points < 60)
		{
			return 2;
		}
		if (points < 80)
		{
			return 3;
		}
		if (points < 95)
		{
			return 4;
		}
		return 5;
	}

	// number of values stored after the time and type of an event
	private int eventArgCount(int type)
	{
		// Must match what each writer stores; type 5, for example, stores the index, speedX and
		// speedY, which is 3 values. Unknown types are read as having none.
		switch (type)
		{
			case 1:
				return 7;
			case 2:
				return 0;
			case 3:
				return 2;
			case 4:
				return 3;
			case 5:
				return 3;
			case 6:
				return 1;
			case 7:
				return 0;
			case 8:
				return 1;
			case 9:
				return 1;
			case 10:
				return 1;
			case 11:
				return 1;
			case 12:
				return 1;
			default:
				return 0;
		}
	}

	// drops the oldest events so the ring buffer keeps room for a new one
	private void trimEvents()
	{
		// Drops whole events until the span from eventStart to eventWrite is at most 118. That
		// leaves 10 free slots, enough for the largest event (9 entries) and its end mark.
		while (eventStart + 128 - 10 < eventWrite)
		{
			int time = events[eventStart & 0x7f];
			int size = 1;
			// A zero time is an end mark one slot long.
			if (time != 0)
			{
				size = 2 + eventArgCount(events[eventStart + 1 & 0x7f]);
			}
			eventStart += size;
		}
	}

	private void recordPathEnd()
	{
		// Writes the two samples the replay spline reads past the last segment: the ball moved on
		// to the next 256 ms tick, and one tick beyond. The ball's state is then restored so the
		// landing code works from the real position. Runs only from flight.
		if (screen == 3)
		{
			int posX = ball.x;
			int posY = ball.y;
			int speedX = ball.speedX;
			int speedY = ball.speedY;
			int accelX = ball.accelX;
			int accelY = ball.accelY;
			ball.move(256 - pathTick);
			pathX[pathIndex & 0xff] = (short) ball.pixelX();
			pathY[pathIndex & 0xff] = (short) ball.pixelY();
			ball.move(256);
			pathX[pathIndex + 1 & 0xff] = (short) ball.pixelX();
			pathY[pathIndex + 1 & 0xff] = (short) ball.pixelY();
			ball.x = posX;
			ball.y = posY;
			ball.speedX = speedX;
			ball.speedY = speedY;
			ball.accelX = accelX;
			ball.accelY = accelY;
		}
	}

	private void onFire()
	{
		// Any fire press in a replay ends it and opens the post-level menu that matches the level.
		if (replaying)
		{
			replaying = false;
			if (Settings.slot(6) == 12)
			{
				showLevelMenu(2);
			}
			else
			{
				showLevelMenu(1);
			}
			return;
		}
		switch (screen)
		{
			// On the aim screen fire shoots; in flight and during medals it resets comboCount.
			case 1:
				fire();
				break;
			case 3:
			case 4:
				comboCount = 0;
				break;
			default:
				break;
		}
	}

	private void collide(GameObject object, int index)
	{
		// Boxes are centred on pixel positions and tested with overlaps. Each hit case makes the
		// object inactive so it reacts only once, applies its score and effect, and records an
		// event where the replay needs one.
		int ballLeft = ball.pixelX() - ball.width / 2;
		int ballTop = ball.pixelY() - ball.height / 2;
		int ballWidth = ball.width;
		int ballHeight = ball.height;
		int left = object.pixelX() - object.width / 2;
		int top = object.pixelY() - object.height / 2;
		int width = object.width;
		int height = object.height;
		switch (object.type)
		{
			// A bird is knocked forward at 3/4 of the ball's speed and falls; it gives 100 points
			// with a popup at the bird.
			case 3:
				if (overlaps(ballLeft, ballTop, ballWidth, ballHeight, left, top, width, height))
				{
					object.speedX = ball.speedX * 3 / 4;
					object.accelY = -800;
					object.active = false;
					trimEvents();
					events[eventWrite++ & 0x7f] = flightTime;
					events[eventWrite++ & 0x7f] = 12;
					events[eventWrite++ & 0x7f] = index;
					events[eventWrite & 0x7f] = 0;
					bonusScore += 100;
					popupPoints = 100;
					popupY = GameMIDlet.screenHeight - (object.pixelY() - cameraY) << 8;
					popupTime = 1000;
					if (Settings.slot(0) == 0)
					{
						Sound.playEffect(-1, 1);
					}
				}
				break;
			case 11:
				// Flocks and baskets count only their middle three quarters, inset 1/8 from each
				// side.
				if (overlaps(ballLeft, ballTop, ballWidth, ballHeight, left + width / 8, top + height / 8, width * 3 / 4, height * 3 / 4))
				{
					comboCount++;
					object.active = false;
					awardMedal(1, 600);
					bonusScore += 600;
					startPuffs();
					trimEvents();
					events[eventWrite++ & 0x7f] = flightTime;
					events[eventWrite++ & 0x7f] = 6;
					events[eventWrite++ & 0x7f] = index;
					events[eventWrite & 0x7f] = 0;
					if (Settings.slot(6) == 2)
					{
						goalReached = true;
					}
					if (Settings.slot(0) == 0)
					{
						Sound.playEffect(-1, 1);
					}
				}
				break;
			case 12:
				// The trigger area reaches two thirds of a width to the left and two heights
				// beyond the cloud. It only starts the bolt, which scores separately in update.
				if (overlaps(ballLeft, ballTop, ballWidth, ballHeight, left - width * 2 / 3, top - height * 2, width, height * 3))
				{
					lightningX = object.pixelX();
					lightningY = object.pixelY();
					lightningActive = true;
					lightningTime = 0;
					lightningHit = false;
					object.active = false;
				}
				break;
			case 13:
			{
				int rocketWidth = rocketImage.getWidth();
				// Uses the image width, not object.width with its extra 50 px.
				if (overlaps(ballLeft, ballTop, ballWidth, ballHeight, object.pixelX() - rocketWidth / 2, top, rocketWidth, height))
				{
					// The carried rocket cancels gravity for 1500 ms, and the rocket that was hit
					// falls.
					comboCount++;
					object.active = false;
					object.accelY = -1400;
					rocketTime = 1500;
					rocket.active = true;
					awardMedal(2, 700);
					bonusScore += 700;
					startPuffs();
					trimEvents();
					events[eventWrite++ & 0x7f] = flightTime;
					events[eventWrite++ & 0x7f] = 8;
					events[eventWrite++ & 0x7f] = index;
					events[eventWrite & 0x7f] = 0;
					if (Settings.slot(6) == 4)
					{
						goalReached = true;
					}
					if (Settings.slot(0) == 0)
					{
						Sound.playEffect(-1, 1);
					}
				}
				break;
			}
			case 14:
				if (overlaps(ballLeft, ballTop, ballWidth, ballHeight, left + width / 8, top + height / 8, width * 3 / 4, height * 3 / 4))
				{
					comboCount++;
					object.active = false;
					awardMedal(5, 1000);
					bonusScore += 1000;
					object.timer = 0;
					startPuffs();
					trimEvents();
					events[eventWrite++ & 0x7f] = flightTime;
					events[eventWrite++ & 0x7f] = 9;
					events[eventWrite++ & 0x7f] = index;
					events[eventWrite & 0x7f] = 0;
					if (Settings.slot(6) == 9)
					{
						goalReached = true;
					}
					if (Settings.slot(0) == 0)
					{
						Sound.playEffect(-1, 1);
					}
				}
				break;
			case 15:
				if (overlaps(ballLeft, ballTop, ballWidth, ballHeight, left, top, width, height))
				{
					comboCount++;
					object.active = false;
					// A balloon starts 1500 ms of wobble.
					wobbleTime = 1500;
					awardMedal(3, 800);
					bonusScore += 800;
					startPuffs();
					trimEvents();
					events[eventWrite++ & 0x7f] = flightTime;
					events[eventWrite++ & 0x7f] = 10;
					events[eventWrite++ & 0x7f] = index;
					events[eventWrite & 0x7f] = 0;
					if (Settings.slot(6) == 5)
					{
						goalReached = true;
					}
					if (Settings.slot(0) == 0)
					{
						Sound.playEffect(-1, 1);
					}
				}
				break;
			case 16:
				// Only the bottom third of a helicopter counts. A hit adds 204800 to the ball's
				// speed and releases the rotor ahead at 4/3 of the new speed.
				if (overlaps(ballLeft, ballTop, ballWidth, ballHeight, left, top + height * 2 / 3, width, height / 3))
				{
					comboCount++;
					ball.speedX += 204800;
					object.speedY = 0;
					object.accelY = -1000;
					object.active = false;
					looseRotor.active = true;
					looseRotor.x = object.x;
					looseRotor.y = object.y;
					looseRotor.speedX = ball.speedX * 4 / 3;
					looseRotor.speedY = 0;
					looseRotor.accelY = -700;
					awardMedal(4, 900);
					bonusScore += 900;
					startPuffs();
					trimEvents();
					events[eventWrite++ & 0x7f] = flightTime;
					events[eventWrite++ & 0x7f] = 11;
					events[eventWrite++ & 0x7f] = index;
					events[eventWrite & 0x7f] = 0;
					if (Settings.slot(6) == 6)
					{
						goalReached = true;
					}
					if (Settings.slot(0) == 0)
					{
						Sound.playEffect(-1, 1);
					}
				}
				break;
			case 21:
				if (overlaps(ballLeft, ballTop, ballWidth, ballHeight, left, top, width, height))
				{
					// From flight, the ball lands on the haystack for 600 points. A ball already
					// on the ground instead stops dead and shakes the screen, and gets 600 only if
					// no landing has scored yet.
					if (screen == 3)
					{
						recordPathEnd();
						// x is kept between a quarter and a half of the stack's width from its
						// left edge; left 100 and width 40, for example, clamp ballLeft to
						// 110..120.
						int landX = Math.max(Math.min(ballLeft, left + width / 2), left + width / 4);
						int landY = height * 9 / 10;
						ball.setPosition(landX, landY);
						land(600, 5, true);
						if (Settings.slot(0) == 0)
						{
							Sound.playEffect(-1, 1);
						}
					}
					else
					{
						startPuffs();
						ball.speedX = 0;
						ball.speedY = 0;
						ball.accelX = 0;
						ball.accelY = 0;
						if (!replaying)
						{
							trimEvents();
							events[eventWrite++ & 0x7f] = flightTime;
							events[eventWrite++ & 0x7f] = 2;
							events[eventWrite & 0x7f] = 0;
						}
						shakeTime = 400;
						fireHeld = false;
						ball.state = 4;
						if (landingScore == 0)
						{
							landingScore += 600;
							popupPoints = 600;
							popupY = GameMIDlet.screenHeight - (ball.pixelY() - cameraY) << 8;
							popupTime = 1000;
						}
					}
					object.active = false;
				}
				break;
			case 22:
			{
				int goalY = object.pixelY();
				// Only the ball's right half counts, tested against a band of the goal inset by 15
				// px and by part of the ball's height.
				if (overlaps(ballLeft + ballWidth / 2, ballTop, ballWidth / 2, ballHeight, left, goalY + 15 + ballHeight / 3, width, height - 15 - ballHeight * 2 / 3))
				{
					recordPathEnd();
					int landX = left - 5;
					int landY = goalY + height * 9 / 14;
					ball.setPosition(landX, landY);
					object.active = false;
					land(300, 6, true);
					if (Settings.slot(0) == 0)
					{
						Sound.playEffect(-1, 1);
					}
				}
				break;
			}
			case 23:
			{
				int goalY = object.pixelY();
				// The same test for the big goal, with an 11 px inset at both ends; it gives 500
				// points and meets the goal for level 7.
				if (overlaps(ballLeft + ballWidth / 2, ballTop, ballWidth / 2, ballHeight, left, goalY + 11, width, height - 22))
				{
					recordPathEnd();
					int landX = left;
					int landY = goalY + height / 2;
					ball.setPosition(landX, landY);
					object.active = false;
					land(500, 6, true);
					if (Settings.slot(6) == 7)
					{
						goalReached = true;
					}
					if (Settings.slot(0) == 0)
					{
						Sound.playEffect(-1, 1);
					}
				}
				break;
			}
			case 24:
				if (overlaps(ballLeft, ballTop, ballWidth, ballHeight, left, top, width, height))
				{
					recordPathEnd();
					// marks each glass pane the ball went through
					for (int pane = 0; pane < 4; pane++)
					{
						// Each of the four panes is tested on its own, and broken ones set their
						// bit in state. The event stores that state so the replay breaks the same
						// panes.
						if (overlaps(ballLeft, ballTop, ballWidth, ballHeight, left + pane * 14, top, glassImage.getWidth(), height))
						{
							object.state |= 1 << pane;
						}
					}
					object.active = false;
					land(200, 4, true);
					if (!replaying)
					{
						trimEvents();
						events[eventWrite++ & 0x7f] = flightTime;
						events[eventWrite++ & 0x7f] = 3;
						events[eventWrite++ & 0x7f] = index;
						events[eventWrite++ & 0x7f] = object.state;
						events[eventWrite & 0x7f] = 0;
					}
					if (Settings.slot(0) == 0)
					{
						Sound.playEffect(-1, 1);
					}
				}
				break;
			case 25:
				if (overlaps(ballLeft, ballTop, ballWidth, ballHeight, left, top, width, height))
				{
					recordPathEnd();
					object.accelY = -1400;
					// The box is thrown with at most the ball's forward or downward speed, plus a
					// random spread. The ball keeps half its speed and flies on in state 2,
					// because this land call does not stop it.
					int push = Math.max(ball.speedX, -ball.speedY);
					object.speedY = Math.min((4 + random(4) + top) * 51200, push) - ball.speedY / 5;
					object.active = false;
					ball.speedX /= 2;
					ball.speedY = Math.min(ball.speedY, 0);
					object.speedX = (random(10) + 5) * ball.speedX / 8;
					land(400, 2, false);
					if (!replaying)
					{
						trimEvents();
						events[eventWrite++ & 0x7f] = flightTime;
						events[eventWrite++ & 0x7f] = 5;
						events[eventWrite++ & 0x7f] = index;
						events[eventWrite++ & 0x7f] = object.speedX;
						events[eventWrite++ & 0x7f] = object.speedY;
						events[eventWrite & 0x7f] = 0;
					}
					if (Settings.slot(6) == 3)
					{
						goalReached = true;
					}
					if (Settings.slot(0) == 0)
					{
						Sound.playEffect(-1, 1);
					}
				}
				break;
			case 26:
				if (overlaps(ballLeft, ballTop, ballWidth, ballHeight, left, top, width, height))
				{
					// From flight, the ball rides the cart at half speed, braking at -500, for 700
					// points. A ball already rolling shoves the cart at 3/5 of its speed and keeps
					// 2/5.
					if (screen == 3)
					{
						recordPathEnd();
						ball.speedX = ball.speedX / 2;
						ball.accelX = -500;
						ball.speedY = 0;
						ball.accelY = 0;
						object.speedX = ball.speedX;
						object.accelX = ball.accelX;
						ball.setPosition(left + object.width / 2 + 3, top + object.height + ball.height + 1);
						land(700, 7, false);
						if (Settings.slot(6) == 10)
						{
							goalReached = true;
						}
						if (Settings.slot(0) == 0)
						{
							Sound.playEffect(-1, 1);
						}
					}
					else
					{
						object.speedX = ball.speedX * 3 / 5;
						object.accelX = -300;
						ball.speedX = ball.speedX * 2 / 5;
						ball.speedY = Math.min(ball.speedY, 0);
						ball.state = 4;
					}
					object.active = false;
					if (!replaying)
					{
						trimEvents();
						events[eventWrite++ & 0x7f] = flightTime;
						events[eventWrite++ & 0x7f] = 4;
						events[eventWrite++ & 0x7f] = index;
						events[eventWrite++ & 0x7f] = object.speedX;
						events[eventWrite++ & 0x7f] = object.accelX;
						events[eventWrite & 0x7f] = 0;
					}
				}
				break;
			default:
				break;
		}
	}

	private static boolean overlaps(int x1, int y1, int width1, int height1, int x2, int y2, int width2, int height2)
	{
		// Strict comparisons, so boxes that only touch do not overlap; one box at x 0 with width
		// 10 and another at x 10 fail the test 0 > 0.
		if (x1 > x2 - width1 && x1 < x2 + width2 && y1 > y2 - height1 && y1 < y2 + height2)
		{
			return true;
		}
		return false;
	}

	protected void soundChanged()
	{
		// Slot 0 == 0 means sound on, and every music and effect call in this class checks the
		// same slot.
		Sound.setOn(Settings.slot(0) == 0);
	}

	private void openLevelMenu()
	{
		// screen is 0 while the menu is built, so loadStep draws progress; it is put back
		// afterwards.
		int previousScreen = screen;
		screen = 0;
		int itemCount = 13;
		startLoading(0);
		// 14 matches the loadStep calls below: two before the loop and one per level.
		loadTotal = itemCount + 1;
		Menu.showScreen(0, itemCount, new Command[0]);
		Screens.startList(itemCount, null, 29, 0, 0, 0, -1, -1);
		disabledItems = new boolean[itemCount];
		loadStep();
		Screens.setItem(0, null, Resources.text(66), 0);
		loadStep();
		disabledItems[0] = false;
		for (int level = 0; level < 12; level++)
		{
			int itemState = 0;
			disabledItems[level + 1] = false;
			// Levels above unlockedLevels are shown disabled (state 2) and flagged in
			// disabledItems.
			if (level > unlockedLevels)
			{
				itemState = 2;
				disabledItems[level + 1] = true;
			}
			Image icon = null;
			// A star marks levels that have all their points, LEVEL_POINTS plus 3.
			if (levelPoints[level] == LEVEL_POINTS[level] + 3)
			{
				if (starImage == null)
				{
					starImage = Resources.image(61, "r");
				}
				icon = starImage;
			}
			Screens.setItem(level + 1, icon, Resources.text(LEVEL_NAME_IDS[level]), itemState);
			Resources.closeStreams();
			loadStep();
		}
		// Item 0 opens the career screen and item n starts level n - 1, as selectMenuItem case 13
		// expects.
		nextScreen = 8;
		Settings.setMenuId(13);
		FullScreenCanvas.addSoftKey(selectCommand, null);
		FullScreenCanvas.addSoftKey(menuCommand, null);
		screen = previousScreen;
		Screens.turnPage(0);
		Settings.setItemState(6, 1);
	}

	private void showScoreScreen(int type)
	{
		// Soft keys are removed before new ones are added, so none is added twice.
		FullScreenCanvas.removeSoftKey(menuCommand);
		FullScreenCanvas.removeSoftKey(backCommand);
		FullScreenCanvas.removeSoftKey(okCommand);
		if (type == 1)
		{
			Menu.showScreen(1, 0, new Command[]{okCommand, menuCommand});
			Screens.startTextScreen(null, 41, 1, 0, 0, -1, -1);
			// Type 1 shows the level's scores and its target; type 2 records the current player's
			// round 12 score and the best so far; type 3 lists all players.
			totalScore = distanceScore + bonusScore + landingScore;
			int goal = LEVEL_SCORES[Settings.slot(6)];
			String text = Resources.text(87,
					new String[]{String.valueOf(distanceScore), String.valueOf(bonusScore), String.valueOf(landingScore), String.valueOf(totalScore)});
			String[] goalArgs = {String.valueOf(goal)};
			Screens.setText(text + "\\n\\n" + Resources.text(88, goalArgs));
			Settings.setMenuId(16);
		}
		if (type == 2)
		{
			Menu.showScreen(1, 0, new Command[]{okCommand, menuCommand});
			Screens.startTextScreen(null, 41, 1, 0, 0, -1, -1);
			totalScore = distanceScore + bonusScore + landingScore;
			playerScores[currentPlayer] = totalScore;
			if (totalScore > bestScore)
			{
				bestScore = totalScore;
				bestPlayer = currentPlayer;
			}
			Screens.setText(Resources.text(87, new String[]{String.valueOf(distanceScore), String.valueOf(bonusScore), String.valueOf(landingScore), String.valueOf(totalScore)}));
			Settings.setMenuId(21);
		}
		if (type == 3)
		{
			// With a single player there is no table, and the short menu opens instead.
			if (Settings.slot(7) == 1)
			{
				showLevelMenu(2);
				return;
			}
			Menu.showScreen(1, 0, new Command[]{okCommand, menuCommand});
			Screens.startTextScreen(null, 46, 1, 0, 0, -1, -1);
			// sorts the players by score, highest first
			int[] order = {0, 1, 2, 3};
			// Sorts the first Settings.slot(7) players by score, highest first. playerScores has 4
			// slots, so Settings.slot(7) may not exceed 4. The XOR swap needs two different slots,
			// which n and k always are.
			for (int n = 1; n < Settings.slot(7); n++)
			{
				for (int k = 0; k < n; k++)
				{
					if (playerScores[order[n]] > playerScores[order[k]])
					{
						order[n] ^= order[k];
						order[k] ^= order[n];
						order[n] ^= order[k];
					}
				}
			}
			String text = Resources.text(120).toUpperCase() + "\\n";
			for (int n = 0; n < Settings.slot(7); n++)
			{
				if (n != 0)
				{
					text += "\\n";
				}
				int player = order[n];
				int score = playerScores[player];
				String[] args = {String.valueOf(player + 1), String.valueOf(score)};
				text += Resources.text(110, args);
			}
			String[] bestArgs = {String.valueOf(bestPlayer + 1), String.valueOf(bestScore)};
			Screens.setText(text + "\\n\\n" + Resources.text(111, bestArgs));
			Settings.setMenuId(22);
		}
		nextScreen = 8;
		FullScreenCanvas.addSoftKey(okCommand, null);
		FullScreenCanvas.addSoftKey(menuCommand, null);
		// Music 88 starts only if it is not already the current track.
		if (Settings.slot(0) == 0 && currentMusic != 88)
		{
			Sound.playMusic(88, -1);
		}
		currentMusic = 88;
	}

	private void showLevelMenu(int type)
	{
		// A rank rise shows the career screen first; its OK returns here through menu 18.
		if (rankUp)
		{
			showCareer(3);
			rankUp = false;
			return;
		}
		if (type == 1)
		{
			boolean hasNext = true;
			if (Settings.slot(6) == 11)
			{
				hasNext = false;
			}
			// Items in order: next level, play again, replay, career and level menu, as
			// selectMenuItem case 17 expects. The last level has no next-level item.
			int itemCount = hasNext ? 5 : 4;
			Screens.startList(itemCount, null, 42, 0, 0, 0, -1, -1);
			disabledItems = new boolean[itemCount];
			Menu.showScreen(0, itemCount, new Command[]{selectCommand, menuCommand});
			int item = 0;
			if (hasNext)
			{
				int itemState = 0;
				// Next is disabled while this level is the newest unlocked one, which means its
				// goal has not been reached.
				if (Settings.slot(6) == unlockedLevels)
				{
					itemState = 2;
					disabledItems[0] = true;
				}
				Screens.setItem(item++, null, Resources.text(67), itemState);
				// Unless a level was just unlocked, the cursor starts on the second item.
				if (!levelUnlocked)
				{
					Settings.cursor = 1;
					Screens.turnPage(0);
				}
			}
			Screens.setItem(item++, null, Resources.text(68), 0);
			Screens.setItem(item++, null, Resources.text(69), 0);
			Screens.setItem(item++, null, Resources.text(63), 0);
			Screens.setItem(item++, null, Resources.text(70), 0);
			nextScreen = 8;
			Settings.setMenuId(17);
		}
		if (type == 2)
		{
			// Round 12 offers play again and replay, which selectMenuItem case 23 handles.
			int itemCount = 2;
			Screens.startList(itemCount, null, 42, 0, 0, 0, -1, -1);
			Menu.showScreen(0, itemCount, new Command[]{selectCommand, menuCommand});
			disabledItems = new boolean[itemCount];
			Screens.setItem(0, null, Resources.text(68), 0);
			Screens.setItem(1, null, Resources.text(69), 0);
			nextScreen = 8;
			Settings.setMenuId(23);
		}
		FullScreenCanvas.addSoftKey(selectCommand, null);
		FullScreenCanvas.addSoftKey(menuCommand, null);
		if (Settings.slot(0) == 0 && currentMusic != 88)
		{
			Sound.playMusic(88, -1);
		}
		currentMusic = 88;
		if (type == 3)
		{
			int itemCount = 2;
			Screens.startList(itemCount, null, 42, 0, 0, 0, -1, -1);
			Menu.showScreen(0, itemCount, new Command[]{selectCommand, menuCommand});
			disabledItems = new boolean[itemCount];
			int textId = 71;
			// Once every player has played, text 114 replaces 71 on the first item, and selecting
			// it shows the final table.
			if (currentPlayer >= Settings.slot(7))
			{
				textId = 114;
			}
			Screens.setItem(0, null, Resources.text(textId), 0);
			Screens.setItem(1, null, Resources.text(69), 0);
			nextScreen = 8;
			Settings.setMenuId(23);
		}
		if (Settings.slot(0) == 0 && currentMusic != 88)
		{
			Sound.playMusic(88, -1);
		}
		currentMusic = 88;
	}

	private void showCareer(int from)
	{
		// from 1 is the level menu and 2 the post-level menu, both with a back key; 3 is the
		// rank-up case, with an OK key. Screen 6 builds the pages on the next step.
		onLeaveGame();
		screen = -1;
		nextScreen = 6;
		if (from == 1)
		{
			Settings.setMenuId(14);
			FullScreenCanvas.addSoftKey(backCommand, null);
		}
		if (from == 2)
		{
			Settings.setMenuId(18);
			FullScreenCanvas.addSoftKey(backCommand, null);
		}
		if (from == 3)
		{
			Settings.setMenuId(18);
			FullScreenCanvas.addSoftKey(okCommand, null);
		}
		if (Settings.slot(0) == 0 && currentMusic != 88)
		{
			Sound.playMusic(88, -1);
		}
		currentMusic = 88;
	}

	private void checkCareerComplete()
	{
		// After the results, shows the ending text once when all 12 levels are unlocked; otherwise
		// it goes on to checkAllPoints.
		FullScreenCanvas.removeSoftKey(menuCommand);
		FullScreenCanvas.removeSoftKey(backCommand);
		if (unlockedLevels == 12 && !careerCompleteShown)
		{
			onLeaveGame();
			careerCompleteShown = true;
			Menu.showScreen(1, 0, new Command[]{okCommand});
			Screens.startTextScreen(null, 43, 1, 0, 0, -1, -1);
			Screens.setText(Resources.text(47));
			nextScreen = 8;
			Settings.setMenuId(19);
			FullScreenCanvas.addSoftKey(okCommand, null);
			currentMusic = -1;
			if (Settings.slot(0) == 0)
			{
				Sound.stopMusic();
				Sound.playMusic(79, 1);
			}
			// The next selection on menu 19 loads the ending image.
			showingEnding = false;
		}
		else
		{
			checkAllPoints();
		}
	}

	private void checkAllPoints()
	{
		// Shows the closing text once on reaching all 100 points; otherwise shows the post-level
		// menu.
		if (totalPoints() == 100 && !allPointsShown)
		{
			onLeaveGame();
			allPointsShown = true;
			Menu.showScreen(1, 0, new Command[]{okCommand});
			Screens.startTextScreen(null, 44, 1, 0, 0, -1, -1);
			Screens.setText(Resources.text(48));
			nextScreen = 8;
			Settings.setMenuId(20);
			FullScreenCanvas.addSoftKey(okCommand, null);
			currentMusic = -1;
			if (Settings.slot(0) == 0)
			{
				Sound.stopMusic();
				Sound.playMusic(79, 1);
			}
			showingEnding = false;
		}
		else
		{
			showLevelMenu(1);
		}
	}

	public void enterFromMenu()
	{
		// Slot 4 == 2 resumes the current game: the panel is reopened with its saved geometry and
		// text, and the images are loaded if needed.
		pendingAction = 0;
		if (Settings.slot(4) == 2)
		{
			if (Screens.panelOpen)
			{
				Screens.openPanel(Screens.panelX, Screens.panelY, Screens.panelWidth, Screens.panelHeight, Screens.panelUnused1, Screens.panelUnused2, Screens.panelUnused3);
				Screens.setText(Screens.panelText);
			}
			else
			{
				Screens.closePanel();
			}
			if (!imagesLoaded)
			{
				startLoading(1 | 4);
				int previousScreen = screen;
				screen = 0;
				loadGameImages();
				screen = previousScreen;
			}
		}
		switch (Settings.menuId())
		{
			// Menu 10 resets the career and hands control to the game owner through
			// doPendingAction.
			case 10:
				resetCareer();
				screen = -1;
				nextScreen = -1;
				pendingAction = 1;
				break;
			case 13:
				openLevelMenu();
				break;
			case 15:
				// Under menu 15, slot 4 value 2 resumes with the current music, 3 restarts the
				// level after saving, and 4 restarts it with the best score and the player count
				// reset.
				switch (Settings.slot(4))
				{
					case 2:
						FullScreenCanvas.addSoftKey(menuCommand, commandIcon);
						if (Settings.slot(0) == 0)
						{
							Sound.playMusic(currentMusic, -1);
						}
						return;
					case 3:
						screen = -1;
						nextScreen = 0;
						levelLoaded = false;
						saveRecords();
						FullScreenCanvas.addSoftKey(menuCommand, commandIcon);
						Settings.setSlot(1, 0);
						return;
					case 4:
						screen = -1;
						nextScreen = 0;
						levelLoaded = false;
						bestScore = 0;
						FullScreenCanvas.addSoftKey(menuCommand, commandIcon);
						currentPlayer = 0;
						return;
					default:
						return;
				}
			default:
				break;
		}
	}

	public void doPendingAction()
	{
		// 1 hands control to Menu.GAME and frees the level arrays; 2 hands it to Menu.MAIN_MENU.
		// Both stop the music when sound is on.
		switch (pendingAction)
		{
			case 1:
				FullScreenCanvas.removeSoftKey(menuCommand);
				FullScreenCanvas.removeSoftKey(backCommand);
				Menu.setOwner(Menu.GAME);
				if (Settings.slot(0) == 0)
				{
					Sound.stopMusic();
				}
				obstacles = null;
				landings = null;
				System.gc();
				break;
			case 2:
				if (lastCommand == menuCommand)
				{
					onLeaveGame();
				}
				FullScreenCanvas.removeSoftKey(menuCommand);
				FullScreenCanvas.removeSoftKey(backCommand);
				Menu.setOwner(Menu.MAIN_MENU);
				if (Settings.slot(0) == 0)
				{
					Sound.stopMusic();
				}
				break;
			default:
				break;
		}
		pendingAction = 0;
	}

	public void paint(Graphics graphics, boolean continuous)
	{
		// Each branch draws the whole screen for the current screen value.
		graphics.setClip(0, 0, GameMIDlet.screenWidth, GameMIDlet.screenHeight);
		switch (screen)
		{
			case 0:
			case 6:
			{
				// Nothing is drawn before startLoading sets a total.
				if (loadTotal == 0)
				{
					return;
				}
				graphics.setColor(0x6d6666);
				graphics.fillRect(0, 0, GameMIDlet.screenWidth, GameMIDlet.screenHeight);
				// On a 176 px screen with 31 of 62 loads done, for example, the bar fills 31 * 164
				// / 62 = 82 px.
				int progressWidth = loadProgress * (GameMIDlet.screenWidth - 10 - 2) / loadTotal;
				graphics.setColor(0xffffff);
				graphics.drawRect(5, GameMIDlet.screenHeight - 5 - 4, GameMIDlet.screenWidth - 10 - 1, 4);
				graphics.setColor(0xffeb46);
				graphics.fillRect(6, GameMIDlet.screenHeight - 5 - 3, progressWidth, 3);
				break;
			}
			case 1:
			case 3:
			case 4:
			case 5:
			case 11:
				if (imagesLoaded && levelLoaded)
				{
					// Medal stage 1 is a full white flash.
					if (screen == 4 && medalStage == 1)
					{
						graphics.setColor(0xffffff);
						graphics.fillRect(0, 0, GameMIDlet.screenWidth, GameMIDlet.screenHeight);
					}
					else
					{
						if (shakeTime > 0)
						{
							// The shake uses the shared random, so it also moves the seed.
							graphics.translate((random(3) - 1) * 2, (random(3) - 1) * 2);
						}
						// Back layers first, then the ball and the cannon, then foreground
						// objects, so clouds pass behind the ball and carts in front.
						drawBackground(graphics);
						drawObstacles(graphics, true);
						drawLandings(graphics, true);
						drawBall(graphics);
						// The cannon stands at the left end of the world and is drawn only while
						// the view is within 60 px of it.
						if (cameraX < 60)
						{
							drawCannon(graphics);
						}
						drawObstacles(graphics, false);
						drawLandings(graphics, false);
						if (!replaying)
						{
							drawHud(graphics);
						}
					}
					if (screen == 4)
					{
						if (medalStage == 2 || medalStage == 3)
						{
							// A 51 by 56 px frame, centred, placed 4/5 down the screen less 56 px
							// and at least 15 px from the top, with the medal image centred inside
							// and its points above.
							int frameX = (GameMIDlet.screenWidth - 51) / 2;
							int frameY = GameMIDlet.screenHeight * 4 / 5 - 56;
							if (frameY < 15)
							{
								frameY = 15;
							}
							graphics.setColor(0xffffff);
							graphics.fillRect(frameX + 1, frameY + 1, 49, 54);
							graphics.setColor(0x646464);
							graphics.drawRect(frameX, frameY, 50, 55);
							Image image = medalImages[medalIndex];
							if (image != null)
							{
								int inset = (51 - image.getWidth()) / 2;
								graphics.drawImage(image, frameX + inset, frameY + inset, Graphics.LEFT | Graphics.TOP);
							}
							drawNumber(graphics, medalPoints, GameMIDlet.screenWidth / 2, frameY - 1, Graphics.HCENTER | Graphics.BOTTOM);
						}
						// Tells the medal sequence in step() that this stage has been drawn.
						medalShown = true;
					}
					if (screen == 11)
					{
						// The hint panel is drawn over the scene.
						Settings.panelOverScene = true;
						Screens.turnPage(0);
						Screens.paint(graphics);
					}
					if (replaying)
					{
						// The replay frame goes on top of everything.
						drawReplayFrame(graphics);
					}
					break;
				}
				return;
			case 7:
			{
				graphics.setColor(0x6d6666);
				graphics.fillRect(0, 0, GameMIDlet.screenWidth, GameMIDlet.screenHeight);
				int top = 11;
				if (careerSection == 0)
				{
					String[] lines = careerPages[careerPage];
					graphics.setColor(0xffffff);
					graphics.setFont(careerFont);
					// Summary lines are centred in careerAreaHeight below y 11.
					int lineY = top + (careerAreaHeight - lines.length * careerFont.getHeight()) / 2;
					int centerX = GameMIDlet.screenWidth / 2;
					for (int n = 0; n < lines.length; n++)
					{
						graphics.drawString(lines[n], centerX, lineY, Graphics.HCENTER | Graphics.TOP);
						lineY += careerFont.getHeight();
					}
				}
				else
				{
					// Pages are centred using pageHeight, and each starts after the previous
					// page's last medal.
					int itemY = top + (careerAreaHeight - pageHeight[careerPage]) / 2;
					int firstMedal = 0;
					if (careerPage > 0)
					{
						firstMedal = pageLastMedal[careerPage - 1] + 1;
					}
					int lastMedal = pageLastMedal[careerPage];
					for (int medal = firstMedal; medal <= lastMedal; medal++)
					{
						boolean won = careerMedals[medal];
						String[] lines;
						if (won)
						{
							lines = medalTexts[medal];
						}
						else
						{
							lines = lockedText;
						}
						int boxX = 5;
						int boxWidth = GameMIDlet.screenWidth - 10;
						int iconWidth = medalImages[0].getWidth();
						int iconHeight = medalImages[0].getHeight();
						// Same height formula as step case 6, which the stored page heights depend
						// on.
						int boxHeight = Math.max(iconHeight + 7, 6 + careerFont.getHeight() * lines.length);
						graphics.setColor(0xffffff);
						graphics.drawRoundRect(boxX, itemY, boxWidth - 1, boxHeight - 1, 2, 2);
						graphics.fillRect(boxX + 1, itemY + 1, iconWidth + 3, boxHeight - 2);
						if (won)
						{
							// Locked medals show a grey square with lockedLabel in place of the
							// image.
							graphics.drawImage(medalImages[medal], boxX + 2, itemY + 2, Graphics.LEFT | Graphics.TOP);
						}
						else
						{
							graphics.setColor(0x969696);
							graphics.fillRect(boxX + 2, itemY + 2, iconWidth, iconHeight);
							graphics.setColor(0);
							graphics.setFont(labelFont);
							graphics.drawString(lockedLabel, boxX + 2 + iconWidth / 2, itemY + 2 + (iconHeight - labelFont.getHeight()) / 2,
									Graphics.HCENTER | Graphics.TOP);
						}
						graphics.setColor(0xac4a47);
						int textLeft = iconWidth + 4;
						graphics.fillRect(boxX + textLeft, itemY + 1, boxWidth - textLeft - 1, boxHeight - 2);
						graphics.setColor(0xffffff);
						graphics.setFont(careerFont);
						int textY = itemY + 1 + 3;
						for (int n = 0; n < lines.length; n++)
						{
							graphics.drawString(lines[n], boxX + textLeft + 5, textY, Graphics.LEFT | Graphics.TOP);
							textY += careerFont.getHeight();
						}
						itemY += boxHeight + 3;
					}
				}
				if (canScrollUp)
				{
					int arrowX = GameMIDlet.screenWidth / 2 - 4;
					int arrowY = 3;
					// The arrow image holds two 8 px arrows, one above the other. The clip shows
					// the top one here, and below, with the image drawn 8 px higher, the bottom
					// one.
					graphics.setClip(arrowX, arrowY, 8, 8);
					graphics.drawImage(arrowImage, arrowX, arrowY, Graphics.LEFT | Graphics.TOP);
				}
				if (canScrollDown)
				{
					int arrowX = GameMIDlet.screenWidth / 2 - 4;
					int arrowY = GameMIDlet.screenHeight - 14 - 3 - 8;
					graphics.setClip(arrowX, arrowY, 8, 8);
					graphics.drawImage(arrowImage, arrowX, arrowY - 8, Graphics.LEFT | Graphics.TOP);
				}
				graphics.setClip(0, 0, GameMIDlet.screenWidth, GameMIDlet.screenHeight);
				break;
			}
			case 8:
				Screens.paint(graphics);
				if (showingEnding)
				{
					Image image = null;
					// Menus 19 and 20 show their closing image at the bottom centre after the
					// first selection.
					if (Settings.menuId() == 19)
					{
						image = endingImage;
					}
					else if (Settings.menuId() == 20)
					{
						image = perfectImage;
					}
					if (image != null)
					{
						graphics.drawImage(image, GameMIDlet.screenWidth / 2, GameMIDlet.screenHeight, Graphics.HCENTER | Graphics.BOTTOM);
					}
				}
				break;
			case 9:
				// Before aiming, the level panel is drawn over the scenery and the cannon.
				drawBackground(graphics);
				drawCannon(graphics);
				Settings.panelOverScene = true;
				Screens.turnPage(0);
				Screens.paint(graphics);
				break;
			case 10:
			{
				drawBackground(graphics);
				Settings.panelOverScene = true;
				Screens.turnPage(0);
				Screens.paint(graphics);
				int imageX = 10;
				int imageY = GameMIDlet.screenHeight - 5;
				// The grade image sits at the bottom left, beside the panel.
				graphics.drawImage(resultImage, imageX, imageY, Graphics.LEFT | Graphics.BOTTOM);
				break;
			}
			default:
				break;
		}
	}

	private void drawBackground(Graphics graphics)
	{
		// World y 0 is the screen bottom shifted by cameraY; the ground, far ground and hills
		// stack upward from there.
		int groundY = GameMIDlet.screenHeight + cameraY;
		int farY = groundY - groundImage.getHeight();
		int hillsY = farY - farGroundImage.getHeight();
		// sky gradient drawn in bands of 4 pixels above the hills
		int color = (skyColorLow[0] << 16) + (skyColorLow[1] << 8) + skyColorLow[2];
		// A per-channel step of (low - mid) / 48 packed into one int. Each channel only moves
		// toward mid and stays in 0..255, so subtracting the packed step never carries between
		// channels.
		int colorStep = ((skyColorLow[0] - skyColorMid[0]) / 48 << 16) + ((skyColorLow[1] - skyColorMid[1]) / 48 << 8) + (skyColorLow[2] - skyColorMid[2]) / 48;
		// Bands below the screen bottom are skipped, in whole 4 px bands, and the colour is
		// advanced to match; for example, hillsY 300 on a 200 px screen skips 25 bands.
		int firstBand = (hillsY - GameMIDlet.screenHeight) / 4 * 4;
		int band = 0;
		if (band < firstBand)
		{
			band = firstBand;
			color -= colorStep * (firstBand / 4);
		}
		// 48 bands of 4 px reach 192 px above the hills; the loop also stops at the screen top.
		for (; band < 192 && hillsY - band > 0; band += 4)
		{
			int bandY = hillsY - band;
			graphics.setColor(color);
			graphics.fillRect(0, bandY - 4, GameMIDlet.screenWidth, 4);
			color -= colorStep;
		}
		int upperColor = (skyColorMid[0] << 16) + (skyColorMid[1] << 8) + skyColorMid[2];
		int upperStep = ((skyColorMid[0] - skyColorHigh[0]) / 48 << 16) + ((skyColorMid[1] - skyColorHigh[1]) / 48 << 8) + (skyColorMid[2] - skyColorHigh[2]) / 48;
		int upperBand = 192;
		if (upperBand < firstBand)
		{
			upperBand = firstBand;
			upperColor -= upperStep * ((firstBand - 192) / 4);
		}
		for (; upperBand < 384 && hillsY - upperBand > 0; upperBand += 4)
		{
			int bandY = hillsY - upperBand;
			graphics.setColor(upperColor);
			graphics.fillRect(0, bandY - 4, GameMIDlet.screenWidth, 4);
			upperColor -= upperStep;
		}
		// Above 384 px the sky is flat in the high colour.
		int topHeight = hillsY - 384;
		if (topHeight > 0)
		{
			graphics.setColor(skyColorHigh[0], skyColorHigh[1], skyColorHigh[2]);
			graphics.fillRect(0, 0, GameMIDlet.screenWidth, topHeight);
		}
		int farWidth = farGroundImage.getWidth();
		int groundWidth = groundImage.getWidth();
		// The far ground scrolls at 1/7 of the camera speed and the near ground at full speed; the
		// hills do not scroll. The modulo keeps the first tile within one tile width to the left.
		int farX = -(cameraX / 7 % farWidth);
		int groundX = -(cameraX % groundWidth);
		for (int x = 0; x < GameMIDlet.screenWidth; x += hillsImage.getWidth())
		{
			graphics.drawImage(hillsImage, x, hillsY, Graphics.LEFT | Graphics.BOTTOM);
			// A top piece sits on each hill tile, 33 px in.
			graphics.drawImage(hillsTopImage, x + 33, hillsY - hillsImage.getHeight(), Graphics.LEFT | Graphics.BOTTOM);
		}
		for (; farX < GameMIDlet.screenWidth; farX += farWidth)
		{
			graphics.drawImage(farGroundImage, farX, farY, Graphics.LEFT | Graphics.BOTTOM);
		}
		for (; groundX < GameMIDlet.screenWidth; groundX += groundWidth)
		{
			graphics.drawImage(groundImage, groundX, groundY, Graphics.LEFT | Graphics.BOTTOM);
		}
	}

	private void drawBall(Graphics graphics)
	{
		int x = ball.pixelX();
		// World y (up) becomes screen y (down).
		int y = GameMIDlet.screenHeight - ball.pixelY();
		int slope = 0;
		if (ball.speedX != 0)
		{
			// slope is 100 times ball.speedY over ball.speedX; the zero check avoids division by
			// zero. It picks one of 7 frames, e.g. 45 gives frame 2.
			slope = 100 * ball.speedY / ball.speedX;
		}
		// Frames by slope: 0 above 200, 1 above 60, 2 above 30, 3 from -10 to 30, 4 below -10, 5
		// below -60, 6 below -200.
		int frame = 3;
		if (slope > 30)
		{
			frame = 2;
		}
		if (slope > 60)
		{
			frame = 1;
		}
		if (slope > 200)
		{
			frame = 0;
		}
		if (slope < -10)
		{
			frame = 4;
		}
		if (slope < -60)
		{
			frame = 5;
		}
		if (slope < -200)
		{
			frame = 6;
		}
		Image image = null;
		if (ball.state == 1 || ball.state == 2)
		{
			image = flyImages[frame];
			// Boost alternates the boost and flight frames every 200 ms of ball.timer.
			if (ball.state == 1 && (ball.timer / 200 & 1) == 0)
			{
				image = boostImages[frame];
			}
		}
		if (ball.state == 3)
		{
			image = spinImage;
		}
		else if (ball.state == 4)
		{
			image = rollImage;
		}
		else if (ball.state == 7)
		{
			image = stuckImage;
		}
		if (image != null)
		{
			graphics.drawImage(image, x - cameraX, y + cameraY, Graphics.HCENTER | Graphics.VCENTER);
		}
		// On a haystack, the stuck image is drawn 4 px to the right with its bottom 10 px clipped;
		// the old clip is restored after.
		if (ball.state == 5)
		{
			int clipX = graphics.getClipX();
			int clipY = graphics.getClipY();
			int clipWidth = graphics.getClipWidth();
			int clipHeight = graphics.getClipHeight();
			int drawX = x - cameraX + 4;
			int drawY = y + cameraY;
			graphics.setClip(drawX - stuckImage.getWidth() / 2, drawY - stuckImage.getHeight() / 2, stuckImage.getWidth(),
					stuckImage.getHeight() - 10);
			graphics.drawImage(stuckImage, drawX, drawY, Graphics.HCENTER | Graphics.VCENTER);
			graphics.setClip(clipX, clipY, clipWidth, clipHeight);
		}
		// In a goal, the ball is clipped to its own box and drawn 6 px to the right so its front
		// is cut, and the net is drawn over it 11 px to the right.
		if (ball.state == 6)
		{
			Image netBall;
			if ((ball.timer / 200 & 1) == 0)
			{
				netBall = boostImages[4];
			}
			else
			{
				netBall = flyImages[4];
			}
			int clipX = graphics.getClipX();
			int clipY = graphics.getClipY();
			int clipWidth = graphics.getClipWidth();
			int clipHeight = graphics.getClipHeight();
			int drawX = x - cameraX;
			int drawY = y + cameraY;
			graphics.setClip(drawX - netBall.getWidth() / 2, drawY - netBall.getHeight() / 2, netBall.getWidth(),
					netBall.getHeight());
			graphics.drawImage(netBall, drawX + 6, drawY, Graphics.HCENTER | Graphics.VCENTER);
			graphics.setClip(clipX, clipY, clipWidth, clipHeight);
			graphics.drawImage(netImage, drawX + 11, drawY, Graphics.HCENTER | Graphics.VCENTER);
		}
		boolean puffsAlive = false;
		for (int n = 0; n < 10; n++)
		{
			if (puffLife[n] > 0)
			{
				// Phase is life * 3 / 1000: below 334 shows puffImage, 334..666 puffAltImage,
				// 667..999 puffImage again, and 1000 and above nothing yet.
				int phase = puffLife[n] * 3 / 1000;
				Image puff = null;
				if (phase == 1)
				{
					puff = puffAltImage;
				}
				else if (phase == 0 || phase == 2)
				{
					puff = puffImage;
				}
				if (puff != null)
				{
					graphics.drawImage(puff, puffX[n] - cameraX, GameMIDlet.screenHeight - (puffY[n] >> 10) + cameraY, Graphics.HCENTER | Graphics.VCENTER);
				}
				puffsAlive = true;
			}
		}
		if (puffsAlive)
		{
			// While any puff lives, smoke jitters within 7 px of the ball's right edge on every
			// frame.
			for (int n = 0; n < smokeCount; n++)
			{
				int smokeX = ball.pixelX() + ball.width / 2 + random(15) - 7;
				int smokeY = ball.pixelY() + random(15) - 7;
				int drawX = smokeX - cameraX;
				int drawY = GameMIDlet.screenHeight - smokeY + cameraY;
				graphics.drawImage(smokeImage, drawX, drawY, Graphics.HCENTER | Graphics.VCENTER);
			}
		}
		// Sparks are drawn with the smoke image.
		for (int n = 0; n < 5; n++)
		{
			if (sparks[n].active)
			{
				int drawX = sparks[n].pixelX() - cameraX;
				int drawY = GameMIDlet.screenHeight - sparks[n].pixelY() + cameraY;
				graphics.drawImage(smokeImage, drawX, drawY, Graphics.HCENTER | Graphics.VCENTER);
			}
		}
	}

	private void drawObstacles(Graphics graphics, boolean background)
	{
		// Called twice per frame, first for the background pass and then for the foreground; the
		// bolt is drawn in the foreground pass.
		if (lightningActive && !background)
		{
			// while a medal is shown the bolt keeps the same shape
			int savedSeed = randomSeed;
			if (screen == 4)
			{
				setSeed(ball.y);
			}
			// The bolt runs 30 px down from the cloud through a random middle point, with a short
			// random fork; each line is doubled 1 px to the right.
			int startX = lightningX - cameraX;
			int startY = GameMIDlet.screenHeight - lightningY + cameraY;
			graphics.setColor(0xffff00);
			int endX = startX + random(9);
			int endY = startY + 30;
			int midX = (startX + endX >> 1) + random(9) - 4;
			int midY = (startY + endY >> 1) + random(9) - 4;
			int forkX = endX + midX >> 1;
			int forkY = endY + midY >> 1;
			int forkEndX = forkX + random(15) - 7;
			int forkEndY = forkY + random(15) - 7;
			graphics.drawLine(startX, startY, midX, midY);
			graphics.drawLine(midX, midY, endX, endY);
			graphics.drawLine(forkX, forkY, forkEndX, forkEndY);
			graphics.drawLine(startX + 1, startY, midX + 1, midY);
			graphics.drawLine(midX + 1, midY, endX + 1, endY);
			graphics.drawLine(forkX + 1, forkY, forkEndX + 1, forkEndY);
			if (screen == 4)
			{
				setSeed(savedSeed);
			}
		}
		// Drawn from right to left, so objects further left end up on top.
		for (int n = endObstacle - 1; n >= firstObstacle; n--)
		{
			GameObject obstacle = obstacles[n];
			if (obstacle.background == background)
			{
				int x = obstacle.pixelX() - cameraX;
				int y = GameMIDlet.screenHeight - obstacle.pixelY() + cameraY;
				int type = obstacle.type;
				int timer = obstacle.timer;
				Image image = null;
				switch (type)
				{
					case 2:
						image = cloudImage;
						break;
					case 3:
						// Birds flap every 400 ms; a hit bird, once given its fall, shows the hit
						// image.
						image = (timer / 400 & 1) == 0 ? birdImage : birdFlapImage;
						if (obstacle.accelY != 0)
						{
							image = birdHitImage;
						}
						break;
					case 11:
					{
						// Three birds bob on triangle waves whose periods are set by 13, 15 and
						// 17, each ranging from 0 to twice the bird's height; timer 0, for
						// example, gives 50000 * h / 25000 = 2h. The mask keeps timer * 17 inside
						// int.
						x -= birdImage.getWidth();
						y -= birdImage.getHeight();
						int scale = 1000;
						int offset1 = Math.abs(50000 - (timer & 0xffffff) * 13 % 100000) * birdImage.getHeight() * scale / 1000
								/ 25000;
						int offset2 = Math.abs(50000 - (timer & 0xffffff) * 15 % 100000) * birdImage.getHeight() * scale / 1000
								/ 25000;
						int offset3 = Math.abs(50000 - (timer & 0xffffff) * 17 % 100000) * birdImage.getHeight() * scale / 1000
								/ 25000;
						Image frame1 = (timer / 400 & 1) == 0 ? birdImage : birdFlapImage;
						Image frame2 = (timer / 450 & 1) == 0 ? birdImage : birdFlapImage;
						Image frame3 = (timer / 490 & 1) == 0 ? birdImage : birdFlapImage;
						graphics.drawImage(frame1, x, y + offset1, Graphics.LEFT | Graphics.VCENTER);
						graphics.drawImage(frame2, x + birdImage.getWidth() / 2, y + offset2, Graphics.LEFT | Graphics.VCENTER);
						graphics.drawImage(frame3, x + birdImage.getWidth(), y + offset3, Graphics.LEFT | Graphics.VCENTER);
						break;
					}
					case 12:
						image = stormCloudImage;
						break;
					case 13:
					{
						// Only a live rocket shows its flame. The grey line to a point 50 px right
						// and 10 px below ground level is drawn even after the rocket is hit.
						if (obstacle.active)
						{
							image = rocketImage;
							graphics.drawImage((timer / 400 & 1) == 0 ? flameImage : flameAltImage, x - 3, y + 7, Graphics.RIGHT | Graphics.TOP);
						}
						graphics.setColor(0x7f7f7f);
						graphics.drawLine(x, y, x + 50, GameMIDlet.screenHeight + 10 + cameraY);
						break;
					}
					case 14:
					{
						image = basketImage;
						// The canopy sits above the basket with three ropes, and the basket sways
						// up to a quarter of its width either way.
						int canopyY = y - obstacle.height / 2 - canopyImage.getHeight() + 2;
						graphics.drawImage(canopyImage, x, canopyY, Graphics.HCENTER | Graphics.BOTTOM);
						int ropeLeft = x - canopyImage.getWidth() / 2 + 1;
						int ropeMiddle = x;
						int ropeRight = x + canopyImage.getWidth() / 2 - 1;
						graphics.setColor(0x5f4f3f);
						x += (Math.abs(5000 - (timer & 0xffffff) * 7 % 10000) - 2500) * image.getWidth() / 10000;
						graphics.drawLine(ropeLeft, canopyY, x, y + obstacle.height / 2);
						graphics.drawLine(ropeMiddle, canopyY, x, y + obstacle.height / 2);
						graphics.drawLine(ropeRight, canopyY, x, y + obstacle.height / 2);
						if (!obstacle.active)
						{
							// collide sets obstacle.timer to 0 on a hit, so the drop starts from 0;
							// at 1000 it is 110 px.
							y += timer * (timer + 100) / 10000;
						}
						break;
					}
					case 15:
						image = balloonImage;
						break;
					case 16:
						image = helicopterImage;
						if (obstacle.active)
						{
							int rotorLeft = x - helicopterImage.getWidth() / 2 + 9;
							int rotorRight = rotorLeft + 4;
							int rotorY = y - helicopterImage.getHeight() / 2 + 1;
							// Blade length is a triangle wave of 0..12 px with a period of 500
							// timer units.
							int rotorLength = Math.abs(250 - (timer & 0xffffff) % 500) / 20;
							graphics.setColor(0x3f3f3f);
							graphics.drawLine(rotorLeft, rotorY, rotorLeft - rotorLength, rotorY);
							graphics.drawLine(rotorRight, rotorY, rotorRight + rotorLength, rotorY);
						}
						break;
					default:
						break;
				}
				if (image != null)
				{
					graphics.drawImage(image, x, y, Graphics.HCENTER | Graphics.VCENTER);
				}
			}
		}
		// The released rotor spins with blades one pixel longer.
		if (looseRotor != null && looseRotor.active)
		{
			int x = looseRotor.pixelX() - cameraX;
			int y = GameMIDlet.screenHeight - looseRotor.pixelY() + cameraY;
			int timer = looseRotor.timer;
			int rotorLeft = x - helicopterImage.getWidth() / 2 + 10;
			int rotorRight = rotorLeft + 1;
			int rotorY = y - helicopterImage.getHeight() / 2 + 1;
			int rotorLength = Math.abs(250 - (timer & 0xffffff) % 500) / 20 + 1;
			graphics.setColor(0x3f3f3f);
			graphics.drawLine(rotorLeft, rotorY, rotorLeft - rotorLength, rotorY);
			graphics.drawLine(rotorRight, rotorY, rotorRight + rotorLength, rotorY);
		}
		if (rocket != null && rocket.active)
		{
			int x = rocket.pixelX() - cameraX;
			int y = GameMIDlet.screenHeight - rocket.pixelY() + cameraY;
			// The carried rocket's flame blinks with ball.timer, since the rocket rides on the
			// ball.
			graphics.drawImage((ball.timer / 400 & 1) == 0 ? flameImage : flameAltImage, x - 3, y + 7, Graphics.RIGHT | Graphics.TOP);
			graphics.drawImage(rocketImage, x, y, Graphics.HCENTER | Graphics.VCENTER);
		}
	}

	private void drawLandings(Graphics graphics, boolean background)
	{
		// Drawn right to left like the obstacles, each bottom-centred on its position.
		for (int n = endLanding - 1; n >= firstLanding; n--)
		{
			GameObject landing = landings[n];
			if (landing.background == background)
			{
				int x = landing.pixelX() - cameraX;
				int y = GameMIDlet.screenHeight - landing.pixelY() + cameraY;
				int type = landing.type;
				Image image = null;
				switch (type)
				{
					case 21:
						image = haystackImage;
						break;
					case 22:
					{
						image = goalImage;
						// Small goal: a two-tone pole 15 px down from its position.
						int poleX = x - 1;
						int poleY = y;
						graphics.setColor(0x7b7b7b);
						graphics.drawLine(poleX, poleY, poleX, poleY + 15);
						graphics.setColor(0x5a5a5a);
						graphics.drawLine(poleX + 1, poleY, poleX + 1, poleY + 15);
						break;
					}
					case 23:
					{
						image = bigGoalImage;
						// Big goal: front and back poles 25 px long, the back one 11 px higher and
						// almost one image width to the left.
						int poleX = x + (image.getWidth() + 1) / 2 - 1;
						int poleY = y;
						graphics.setColor(0x7b7b7b);
						graphics.drawLine(poleX, poleY, poleX, poleY + 20 + 5);
						graphics.setColor(0x5a5a5a);
						graphics.drawLine(poleX + 1, poleY, poleX + 1, poleY + 20 + 5);
						int backPoleX = poleX - (image.getWidth() - 3);
						poleY -= 11;
						graphics.setColor(0x7b7b7b);
						graphics.drawLine(backPoleX, poleY, backPoleX, poleY + 20 + 5);
						graphics.setColor(0x5a5a5a);
						graphics.drawLine(backPoleX + 1, poleY, backPoleX + 1, poleY + 20 + 5);
						break;
					}
					case 24:
					{
						int width = landing.width;
						// Panes are drawn right to left, 14 px apart; a set bit in state shows
						// that pane broken.
						for (int pane = 3; pane >= 0; pane--)
						{
							Image paneImage = glassImage;
							if ((landing.state & 1 << pane) > 0)
							{
								paneImage = brokenGlassImage;
							}
							graphics.drawImage(paneImage, x - width / 2 + pane * 14, y, Graphics.LEFT | Graphics.BOTTOM);
						}
						break;
					}
					case 25:
						image = boxImage;
						break;
					case 26:
						image = cartImage;
						break;
					default:
						break;
				}
				if (image != null)
				{
					graphics.drawImage(image, x, y, Graphics.HCENTER | Graphics.BOTTOM);
				}
			}
		}
	}

	private void drawCannon(Graphics graphics)
	{
		// A tower of four rows of three bricks, overlapping by 2 px, rising from the world's
		// bottom left corner.
		int towerX = -cameraX;
		int towerY = GameMIDlet.screenHeight + cameraY;
		int row = 0;
		while (row < 4)
		{
			int brickX = towerX;
			int column = 0;
			while (column < 3)
			{
				Image image = brickImage;
				// The alternate brick falls at column 0, 1, 0 and 2 for rows 0 to 3.
				if (column % 3 == (row + row * 2 / 3) % 3)
				{
					image = brickAltImage;
				}
				graphics.drawImage(image, brickX, towerY, Graphics.LEFT | Graphics.BOTTOM);
				column++;
				brickX += brickImage.getWidth() - 2;
			}
			row++;
			towerY -= brickImage.getHeight();
		}
		graphics.drawImage(towerTopImage, towerX, towerY, Graphics.LEFT | Graphics.BOTTOM);
		int cannonX = 15;
		int cannonY = brickImage.getHeight() * 4 + towerTopImage.getHeight() + 16;
		// The barrel is 30 px long and 10 px wide around the pivot. tip and otherTip are the two
		// front corners, and back is the rear corner on the first side.
		int angle = aimAngle * 4096 / 262144;
		int barrelX = cosine(angle) * 30;
		int barrelY = sine(angle) * 30;
		int sideX = sine(angle) * 5;
		int sideY = cosine(angle) * 5;
		int baseX = cannonX - cameraX;
		int baseY = GameMIDlet.screenHeight - cannonY + cameraY;
		int backX = baseX - sideX / 65536;
		int backY = baseY - sideY / 65536;
		int tipX = baseX + (barrelX - sideX) / 65536;
		int tipY = baseY - (barrelY + sideY) / 65536;
		int otherTipX = baseX + (barrelX + sideX) / 65536;
		int otherTipY = baseY - (barrelY - sideY) / 65536;
		int spanX = otherTipX - tipX;
		int spanY = otherTipY - tipY;
		int lineX = tipX;
		int lineY = tipY;
		int lineEndX = backX;
		int lineEndY = backY;
		int red = 255;
		int green = 255;
		int blue = 255;
		int endRed = 0;
		int endGreen = 0;
		int endBlue = 0;
		// fills the barrel with lines shaded from white to black across its width
		int steps = Math.abs(spanX) + Math.abs(spanY);
		// The colour falls from white toward black in equal integer steps across the barrel's
		// width.
		int redStep = (endRed - red) / steps;
		int greenStep = (endGreen - green) / steps;
		int blueStep = (endBlue - blue) / steps;
		for (int step = 0; step < steps; step++)
		{
			graphics.setColor(red, green, blue);
			red += redStep;
			green += greenStep;
			blue += blueStep;
			graphics.drawLine(lineX, lineY, lineEndX, lineEndY);
			int restX = otherTipX - lineX;
			int restY = otherTipY - lineY;
			// Comparing the two cross products tells whether stepping in x or in y keeps the
			// line's start on the segment from tip to otherTip, as a line raster does.
			int cross1 = spanX * restY;
			int cross2 = restX * spanY;
			if (cross1 < cross2)
			{
				lineX++;
				lineEndX++;
			}
			else if (cross1 > cross2)
			{
				lineY++;
				lineEndY++;
			}
			else if (restX > restY)
			{
				lineX++;
				lineEndX++;
			}
			else
			{
				lineY++;
				lineEndY++;
			}
		}
		// The base is drawn 6 px below the pivot.
		graphics.drawImage(cannonBaseImage, baseX, baseY + 6, Graphics.HCENTER | Graphics.VCENTER);
	}

	private void drawNumber(Graphics graphics, int value, int x, int y, int anchor)
	{
		// Non-left anchors first measure the width, finding the top place value by growing it
		// while the quotient is 10 or more. For 305, places 1, 10 and 100 are tried, then digits
		// 3, 0 and 5 are counted. Leading zeros are skipped, but the ones digit is always drawn.
		int divisor = 1;
		boolean started = false;
		if ((anchor & Graphics.LEFT) == 0)
		{
			int width = 0;
			int place = 1;
			int rest = value;
			while (place > 0)
			{
				int digit = rest / place;
				if (digit >= 10)
				{
					place *= 10;
					divisor = place;
					continue;
				}
				if (digit > 0 || place == 1)
				{
					started = true;
				}
				if (started)
				{
					width += digitImages[digit].getWidth() + 1;
					rest -= digit * place;
				}
				place /= 10;
			}
			if ((anchor & Graphics.RIGHT) > 0)
			{
				x -= width;
			}
			if ((anchor & Graphics.HCENTER) > 0)
			{
				x -= width / 2;
			}
		}
		// Vertical anchors use the height of digit 0.
		int height = digitImages[0].getHeight();
		if ((anchor & Graphics.BOTTOM) > 0)
		{
			y -= height;
		}
		if ((anchor & Graphics.VCENTER) > 0)
		{
			y -= height / 2;
		}
		// Draws from the top place with 1 px between digits. divisor already holds the top place
		// when the width was measured; for a left anchor this loop finds it.
		while (divisor > 0)
		{
			int digit = value / divisor;
			if (digit >= 10)
			{
				divisor *= 10;
				continue;
			}
			if (digit > 0 || divisor == 1)
			{
				started = true;
			}
			if (started)
			{
				graphics.drawImage(digitImages[digit], x, y, Graphics.LEFT | Graphics.TOP);
				x += digitImages[digit].getWidth() + 1;
				value -= digit * divisor;
			}
			divisor /= 10;
		}
	}

	private void drawHud(Graphics graphics)
	{
		// The score sits at the top right with room for five digits, and the fuel bar fills the
		// rest of the width.
		int barWidth = GameMIDlet.screenWidth - 5 - 3 - (digitImages[0].getWidth() + 1) * 5 - 5;
		drawNumber(graphics, totalScore, GameMIDlet.screenWidth - 5, 5, Graphics.RIGHT | Graphics.TOP);
		graphics.setColor(0);
		graphics.drawRect(5, 5, barWidth, 5);
		// 2000 ms of fuel, for example, fills half the bar; it turns red while boosting.
		int fuelWidth = boostFuel * barWidth / 4000;
		graphics.setColor(0xffffff);
		if (ball.state == 1)
		{
			graphics.setColor(0xff0000);
		}
		graphics.fillRect(7, 7, fuelWidth - 4 + 1, 2);
		// The popup number rises at x 30.
		if (popupTime > 0)
		{
			int popupX = 30;
			int popupLine = popupY >> 8;
			drawNumber(graphics, popupPoints, popupX, popupLine, Graphics.HCENTER | Graphics.BOTTOM);
		}
	}

	private void drawReplayFrame(Graphics graphics)
	{
		// Black bars 14 px tall at top and bottom, thin side lines and small corner brackets frame
		// the scene.
		graphics.setColor(0);
		graphics.drawRect(0, 14, 1, GameMIDlet.screenHeight - 28 - 1);
		graphics.drawRect(GameMIDlet.screenWidth - 2, 14, 1, GameMIDlet.screenHeight - 28 - 1);
		graphics.fillRect(0, 0, GameMIDlet.screenWidth, 14);
		graphics.fillRect(0, GameMIDlet.screenHeight - 14, GameMIDlet.screenWidth, 14);
		graphics.drawLine(2, 14, 5, 14);
		graphics.drawLine(2, 15, 2, 17);
		graphics.drawLine(GameMIDlet.screenWidth - 3, 14, GameMIDlet.screenWidth - 6, 14);
		graphics.drawLine(GameMIDlet.screenWidth - 3, 15, GameMIDlet.screenWidth - 3, 17);
		graphics.drawLine(2, GameMIDlet.screenHeight - 14 - 1, 5, GameMIDlet.screenHeight - 14 - 1);
		graphics.drawLine(2, GameMIDlet.screenHeight - 14 - 2, 2, GameMIDlet.screenHeight - 14 - 4);
		graphics.drawLine(GameMIDlet.screenWidth - 3, GameMIDlet.screenHeight - 14 - 1, GameMIDlet.screenWidth - 6, GameMIDlet.screenHeight - 14 - 1);
		graphics.drawLine(GameMIDlet.screenWidth - 3, GameMIDlet.screenHeight - 14 - 2, GameMIDlet.screenWidth - 3, GameMIDlet.screenHeight - 14 - 4);
		graphics.setFont(smallFont);
		// the replay label blinks
		if ((replayTime & 0x400) == 0)
		{
			graphics.drawString(replayLabel, 8, 20, Graphics.LEFT | Graphics.TOP);
		}
		// The clock shows mm:ss:hh; 75340 ms, for example, shows 01:15:34. Each glyph is drawn on
		// its own at the width of digit 0, so the time does not shift as the digits change.
		int minutes = replayTime / 60000;
		int seconds = replayTime % 60000 / 1000;
		int hundredths = replayTime % 1000 / 10;
		int minutesTens = minutes / 10;
		int minutesOnes = minutes % 10;
		int secondsTens = seconds / 10;
		int secondsOnes = seconds % 10;
		int hundredthsTens = hundredths / 10;
		int hundredthsOnes = hundredths % 10;
		int digitWidth = smallFont.substringWidth(timeDigits, 0, 1);
		int colonWidth = smallFont.substringWidth(timeDigits, 10, 1);
		int textX = GameMIDlet.screenWidth - 2 - 6 - (digitWidth * 6 + colonWidth * 2);
		int textY = 20;
		graphics.drawSubstring(timeDigits, minutesTens, 1, textX, textY, Graphics.LEFT | Graphics.TOP);
		graphics.drawSubstring(timeDigits, minutesOnes, 1, textX += digitWidth, textY, Graphics.LEFT | Graphics.TOP);
		graphics.drawSubstring(timeDigits, 10, 1, textX += digitWidth, textY, Graphics.LEFT | Graphics.TOP);
		graphics.drawSubstring(timeDigits, secondsTens, 1, textX += colonWidth, textY, Graphics.LEFT | Graphics.TOP);
		graphics.drawSubstring(timeDigits, secondsOnes, 1, textX += digitWidth, textY, Graphics.LEFT | Graphics.TOP);
		graphics.drawSubstring(timeDigits, 10, 1, textX += digitWidth, textY, Graphics.LEFT | Graphics.TOP);
		graphics.drawSubstring(timeDigits, hundredthsTens, 1, textX += colonWidth, textY, Graphics.LEFT | Graphics.TOP);
		graphics.drawSubstring(timeDigits, hundredthsOnes, 1, textX += digitWidth, textY, Graphics.LEFT | Graphics.TOP);
	}

	private int random(int range)
	{
		// A linear congruential step, modulo 2^32 through int overflow.
		randomSeed = -1644122275 * randomSeed - 1644122275;
		// Scales the low 16 bits into 0..range-1. The unsigned shift keeps this right when the
		// product passes 2^31, as with random(65536) in loadLevel, as long as it stays below 2^32.
		return range * (randomSeed & 0xffff) >>> 16;
	}

	private void setSeed(int seed)
	{
		randomSeed = seed;
	}

	// sine of an angle where 4096 is a full turn, scaled by 65536
	public static int sine(int angle)
	{
		// Adding 4096 gives a non-negative quotient for any angle from -4096 up, and its low two
		// bits pick the quadrant; the callers here pass 16..2032. For example, 1536 gives (5632 *
		// 4 / 4096) & 3 = 1 and returns sineTable[1023 - 512].
		int quadrant = (4096 + angle) * 4 / 4096 & 3;
		// The low 10 bits are the position within the quadrant; quadrants where sine falls read
		// the table mirrored.
		int index = angle & 0x3ff;
		switch (quadrant)
		{
			case 0:
				return sineTable[index];
			case 1:
				return sineTable[1023 - index];
			case 2:
				return -sineTable[index];
			case 3:
				return -sineTable[1023 - index];
			default:
				return 0;
		}
	}

	public static int cosine(int angle)
	{
		// A quarter turn ahead of sine.
		return sine(angle + 1024);
	}

	private void selectMenuItem()
	{
		// Acts on the current menu id: 13 level menu, 16 level results, 17 post-level menu, 18
		// career, 19 and 20 closing texts, 21 round 12 results, 22 final table, 23 round 12 menu.
		switch (Settings.menuId())
		{
			case 13:
			{
				int selected = Settings.cursor;
				if (disabledItems[selected])
				{
					return;
				}
				FullScreenCanvas.removeSoftKey(backCommand);
				FullScreenCanvas.removeSoftKey(selectCommand);
				FullScreenCanvas.removeSoftKey(okCommand);
				if (selected == 0)
				{
					showCareer(1);
					break;
				}
				// pendingAction 1 hands control to the game, and menu id 15 is the one
				// enterFromMenu treats as a level in play.
				pendingAction = 1;
				Settings.setMenuId(15);
				screen = -1;
				nextScreen = 0;
				levelLoaded = false;
				Settings.setSlot(6, selected - 1);
				FullScreenCanvas.addSoftKey(menuCommand, commandIcon);
				break;
			}
			case 16:
				FullScreenCanvas.removeSoftKey(backCommand);
				FullScreenCanvas.removeSoftKey(selectCommand);
				FullScreenCanvas.removeSoftKey(okCommand);
				checkCareerComplete();
				break;
			case 17:
			{
				int selected = Settings.cursor;
				if (disabledItems[selected])
				{
					return;
				}
				FullScreenCanvas.removeSoftKey(backCommand);
				FullScreenCanvas.removeSoftKey(selectCommand);
				FullScreenCanvas.removeSoftKey(okCommand);
				// the last level has no "next level" entry
				if (Settings.slot(6) == 11)
				{
					selected++;
				}
				if (selected == 0)
				{
					// min keeps the level index at 11 or below.
					Settings.setSlot(6, Math.min(11, Settings.slot(6) + 1));
					screen = -1;
					startLevel(false);
					Settings.setMenuId(15);
					FullScreenCanvas.addSoftKey(menuCommand, commandIcon);
					break;
				}
				if (selected == 1)
				{
					startLevel(false);
					Settings.setMenuId(15);
					FullScreenCanvas.addSoftKey(menuCommand, commandIcon);
					break;
				}
				if (selected == 2)
				{
					startLevel(true);
					Settings.setMenuId(15);
					FullScreenCanvas.addSoftKey(menuCommand, commandIcon);
					break;
				}
				if (selected == 3)
				{
					showCareer(2);
					break;
				}
				if (selected == 4)
				{
					Menu.restCursorOn(13);
					openLevelMenu();
				}
				break;
			}
			case 18:
				freeCareerTexts();
				showLevelMenu(1);
				screen = -1;
				break;
			case 19:
				if (!showingEnding)
				{
					// The first selection loads the ending image and shows it on an empty text
					// screen; the second moves on to checkAllPoints.
					endingImage = loadImage(76);
					showingEnding = true;
					Menu.showScreen(1, 0, new Command[0]);
					Screens.startTextScreen(null, 43, 1, 0, 0, -1, -1);
					Screens.setText("");
					return;
				}
				endingImage = null;
				FullScreenCanvas.removeSoftKey(backCommand);
				FullScreenCanvas.removeSoftKey(selectCommand);
				FullScreenCanvas.removeSoftKey(okCommand);
				checkAllPoints();
				break;
			case 20:
				if (!showingEnding)
				{
					perfectImage = loadImage(77);
					showingEnding = true;
					Menu.showScreen(1, 0, new Command[0]);
					Screens.startTextScreen(null, 44, 1, 0, 0, -1, -1);
					Screens.setText("");
					return;
				}
				perfectImage = null;
				FullScreenCanvas.removeSoftKey(backCommand);
				FullScreenCanvas.removeSoftKey(selectCommand);
				FullScreenCanvas.removeSoftKey(okCommand);
				// After the perfect-score screen the game returns to the main menu.
				pendingAction = 2;
				break;
			case 21:
				FullScreenCanvas.removeSoftKey(backCommand);
				FullScreenCanvas.removeSoftKey(selectCommand);
				FullScreenCanvas.removeSoftKey(okCommand);
				if (!replaying)
				{
					// A real round records its score in the score table and passes the turn to the
					// next player.
					ScoreTable.record(0, new int[]{totalScore}, null);
					currentPlayer++;
				}
				if (Settings.slot(7) == 1)
				{
					showLevelMenu(2);
					break;
				}
				showLevelMenu(3);
				break;
			case 22:
				FullScreenCanvas.removeSoftKey(backCommand);
				FullScreenCanvas.removeSoftKey(selectCommand);
				FullScreenCanvas.removeSoftKey(okCommand);
				startLevel(false);
				Settings.setMenuId(15);
				FullScreenCanvas.addSoftKey(menuCommand, commandIcon);
				break;
			case 23:
			{
				int selected = Settings.cursor;
				FullScreenCanvas.removeSoftKey(backCommand);
				FullScreenCanvas.removeSoftKey(selectCommand);
				FullScreenCanvas.removeSoftKey(okCommand);
				if (selected == 0)
				{
					if (Settings.slot(7) == 1)
					{
						currentPlayer = 0;
					}
					else if (currentPlayer >= Settings.slot(7))
					{
						showScoreScreen(3);
						currentPlayer = 0;
						return;
					}
					startLevel(false);
					Settings.setMenuId(15);
					FullScreenCanvas.addSoftKey(menuCommand, commandIcon);
					break;
				}
				if (selected == 1)
				{
					startLevel(true);
					Settings.setMenuId(15);
					FullScreenCanvas.addSoftKey(menuCommand, commandIcon);
				}
				break;
			}
			default:
				break;
		}
	}

	private void goBack()
	{
		FullScreenCanvas.removeSoftKey(backCommand);
		FullScreenCanvas.removeSoftKey(selectCommand);
		FullScreenCanvas.removeSoftKey(okCommand);
		// Back from the main lists returns to the main menu; from the career screen it returns to
		// the menu the career was opened from.
		switch (Settings.menuId())
		{
			case 13:
			case 16:
			case 17:
			case 19:
			case 20:
				pendingAction = 2;
				break;
			case 14:
				freeCareerTexts();
				openLevelMenu();
				screen = -1;
				break;
			case 18:
				freeCareerTexts();
				screen = -1;
				nextScreen = -1;
				showLevelMenu(1);
				break;
			default:
				break;
		}
	}

	public void keyPressed(int keyCode, int gameAction)
	{
		// Keys are dropped while a screen change is pending.
		if (screen != nextScreen)
		{
			return;
		}
		int action = toAction(keyCode, gameAction);
		if (screen == 8)
		{
			if (action == 1)
			{
				boolean textScreen;
				switch (Settings.menuId())
				{
					case 12:
					case 16:
					case 19:
					case 20:
					case 21:
					case 22:
						textScreen = true;
						break;
					default:
						textScreen = false;
						break;
				}
				// On text screens fire first pages down and selects only on the last page. On
				// menus 19 and 20 it does nothing there, since those screens move on through the
				// OK command.
				if (textScreen && !Screens.onLastPage())
				{
					Menu.keyPressed(Canvas.KEY_NUM8, Canvas.DOWN);
				}
				else if (Settings.menuId() != 19 && Settings.menuId() != 20)
				{
					menuSelected = true;
				}
			}
			else
			{
				Menu.keyPressed(keyCode, gameAction);
			}
			return;
		}
		// While the intro runs, any key skips the current stage.
		if (introStage == -1)
		{
			if (action == 1)
			{
				firePresses++;
				if (screen == 3 || screen == 4)
				{
					fireHeld = true;
					int n;
					// Shifts the press history left and stamps the newest press at the end.
					for (n = 0; n < pressTimes.length - 1; n++)
					{
						pressTimes[n] = pressTimes[n + 1];
					}
					pressTimes[n] = System.currentTimeMillis();
				}
			}
			// Up and down are counted on every screen, for the panels and the career pages.
			if (action == 2)
			{
				upPresses++;
			}
			if (action == 3)
			{
				downPresses++;
			}
		}
		else
		{
			introSkip = true;
		}
	}

	public void keyRepeated(int keyCode, int gameAction)
	{
		if (screen == 8)
		{
			Menu.keyRepeated(keyCode, gameAction);
		}
	}

	public void keyReleased(int keyCode, int gameAction)
	{
		int action = toAction(keyCode, gameAction);
		if (screen == 8)
		{
			Menu.keyReleased(keyCode, gameAction);
			return;
		}
		// Releasing fire ends the boost hold.
		if (action == 1)
		{
			fireHeld = false;
		}
	}

	public void commandAction(Command command)
	{
		// Commands are ignored on the loading screens and while a screen change is pending.
		if (screen != 0 && screen != 6)
		{
			if (screen != nextScreen)
			{
				return;
			}
			if (command == menuCommand)
			{
				pendingAction = 2;
			}
			if (command == backCommand)
			{
				goBack();
			}
			if (command == selectCommand || command == okCommand)
			{
				selectMenuItem();
			}
			// Remembered so that doPendingAction can tell an exit made with the menu key.
			lastCommand = command;
		}
	}

	public int[][] scoreTables()
	{
		return new int[][]{{3}};
	}

	// 1 = fire, 2 = up, 3 = down
	private int toAction(int keyCode, int gameAction)
	{
		int action = -1;
		// A later match overrides an earlier one.
		if (keyCode == Canvas.KEY_NUM5 || gameAction == Canvas.FIRE)
		{
			// For example, a key with code KEY_NUM5 and game action DOWN gives 3.
			action = 1;
		}
		if (keyCode == Canvas.KEY_NUM2 || gameAction == Canvas.UP)
		{
			action = 2;
		}
		if (keyCode == Canvas.KEY_NUM8 || gameAction == Canvas.DOWN)
		{
			action = 3;
		}
		return action;
	}
}
