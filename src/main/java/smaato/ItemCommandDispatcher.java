/*
 * Moves item command handling off the caller's thread. commandAction queues each command with its
 * item and notifies. A thread started in the constructor waits for entries, takes them oldest
 * first in pairs and passes them to the wrapped listener. Both CircularBuffers are guarded by the
 * object's own monitor, and the listener is called with that lock released.
 */
package smaato;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;

// Queues item commands and hands them to the wrapped listener on its own thread.
public final class ItemCommandDispatcher
    implements Runnable, ItemCommandListener
{

    /**
     * Starts the delivery thread at once; a null listener is rejected first.
     */
    public ItemCommandDispatcher(ItemCommandListener listener)
    {
        if(listener == null)
        {
            throw new IllegalArgumentException();
        }
        this.listener = listener;
        commands = new CircularBuffer();
        items = new CircularBuffer();
        Thread thread = new Thread(this);
        // The thread starts only after the final fields are set, so run always sees the listener
        // and both buffers.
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
            synchronized(this)
            {
                // The check and wait share the lock commandAction notifies under, so a command
                // queued between them is not missed.
                if(commands.size() == 0)
                {
                    try
                    {
                        // wait releases the lock so that commandAction can queue. An interrupt
                        // only ends the wait, and the loop then checks the queue again.
                        wait();
                    }
                    catch(InterruptedException e) { }
                }
            }
            // Every queued pair is delivered before the thread waits again, so one notify can
            // cover several commands.
            while(commands.size() > 0)
            {
                Item item = null;
                Command command = null;
                synchronized(this)
                {
                    command = (Command)commands.remove(0);
                    item = (Item)items.remove(0);
                }
                try
                {
                    // Outside the lock so commands can queue meanwhile; anything thrown is
                    // swallowed to keep the thread running.
                    listener.commandAction(command, item);
                }
                catch(Throwable throwable) { }
            }
        }
    }

    public final void commandAction(Command command, Item item)
    {
        synchronized(this)
        {
            // Both lists grow under one lock, keeping each command paired with its item by
            // position.
            commands.add(command);
            items.add(item);
            notify();
        }
    }

    private final ItemCommandListener listener;
    private final CircularBuffer commands;
    private final CircularBuffer items;
    private boolean stopped;
}
