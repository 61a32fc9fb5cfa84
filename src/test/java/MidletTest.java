import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.Device;
import org.microemu.device.DeviceFactory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Starts the MIDlet in MicroEmulator as the host does, drives the canvas through its touch and key
 * methods and reads the result from what it shows and from the buzzes the host was asked for.
 */
public class MidletTest
{
	// placeholder colours, see src/main/resources
	static final int TITLE = 0xc82828;
	static final int BANNER = 0x28a028;
	static final int TESLA = 0xc87800;
	static final int SOUND = 0x008080;
	static final int SOUND_SELECTED = 0x00e0e0;
	static final int VIBRATE = 0x800080;
	static final int VIBRATE_SELECTED = 0xe000e0;
	static final int ABOUT = 0x808000;
	static final int BACK = 0xa0a0ff;
	static final int EXIT = 0xff5050;
	static final int HISTORY = 0x604020;
	static final int COIL = 0x808080;
	static final int TEXT = 0x0000ff;

	static Midlet midlet;
	static MIDPCanvas canvas;
	static Vector buzzes = new Vector();
	static long introSeen;
	static long menuSeen;

	/**
	 * Starts the MIDlet once; the exit test starts it anew.
	 */
	@BeforeClass
	public static void start() throws Exception
	{
		if(canvas != null)
			return;
		if(launch())
			introSeen = System.currentTimeMillis();
		if(waitFor(180, 190, TESLA))
			menuSeen = System.currentTimeMillis();
	}

	/**
	 * Starts the MIDlet and waits for the intro.
	 */
	static boolean launch() throws Exception
	{
		Headless.main(new String[]{"--resizableDevice", "360", "480", "--rms", "memory", "--appclassloader", "system", "Midlet"});
		midlet = (Midlet) MIDletBridge.getCurrentMIDlet();

		// records each buzz the host is asked for
		final Device device = DeviceFactory.getDevice();
		DeviceFactory.setDevice((Device) Proxy.newProxyInstance(Device.class.getClassLoader(), new Class[]{Device.class}, new InvocationHandler()
		{
			public Object invoke(Object proxy, Method method, Object[] args) throws Throwable
			{
				if(method.getName().equals("vibrate"))
					buzzes.addElement(args[0]);
				return method.invoke(device, args);
			}
		}));

		return waitUntil(() -> (canvas = (MIDPCanvas) Display.getDisplay(midlet).getCurrent()) != null) && waitFor(180, 80, TITLE);
	}

	@Before
	public void atMenu() throws Exception
	{
		assertTrue(waitFor(180, 190, TESLA));
		buzzes.removeAllElements();
	}

	static Image shot()
	{
		Image shot = Image.createImage(canvas.getWidth(), canvas.getHeight());
		canvas.paint(shot.getGraphics());
		return shot;
	}

	static int pixel(Image shot, int x, int y)
	{
		int[] rgb = new int[1];
		shot.getRGB(rgb, 0, 1, x, y, 1, 1);
		return rgb[0] & 0xffffff;
	}

	/**
	 * Counts the pixels of a colour in a box, or those that are not black when rgb is -1.
	 */
	static int count(Image shot, int x, int y, int w, int h, int rgb)
	{
		int[] row = new int[w * h];
		shot.getRGB(row, 0, w, x, y, w, h);
		int n = 0;
		for(int i = 0; i < row.length; i++)
		{
			int c = row[i] & 0xffffff;
			if(rgb == -1 ? c != 0 : c == rgb)
				n++;
		}
		return n;
	}

	static boolean waitUntil(Callable<Boolean> check) throws Exception
	{
		long deadline = System.currentTimeMillis() + 8000;
		while(!check.call().booleanValue())
		{
			if(System.currentTimeMillis() > deadline)
				return false;
			Thread.sleep(20);
		}
		return true;
	}

	static boolean waitFor(int x, int y, int rgb) throws Exception
	{
		return waitUntil(() -> pixel(shot(), x, y) == rgb);
	}

