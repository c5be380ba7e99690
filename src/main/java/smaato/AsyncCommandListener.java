package smaato;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;

/**
 * AsyncCommandListener forwards item commands to a wrapped listener
 * on a background thread, so the caller is not blocked.
 * Commands are queued for a worker thread; while the worker is busy
 * processing the queue, each new command gets a thread of its own.
 */
public final class AsyncCommandListener implements Runnable, ItemCommandListener
{
	/**
	 * The listener to actually perform the commandAction back.
	 */
	private final ItemCommandListener listener;

	/**
	 * Where submitted commands and their associated items are put, to await processing.
	 */
	private final CircularBuffer commands;
	/**
	 * Holds the item for each queued command at the same index as in commands; both buffers are
	 * always added to and removed from together.
	 */
	private final CircularBuffer items;

	/**
	 * When stopped is set to true, listening stops.
	 */
	private boolean stopped;

	/**
	 * True while the worker thread is processing queued commands,
	 * false while it waits for new ones.
	 */
	private boolean idle;

	/**
	 * @param commandListener The listener to allow non-blocking calls to.
	 */	
	public AsyncCommandListener(ItemCommandListener commandListener)
	{
		// A null listener is rejected here rather than failing later on the worker thread.
		if (commandListener == null)
			throw new IllegalArgumentException();
		
		this.listener = commandListener;
		commands = new CircularBuffer();
		items = new CircularBuffer();
		
		// The worker starts as soon as the object exists, after all fields are set.
		Thread thread = new Thread(this);
		thread.start();
	}
	
	/*
	 * Makes the worker thread leave its loop; commands that are still
	 * queued are not processed.
	 */
	private void stop()
	{
		// The flag is read only at the top of the worker loop, so a waiting worker leaves after
		// the next queued command wakes it and is processed.
		stopped = true;
	}
	
	public final void run()
	{
		while(!stopped) {
			
			// wait for new command actions		
			synchronized(this) {
				// A notify, interrupt or spurious wake-up with an empty queue is harmless because
				// the inner loop then does nothing.
				if (commands.size() == 0) {
					idle = false;
					try {
						wait();
					} catch (InterruptedException e) {
						// safe to be discarded
					}
				}
				// Set under the lock, so any commandAction from here on gets a DispatchThread
				// instead of queueing.
				idle = true;
			}
			
			// process all pending command actions
			while (commands.size() > 0) {
				// only taking from the queue is synchronized
				Command command = null;
				Item item = null;
				synchronized(this) {
					command = (Command)commands.remove(0);
					item = (Item)items.remove(0);
				}
				// Throwable is caught so a failing listener cannot end the worker thread.
				try {
					listener.commandAction(command, item);	
				} catch (Throwable th) {	
					// ignore problem, move on to next command from the queue
				}
			}
		}
	}
	
	public final void commandAction(Command command, Item item)
	{
		synchronized(this) {
			// Commands are queued only while the worker waits, so it never misses one between
			// draining the queue and waiting.
			if (idle) {
				// the worker is busy, so run this command on its own thread
				DispatchThread dispatch = new DispatchThread(command, item);
				dispatch.start();
			} else {
				// queue the command and wake the waiting worker
				commands.add(command);
				items.add(item);
				notify();
			}
		}
	}
	
	// Runs a single command on its own thread.
	final class DispatchThread extends Thread
	{   
		private Command command;
		private Item item;

		public DispatchThread(Command command, Item item)
		{
			this.command = command;
			this.item = item;
		}
		
		public final void run()
		{
			// Unlike the worker, an exception here is not caught and ends only this thread.
			listener.commandAction(command, item);
		}
	}
}
