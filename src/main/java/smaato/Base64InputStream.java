/*
 * Decodes Base64 text read from a wrapped stream into bytes, one byte per read() call. read()
 * skips input bytes the decode table marks as ignorable, gathers four characters, decodes them
 * with Base64.decodeGroup into a three-byte buffer, and then hands out the buffered bytes until
 * the buffer is used up. The bulk read methods and skip are built only on read(), so they consume
 * the stream in the same way.
 */
package smaato;

import java.io.IOException;
import java.io.InputStream;

// input stream does not support .mark method
public final class Base64InputStream extends InputStream {
    private static final int BYTES_PER_GROUP = 3;

    /**
     * Holds the up to three bytes decoded from the current four-character group.
     */
    private byte buffer[];
    /**
     * Index of the next byte to return from buffer, or -1 when a new group must be decoded before
     * anything can be returned.
     */
    private int bufferPos;
    private int bufferLength;
    // number of bytes read successfully
    private int bytesRead;
    private int decodeOptions;
    private byte decodeTable[];
    private final InputStream in;

    private Base64InputStream(InputStream in) {
        this(in, 0);
    }

    private Base64InputStream(InputStream in, int options) {
        this.in = in;
        this.buffer = new byte[BYTES_PER_GROUP];
        this.bufferPos = -1;
        this.bytesRead = 0;
        this.decodeOptions = 0;
        this.decodeTable = Base64.getDecodeTable(0);
    }

    public final int read() throws IOException {
        if (this.bufferPos < 0) {
            byte[] inBuffer = new byte[4];
            int inBufferPos = 0;
            for (; inBufferPos < 4; inBufferPos++) {
                int b = 0;
                while ((b = this.in.read()) >= 0 && this.decodeTable[b & 0x7f] <= -5);
                if (b < 0) // eof found.
                {
                    break;
                } else {
                    inBuffer[inBufferPos] = (byte) b;
                }
            }    // for loop.

            // A group needs exactly four characters: zero gathered means a clean end of stream,
            // while one to three means the input stopped mid-group.
            if (inBufferPos != 4) {
                if (inBufferPos == 0) {
                    return -1;            // end of file
                } else {
                    throw new IOException("Improperly padded Base64 input.");
                }
            }
            // Records how many bytes the group actually decoded to, so fewer than three can be
            // handed out.
            this.bufferLength = Base64.decodeGroup(inBuffer, 0, this.buffer, 0, this.decodeOptions);
            this.bufferPos = 0;
        }

        if (this.bufferPos >= 0) {
            // When a group decoded to fewer than three bytes, bufferPos stops below 3 and is never
            // reset, so this and every later read returns -1.
            if (this.bufferPos >= bufferLength) {
                return -1;
            }
            this.bytesRead++;
            byte b = this.buffer[this.bufferPos++];

            // After the third byte, bufferPos goes back to -1 so the next call decodes a fresh
            // group.
            if (this.bufferPos >= BYTES_PER_GROUP) {
                this.bufferPos = -1;
            }
            // Masks to 0..255 so a decoded byte is never mistaken for the -1 end marker.
            return b & 0xff;
        } else {
            throw new IOException("Error in Base64 code reading stream.");
        }
    }

    public final int read(byte[] dest, int off, int len) throws IOException {
        int i = 0;
        // Returns -1 only when the very first read hits the end; otherwise it returns the count of
        // bytes stored before the end.
        for (; i < len; i++) {
            int b = read();
            if (b >= 0) {
                dest[off + i] = (byte) b;
            } else if (i == 0) {
                return -1;
            } else {
                break; // Out of 'for' loop.
            }
        }
        return i;
    }

    public final int read(byte[] dest) throws IOException {
        return read(dest, 0, dest.length);
    }

    public final int available() throws IOException {
        return 0;
    }

    public final void close() throws IOException {
        this.in.close();
    }

    public final void mark(int limit) {
    }

    public final boolean markSupported() {
        return false;
    }

    public final void reset() throws IOException {
        // Always fails, since mark support is reported as absent.
        throw new IOException();
    }

    /**
     * Skips decoded bytes, as read would return them.
     */
    public final long skip(long n) throws IOException {
        long skipped = 0;
        while (skipped < n && read() >= 0) {
            skipped++;
        }
        return skipped;
    }
}
