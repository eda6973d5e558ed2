import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;

/**
 * What the framework calls on the game: frames, paint, keys, soft-key commands and the sizes of
 * the score tables.
 */
public interface Game
{
	/**
	 * One game frame: delta is the ms since the last frame, time the ms since the start.
	 */
	void step(int delta, int time);

	/**
	 * Acts on the game's pending request after each frame.
	 */
	void doPendingAction();

	/**
	 * A main-menu entry hands the screen to the game; Settings.menuId() tells which.
	 */
	void enterFromMenu();

	void paint(Graphics graphics, boolean continuous);

	/**
	 * Key pressed.
	 */
	void keyPressed(int keyCode, int gameAction);

	/**
	 * Key repeated.
	 */
	void keyRepeated(int keyCode, int gameAction);

	/**
	 * Key released.
	 */
	void keyReleased(int keyCode, int gameAction);

	/**
	 * A soft key's command.
	 */
	void commandAction(Command command);

	/**
	 * One row per score table; its first value is how many results the table keeps.
	 */
	int[][] scoreTables();
}
