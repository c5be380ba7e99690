/*
 * Draws an ad Image as a banner item sized to that image, and turns a press inside it into the
 * banner's command.
 */
package smaato;

import com.smaato.soma.BannerDescription;
import com.smaato.soma.BannerItem;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The banner item that BannerAdLibrary hands out: the ad image on a strip of the background
 * colour.
 */
public final class BannerView extends BannerItem
{
	private final Image image;

	/**
	 * Creates a banner sized to its image.
	 * 
	 * @param image The ad image
	 * @param description The description of the banner
	 */
	public BannerView(Image image, BannerDescription description)
	{
		super(image.getWidth(), image.getHeight(), description);
		this.image = image;
	}

	/**
	 * Fills the strip at (x, y), width wide and as high as the banner, with the background colour
	 * and draws the image centred in it.
	 */
	public void paint(int x, int y, int width, int height, Graphics g)
	{
		g.setColor(backgroundColor);
		g.fillRect(x, y, width, getHeight());
		// The image is centred on the strip: a 240-pixel strip at x 0 with a 200-pixel image draws
		// it from 20 to 220.
		g.drawImage(image, x + width / 2, y, Graphics.TOP | Graphics.HCENTER);
	}

	/**
	 * Keys are not handled by the banner.
	 */
	public boolean keyPressed(int keyCode)
	{
		return false;
	}

	/**
	 * A press inside the banner runs its action as its command does.
	 */
	public boolean pointerPressed(int x, int y)
	{
		// x and y are relative to the banner's top-left corner, and the right and bottom edges
		// count as outside.
		if (x >= 0 && x < getWidth() && y >= 0 && y < getHeight())
		{
			return handleCommand(getCommand());
		}
		return false;
	}
}
