/*
 * Runs the app as one canvas state machine on its own thread: an intro page, a one-time load of
 * images and sounds, a touch menu, a history page and the lightning display. Pointer and key
 * callbacks only record flags and coordinates; each pass of run reads them, paints the off-screen
 * buffer, flushes it and sleeps delayMillis. stop ends the loop, and showNotify starts a new
 * thread. On the lightning page the drawing origin sits at the screen centre, so bolt and touch
 * coordinates there are centre-relative.
 */
import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

public class MIDPCanvas extends GameCanvas implements Runnable
{
	private Midlet app = null;
	private Display display = null;
	private Thread thread = null;

	private int delayMillis = 0;
	/**
	 * Selects the page run draws: 0 intro, 1 loading, 2 menu, 3 history, 4 lightning.
	 */
	private int state = 0;
	/**
	 * Stays 0 until the about button is used; any other value makes the intro page return to the
	 * menu instead of loading again.
	 */
	private int introDone = 0;
	private boolean running = false;
	private boolean soundOn = false;
	private boolean vibrateOn = false;
	private boolean dragged = false;
	private boolean pointerDown = false;
	/**
	 * Set by the pointer callbacks and read by run; each callback leaves at most one of the three
	 * set, and run clears pointerUp and dragged after every pass.
	 */
	private boolean pointerUp = false;

	private Graphics graphics;
	private int pressX = 0;
	private int pressY = 0;
	private int releaseX = 0;
	private int releaseY = 0;
	private int dragX = 0;
	private int dragY = 0;

	private Image coilImage = null;
	private LightningBolt[] bolts = null;
	private LightningBolt centerBolt = null;
	private Player earcingPlayer = null;
	private Player electricPlayer = null;

	private int keyCode = 0;

	private Random random = null;
	/**
	 * Passes left until the next random backlight flash and buzz on the lightning page.
	 */
	private int flashCountdown = 0;

	private BBImageButton teslaButton = null;
	private BBImageButton soundButton = null;
	private BBImageButton vibrateButton = null;
	private BBImageButton aboutButton = null;
	private BBImageButton backButton = null;
	private BBImageButton exitButton = null;

	private Image historyImage = null;

	public MIDPCanvas(Midlet a, Display d)
	{
		// true suppresses key events for the game action keys, so keyReleased only receives the
		// other keys.
		super(true);
		app = a;
		display = d;
		setFullScreenMode(true);
		// This one buffer Graphics is kept for the app's life, so its font and translation carry
		// over from pass to pass.
		graphics = getGraphics();
		introDone = 0;
		state = 0;
		running = true;
		pointerUp = false;
		pointerDown = false;
		dragged = false;
		vibrateOn = true;
		soundOn = true;
		// The first sleep follows the intro drawing, keeping it on screen for 2.5 seconds before
		// loading starts.
		delayMillis = 2500;

		thread = new Thread(this);
		thread.setPriority(Thread.MAX_PRIORITY);
		thread.start();
	}

