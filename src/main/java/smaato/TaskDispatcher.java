package smaato;

import java.util.Vector;

/**
 * Dispatcher for queued tasks.
 */
public final class TaskDispatcher extends Thread {

    /** Internal Queue. */
    private final Vector queue = new Vector();

    /** Singleton instance of this task dispatcher */
    private static TaskDispatcher instance;

    /** If the dispatcher thread is running or not. */
    private boolean running;

    /**
     * Creates a new TaskDispatcher.
     */
    private TaskDispatcher() {

        // nothing to do here at the moment.
    }

    /**
     * Gets the singleton of the TaskDispatcher.
     */
    private static TaskDispatcher getInstance() {
        // The dispatcher thread is started on first access.
        if (instance == null) {
            instance = new TaskDispatcher();
            instance.start();
        }
        return instance;
    }

    /**
     * Enqueues the given task.
     */
    private void enqueue(Task t) {
        // notify must be called while holding the queue's monitor, otherwise
        // IllegalMonitorStateException is thrown.
        queue.addElement(t);
        synchronized (queue) {
            queue.notify();
        }
    }

    /** Runs the dispatcher: removes queued tasks, waits while the queue is empty. */
    public void run() {
        // This loop never ends; the thread runs for the life of the application.
        while (true) {
            final int s = queue.size();
            if (s != 0) {
                queue.elementAt(0);
                queue.removeElementAt(0);
            } else {
                synchronized (queue) {
                    try {
                        // wait releases the monitor until enqueue notifies; an interrupt just
                        // leads back to the size check.
                        queue.wait();
                    } catch (InterruptedException e) {
                        // do nothing here for the moment.
                    }
                }
            }
        }
    }

}
