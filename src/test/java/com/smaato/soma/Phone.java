/*
 * Shares one headless emulator Display and one local ad server process across all tests, both
 * started by the first display call and kept for the whole JVM. display starts the server, points
 * the JVM's HTTP proxy at it, launches the emulator with Phone as its MIDlet and waits for
 * startApp to record the instance. requests returns the server's output lines printed since the
 * last call, and choose delivers a command as a user would.
 */
package com.smaato.soma;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;
import javax.microedition.midlet.MIDlet;

/**
 * The tests' phone: MicroEmulator started once in this JVM with a MIDlet of the tests', and the
 * ad server's stand-in from stubs/ started once as a child process, reached through the proxy
 * settings.
 */
public final class Phone extends MIDlet
{
	private static Phone midlet;
	private static BufferedReader serverOutput;

	/**
	 * Starts the emulator and the stand-in unless they run already.
	 */
	public static synchronized Display display() throws Exception
	{
		if (midlet == null)
		{
			// The server starts first, so the proxy properties are set before the emulator opens
			// any connection.
			startServer();
			System.setProperty("java.awt.headless", "true");
			org.microemu.app.Headless.main(new String[] {"--appclassloader", "system", Phone.class.getName()});
			for (int i = 0; midlet == null && i < 200; i++)
			{
				// As a static synchronized method, display holds the class lock, and wait releases
				// it so that startApp can set midlet and notify. Up to 200 waits of 50 ms give the
				// emulator about 10 seconds.
				Phone.class.wait(50);
			}
		}
		return Display.getDisplay(midlet);
	}

	private static void startServer() throws Exception
	{
		String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
		// The server runs as a source file under the same Java installation, with stderr merged
		// into the output read below.
		Process server = new ProcessBuilder(new String[] {java, "stubs/AdServer.java", "0"}).redirectErrorStream(true).start();
		serverOutput = new BufferedReader(new InputStreamReader(server.getInputStream()));
		String first = serverOutput.readLine();
		System.setProperty("http.proxyHost", "127.0.0.1");
		// The port is the text after the last colon of the server's first line, so a line ending
		// in :8080 sets port 8080.
		System.setProperty("http.proxyPort", first.substring(first.lastIndexOf(':') + 1));
		// The shutdown hook ends the server process when the JVM exits.
		Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
	}

	/**
	 * The stand-in's lines for the requests it has answered since the last call.
	 */
	public static Vector requests() throws Exception
	{
		// The pause gives the server time to print its lines. ready() then limits reading to what
		// is already buffered, so an idle server does not block the call.
		Thread.sleep(200);
		Vector lines = new Vector();
		while (serverOutput.ready())
		{
			lines.addElement(serverOutput.readLine());
		}
		return lines;
	}

	/**
	 * Chooses the command on a screen or an item as the user would: the command must be on it,
	 * and its registered listener receives it.
	 */
	public static void choose(Object screenOrItem, Command command) throws Exception
	{
		boolean item = screenOrItem instanceof Item;
		// The command list and the listener getters are non-public members of the lcdui classes on
		// the class path, reached by reflection.
		Field commands = Item.class.getDeclaredField("commands");
		Method getCommands = Displayable.class.getDeclaredMethod("getCommands", new Class[0]);
		Method getListener = item ? Item.class.getDeclaredMethod("getItemCommandListener", new Class[0]) : Displayable.class.getDeclaredMethod("getCommandListener", new Class[0]);
		commands.setAccessible(true);
		getCommands.setAccessible(true);
		getListener.setAccessible(true);
		if (!((Vector) (item ? commands.get(screenOrItem) : getCommands.invoke(screenOrItem, new Object[0]))).contains(command))
		{
			throw new AssertionError("command " + command.getLabel() + " is not on " + screenOrItem);
		}
		Object listener = getListener.invoke(screenOrItem, new Object[0]);
		// The listener runs on the calling thread, not on the emulator's event thread.
		if (item)
		{
			((ItemCommandListener) listener).commandAction(command, (Item) screenOrItem);
		}
		else
		{
			((CommandListener) listener).commandAction(command, (Displayable) screenOrItem);
		}
	}

	protected void startApp()
	{
		synchronized (Phone.class)
		{
			// Runs when the emulator starts the MIDlet and records the instance that display waits
			// for.
			midlet = this;
			Phone.class.notifyAll();
		}
	}

	protected void pauseApp()
	{
	}

	protected void destroyApp(boolean unconditional)
	{
	}
}
