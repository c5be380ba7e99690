package com.smaato.soma;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDletStateChangeException;

/**
 * The application's part in banner actions, meant to be implemented by its MIDlet.
 */
public interface SomaActionCallback
{
	/**
	 * Asks the platform to handle a URL, as MIDlet.platformRequest does.
	 * 
	 * @param url The URL to open
	 * @return <code>true</code> if the application must exit before the request is served
	 * @throws ConnectionNotFoundException If the platform cannot handle the URL
	 */
	public boolean platformRequest(String url) throws ConnectionNotFoundException;

	/**
	 * Ends the application.
	 * 
	 * @param unconditional <code>true</code> if the application must end
	 * @throws MIDletStateChangeException If the application refuses to end
	 */
	public void destroyApp(boolean unconditional) throws MIDletStateChangeException;

	/**
	 * Returns the display the banners are shown on.
	 * 
	 * @return The application's display
	 */
	public Display getDisplay();
}
