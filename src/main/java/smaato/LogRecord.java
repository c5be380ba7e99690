/*
 * Holds one immutable log entry and renders it as a single line of text.
 */
package smaato;

/**
 * One entry of the LogViewer's log.
 */
public final class LogRecord
{
	private final String module;
	private final int level;
	private final long time;
	private final String logger;
	private final String message;
	private final String stackTrace;

	public LogRecord(String module, int level, long time, String logger, String message, String stackTrace)
	{
		this.module = module;
		this.level = level;
		this.time = time;
		this.logger = logger;
		this.message = message;
		this.stackTrace = stackTrace;
	}

	/**
	 * One line: time, level, module, logger, message and, when present, the stack trace.
	 */
	public String toString()
	{
		StringBuffer buf = new StringBuffer();
		// For time 1000, level 2, module m, logger l and message hi the line is "1000 2 m l: hi",
		// with the numbers printed as plain decimals.
		buf.append(time).append(' ').append(level).append(' ').append(module).append(' ').append(logger).append(": ").append(message);
		if (stackTrace != null)
		{
			buf.append(' ').append(stackTrace);
		}
		return buf.toString();
	}
}
