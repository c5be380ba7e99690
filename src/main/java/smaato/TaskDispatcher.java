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

    /** Runs the dispatcher: removes and runs queued tasks, waits while the queue is empty. */
    public void run() {
        // This loop never ends; the thread runs for the life of the application.
        while (true) {
            if (queue.size() != 0) {
                final Task task = (Task) queue.elementAt(0);
                queue.removeElementAt(0);
                try {
                    task.run();
                } catch (Throwable t) {
                    // a failing task does not end the dispatcher
                }
            } else {
                synchronized (queue) {
                    try {
                        // wait releases the monitor until enqueue notifies; an interrupt just
                        // leads back to the size check. The queue is checked again under the
                        // monitor, so a task enqueued since the first check is not slept on.
                        if (queue.isEmpty()) {
                            queue.wait();
                        }
                    } catch (InterruptedException e) {
                        // do nothing here for the moment.
                    }
                }
            }
        }
    }

}
