package com.smaato.soma;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;

/**
 * This class represents a Banner that has been downloaded by the SOMA Client. The banner can be won by using one of the getBanner(long) or getBannerAsCustomItem(long) - methods.
 * 
 */
public abstract class BannerItem
{
	/**
	 * Base for downloaded banners. Width and height are fixed at construction; subclasses
	 * implement painting and input.
	 */
	private final int width;
	private final int height;
	private Command command;
	private SomaLibrary parent;
	/**
	 * The numeric action and target are stored separately from the description's BannerAction, and
	 * nothing in this class keeps them in step.
	 */
	private int action;
	private String target;
	/**
	 * Defaults to 0xFFFFFF. setBackgroundColor replaces it, and subclasses read the field
	 * directly.
	 */
	protected int backgroundColor = 0xFFFFFF;
	private final BannerDescription description;

	/**
	 * Create a BannerItem
	 * 
	 * @param width Width of the banner in pixels
	 * @param height Height of the banner in pixels
	 * @param description The description of the banner
	 */
	protected BannerItem(int width, int height, BannerDescription description)
	{
		this.width = width;
		this.height = height;
		this.description = description;
	}

	/**
	 * Paint the banner item.
	 * 
	 * @param x The X position of the upper left corner of the banner area
	 * @param y The Y position of the upper left corner of the banner area
	 * @param width The width of the draw area you may write on
	 * @param height The height of the draw area you may write on
	 * @param g The graphics object
	 */
	public abstract void paint(int x, int y, int width, int height, Graphics g);

	/**
	 * Handles a key that has been pressed.
	 * 
	 * @param keyCode The key code
	 * @return <code>true</code> if the key has been handled, else <code>false</code>
	 */
	public abstract boolean keyPressed(int keyCode);

	/**
	 * The pointer has been pressed
	 * 
	 * @param x The x position
	 * @param y The y position
	 * @return <code>true</code> if the event has been handled, else <code>false</code>
	 */
	public abstract boolean pointerPressed(int x, int y);

	/**
	 * Returns the width of the banner
	 * 
	 * @return The with in pixels
	 */
	public int getWidth()
	{
		return width;
	}

	/**
	 * Returns the height of the banner
	 * 
	 * @return The height in pixels
	 */
	public int getHeight()
	{
		return height;
	}

	/**
	 * Returns the command for this banner.
	 * 
	 * @return The command
	 */
	public Command getCommand()
	{
		return command;
	}

	/**
	 * Sets the command for that banner. If the user has activated a command assigned to this banner, the action of the banner will be performed.
	 * 
	 * @param command The command
	 */
	public void setCommand(Command command)
	{
		// handleCommand compares by reference, so the same Command instance must be the one added
		// to the screen.
		this.command = command;
	}

	/**
	 * Checks, whether the given command is an own command and lets the parent library handle it.
	 * 
	 * @param c The command
	 * @return The result of the parent's handling if the command is a command of this item, false otherwise
	 */
	public boolean handleCommand(Command c)
	{
		// Reference comparison; a null command also matches a null argument.
		if (c == command)
		{
			// setParent must have been called before a matching command arrives, otherwise parent
			// is null here.
			return parent.handleBannerAction(this);
		}
		return false;
	}

	/**
	 * Sets the parent library.
	 * 
	 * @param parent The parent library.
	 */
	public void setParent(SomaLibrary parent)
	{
		// Not set by the constructor, yet handleCommand depends on it.
		this.parent = parent;
	}

	/**
	 * Sets the action of the banner
	 * 
	 * @param action The action as a number
	 */
	public void setAction(int action)
	{
		this.action = action;
	}

	/**
	 * Returns the action of the banner
	 * 
	 * @return The action as  a number
	 */
	public int getAction()
	{
		return action;
	}

	/**
	 * Sets the target of the action.
	 * 
	 * @param target The target that has to be called.
	 */
	public void setTarget(String target)
	{
		this.target = target;
	}

	/**
	 * Returns the target of the action.
	 * 
	 * @return The target that has to be called.
	 */
	public String getTarget()
	{
		return target;
	}

	/**
	 * Handles a keypress. Does nothing by default.
	 * 
	 * @param keyCode The key code that has been pressed
	 * @param gameAction The game action constant
	 * @return <code>true</code> if the event has been consumed
	 */
	public boolean handleKeyPressed(int keyCode, int gameAction)
	{
		// The handle methods return false by default so events pass on unless a subclass consumes
		// them.
		return false;
	}

	/**
	 * Handles a key releasing. Does nothing by default.
	 * 
	 * @param keyCode The key code that has been pressed
	 * @param gameAction The game action constant
	 * @return <code>true</code> if the event has been consumed
	 */
	public boolean handleKeyReleased(int keyCode, int gameAction)
	{
		return false;
	}

	/**
	 * Repeated keys. Does nothing by default.
	 * 
	 * @param keyCode The key code that has been pressed
	 * @param gameAction The game action constant
	 * @return <code>true</code> if the event has been consumed
	 */
	public boolean handleKeyRepeated(int keyCode, int gameAction)
	{
		return false;
	}

	/**
	 * Handles a pointer press event. Does nothing by default.
	 * 
	 * @param x The x position
	 * @param y The y position
	 * @return <code>true</code> if the event has been consumed
	 */
	public boolean handlePointerPressed(int x, int y)
	{
		return false;
	}

	/**
	 * Handles a pointer released event. Does nothing by default.
	 * 
	 * @param x The x position
	 * @param y The y position
	 * @return <code>true</code> if the event has been consumed
	 */
	public boolean handlePointerReleased(int x, int y)
	{
		return false;
	}

	public BannerDescription getDescription()
	{
		return description;
	}

	public void setBackgroundColor(int backgroundColor)
	{
		this.backgroundColor = backgroundColor;
	}
}
