package smaato;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

/**
 * Provides methods for adding messages to the log. Can also display the
 * log within a TextBox element.
 */
public final class LogViewer implements CommandListener {

    /** Return-Command used to quit the LogViewer's TextBox. */
    private static Command returnCommand = new Command("Return", Command.SCREEN, 1);

    /** Saved Displayable to return to. */
    private static Displayable savedDisplayable;

    /** Saved Display reference. */
    private static Display savedDisplay;

    /** TextBox used to show the log's content. */
    private static TextBox logBox;

    /** If this LogViewer is already active. */
    private static boolean active;

    /** Underlying buffer holding the LogRecord objects. */
    private static final CircularBuffer buffer = new CircularBuffer(100);

    /** Does nothing. */
    private static void noop() {
    }

    /** Logs the message followed by the given detail, or the exception if it is one. */
    private static void log(String loggerName, String moduleName, int level, Object msg, Object detail) {
        // A Throwable detail goes to the exception overload so it is logged as an error, not
        // appended as text.
        if (detail instanceof Throwable) {
            log(loggerName, moduleName, level, msg, (Throwable) detail);
        } else {
            // Message and detail are joined with no separator, e.g. "count=" and 5 give "count=5".
            log(loggerName, moduleName, level, new StringBuffer()
                    .append(msg.toString()).append(detail).toString());
        }
    }

    /** Logs the message followed by the given detail. */
    private static void log(String loggerName, String moduleName, int level, Object msg, char detail) {
        log(loggerName, moduleName, level, new StringBuffer()
                .append(msg.toString()).append(detail).toString());
    }

    /** Logs the message followed by the given detail. */
    private static void log(String loggerName, String moduleName, int level, Object msg, int detail) {
        log(loggerName, moduleName, level, new StringBuffer()
                .append(msg.toString()).append(detail).toString());
    }

    /** Logs the message followed by the given detail. */
    private static void log(String loggerName, String moduleName, int level, Object msg, long detail) {
        log(loggerName, moduleName, level, new StringBuffer()
                .append(msg.toString()).append(detail).toString());
    }

    /** Logs the message followed by the given detail. */
    private static void log(String loggerName, String moduleName, int level, Object msg, short detail) {
        log(loggerName, moduleName, level, new StringBuffer()
                .append(msg.toString()).append(detail).toString());
    }

    /** Logs the message followed by the given detail. */
    private static void log(String loggerName, String moduleName, int level, Object msg, byte detail) {
        log(loggerName, moduleName, level, new StringBuffer()
                .append(msg.toString()).append(detail).toString());
    }

    /** Logs the message followed by the given detail. */
    private static void log(String loggerName, String moduleName, int level, Object msg, float detail) {
        log(loggerName, moduleName, level, new StringBuffer()
                .append(msg.toString()).append(detail).toString());
    }

    /** Logs the message followed by the given detail. */
    private static void log(String loggerName, String moduleName, int level, Object msg, double detail) {
        log(loggerName, moduleName, level, new StringBuffer()
                .append(msg.toString()).append(detail).toString());
    }

    /** Logs the message followed by the given detail. */
    private static void log(String loggerName, String moduleName, int level, Object msg, boolean detail) {
        log(loggerName, moduleName, level, new StringBuffer()
                .append(msg.toString()).append(detail).toString());
    }

    /** Logs the given message without an exception. */
    private static void log(String loggerName, String moduleName, int level, Object msg) {
        // The cast selects the Throwable overload, so the record carries no stack trace.
        log(loggerName, moduleName, level, msg, (Throwable) null);
    }

    /** Logs the given exception with the message "Error". */
    private static void log(String loggerName, String moduleName, int level, Throwable th) {
        log(loggerName, moduleName, level, "Error", th);
    }

