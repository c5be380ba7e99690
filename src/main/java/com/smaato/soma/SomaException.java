/*
 * Root of the library's unchecked exceptions. Its cause constructor keeps only the cause's
 * toString text, class name included, as the message.
 */
package com.smaato.soma;

/**
 * Base of the library's exceptions. Unchecked, so methods without a throws clause may throw it.
 */
public class SomaException extends RuntimeException
{
	public SomaException()
	{
		super();
	}

	public SomaException(String message)
	{
		super(message);
	}

	/**
	 * Carries the message of the cause, since CLDC has no cause chaining.
	 * 
	 * @param cause The exception that caused this one
	 */
	public SomaException(Exception cause)
	{
		super(cause.toString());
	}
}
