/*
 * Base for on-screen buttons: subclasses set the position, size and pressed flag and define press
 * and painting, while this class supplies the accessors and a point-in-rectangle test for touches.
 */
import javax.microedition.lcdui.Graphics;

public abstract class BBButton
{
	protected int xPos = 0;
	protected int yPos = 0;
	protected int width = 0;
	protected int height = 0;
	protected boolean pressed = false;

	public abstract void press();
	public abstract void paintButton(Graphics g);

	public int getX()
	{
		return xPos;
	}

	public void setX(int n)
	{
		xPos = n;
	}

	public int getY()
	{
		return yPos;
	}

	public void setY(int n)
	{
		yPos = n;
	}

	public int getWidth()
	{
		return width;
	}

	public int getHeight()
	{
		return height;
	}

	/**
	 * The bounds are strict, so edge pixels miss: with xPos 10 and width 20 only x from 11 to 29
	 * hits; isReleased applies the same test.
	 */
	public boolean isPressed(int pressX, int pressY)
	{
		if(pressX > xPos && pressX < xPos + width)
		{
			if(pressY > yPos && pressY < yPos + height)
			{
				return true;
			}
		}
		return false;
	}

	public boolean isReleased(int relX, int relY)
	{
		if(relX > xPos && relX < xPos + width)
		{
			if(relY > yPos && relY < yPos + height)
			{
				return true;
			}
		}
		return false;
	}

	public boolean pressedState()
	{
		return pressed;
	}

	public void setPressed(boolean state)
	{
		pressed = state;
	}

}