	public void init() throws IOException, MediaException
	{
		// Each bolt ends at a point on the screen edge, relative to the centre origin of the
		// lightning page; touches replace only the start points. On a 240x320 screen bolt 3 ends
		// at (120,-80).
		bolts = new LightningBolt[16];

		bolts[0] = new LightningBolt(0,0, 0, -getHeight()/2);
		bolts[1] = new LightningBolt(0,0, (getWidth()/4), -getHeight()/2);
		bolts[2] = new LightningBolt(0,0, getWidth()/2, -getHeight()/2);
		bolts[3] = new LightningBolt(0,0, getWidth()/2, -getHeight()/4);
		bolts[4] = new LightningBolt(0,0, getWidth()/2, 0);
		bolts[5] = new LightningBolt(0,0, getWidth()/2, getHeight()/4);
		bolts[6] = new LightningBolt(0,0, getWidth()/2, getHeight()/2);
		bolts[7] = new LightningBolt(0,0, getWidth()/4, getHeight()/2);
		bolts[8] = new LightningBolt(0,0, 0, getHeight()/2);
		bolts[9] = new LightningBolt(0,0, -getWidth()/4, -getHeight()/2);
		bolts[10] = new LightningBolt(0,0, -getWidth()/2, -getHeight()/2);
		bolts[11] = new LightningBolt(0,0, -getWidth()/2, -getHeight()/4);
		bolts[12] = new LightningBolt(0,0, -getWidth()/2, 0);
		bolts[13] = new LightningBolt(0,0, -getWidth()/2, getHeight()/4);
		bolts[14] = new LightningBolt(0,0, -getWidth()/2, getHeight()/2);
		bolts[15] = new LightningBolt(0,0, -getWidth()/4, getHeight()/2);

		// With start and end both at the origin its step is zero, so it only jitters around the
		// coil until a touch moves its start.
		centerBolt = new LightningBolt(0,0,0,0);

		coilImage = Image.createImage("/images/coil.png");

		// Without the sounds the app runs silent; every use of the players catches their failure.
		try
		{
			earcingPlayer = Manager.createPlayer(this.getClass().getResourceAsStream("/audio/earcing.wav"), "audio/x-wav");
			earcingPlayer.realize();
			earcingPlayer.prefetch();
			earcingPlayer.setLoopCount(-1); //forever

			electricPlayer = Manager.createPlayer(this.getClass().getResourceAsStream("/audio/electric.wav"), "audio/x-wav");
			electricPlayer.realize();
			electricPlayer.prefetch();
			electricPlayer.setLoopCount(-1); //forever
		}
		catch(Exception e)
		{
		}

		Image image1 = Image.createImage("/images/navigation/tesla_button.png");
		int startX = (getWidth() - image1.getWidth()) / 2;
		// The buttons stack around the vertical centre with small gaps; with 40-pixel images on a
		// 320-pixel screen the four rows start at 76, 118, 162 and 204.
		int startY = (getHeight() / 2) - image1.getHeight() - image1.getHeight() - 4;
		teslaButton = new  BBImageButton(image1, null, startX, startY);

		image1 = Image.createImage("/images/navigation/sound_button.png");
		Image image2 = Image.createImage("/images/navigation/sound_selected_button.png");
		startX = (getWidth() - image1.getWidth()) / 2;
		startY = (getHeight() / 2) - image1.getHeight() - 2;
		soundButton = new  BBImageButton(image1, image2, startX, startY);

		image1 = Image.createImage("/images/navigation/vibrate_button.png");
		image2 = Image.createImage("/images/navigation/vibrate_selected_button.png");
		startX = (getWidth() - image1.getWidth()) / 2;
		startY = (getHeight() / 2) + 2;
		vibrateButton = new  BBImageButton(image1, image2, startX, startY);

		image1 = Image.createImage("/images/navigation/about_button.png");
		startX = (getWidth() - image1.getWidth()) / 2;
		startY = (getHeight() / 2) + image2.getHeight() + 4;
		aboutButton = new  BBImageButton(image1, null, startX, startY);

		image1 = Image.createImage("/images/navigation/back_button.png");
		startX = 4;
		startY = getHeight() - image1.getHeight() - 4;
		backButton = new  BBImageButton(image1, null, startX, startY);

		image1 = Image.createImage("/images/navigation/exit_button.png");
		startX = getWidth() - image1.getWidth() - 4;
		startY = getHeight() - image1.getHeight() - 4;
		exitButton = new  BBImageButton(image1, null, startX, startY);

		historyImage = Image.createImage("/images/tesla_history.png");

		random = new Random();
		random.setSeed(System.currentTimeMillis());
		flashCountdown = random.nextInt(50) + 50;
	}

	/**
	 * Drops all pending touch input and buzzes for 40 ms when vibration is on.
	 */
	public void callBack(String response)
	{
		dragged = false;
		pointerUp = false;
		pointerDown = false;

		if(vibrateOn)
		{
			display.vibrate(40);
		}
	}



	protected void showNotify()
	{
		// Restarts the loop only if stop() ended it; at launch the constructor's thread runs. The
		// humming loop resumes only on the bolt display.
		if(thread == null)
		{
			thread = new Thread(this);
			thread.setPriority(Thread.MAX_PRIORITY);
			running = true;
			thread.start();

			if(soundOn && state == 4)
			{
				try
				{
					earcingPlayer.start();
				}
				catch(Exception e)
				{
				}
			}
		}
	}

	protected void hideNotify()
	{
		stop();
	}

	/**
	 * The loop ends after its current sleep; showNotify creates a fresh thread.
	 */
	public void stop()
	{
		try
		{
			// Both stops share one try, so a player left null by a failed load throws into the
			// empty catch and the loop is still stopped.
			earcingPlayer.stop();
			electricPlayer.stop();
		}
		catch(Exception e) {}

		running = false;
		thread = null;
	}

