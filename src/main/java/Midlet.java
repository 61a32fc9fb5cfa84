/*
 * Keeps one canvas for the app's life: the first start creates it and makes it current, which
 * starts its loop, later starts resume it, and pause or destroy stop its loop and sounds.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class Midlet extends MIDlet
{
	private Display display = Display.getDisplay( this );
	private MIDPCanvas canvas = null;

	public void startApp()
	{
		try
		{
			if(canvas == null)
			{
				canvas = new MIDPCanvas(this, display);
				display.setCurrent(canvas);
			}
			else
			{
				// setCurrent on the canvas already shown would hide it again in the emulator
				canvas.showNotify();
			}
		}
		catch(Exception e)
		{
			System.out.println("error: "+e);
		}
	}

	public void pauseApp()
	{
		if(canvas != null)
			canvas.stop();
	}

	public void destroyApp(boolean unconditional)
	{
		if(canvas != null)
			canvas.stop();
	}

	public void exitApp()
	{
		// Stops the canvas before telling the platform the app is done.
		destroyApp(false);
		notifyDestroyed();
	}
}
