package smaato;

import java.io.IOException;
import java.io.Reader;

/**
 * Wraps a String in a Reader which can read it character by character.
 * 
 */
public final class StringCharReader extends Reader
{
	/**
	 * Current reading position.
	 */
	private int position = 0;
	
	/**
	 * Starts at 0, so reset before any mark goes back to the start.
	 */
	private int markPosition;
	
	private int length;
	
	/**
	 * The string that is being read.
	 */
	private String text;
	
	/**
	 * Instantiate a StringCharReader for an existing String.
	 * 
	 * @param str The String whose contents are to be
	 * read character by character.
	 */
	private StringCharReader(String str)
	{
		position = 0;
		this.text = str;
		this.length = str.length();
	}
	
	public final void close()
		throws IOException
	{
		synchronized(lock) {
			// Later reads, mark and reset throw once text is null.
			this.text = null;
		}	
	}

	/**
	 * readAhead is not used; a mark stays valid until the next mark.
	 */
	public final void mark(int readAhead) 
		throws IOException
	{
		synchronized(lock) {
			if (text == null)
				throw new IOException("stream closed");
			
			markPosition = position;
		}
	}

	public final boolean markSupported()
	{
		return true;
	}

	public final int read() 
		throws IOException
	{
		synchronized(lock) {
			if (text == null)
				throw new IOException("stream closed");
			
			if (position >= length) {
				return -1;
			} else {
				// Returns 0 to 65535, and -1 only at the end.
				return text.charAt(position++) & 0xFFFF;
			}
		}
	}

	public final int read(char cbuf[], int off, int len) 
		throws IOException
	{
		synchronized(lock) {
			if (text == null)
				throw new IOException("stream closed");
			// A zero len with text left returns 0; at the end -1 is returned even for zero len.
			if (off < 0 || len < 0 || off + len > cbuf.length)
				throw new ArrayIndexOutOfBoundsException();
			
			if (position >= length)
				return -1;
			
			// With length 10, position 8 and len 5, end is 10 and 2 chars are read.
			int end = Math.min(length, position + len);
			text.getChars(position, end, cbuf, off);
			int readLength = end - position; 
			position = end;
			
			return readLength;
		}
	}

	public final boolean ready() 
		throws IOException
	{
		if (text == null)
			throw new IOException("stream closed");

		return true;
	}

	public final void reset() 
		throws IOException
	{
		synchronized(lock) {
			if (text == null)
				throw new IOException("stream closed");
				
			position = markPosition; 
		}
	}

	public final long skip(long skipLen) 
		throws IOException
	{
		synchronized(lock) {
			// Negative counts skip nothing, and skips stop at the end: with 3 chars left, skip(10)
			// returns 3.
			skipLen = Math.min(length - position, skipLen < 0 ? 0 : skipLen);
			
			position += skipLen;
			
			return skipLen;
		}
	}
}
