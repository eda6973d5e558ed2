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
	public static int F;
	public static int z_2;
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
		F = canvas.getWidth();
		z_2 = canvas.getHeight();
		frameBuffer = Image.createImage(F, z_2);
	}

	protected abstract void r();

	protected abstract void p();

	protected abstract void x();

	protected abstract void k();

	protected abstract void t();

	protected abstract boolean a_3(int delta, int time);

	protected abstract void c(Graphics graphics);

	protected abstract void m();

	protected abstract void s();

	protected abstract void q();

	protected abstract void u();

	protected abstract void H();

	protected void startApp()
	{
		r();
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
		s();
		p();
	}

	protected void destroyApp(boolean unconditional)
	{
		running = false;
		destroyed = true;
		H();
		x();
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
		k();
		t();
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
			if (!a_3(delta, time))
			{
				m();
				Menu.a(2);
			}
		}
		else if (Menu.owner == Menu.MAIN_MENU)
		{
			Menu.d(delta, time);
		}
		else
		{
			((Game) this).d(delta, time);
			((Game) this).e();
		}
		v();
	}

	/**
	 * Paints the screen now and waits for the paint.
	 */
	protected void v()
	{
		// An ended MIDlet's screen gets no more paints, and waiting for one would never end.
		if (destroyed)
		{
			return;
		}
		Graphics graphics = frameBuffer.getGraphics();
		if (Menu.owner == Menu.INTRO)
		{
			c(graphics);
		}
		else if (Menu.owner == Menu.MAIN_MENU)
		{
			Screens.c(graphics);
		}
		else
		{
			((Game) this).a(graphics, true);
			canvas.drawIcons(graphics);
		}
		canvas.show(frameBuffer);
	}
}