	/**
	 * Waits until the box around x,y holds some bolt (true) or none (false).
	 */
	static boolean waitForBolt(int x, int y, boolean lit) throws Exception
	{
		return waitUntil(() -> (count(shot(), x - 5, y - 5, 10, 10, -1) > 0) == lit);
	}

	static boolean waitForBuzz(int millis) throws Exception
	{
		return waitUntil(() -> buzzes.contains(Integer.valueOf(millis)));
	}

	/**
	 * Waits until the loop sleeps between ticks, and gives its thread: a release or drag that
	 * comes while a tick paints is cleared at the tick's end.
	 */
	static Thread idle() throws Exception
	{
		Thread[] loop = new Thread[1];
		waitUntil(() ->
		{
			for(Map.Entry<Thread, StackTraceElement[]> entry : Thread.getAllStackTraces().entrySet())
			{
				StackTraceElement[] stack = entry.getValue();
				if(stack.length > 1 && stack[0].getMethodName().equals("sleep") && stack[1].getClassName().equals("MIDPCanvas"))
					loop[0] = entry.getKey();
			}
			return loop[0] != null;
		});
		return loop[0];
	}

	static void tap(int x, int y) throws Exception
	{
		idle();
		canvas.pointerPressed(x, y);
		canvas.pointerReleased(x, y);
	}

	static void openBolts() throws Exception
	{
		canvas.pointerPressed(180, 420);
		assertTrue(waitUntil(() -> count(shot(), 150, 225, 60, 120, COIL) > 3600));
		idle();
		canvas.pointerReleased(180, 420);
	}

	@Test
	public void launchShowsIntroThenMenu()
	{
		assertTrue(introSeen > 0);
		assertTrue(menuSeen - introSeen >= 2000);
		Image shot = shot();
		assertEquals(SOUND, pixel(shot, 180, 222));
		assertEquals(VIBRATE, pixel(shot, 180, 256));
		assertEquals(ABOUT, pixel(shot, 180, 288));
		assertEquals(EXIT, pixel(shot, 326, 461));
		// "Phone's back key = Menu." and "Touch Here To Continue"
		assertTrue(count(shot, 0, 312, 360, 12, TEXT) > 20);
		assertTrue(count(shot, 0, 405, 360, 12, TEXT) > 20);
	}

	@Test
	public void teslaOpensHistoryAndBackReturns() throws Exception
	{
		tap(180, 190);
		assertTrue(waitFor(180, 100, HISTORY));
		assertEquals(BACK, pixel(shot(), 34, 461));
		tap(34, 461);
		assertTrue(waitFor(180, 190, TESLA));
	}

	@Test
	public void backKeyLeavesHistory() throws Exception
	{
		tap(180, 190);
		assertTrue(waitFor(180, 100, HISTORY));
		canvas.keyReleased(-8);
		assertTrue(waitFor(180, 190, TESLA));
	}

	@Test
	public void soundToggles() throws Exception
	{
		tap(180, 222);
		assertTrue(waitFor(180, 222, SOUND_SELECTED));
		tap(180, 222);
		assertTrue(waitFor(180, 222, SOUND));
	}

	@Test
	public void vibrateToggles() throws Exception
	{
		tap(180, 256);
		assertTrue(waitFor(180, 256, VIBRATE_SELECTED));
		assertFalse(buzzes.contains(Integer.valueOf(50)));
		tap(180, 256);
		assertTrue(waitFor(180, 256, VIBRATE));
		assertTrue(waitForBuzz(50));
	}

	@Test
	public void aboutShowsIntroOnBlackThenMenu() throws Exception
	{
		tap(180, 288);
		// the banner is drawn last
		assertTrue(waitUntil(() -> count(shot(), 0, 200, 360, 100, BANNER) == 200 * 40));
		long shown = System.currentTimeMillis();
		Image shot = shot();
		// the title, "Version 1.0" and the credits, and black below them
		assertEquals(TITLE, pixel(shot, 180, 80));
		assertTrue(count(shot, 0, 160, 360, 40, TEXT) > 60);
		assertEquals(0, pixel(shot, 326, 461));
		assertEquals(0, count(shot, 0, 405, 360, 12, TEXT));
		assertTrue(waitFor(180, 190, TESLA));
		assertTrue(System.currentTimeMillis() - shown >= 3000);
	}

