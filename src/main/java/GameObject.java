/**
 * Something that moves or collides in a level: the ball, clouds, birds, the rocket, landings,
 * sparks and the like. Positions are kept in 1/65536 px with y growing upward from the ground
 * line; a speed of 65536 moves one pixel per 16 ms.
 */
public class GameObject
{
	/**
	 * The type: 1 ball, 2 cloud, 3 bird, 4 rotor, 11 flock, 12 storm cloud, 13 rocket, 14
	 * basket, 15 balloon, 16 helicopter, 21 haystack, 22 goal, 23 big goal, 24 glass, 25 box,
	 * 26 cart, 31 spark, 0 hidden.
	 */
	public int c;
	/**
	 * Width and height in px.
	 */
	public int g;
	public int a;
	/**
	 * Still collides.
	 */
	public boolean b;
	/**
	 * Drawn behind the ball.
	 */
	public boolean a_2;
	public int b_2;
	/**
	 * Timer in ms.
	 */
	public int i;
	/**
	 * Position x and y.
	 */
	public int h;
	public int e;
	/**
	 * Speed x and y.
	 */
	public int k;
	public int f;
	/**
	 * Acceleration x and y.
	 */
	public int d;
	public int j;

	public GameObject(int type)
	{
		c = type;
	}

	/**
	 * Moves on by delta ms: the speed by acceleration x delta, then the position by speed x
	 * delta / 16. Example: speed 65536 for 16 ms moves 65536, one pixel.
	 */
	public void a(int delta)
	{
		k += d * delta;
		f += j * delta;
		h += (int) ((long) k * delta / 16);
		e += (int) ((long) f * delta / 16);
		i += delta;
	}

	public void b(int x, int y)
	{
		h = x << 16;
		e = y << 16;
	}

	public void a(int x, int y)
	{
		b(x, y);
	}

	public int d()
	{
		return h >> 16;
	}

	public int c()
	{
		return d();
	}

	public int a()
	{
		return e >> 16;
	}

	public int b()
	{
		return a();
	}
}
