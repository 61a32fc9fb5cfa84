import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The rules the screens rest on: the buttons' hit test and toggle, and the bolts' walk.
 */
public class PartsTest
{
	@BeforeClass
	public static void emulator() throws Exception
	{
		// pictures need the emulator's device
		MidletTest.start();
	}

	static Image plain(int rgb)
	{
		Image image = Image.createImage(4, 4);
		Graphics g = image.getGraphics();
		g.setColor(rgb);
		g.fillRect(0, 0, 4, 4);
		return image;
	}

	static int drawn(BBButton button)
	{
		Image shot = Image.createImage(4, 4);
		button.paintButton(shot.getGraphics());
		return MidletTest.pixel(shot, 1, 1);
	}

	@Test
	public void buttonHitTestIsStrictOnEveryEdge()
	{
		BBButton button = new BBImageButton(Image.createImage(30, 10), null, 10, 20);
		int[][] inside = {{11, 25}, {39, 25}, {20, 21}, {20, 29}};
		int[][] outside = {{10, 25}, {40, 25}, {20, 20}, {20, 30}};
		for(int n = 0; n < 4; n++)
		{
			assertTrue(button.isPressed(inside[n][0], inside[n][1]));
			assertTrue(button.isReleased(inside[n][0], inside[n][1]));
			assertFalse(button.isPressed(outside[n][0], outside[n][1]));
			assertFalse(button.isReleased(outside[n][0], outside[n][1]));
		}
	}

	@Test
	public void imageButtonTogglesItsPicture()
	{
		BBButton toggle = new BBImageButton(plain(0x00ff00), plain(0xff0000), 0, 0);
		BBButton single = new BBImageButton(plain(0x00ff00), null, 0, 0);
		toggle.press();
		single.press();
		assertTrue(toggle.pressedState());
		assertTrue(single.pressedState());
		assertEquals(0xff0000, drawn(toggle));
		assertEquals(0x00ff00, drawn(single));
		toggle.press();
		assertFalse(toggle.pressedState());
		assertEquals(0x00ff00, drawn(toggle));
	}

	/**
	 * Paints a bolt around the centre of a black picture and gives the lit extent relative to
	 * that centre: least x, most x, least y, most y.
	 */
	static int[] extent(LightningBolt bolt)
	{
		Image shot = Image.createImage(400, 400);
		Graphics g = shot.getGraphics();
		g.setColor(0);
		g.fillRect(0, 0, 400, 400);
		g.translate(200, 200);
		bolt.paint(g);
		int[] rgb = new int[400 * 400];
		shot.getRGB(rgb, 0, 400, 0, 0, 400, 400);
		int[] lit = {400, -400, 400, -400};
		for(int n = 0; n < rgb.length; n++)
		{
			if((rgb[n] & 0xffffff) != 0)
			{
				lit[0] = Math.min(lit[0], n % 400 - 200);
				lit[1] = Math.max(lit[1], n % 400 - 200);
				lit[2] = Math.min(lit[2], n / 400 - 200);
				lit[3] = Math.max(lit[3], n / 400 - 200);
			}
		}
		return lit;
	}

	/**
	 * The end point is jittered by -18..17 in x and -13..12 in y, and the glow adds 3 in x.
	 */
	@Test
	public void boltsWalkToTheirEndPoints()
	{
		int[] right = extent(new LightningBolt(0, 0, 100, -50));
		assertTrue(right[1] >= 85 && right[1] <= 120);
		assertTrue(right[2] >= -63 && right[2] <= -38);

		int[] left = extent(new LightningBolt(0, 0, -100, 50));
		assertTrue(left[0] >= -121 && left[0] <= -86);
		assertTrue(left[3] >= 37 && left[3] <= 62);

		int[] up = extent(new LightningBolt(0, 100, 0, -100));
		assertTrue(up[2] >= -113 && up[2] <= -88);

		LightningBolt vertical = new LightningBolt(0, 0, 0, -100);
		vertical.setStartCoords(0, 100);
		int[] down = extent(vertical);
		assertTrue(down[2] >= -113 && down[2] <= -88);

		LightningBolt centre = new LightningBolt(0, 0, 0, 0);
		centre.setStartCoords(0, 100);
		int[] back = extent(centre);
		assertTrue(back[2] >= -13 && back[2] <= 12);
	}
}
