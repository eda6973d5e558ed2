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
	public int type;
	/**
	 * Width and height in px.
	 */
	public int width;
	public int height;
	/**
	 * Still collides.
	 */
	public boolean active;
	/**
	 * Drawn behind the ball.
	 */
	public boolean background;
	/**
	 * The ball's state: 1 boosting, 2 flying, 3 in the cannon, 4 rolling, 5 in the hay, 6 in a
	 * goal, 7 on a cart. Glass keeps its broken panes here as bits.
	 */
	public int state;
	/**
	 * Timer in ms.
	 */
	public int timer;
	/**
	 * Position x and y.
	 */
	public int x;
	public int y;
	/**
	 * Speed x and y.
	 */
	public int speedX;
	public int speedY;
	/**
	 * Acceleration x and y.
	 */
	public int accelX;
	public int accelY;

	public GameObject(int type)
	{
		this.type = type;
	}

	/**
	 * Moves on by delta ms: the speed by acceleration x delta, then the position by speed x
	 * delta / 16. Example: speed 65536 for 16 ms moves 65536, one pixel.
	 */
	public void move(int delta)
	{
		speedX += accelX * delta;
		speedY += accelY * delta;
		x += (int) ((long) speedX * delta / 16);
		y += (int) ((long) speedY * delta / 16);
		timer += delta;
	}

	public void setPosition(int x, int y)
	{
		this.x = x << 16;
		this.y = y << 16;
	}

	public int pixelX()
	{
		return x >> 16;
	}

	public int pixelY()
	{
		return y >> 16;
	}
}
