package smaato;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A canvas used to display a splash screen.
 * 
 * When first shown, the DisplayableProvider is called on a separate
 * thread to obtain the next displayable. Without a message the next
 * displayable is shown at once; with a message it is shown on the
 * next key press.
 *
 */
public final class SplashCanvas extends Canvas implements Runnable, CanvasEventListener
{
	/**
	 * The main display object, used to switch to main menu
	 * after key has been pressed and/or provider has done its job. 
	 */
	private final Display display;
	
	/**
	 * The image to be centered on the screen.
	 */
	private final Image logo;
	
	/**
	 * Text to draw on screen.
	 */
	private String message;
	
	/**
	 * Color of text. Unchanged for subsequent messages.
	 */
	private final int textColor;
	
	/**
	 * Background color.
	 */
	private final int backgroundColor;
	
	/**
	 * Set when loading fails; drawn only while loaded is false.
	 */
	private String errorMessage;
	
	/**
	 * Set to true after the canvas is shown the first
	 * time so that it is only run once.
	 */
	private boolean started;
	
	/**
	 * Set to true once all data has been loaded. The next key
	 * press after this moves forward to the
	 * main menu.
	 */
	private boolean loaded;
	
	/**
	 * Provides the screen to be displayed
	 * once the splash screen is satisfied
	 */
	private final DisplayableProvider loader;
	
	/**
	 * The screen to be displayed next
	 * once the splash screen is satisfied.
	 */
	private Displayable nextScreen;
	
	/**
	 * With a null message, the next screen appears without a key press.
	 */
	private SplashCanvas(Display display, Image logo, int backgroundColor, String message, int textColor, DisplayableProvider loader)
	{	
		this.display = display;
		this.logo = logo;
		this.backgroundColor = backgroundColor;	
		this.message = message;
		this.textColor = textColor;
		
		this.loader = loader;
	}
	
	private void showError(String errorMessage)
	{
		this.errorMessage = errorMessage;
		repaint();
	}
	
	/* (non-Javadoc)
	 * @see javax.microedition.lcdui.Canvas#paint(javax.microedition.lcdui.Graphics)
	 */
	public final void paint(Graphics g)
	{
		final int height = getHeight();
		final int width = getWidth();
		
		g.setColor(backgroundColor);
		g.fillRect(0, 0, width, height);
		
		g.drawImage(logo, width / 2, height / 2, Graphics.HCENTER|Graphics.VCENTER);

		if (loaded) {
			g.setColor(textColor);
			Font font = Font.getDefaultFont();
			// Text is wrapped 10 pixels narrower than the canvas.
			String[] lines = TextWrapper.wrap(message, font, width - 10, width - 10);
			// The text sits at the bottom edge, each line taking font height plus 1: 3 lines of a
			// 12-pixel font on a 320-pixel canvas start at 281.
			int yPos = height - (lines.length * (font.getHeight() + 1));
			for (int i = 0; i < lines.length; i++) {
				g.drawString(lines[i], width / 2, yPos, Graphics.TOP|Graphics.HCENTER);
				yPos += font.getHeight() + 1;
			}
		} else if (errorMessage != null) {
			g.setColor(textColor);
			Font font = Font.getDefaultFont();
			String[] lines = TextWrapper.wrap(errorMessage, font, width - 10, width - 10);
			int yPos = height - (lines.length * (font.getHeight() + 1));
			for (int i = 0; i < lines.length; i++) {
				g.drawString(lines[i], width / 2, yPos, Graphics.TOP|Graphics.HCENTER);
				yPos += font.getHeight() + 1;
			}
		}
	}

	/* (non-Javadoc)
	 * @see java.lang.Runnable#run()
	 */
	public final void run()
	{
		try {	
			// Load the next screen - until it returns, the splash screen is stuck.
			nextScreen = loader.getDisplayable();
		
			// Switch to the next canvas immediately unless a message is
			// requested.
			if (message == null && nextScreen != null) {
				// Returning here leaves loaded false, so later key presses do nothing.
				display.setCurrent(nextScreen);
				return;
			}
			
			// Set only after nextScreen is assigned, so keyPressed sees the screen.
			loaded = true;
			repaint();
		} catch (Exception ex) {
			// loaded stays false, so the error stays up and key presses are ignored.
			this.errorMessage = "Error: " + ex.toString();
			repaint();
		}
	}
	
	/* The next key press after loading triggers a move to the next screen.
	 * (non-Javadoc)
	 * @see smaato.CanvasEventListener#keyPressed(int)
	 */
	public final void keyPressed(int keyCode)
	{
		if (loaded) {
			// Without a next screen the splash stays up.
			if (nextScreen != null) {
				display.setCurrent(nextScreen);
			}
		}
	}

	/* (non-Javadoc)
	 * @see smaato.CanvasEventListener#keyReleased(int)
	 */
	public final void keyReleased(int keyCode)
	{
	}

	/* (non-Javadoc)
	 * @see smaato.CanvasEventListener#keyRepeated(int)
	 */
	public final void keyRepeated(int keyCode)
	{	
	}

	/* (non-Javadoc)
	 * @see smaato.CanvasEventListener#pointerPressed(int, int)
	 */
	public final void pointerPressed(int x, int y)
	{
		// treat a tap like a key press
		keyPressed(0);
	}

	/* (non-Javadoc)
	 * @see smaato.CanvasEventListener#pointerReleased(int, int)
	 */
	public final void pointerReleased(int x, int y)
	{
	}

	/* (non-Javadoc)
	 * @see smaato.CanvasEventListener#pointerDragged(int, int)
	 */
	public final void pointerDragged(int x, int y)
	{
	}
	
	/**
	 * Layout depends on the canvas size, so it is drawn again.
	 */
	public final void sizeChanged(int w, int h)
	{
		repaint();
	}
	
	public final void showNotify()
	{
		// Full screen mode is set again on every show.
		super.setFullScreenMode(true);
		
		// Start loading only the first time the canvas is shown.
		if (started) {
			return;
		}
		// Set before the thread starts, so a repeated showNotify never starts a second loader.
		started = true;
		Thread thread = new Thread(this);
		thread.start();
	}

	public final void hideNotify()
	{
	}

}
