package com.smaato.soma;

import java.io.IOException;
import java.io.InputStream;

/**
 * A connection the application hands to the library, through which ad images are read.
 */
public interface SomaConnector
{
	/**
	 * Opens the given URL for reading.
	 * 
	 * @param url The URL
	 * @return The stream of its content
	 * @throws IOException If the URL cannot be read
	 */
	public InputStream open(String url) throws IOException;

	/**
	 * Releases what was opened for the given URL.
	 * 
	 * @param url The URL given to open
	 * @throws IOException If closing failed
	 */
	public void close(String url) throws IOException;
}
