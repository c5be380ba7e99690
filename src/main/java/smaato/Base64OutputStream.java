/*
 * Encodes written bytes as Base64 on a wrapped stream. Each group of three bytes goes through
 * Base64.encodeGroup into four characters, and a newline follows every 76 characters of full
 * groups. flush and close encode any partly filled group. In pass-through mode bytes go to the
 * wrapped stream unencoded, and turning that mode on first writes out any pending group.
 */
package smaato;

import java.io.IOException;
import java.io.OutputStream;

public final class Base64OutputStream extends OutputStream {
    private static final int BYTES_PER_GROUP = 3;

    private byte buffer[];
    /**
     * Number of bytes waiting in buffer; it is back to 0 after each full group is encoded.
     */
    private int bufferLength;
    /**
     * Characters written on the current output line; it is counted only for full groups.
     */
    private int lineLength;
    private boolean lineBreaks;

    private OutputStream out;
    private boolean passThrough;
    private byte encodeTable[];
    private byte outBuffer[];    // out buffer size is 4

    private Base64OutputStream(OutputStream out) {
        this(out, 0);    // use no options
    }

    private Base64OutputStream(OutputStream out, int options) {
        this.out = out;
        this.lineBreaks = true;
        this.buffer = new byte[BYTES_PER_GROUP];
        this.bufferLength = 0;
        this.lineLength = 0;
        this.passThrough = false;
        this.outBuffer = new byte[4];            // Upto 4 bytes output per 3 input.
        this.encodeTable = Base64.getEncodeTable(0);
    }

    public final void write(int b) throws IOException {
        if (this.passThrough) {
            this.out.write(b);
        } else {
            this.buffer[bufferLength++] = (byte) b;
            if (this.bufferLength >= BYTES_PER_GROUP) {
                byte[] coded = Base64.encodeGroup(this.outBuffer, this.buffer, BYTES_PER_GROUP, this.encodeTable);
                this.out.write(coded);
                this.lineLength += 4;
                // Nineteen groups of four characters reach 76, which triggers the newline and
                // starts a new count.
                if (this.lineBreaks && this.lineLength >= 76) {
                    this.out.write('\n');
                    this.lineLength = 0;
                }
                this.bufferLength = 0;
            }
        }
    }

    public final void write(byte[] data, int off, int len) throws IOException {
        if (this.passThrough) {
            this.out.write(data, off, len);
        } else {
            for (int i = 0; i < len; i++) {
                this.write(data[off + i]);
            }
        }
    }

    public final void write(byte[] data) throws IOException {
        this.write(data, 0, data.length);
    }

    private void flushBuffer() throws IOException {
        if (this.bufferLength > 0) {
            // Encodes the remaining one or two bytes as a final partial group; lineLength is not
            // advanced here.
            this.out.write(Base64.encodeGroup(this.outBuffer, this.buffer, this.bufferLength, this.encodeTable));
            this.bufferLength = 0;
        }
    }

    public final void flush() throws IOException {
        flushBuffer();
        this.out.flush();
    }

    public final void close() throws IOException {
        flushBuffer();
        this.out.close();
        // With buffer and out cleared, any later write or flush no longer reaches the wrapped
        // stream.
        this.buffer = null;
        this.out = null;
    }

    private void enablePassThrough() throws IOException {
        // Pending bytes are encoded first, so they precede the raw bytes written in pass-through
        // mode.
        flushBuffer();
        this.passThrough = true;
    }

    private void disablePassThrough() {
        this.passThrough = false;
    }
}
