/*
 * Handles tel URLs by passing the number to the MIDlet's platformRequest, which asks the device to
 * place the call.
 */
package smaato;

import java.io.IOException;

import javax.microedition.io.StreamConnection;
import javax.microedition.midlet.MIDlet;

public final class TelephoneConnection extends SchemeConnection {
	public TelephoneConnection(MIDlet midlet) {
		this("tel", midlet);
	}

	private TelephoneConnection(String scheme, MIDlet midlet) {
		super(scheme);
		this.midlet = midlet;
	}

	/**
	 * Strips the scheme and its colon, so "tel:123" yields "123"; returns null because no stream
	 * connection is opened.
	 */
	public final StreamConnection dial(String url) throws IOException {
		String phone = url.substring(scheme.length() + 1);
		midlet.platformRequest("tel:" + phone);
		return null;
	}
	
	private String extractNumber(String url)
	{
		return url.substring(scheme.length() + 1);
	}
	
	private MIDlet midlet;
}
