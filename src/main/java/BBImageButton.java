/*
 * An image button that flips between a normal and an optional selected picture on each press and
 * draws the current one with its top-left corner at the button's position.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class BBImageButton extends BBButton
{
	private Image normalImage = null;
	private Image selectedImage = null;
	private Image currentImage = null;

	public BBImageButton(Image nrm, Image selctd, int startX, int startY)
	{
		normalImage = nrm;
		currentImage = normalImage;
		selectedImage = selctd;
		xPos = startX;
		yPos = startY;
		// The hit box takes the normal image's size, so nrm must not be null.
		width = currentImage.getWidth();
		height = currentImage.getHeight();
		pressed = false;
	}

	public void press()
	{
		pressed = !pressed;

		if(pressed && selectedImage != null)
			currentImage = selectedImage;
		else
			currentImage = normalImage;
	}

	public void paintButton(Graphics g)
	{
		g.drawImage(currentImage, xPos, yPos, Graphics.LEFT | Graphics.TOP);
	}

}
