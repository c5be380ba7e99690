/*
 * Compresses whatever is written into the wrapped stream as deflate data, using a java.util.zip
 * Deflater at its default level.
 */
package smaato;

import java.io.OutputStream;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;

/**
 * An OutputStream that deflates what is written to it as raw deflate data, which InflaterStream
 * with nowrap reads back. Closing it finishes the data.
 */
public final class DeflaterStream extends DeflaterOutputStream
{
	/**
	 * @param out where the deflated data goes
	 * @param bufferSize the size of the output buffer
	 * @param off the offset of the block the caller writes
	 * @param len the length of the block the caller writes
	 * @param windowSize the window the caller asks for; java.util.zip always uses 32 KiB, so
	 *            neither this nor off and len changes the output
	 */
	public DeflaterStream(OutputStream out, int bufferSize, int off, int len, int windowSize)
	{
		// With nowrap true the zlib header and checksum are left out, so the reader must inflate
		// with nowrap as well.
		super(out, new Deflater(Deflater.DEFAULT_COMPRESSION, true), bufferSize);
	}
}