    /**
     * Logs the given message and object into the log.
     */
    private static void log(String loggerName, String moduleName, int level, Object msg, Throwable th) {
        // Only th.toString() is stored in the record; the full trace goes to standard output
        // alone.
        String stackTrace = null;
        if (th != null) {
            stackTrace = th.toString();
        }
        final LogRecord rec = new LogRecord(moduleName, level, System
                .currentTimeMillis(), loggerName, msg.toString(), stackTrace);
        System.out.println(rec.toString());
        if (th != null) {
            th.printStackTrace();
        }
        // Index 0 is the oldest record. Trimming after each add keeps at most 98 of the buffer's
        // 100 slots filled: a 99th record evicts the oldest.
        buffer.add(rec);

        // Remove oldest item from buffer...
        if (buffer.size() > 98) {
            buffer.remove(0);
        }
        // logBox is non-null only while the viewer is shown, so an open viewer is refreshed on
        // every log call.
        if (logBox != null) {
            updateText();
        }
    }

    /**
     * Builds a Form with one StringItem for each log record, newest first if
     * requested.
     */
    private static Form buildForm(final boolean newestItemsFirst, final CommandListener c) {
        final LogRecord[] logRecords = (LogRecord[]) buffer
        .toArray(new LogRecord[buffer.size()]);
        final StringItem[] result = new StringItem[logRecords.length];
        // j walks back from the last (newest) record, reversing the order when newestItemsFirst is
        // set.
        for (int i = 0, j = logRecords.length - 1; i < result.length; i++) {
            if (newestItemsFirst) {
                result[i] = new StringItem(null, logRecords[j--].toString());
            } else {
                result[i] = new StringItem(null, logRecords[i].toString());
            }
        }
        final Form form = new Form("Log", result);
        form.setCommandListener(c);
        form.addCommand(returnCommand);
        return form;
    }

    /**
     * Shows the log within a TextBox on the given Display.
     */
    private static void showLog(final Display display) {
        // With no Display nothing is shown; the problem is only reported on standard error.
        if (display == null) {
            System.err.println("Unable to show log with null-Display.");
            return;

        }
        // get current Displayable.
        Displayable d = display.getCurrent();

        // check if we already saved this one...
        if (savedDisplayable != d) {
            // nope. create TextBox build content, update LogBox content.
            savedDisplayable = d;
            // savedDisplay and savedDisplayable are what commandAction restores when the viewer
            // closes.
            savedDisplay = display;
            // 4096 is only a request; the device may grant less, so the size is read back from the
            // box.
            logBox = new TextBox("Log", null, 4096, TextField.ANY);
            int max = logBox.getMaxSize();
            logBox.setMaxSize(max);
            updateText();
            logBox.addCommand(returnCommand);
            logBox.setCommandListener(new LogViewer());
        }
        // set LogViewer as current Displayable, this works, even if it was
        // showing already.
        display.setCurrent(logBox);
    }

    /**
     * Updates the TextBox to hold most recent data.
     */
    private static final void updateText() {
        final StringBuffer buf = new StringBuffer();
        int max = logBox.getMaxSize();
        // A non-positive maximum falls back to 10000 characters.
        if (max <= 0) {
            max = 10000;
        }
        final LogRecord[] logRecords = (LogRecord[]) buffer
        .toArray(new LogRecord[buffer.size()]);
        // write from back to front, to have latest records at top.
        for (int i = logRecords.length - 1; buf.length() < max && i >= 0; i--) {
            buf.append(logRecords[i].toString()).append('\n');
        }
        // cut the text to fit into the TextBox.
        if (buf.length() >= max) {
            // Text is cut to max - 1 characters, e.g. max 4096 with 5000 buffered leaves 4095.
            buf.delete(max - 1, buf.length());
        }

        logBox.setString(buf.toString());
    }

    /**
     * Handles quit action.
     */
    public void commandAction(Command command, Displayable displayable) {
        // Clearing logBox stops log() from updating a box that is no longer shown.
        logBox = null;

        // save display and displayable...
        final Display iDisplay = savedDisplay;
        // Saved references are cleared before switching back so the next showLog builds a fresh
        // box. Any command closes the viewer.
        savedDisplay = null;
        final Displayable iDisplayable = savedDisplayable;
        savedDisplayable = null;

        // set old state as current. This will close the logger display.
        iDisplay.setCurrent(iDisplayable);
    }
}
