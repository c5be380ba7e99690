/*
 * Signals a failed banner sync with the ad server, built from a message or from a cause's text.
 */
package com.smaato.soma;

/**
 * Thrown when banner data could not be synchronized with the ad server.
 */
public class SynchronizationException extends SomaException
{
	public SynchronizationException(String message)
	{
		super(message);
	}

	public SynchronizationException(Exception cause)
	{
		super(cause);
	}
}
