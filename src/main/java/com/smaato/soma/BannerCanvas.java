package com.smaato.soma;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

/**
 * This class is a quite easy way to integrate SOMA Banners into your game. BannerCanvas basically takes a BannerItem and displays it.
 */
public abstract class BannerCanvas extends Canvas
{
	/**
	 * Sends the banner's own command to the library and every other command to the listener the
	 * subclass registered.
	 */
	private class BannerCommandListener implements CommandListener
	{
		/*
		 * (non-Javadoc)
		 * 
		 * @see javax.microedition.lcdui.CommandListener#commandAction(javax .microedition.lcdui.Command,
		 * javax.microedition.lcdui.Displayable)
		 */
		public void commandAction(Command c, Displayable d)
		{
			// Commands are matched by reference. With no banner, every command goes to the
			// registered listener.
			if ((banner != null) && (c == banner.getCommand()))
			{
				// The library must already be configured, because getInstance() without arguments
				// throws otherwise.
				SomaLibrary.getInstance().handleBannerAction(banner);
			}
			else if (commandListener != null)
			{
				commandListener.commandAction(c, d);
			}
		}
	}

	private BannerItem banner;
	private CommandListener commandListener;

	/**
	 * Create a new banner canvas
	 */
	public BannerCanvas()
	{
		this(null);
	}

	/**
	 * Create a new banner canvas
	 * 
	 * @param banner The banner to display
	 */
	public BannerCanvas(BannerItem banner)
	{
		// Calls the superclass directly. This class's setCommandListener only stores the user's
		// listener, and the internal listener forwards to it.
		super.setCommandListener(new BannerCommandListener());
		setBanner(banner);
	}

	/**
	 * Sets the banner to be displayed
	 * 
	 * @param banner The banner
	 */
	public final void setBanner(BannerItem banner)
	{
		// Remove the previous banner's command first so only the current banner's command stays on
		// the canvas.
		if (this.banner != null)
		{
			removeCommand(this.banner.getCommand());
		}
		this.banner = banner;
		if (banner != null)
		{
			addCommand(banner.getCommand());
		}
		repaint();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see javax.microedition.lcdui.Canvas#paint(javax. microedition.lcdui.Graphics)
	 */
	public final void paint(Graphics g)
	{
		int bannerHeight = 0;
		if (banner != null)
		{
			bannerHeight = banner.getHeight();
		}
		// Screen content is drawn first so the banner, at the top-left corner, ends up on top.
		paintScreen(bannerHeight, g);
		if (banner != null)
		{
			banner.paint(0, 0, getWidth(), getHeight(), g);
		}
	}

	/**
	 * Method to paint that canvas content. The banner is painted afterwards.
	 * 
	 * @param height The height of the banner area
	 * @param g The graphics object to paint onto
	 */
	public abstract void paintScreen(int height, Graphics g);

	/*
	 * (non-Javadoc)
	 * 
	 * @see javax.microedition.lcdui.Canvas#keyPressed(int)
	 */
	protected final void keyPressed(int keyCode)
	{
		// No game action is derived; 0 is always passed.
		handleKeyPressed(keyCode, 0);
	}

	/**
	 * Special handling of keys can be done here. The method can be used instead of override keyPressed(int).
	 * 
	 * @param keyCode The key code
	 * @param gameAction Game action (currently not used)
	 * @return <pre>true</pre> if keypress has been handled by implementation, <pre>false</pre> otherwise
	 */
	public abstract boolean handleKeyPressed(int keyCode, int gameAction);

	/*
	 * (non-Javadoc)
	 * 
	 * @see javax.microedition.lcdui.Canvas#pointerPressed(int, int)
	 */
	public final void pointerPressed(int x, int y)
	{
		handlePointerPressed(x, y);
	}

	/**
	 * Special handling of touch events can be done here. This method could be used instead of pointerPressed(int, int) - overriding.
	 * 
	 * @param x X coordinate of touch
	 * @param y Y coordinate of touch
	 * @return <pre>true</pre> pointer event has been handled
	 */
	public abstract boolean handlePointerPressed(int x, int y);

	/*
	 * (non-Javadoc)
	 * 
	 * @see javax.microedition.lcdui.Canvas#setCommandListener(javax .microedition.lcdui.CommandListener)
	 */
	public void setCommandListener(CommandListener l)
	{
		// The internal listener stays in place; l only receives commands that are not the
		// banner's, and null stops forwarding.
		commandListener = l;
	}
}
