package com.smaato.soma;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CustomItem;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;

/**
 * Form item sized exactly to the banner; the offered width or height is ignored. Its item commands
 * go to the banner.
 */
public class BannerCustomItem extends CustomItem implements ItemCommandListener
{
	private final BannerItem item;

	public BannerCustomItem(BannerItem item)
	{
		// No label. item must not be null, since its command is added here.
		super(null);
		this.item = item;
		addCommand(item.getCommand());
		setItemCommandListener(this);
	}

	/**
	 * Hands the command to the banner, which performs its action when the command is its own.
	 */
	public void commandAction(Command c, Item i)
	{
		item.handleCommand(c);
	}

	protected int getMinContentHeight()
	{
		return item.getHeight();
	}

	protected int getMinContentWidth()
	{
		return item.getWidth();
	}

	protected int getPrefContentHeight(int width)
	{
		return item.getHeight();
	}

	protected int getPrefContentWidth(int height)
	{
		return item.getWidth();
	}

	protected void paint(Graphics g, int w, int h)
	{
		item.paint(0, 0, w, h, g);
	}
}
