/*
 * Signals that the library's configuration is missing or failed.
 */
package com.smaato.soma;

/**
 * Thrown when the library is not configured or could not be configured.
 */
public class RegistrationException extends SomaException
{
	public RegistrationException(String message)
	{
		super(message);
	}
}
