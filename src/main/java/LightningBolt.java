import java.util.Random;

import javax.microedition.lcdui.Graphics;

public class LightningBolt
{
	private double startX = 0.0d;
	private double startY = 0.0d;
	private double endX = 0.0d;
	private double endY = 0.0d;
	private double slope = 0.0d;
	private double stepSize = 0.0d;

	private Random random = null;

	/**
	 * Slope is rise over run between the two points; flat or vertical lines keep slope 0. Example:
	 * start (0,0), end (40,-20) gives slope 20 / -40 = -0.5 and stepSize 4, so ten steps reach
	 * endX.
	 */
	public LightningBolt(int x1, int y1, int x2, int y2)
	{
		startX = x1;
		startY = y1;
		endX = x2;
		endY = y2;

		double y = startY - endY;
		double x = startX - endX;

		if(y != 0.0d && x != 0.0d)
			slope = y / x;
		else
			slope = 0.0d; //junk number

		// Vertical bolts step by a tenth of the vertical distance.
		if(x == 0.0d)
			stepSize = Math.abs(y / 10.0d); //default to y if x is zero
		else
			stepSize = Math.abs(x / 10.0d);

		random = new Random();
		random.setSeed(System.currentTimeMillis());
	}

	public void reset()
	{

	}

	public void setStartCoords(int x1, int y1)
	{
		startX = x1;
		startY = y1;

		double y = startY - endY;
		double x = startX - endX;

		if(y != 0.0d && x != 0.0d)
			slope = y / x;
		else
			slope = 0.0d; // junk number

		// no div by zero on x this way
		if(x == 0.0d)
			stepSize = Math.abs(y / 10.0d); //default to y if x is zero
		else
			stepSize = Math.abs(x / 10.0d);

	}

	public void animate()
	{

	}

	/**
	 * Draws ten segments. Each segment ends at the stepped position plus a jitter of -18..17 in x
	 * and -13..12 in y. The next segment starts from that jittered point, so the bolt wanders.
	 */
	public void paint(Graphics g)
	{
		double currentStep = stepSize;
		double x = startX;
		double y = startY;

		//temps
		double xTemp = startX;
		double yTemp = startY;
		double dxTemp = 0.0d;
		double dyTemp = 0.0d;

		for(int n = 0; n < 10; n++)
		{
			double offset = slope * currentStep;

			// walk x towards the end point, y follows the slope
			if(endX - startX > 0)
			{
				x += stepSize;
				// y comes from startY plus the accumulated offset. With slope -0.5 and step 4, the
				// third point is 12 along x and -6 in y.
				y = startY + offset;
			}
			else if(endX - startX < 0)
			{
				x -= stepSize;
				// Moving left makes the x change negative, so the offset is subtracted.
				y = startY - offset;
			}
			else
			{
				x = startX ;
				if(endY - startY > 0)
					y += stepSize;
				else
					y -= stepSize;
			}

			dxTemp = x + (-18 + random.nextInt(36)); // 36 = 18 - -18
			dyTemp = y + (-13 + random.nextInt(26)); // 26 = 13 - -13

			//this makes the line more 3D looking
			g.setColor(15,15,85);
			g.drawLine((int)xTemp - 3, (int)yTemp, (int)dxTemp - 3, (int)dyTemp);
			g.setColor(30,20,135);
			g.drawLine((int)xTemp - 2, (int)yTemp, (int)dxTemp - 2, (int)dyTemp);
			g.setColor(45,25,185);
			g.drawLine((int)xTemp - 1, (int)yTemp, (int)dxTemp - 1, (int)dyTemp);

			g.setColor(150,30,255);
			g.drawLine((int)xTemp, (int)yTemp, (int)dxTemp, (int)dyTemp);

			g.setColor(45,25,185);
			g.drawLine((int)xTemp + 1, (int)yTemp, (int)dxTemp + 1, (int)dyTemp);
			g.setColor(30,20,135);
			g.drawLine((int)xTemp + 2, (int)yTemp, (int)dxTemp + 2, (int)dyTemp);
			g.setColor(15,15,85);
			g.drawLine((int)xTemp + 3, (int)yTemp, (int)dxTemp + 3, (int)dyTemp);

			xTemp = dxTemp;
			yTemp = dyTemp;

			//add the step
			currentStep += stepSize;
		}
	}

}
