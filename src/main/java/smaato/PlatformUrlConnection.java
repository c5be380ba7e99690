package smaato;

import java.io.IOException;

import javax.microedition.io.StreamConnection;
import javax.microedition.midlet.MIDlet;

/**
 * Allow platform "connections" to be made off-platform using
 * MIDlet.platformRequest(), for example to open a browser or
 * dial a phone number given in URL format.
 * 
 * No data is transferred through the returned connection; everything
 * is encoded in the URL given when the connection is opened.
 * 
 */
public final class PlatformUrlConnection extends SchemeConnection
{
	/**
	 * MIDlet reference used to issue platform requests.
	 */
	private MIDlet midlet;
	
	public PlatformUrlConnection(MIDlet midlet)
	{
		// Uses "external" as the scheme.
		this("external", midlet);
	}
	
	private PlatformUrlConnection(String scheme, MIDlet midlet)
	{
		super(scheme);
		this.midlet = midlet;
	}

	public final StreamConnection openConnection(String url) 
		throws IOException
	{
		// Drops the scheme and the character after it, so "external:tel:123" requests "tel:123";
		// no stream comes back, only null.
		midlet.platformRequest(url.substring(scheme.length() + 1));
		return null;
	}

	/**
	 * Same rule as openConnection: scheme length plus one separator character.
	 */
	protected final String stripScheme(String url)
	{
		return url.substring(scheme.length() + 1);
	}
}
