/*
 * Shows ads through SomaLibrary in two ways. startApp builds one SomaLibrary and an ExampleCanvas
 * around the item from getBanner. The Form command builds a Form around the item from
 * getBannerAsCustomItem. The MIDlet is also the library's SomaActionCallback: platformRequest
 * comes from MIDlet itself, and getDisplay and a public destroyApp complete the interface. All
 * three commands go to commandAction, and any SynchronizationException ends in an error Alert.
 */
package com.smaato.soma.example;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

import com.smaato.soma.BannerCanvas;
import com.smaato.soma.BannerItem;
import com.smaato.soma.SomaActionCallback;
import com.smaato.soma.SomaLibrary;
import com.smaato.soma.SynchronizationException;

/**
 * Example application: a canvas with a banner over its own drawing, and a Form holding a banner
 * item. The library talks to the test server (liveMode false).
 */
public class ExampleMIDlet extends MIDlet implements SomaActionCallback, CommandListener
{
	private static final long PUBLISHER_ID = 1;
	private static final long ADSPACE_ID = 1;

	private final Command formCommand = new Command("Form", Command.SCREEN, 1);
	private final Command backCommand = new Command("Back", Command.BACK, 1);
	private final Command exitCommand = new Command("Exit", Command.EXIT, 2);
	private SomaLibrary soma;
	private ExampleCanvas canvas;

	/**
	 * The game screen: its own drawing below the banner, which BannerCanvas paints on top.
	 */
	private static final class ExampleCanvas extends BannerCanvas
	{
		private final BannerItem banner;

		private ExampleCanvas(BannerItem banner)
		{
			// BannerCanvas gets the same item that handlePointerPressed later forwards presses to.
			super(banner);
			this.banner = banner;
		}

		public void paintScreen(int height, Graphics g)
		{
			g.setColor(0x203040);
			g.fillRect(0, 0, getWidth(), getHeight());
			g.setColor(0xFFFFFF);
			// The background covers the whole canvas, while the text starts 20 pixels below the
			// given height.
			g.drawString("Your game here", getWidth() / 2, height + 20, Graphics.TOP | Graphics.HCENTER);
		}

		public boolean handleKeyPressed(int keyCode, int gameAction)
		{
			// Returning false reports that the screen took no key.
			return false;
		}

		public boolean handlePointerPressed(int x, int y)
		{
			return banner.pointerPressed(x, y);
		}
	}

	protected void startApp()
	{
		// startApp runs again after every resume from pauseApp, and this guard keeps the library,
		// the canvas and its commands from being built twice.
		if (soma != null)
		{
			return;
		}
		soma = SomaLibrary.getInstance(PUBLISHER_ID, ADSPACE_ID, null, getDisplay(), this, false);
		try
		{
			canvas = new ExampleCanvas(soma.getBanner(ADSPACE_ID));
			canvas.addCommand(formCommand);
			canvas.addCommand(exitCommand);
			canvas.setCommandListener(this);
			getDisplay().setCurrent(canvas);
		}
		catch (SynchronizationException e)
		{
			showError(e);
		}
	}

	public void commandAction(Command c, Displayable d)
	{
		if (c == formCommand)
		{
			try
			{
				Form form = new Form("Banner in a Form");
				// Each press of Form builds a new Form and asks the library for the banner item
				// again.
				form.append(soma.getBannerAsCustomItem(ADSPACE_ID));
				form.append("Text below the banner.");
				form.addCommand(backCommand);
				form.setCommandListener(this);
				getDisplay().setCurrent(form);
			}
			catch (SynchronizationException e)
			{
				showError(e);
			}
		}
		else if (c == backCommand)
		{
			// Back is only on the Form, which is reached only from the canvas, so canvas is set
			// here.
			getDisplay().setCurrent(canvas);
		}
		else if (c == exitCommand)
		{
			destroyApp(true);
		}
	}

	private void showError(SynchronizationException e)
	{
		Alert alert = new Alert("Ad error", e.getMessage(), null, AlertType.ERROR);
		// With a FOREVER timeout the alert stays until Exit, its only command, is chosen.
		alert.setTimeout(Alert.FOREVER);
		alert.addCommand(exitCommand);
		alert.setCommandListener(this);
		getDisplay().setCurrent(alert);
	}

	public Display getDisplay()
	{
		return Display.getDisplay(this);
	}

	protected void pauseApp()
	{
	}

	/**
	 * It is public, unlike MIDlet's protected destroyApp, because SomaActionCallback declares it,
	 * and it ends the MIDlet whatever unconditional says.
	 */
	public void destroyApp(boolean unconditional)
	{
		notifyDestroyed();
	}
}