	@Test
	public void boltDisplayShowsCoilAndBoltsToTheEdges() throws Exception
	{
		openBolts();
		Image shot = shot();
		// bolts reach the top, bottom, left and right edges
		assertTrue(count(shot, 0, 0, 360, 20, -1) > 0);
		assertTrue(count(shot, 0, 460, 360, 20, -1) > 0);
		assertTrue(count(shot, 0, 0, 20, 480, -1) > 0);
		assertTrue(count(shot, 340, 0, 20, 480, -1) > 0);
		canvas.keyReleased(-8);
	}

	@Test
	public void touchDragAndReleaseAimTheBolts() throws Exception
	{
		openBolts();
		assertTrue(waitForBolt(60, 200, false));

		canvas.pointerPressed(60, 200);
		assertTrue(waitForBolt(60, 200, true));
		assertTrue(waitForBuzz(500));

		idle();
		canvas.pointerDragged(300, 200);
		assertTrue(waitForBolt(300, 200, true));
		assertTrue(waitForBolt(60, 200, false));

		idle();
		canvas.pointerReleased(300, 200);
		assertTrue(waitForBolt(300, 200, false));
		canvas.keyReleased(-8);
	}

	@Test
	public void backKeyLeavesBoltDisplay() throws Exception
	{
		openBolts();
		canvas.keyReleased(-8);
		// the menu is drawn where it was, so the origin is back at the top left
		assertTrue(waitFor(180, 190, TESLA));
	}

	@Test
	public void pauseStopsAndResumeRestarts() throws Exception
	{
		// hidden and shown again within one tick, the old loop ends and a new one runs
		Thread loop = idle();
		canvas.hideNotify();
		canvas.showNotify();
		assertTrue(waitUntil(() -> !loop.isAlive()));
		openBolts();

		// a stopped loop leaves a touch pending until the loop restarts
		midlet.pauseApp();
		Thread.sleep(300);
		canvas.pointerPressed(60, 200);
		Thread.sleep(300);
		assertEquals(0, count(shot(), 55, 195, 10, 10, -1));
		midlet.startApp();
		assertTrue(waitForBolt(60, 200, true));

		canvas.pointerReleased(60, 200);
		canvas.keyReleased(-8);
	}

	@Test
	public void callBackDropsTouchAndBuzzes() throws Exception
	{
		canvas.hideNotify();
		Thread.sleep(300);
		canvas.pointerReleased(180, 222);
		canvas.callBack("done");
		assertTrue(buzzes.contains(Integer.valueOf(40)));
		canvas.showNotify();
		Thread.sleep(300);

		// no buzz with vibration off
		tap(180, 256);
		assertTrue(waitFor(180, 256, VIBRATE_SELECTED));
		assertEquals(SOUND, pixel(shot(), 180, 222));
		buzzes.removeAllElements();
		canvas.callBack("done");
		assertFalse(buzzes.contains(Integer.valueOf(40)));
		tap(180, 256);
		assertTrue(waitFor(180, 256, VIBRATE));
	}

	@Test
	public void exitDestroysTheMidlet() throws Exception
	{
		tap(326, 461);
		assertTrue(waitUntil(() -> MIDletBridge.getCurrentMIDlet() != midlet));

		// started anew and paused on the intro, as by a call, it still reaches the menu
		assertTrue(launch());
		Thread intro = idle();
		midlet.pauseApp();
		midlet.startApp();
		assertTrue(waitFor(180, 190, TESLA));
		assertTrue(waitUntil(() -> !intro.isAlive()));
	}
}
