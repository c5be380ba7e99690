/*
 * Forwards each commandAction call to a wrapped CommandListener on one background thread that the
 * constructor starts. Each call queues its command and displayable in two parallel CircularBuffers
 * under the object's lock and wakes the worker. The worker sleeps while the queue is empty, then
 * drains it in arrival order and swallows anything the listener throws.
 */
package smaato;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

/**
 * ThreadWrapper for javax.microedition.lcdui.CommandListener
 * to marshal calls onto its own "fire and forget" thread
 */
public final class CommandDispatcher implements Runnable, CommandListener
{	
	private final CommandListener listener;
	/**
	 * commands and displayables are parallel queues whose index 0 forms one pair, so both are
	 * always added to and removed from together under the lock.
	 */
	private final CircularBuffer commands;
	private final CircularBuffer displayables;
	private boolean stopped;

	public CommandDispatcher(CommandListener listener)
	{
		if(listener == null) {
			throw new IllegalArgumentException();
		}
		
		this.listener = listener;
		this.commands = new CircularBuffer();
		this.displayables = new CircularBuffer();
		
		Thread thread = new Thread(this);
		thread.start();
	}
	
	private void stop() 
	{
		stopped = true;
	}
	
	public final void run() 
	{
		while(!stopped) 
		{
			synchronized(this) {
				// The size is checked under the same lock that commandAction holds while adding
				// and notifying, so a command added just before wait is not missed.
				if(commands.size() == 0 ) {
					try {
						wait();
					} catch (InterruptedException e) {
						
					}
				}
			}
			while(commands.size()>0) 
			{
				Displayable displayable = null;
				Command command = null;
				synchronized(this) {
					command = (Command)commands.remove(0);
					displayable = (Displayable)displayables.remove(0);
				}
				try {
					listener.commandAction(command, displayable);
				} catch(Throwable t) {
					// errors of the wrapped listener are ignored
				}
			}
		}		
	}

	public final void commandAction(Command command, Displayable displayable) 
	{
		synchronized(this) {
			commands.add(command);
			displayables.add(displayable);
			notify();
		}
	}
}