	public void run()
	{
		// Checking the thread identity as well as running makes an old thread that wakes from its
		// sleep quit, even after showNotify has set running true again for a new thread.
		while (running && thread == Thread.currentThread())
		{
			switch(state)
			{
				case 0: // intro

					try
					{
						graphics.setColor(0,0,0);
						graphics.fillRect(0, 0, getWidth(), getHeight());

						int yPosition = 50;
						Image image1 = Image.createImage("/images/navigation/title.png");
						graphics.drawImage(image1, getWidth()/2, yPosition, Graphics.HCENTER | Graphics.TOP);

						graphics.setColor(0,0,255);
						Font fontTemp = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
						graphics.setFont(fontTemp);

						yPosition = 50 + image1.getHeight() + 50;
						graphics.drawString("Version 1.0", getWidth()/2, yPosition, Graphics.HCENTER | Graphics.TOP);

						yPosition += fontTemp.getHeight();
						graphics.drawString("Bantam Bytes Mobile", getWidth()/2, yPosition, Graphics.HCENTER | Graphics.TOP);
						yPosition += fontTemp.getHeight();
						graphics.drawString("Copyright 2009", getWidth()/2, yPosition, Graphics.HCENTER | Graphics.TOP);
						yPosition += fontTemp.getHeight();
						graphics.drawString("All Rights Reserved.", getWidth()/2, yPosition, Graphics.HCENTER | Graphics.TOP);

						yPosition += 45;
						Image image2 = Image.createImage("/images/navigation/banner_logo.png");
						graphics.drawImage(image2, getWidth()/2, yPosition, Graphics.HCENTER | Graphics.VCENTER);

						flushGraphics(0,0,getWidth(), getHeight());
					}
					catch(Exception ex)
					{
					}

					if(introDone == 0)
					{
						state = 1; //do 1st time stuff and show the intro
					}
					else
					{
						state = 2; // about page shown, back to the menu
						// The intro page stays up for 3.5 seconds as the about page; the menu then
						// sets its own 75 ms delay.
						delayMillis = 3500;
					}

					break;

				case 1: // 1st time init shown the intro get ready for the menu

					try
					{
						init();
					}
					catch(Exception ex)
					{
						// without its pictures the app cannot go on
						app.exitApp();
					}

					flushGraphics();

					delayMillis = 75;
					state = 2;

					break;

				case 2: // menu loop

					delayMillis = 75;
					// The back key does nothing here, so it is not kept for the next page.
					keyCode = 0;

					// Release is checked before press; the callbacks never leave both set.
					if(pointerUp)
					{
						// check the menu buttons
						if(teslaButton.isReleased(releaseX, releaseY))
						{
							state = 3;
							// break leaves the switch, so the menu is not painted this pass, and
							// the history page draws on the next pass.
							break;
						}
						else if(soundButton.isReleased(releaseX, releaseY))
						{
							soundOn = !soundOn;
							// The selected image marks sound off, since soundOn starts true with
							// the normal image showing.
							soundButton.press();
						}
						else if(vibrateButton.isReleased(releaseX, releaseY))
						{
							vibrateOn = !vibrateOn;
							vibrateButton.press();

							if(vibrateOn)
							{
								display.vibrate(50);
							}
						}
						else if(aboutButton.isReleased(releaseX, releaseY))
						{
							introDone = 2;
							state = 0;
							break;
						}
						else if(exitButton.isReleased(releaseX, releaseY))
						{
							// turn off the canvas thread
							app.exitApp();
						}
					}
					else if(pointerDown)
					{
						// A press counts only in the band from 100 pixels above the bottom to the
						// top of the exit button row; on a 320-pixel screen with a 40-pixel exit
						// image that is y from 221 to 275, where the Touch Here prompt sits.
						if(pressY > getHeight() - 100 && pressY < getHeight() - exitButton.getHeight() - 4)
						{
							// setup the stuff for the electric state
							graphics.translate(getWidth()/2, getHeight()/2);
							// translate adds up, so the centring just above must be undone exactly
							// once on leaving. Turning the press into a release makes the first
							// lightning pass take the release branch, which puts every bolt at the
							// coil and starts the hum.
							pointerDown = false;
							pointerUp = true;
							state = 4;
							break;
						}
					}

					// got past the input... paint the menu
					graphics.setColor(0,0,0);
					graphics.fillRect(0, 0, getWidth(), getHeight());

					teslaButton.paintButton(graphics);
					soundButton.paintButton(graphics);
					vibrateButton.paintButton(graphics);
					aboutButton.paintButton(graphics);
					exitButton.paintButton(graphics);

					graphics.setColor(0,0,255);
					// The small system font set on the intro page is still on the shared Graphics.
					Font fontTemp = graphics.getFont();
					String promptString = "Phone's back key = Menu.";

					graphics.drawString(promptString, (getWidth()-fontTemp.stringWidth(promptString))/2, aboutButton.getY() + aboutButton.getHeight() + 8, Graphics.LEFT | Graphics.TOP);

					promptString = "Touch Here To Continue";
					graphics.drawString(promptString, (getWidth()-fontTemp.stringWidth(promptString))/2, getHeight() - 75, Graphics.LEFT | Graphics.TOP);

					flushGraphics();

					break;

				case 3: // tesla history page

					if(keyCode == -8) //is it the menu button yet?
					{
						keyCode = 0;

						// go back to the menu page
						state = 2;
					}
					else if(pointerUp && backButton.isReleased(releaseX, releaseY))
					{
						state = 2;
					}
					else
					{
						graphics.setColor(0,0,0);
						graphics.fillRect(0, 0, getWidth(), getHeight());

						graphics.drawImage(historyImage, 0, 0, Graphics.LEFT | Graphics.TOP);

						backButton.paintButton(graphics);

						flushGraphics();
					}

					break;

				case 4: // electric state...

					if(keyCode == -8) //is it the menu button yet?
					{
						// Leaving by key stops both sounds and moves the origin back to the
						// top-left, so the menu draws in screen coordinates again.
						keyCode = 0;

						try
						{
							earcingPlayer.stop();
							electricPlayer.stop();
						}
						catch(Exception ex) {}

						//off center back to top left
						graphics.translate(-getWidth()/2, -getHeight()/2);

						// go back to the menu page
						state = 2;
						break;
					}
					else if(pointerUp)
					{
						// stop the tesla action
						for(int n = 0; n < bolts.length; n++)
						{
							// On release every bolt restarts from the coil centre, so the bolts
							// spread from the coil out to their edge points.
							bolts[n].setStartCoords(0, 0);
						}

						centerBolt.setStartCoords(0,0);

						if(soundOn)
						{
							try
							{
								electricPlayer.stop();
								earcingPlayer.start();
							}
							catch(Exception e)
							{
							}
						}
					}
					else if(pointerDown)
					{
						// pointerDown stays set across passes until a release or drag, so while a
						// finger rests this branch repeats on every 75 ms pass.
						if(vibrateOn)
						{
							display.vibrate(500);
						}

						// Touch points are shifted into centre-relative coordinates; on a 240x320
						// screen a press at (200,40) becomes (80,-120).
						for(int n = 0; n < bolts.length; n++)
						{
							// setup & rock n roll
							bolts[n].setStartCoords(pressX - getWidth()/2, pressY - getHeight()/2);
						}

						centerBolt.setStartCoords(pressX - getWidth()/2, pressY - getHeight()/2);

						if(soundOn)
						{
							try
							{
								earcingPlayer.stop();
								electricPlayer.start();
							}
							catch(Exception e)
							{
							}
						}
					}
					else if(dragged)
					{
						// dragged is cleared after each pass, so once the finger stops moving the
						// bolts keep their last start until the next touch event.
						if(vibrateOn)
						{
							display.vibrate(500);
						}

						for(int n = 0; n < bolts.length; n++)
						{
							bolts[n].setStartCoords(dragX - getWidth()/2, dragY - getHeight()/2);
						}

						centerBolt.setStartCoords(dragX - getWidth()/2, dragY - getHeight()/2);
					}

					graphics.setColor(0,0,0);
					// The clear starts at minus half the screen size because the origin sits at
					// the centre.
					graphics.fillRect(-(getWidth()/2), -(getHeight()/2), getWidth(), getHeight());

					graphics.drawImage(coilImage, 0, -15, Graphics.HCENTER | Graphics.TOP);

					for(int n = 0; n < bolts.length; n++)
					{
						bolts[n].animate();
						bolts[n].paint(graphics);
					}

					centerBolt.animate();
					centerBolt.paint(graphics);

					// Each flash resets the countdown to 25 to 49 passes, about 1.9 to 3.7 seconds
					// at 75 ms per pass; the buzz lasts 250 to 499 ms and the backlight 400 to 799
					// ms.
					flashCountdown--;
					if(flashCountdown <= 0)
					{
						flashCountdown = random.nextInt(25) + 25;
						if(vibrateOn)
						{
							display.vibrate(random.nextInt(250) + 250);
						}

						display.flashBacklight(random.nextInt(400) + 400);
					}

					flushGraphics();

					break;

			}

			// pointerDown is left set so a held press keeps acting on the lightning page, while a
			// release or drag acts on one pass only.
			pointerUp = false;
			dragged = false;

			try
			{
				Thread.sleep(delayMillis);
			}
			catch(InterruptedException e)
			{
				e.printStackTrace();
			}
		}
	}

	protected void keyReleased(int kCode)
	{
		// Kept until a later pass reads it; states 3 and 4 act on it and the menu discards it.
		keyCode = kCode;
	}

	protected void pointerDragged(int x_pos, int y_pos)
	{
		dragX = x_pos;
		dragY = y_pos;
		dragged = true;
		pointerDown = false;
		pointerUp = false;
	}

	protected void pointerPressed(int x, int y)
	{
		// A press also sets the drag point, so the drag coordinates hold the latest touch.
		pressX = x;
		pressY = y;

		dragX = pressX;
		dragY = pressY;
		pointerDown = true;
		pointerUp = false;
		dragged = false;
	}

	protected void pointerReleased(int x, int y)
	{
		releaseX = x;
		releaseY = y;
		pointerUp = true;
		pointerDown = false;
		dragged = false;
	}

}
