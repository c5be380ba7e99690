/*
 * Base for connections that keep one URL scheme for handing URLs to the platform.
 */
package smaato;

/**
 * Base of the connections that hand a URL of one scheme to the platform.
 */
public abstract class SchemeConnection
{
	/**
	 * The URL scheme, without its colon.
	 */
	protected final String scheme;

	protected SchemeConnection(String scheme)
	{
		this.scheme = scheme;
	}
}
