import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet's start, its hooks and the game loop. Each frame is an intro frame, a main-menu
 * frame or a game frame, as Menu says who has the screen. Frames are drawn into a buffer on the
 * loop thread, so a paint from the system never sees a frame half done.
 */
public abstract class GameMIDlet
extends MIDlet
implements Runnable
{
	/**
	 * Width and height of the full-screen game canvas.
	 */
	public static int screenWidth;
	public static int screenHeight;
	/**
	 * The running MIDlet, for the framework's static classes.
	 */
	static GameMIDlet midlet;
	final FullScreenCanvas canvas;
	private final Image frameBuffer;
	Thread loopThread;
	volatile boolean running;
	private boolean started = false;
	private boolean destroyed = false;

	public GameMIDlet()
	{
		midlet = this;
		// Each start begins with the intro, also where the phone keeps the classes of an earlier
		// run loaded.
		Menu.owner = Menu.INTRO;
		// FullScreenCanvas turns full-screen mode on before the size is first read, so the size is
		// the full screen's.
		canvas = new FullScreenCanvas((Game) this);
		screenWidth = canvas.getWidth();
		screenHeight = canvas.getHeight();
		frameBuffer = Image.createImage(screenWidth, screenHeight);
	}

	protected abstract void onStart();

	protected abstract void onPause();

	protected abstract void onDestroy();

	protected abstract void loadRecords();

	protected abstract void loadIntro();

	protected abstract boolean introStep(int delta, int time);

	protected abstract void paintIntro(Graphics graphics);

	protected abstract void endIntro();

	protected abstract void onHide();

	protected abstract void onShow();

	protected abstract void soundChanged();

	protected abstract void saveRecords();

	protected void startApp()
	{
		onStart();
		Display.getDisplay(this).setCurrent(canvas);
		if (!started)
		{
			started = true;
			running = true;
			loopThread = new Thread(this);
			loopThread.start();
		}
	}

	protected void pauseApp()
	{
		onHide();
		onPause();
	}

	protected void destroyApp(boolean unconditional)
	{
		running = false;
		destroyed = true;
		saveRecords();
		onDestroy();
	}

	/**
	 * Exit from the main menu: saves and ends the MIDlet.
	 */
	void exit()
	{
		destroyApp(true);
		notifyDestroyed();
	}

	public void run()
	{
		loadRecords();
		loadIntro();
		long start = System.currentTimeMillis();
		long last = start;
		while (running)
		{
			long now = System.currentTimeMillis();
			frame((int) (now - last), (int) (now - start));
			last = now;
			// About 30 frames a second; a slow frame is followed by a short pause only.
			long rest = 33 - (System.currentTimeMillis() - now);
			try
			{
				Thread.sleep(Math.max(rest, 5));
			}
			catch (InterruptedException e)
			{
			}
		}
	}

	/**
	 * One frame: the keys that came since the last frame, then the step of whoever has the
	 * screen, then the paint.
	 */
	void frame(int delta, int time)
	{
		canvas.dispatchKeys();
		if (Menu.owner == Menu.INTRO)
		{
			if (!introStep(delta, time))
			{
				endIntro();
				Menu.setOwner(Menu.MAIN_MENU);
			}
		}
		else if (Menu.owner == Menu.MAIN_MENU)
		{
			Menu.step(delta, time);
		}
		else
		{
			((Game) this).step(delta, time);
			((Game) this).doPendingAction();
		}
		paintNow();
	}

	/**
	 * Paints the screen now and waits for the paint.
	 */
	protected void paintNow()
	{
		// An ended MIDlet's screen gets no more paints, and waiting for one would never end.
		if (destroyed)
		{
			return;
		}
		Graphics graphics = frameBuffer.getGraphics();
		if (Menu.owner == Menu.INTRO)
		{
			paintIntro(graphics);
		}
		else if (Menu.owner == Menu.MAIN_MENU)
		{
			Screens.paint(graphics);
		}
		else
		{
			((Game) this).paint(graphics, true);
			canvas.drawIcons(graphics);
		}
		canvas.show(frameBuffer);
	}
}
