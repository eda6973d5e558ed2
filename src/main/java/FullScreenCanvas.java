import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The game's full-screen canvas. In full-screen mode the phone sends the soft keys as key codes
 * -6 (left) and -7 (right), so the commands put on them are kept here: OK-type commands on the
 * left key, BACK-type commands on the right, the one added last winning.
 */
public class FullScreenCanvas
extends Canvas
{
	static final int LEFT_SOFT_KEY = -6;
	static final int RIGHT_SOFT_KEY = -7;
	private static final int PRESSED = 0;
	private static final int REPEATED = 1;
	private static final int RELEASED = 2;
	private static Command leftCommand;
	private static Command rightCommand;
	private static Image leftIcon;
	private static Image rightIcon;
	private final Game game;
	/**
	 * Key events wait here for the next frame, so that the game sees them on the loop thread.
	 * Each entry is {kind, keyCode}.
	 */
	private final Vector keyEvents = new Vector();
	private Image frame;

	FullScreenCanvas(Game game)
	{
		this.game = game;
		setFullScreenMode(true);
		leftCommand = null;
		rightCommand = null;
	}

	/**
	 * Puts a command on its soft key, with an icon drawn in that key's corner during play.
	 */
	public static void addSoftKey(Command command, Image icon)
	{
		if (command.getCommandType() == Command.BACK)
		{
			rightCommand = command;
			rightIcon = icon;
		}
		else
		{
			leftCommand = command;
			leftIcon = icon;
		}
	}

	/**
	 * Takes a command off its soft key.
	 */
	public static void removeSoftKey(Command command)
	{
		if (leftCommand == command)
		{
			leftCommand = null;
			leftIcon = null;
		}
		if (rightCommand == command)
		{
			rightCommand = null;
			rightIcon = null;
		}
	}

	protected void keyPressed(int keyCode)
	{
		keyEvents.addElement(new int[]{PRESSED, keyCode});
	}

	protected void keyRepeated(int keyCode)
	{
		keyEvents.addElement(new int[]{REPEATED, keyCode});
	}

	protected void keyReleased(int keyCode)
	{
		keyEvents.addElement(new int[]{RELEASED, keyCode});
	}

	protected void hideNotify()
	{
		GameMIDlet.midlet.onHide();
	}

	protected void showNotify()
	{
		GameMIDlet.midlet.onShow();
	}

	/**
	 * Hands the waiting key events on: to Menu while the main menu has the screen, else to the
	 * game, a soft key's press as its command.
	 */
	void dispatchKeys()
	{
		while (!keyEvents.isEmpty())
		{
			int[] event = (int[]) keyEvents.elementAt(0);
			keyEvents.removeElementAt(0);
			int keyCode = event[1];
			int gameAction = 0;
			try
			{
				gameAction = getGameAction(keyCode);
			}
			catch (IllegalArgumentException e)
			{
			}
			if (Menu.owner == Menu.MAIN_MENU)
			{
				if (event[0] == PRESSED)
				{
					Menu.keyPressed(keyCode, gameAction);
				}
				else if (event[0] == REPEATED)
				{
					Menu.keyRepeated(keyCode, gameAction);
				}
				else
				{
					Menu.keyReleased(keyCode, gameAction);
				}
			}
			else if (event[0] == PRESSED)
			{
				if (keyCode == LEFT_SOFT_KEY && leftCommand != null)
				{
					game.commandAction(leftCommand);
				}
				else if (keyCode == RIGHT_SOFT_KEY && rightCommand != null)
				{
					game.commandAction(rightCommand);
				}
				else
				{
					game.keyPressed(keyCode, gameAction);
				}
			}
			else if (event[0] == REPEATED)
			{
				game.keyRepeated(keyCode, gameAction);
			}
			else
			{
				game.keyReleased(keyCode, gameAction);
			}
		}
	}

	/**
	 * Draws the soft keys' icons in their bottom corners.
	 */
	void drawIcons(Graphics graphics)
	{
		graphics.setClip(0, 0, getWidth(), getHeight());
		if (leftCommand != null && leftIcon != null)
		{
			graphics.drawImage(leftIcon, 0, getHeight(), Graphics.LEFT | Graphics.BOTTOM);
		}
		if (rightCommand != null && rightIcon != null)
		{
			graphics.drawImage(rightIcon, getWidth(), getHeight(), Graphics.RIGHT | Graphics.BOTTOM);
		}
	}

	/**
	 * Shows a drawn frame and waits until it is painted.
	 */
	void show(Image drawn)
	{
		frame = drawn;
		repaint();
		serviceRepaints();
	}

	protected void paint(Graphics graphics)
	{
		if (frame != null)
		{
			graphics.drawImage(frame, 0, 0, Graphics.LEFT | Graphics.TOP);
		}
	}
}
