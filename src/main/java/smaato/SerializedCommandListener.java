/*
 * Wraps a CommandListener so that commands are handled off the caller's thread. The constructor
 * starts a worker thread that sleeps while the queue is empty. commandAction appends the command
 * and its displayable to two parallel CircularBuffers and wakes the worker, unless the worker is
 * busy draining; in that case it starts a separate CommandThread for that one command. The two
 * buffers are always changed together under this object's lock, so entries at the same position
 * belong together.
 */
package smaato;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

public final class SerializedCommandListener implements Runnable,
        CommandListener {
    /**
     * This command thread class.
     */
    final class CommandThread extends Thread {
        /**
         * Constructs a new command thread.
         *
         * @param command a <code>Command</code> object.
         * @param displayable a <code>Displayable</code> object.
         */
        public CommandThread(Command command, Displayable displayable) {
            this.command = command;
            this.displayable = displayable;
        }

        public final void run() {
            // Runs on its own thread outside the queue, so it can overlap with calls made by the
            // worker.
            listener.commandAction(command, displayable);
        }

        private Command command;
        private Displayable displayable;
    }

    /**
     * Creates a new instance of serialized command listener.
     *
     * @param listener the command listener
     */
    public SerializedCommandListener(CommandListener listener) {
        // A null listener is rejected, because every delivered command calls it.
        if (listener == null)
            throw new IllegalArgumentException();
        this.listener = listener;
        commands = new CircularBuffer();
        displayables = new CircularBuffer();
        // The worker starts at once, so queued commands are handled without any further setup
        // call.
        Thread thread = new Thread(this);
        thread.start();
    }

    private void stop() {
        stopped = true;
    }

    public final void run() {
        while (!stopped) {
            synchronized (this) {
                // With the queue empty, the worker marks itself idle and waits for commandAction's
                // notify; an interrupt just resumes the loop.
                if (commands.size() == 0) {
                    waiting = false;
                    try {
                        wait();
                    } catch (InterruptedException e) {
                    }
                    // From here on the worker counts as busy, so new commands get their own thread
                    // rather than a queue slot.
                    waiting = true;
                } else {
                    waiting = true;
                }
            }
            while (commands.size() > 0) {
                Command command = null;
                Displayable displayable = null;
                synchronized (this) {
                    // Both removals happen under one lock, so a command is always paired with the
                    // displayable queued with it.
                    command = (Command) commands.remove(0);
                    displayable = (Displayable) displayables.remove(0);
                }
                try {
                    // Any Throwable from the listener is swallowed, so one failing command does
                    // not end the worker loop.
                    listener.commandAction(command, displayable);
                } catch (Throwable throwable) {
                }
            }
        }
    }

    /**
     * Implementation of the commandAction method from the CommandListener
     * interface.
     *
     * @param command the command
     * @param displayable the displayable
     */
    public final void commandAction(Command command, Displayable displayable) {
        synchronized (this) {
            // True only while the worker is draining the queue, not while it sleeps.
            if (waiting) {
                CommandThread thread = new CommandThread(
                        command, displayable);
                thread.start();
            } else {
                commands.add(command);
                displayables.add(displayable);
                notify();
            }
        }
    }

    private final CommandListener listener;
    private final CircularBuffer commands;
    private final CircularBuffer displayables;
    private boolean stopped;
    /**
     * True while the worker is processing; false only while it sleeps on an empty queue.
     */
    private boolean waiting;
}
