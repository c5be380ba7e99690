/*
 * Decompresses deflate data from a stream after skipping a header of fixed length.
 */
package smaato;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;

/**
 * An InputStream that inflates deflated data, as DeflaterStream writes it.
 */
public final class InflaterStream extends InflaterInputStream
{
	/**
	 * @param in the deflated data
	 * @param bufferSize the size of the input buffer
	 * @param headerLength bytes skipped before the deflated data
	 * @param nowrap true for raw deflate data with no zlib header
	 */
	public InflaterStream(InputStream in, int bufferSize, int headerLength, boolean nowrap) throws IOException
	{
		super(in, new Inflater(nowrap), bufferSize);
		// The skip happens before any inflating, so the header bytes never reach the Inflater.
		in.skip(headerLength);
	}
}
