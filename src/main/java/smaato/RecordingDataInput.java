package smaato;

import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Wrapper class for DataInputStream.
 *
 * Reads the data from the given UnderlyingStream, provides all data access as
 * given in DataInputStream.
 *
 * Additionally forwards read portions of the UnderlyingStream in another
 * ByteArrayOutputStream. A valid ByteArray may be obtained through call to
 * "getRecordedBytes", while the internal buffer can be reset by calling
 * "resetRecording".
 */
public final class RecordingDataInput extends InputStream implements DataInput {

    /** This instance's UnderlyingStream. */
    private final DataInputStream source;

    /** Underlying recording byte array ouput stream. */
    private ByteArrayOutputStream recorded;

    /** Output stream forwarding the raw bytes passed to this input stream. */
    private DataOutputStream recorder;

    /** Private Constructor. */
    private RecordingDataInput(final InputStream in) {
        // Every read goes through source, and the consumed value is then written to recorder in
        // the matching DataOutput format.
        source = new DataInputStream(in);
        recorded = new ByteArrayOutputStream();
        recorder = new DataOutputStream(recorded);
    }

    /** Returns the bytes recorded since the last call to "resetRecording". */
    private byte[] getRecordedBytes() {
        try {
            // flush is required before toByteArray so bytes still buffered in recorder are
            // included.
            recorder.flush();
        } catch (IOException x) {
            // should never happen, recorder writes to byte array.
        }
        return recorded.toByteArray();
    }

    /** Resets the recording byte array stream. */
    private void resetRecording() {
        // Fresh streams replace the old ones; arrays already returned by toByteArray are separate
        // copies and stay unchanged.
        recorded = new ByteArrayOutputStream();
        recorder = new DataOutputStream(recorded);
    }

    /**
     * @see java.io.InputStream#read()
     */
    public int read() throws IOException {
        final int read = source.read();
        // End of stream (-1) is not recorded.
        if (read != -1) {
            recorder.writeByte(read);
        }
        return read;
    }

    /**
     * @see java.io.DataInput#readBoolean()
     */
    public boolean readBoolean() throws IOException {
        final boolean read = source.readBoolean();
        recorder.writeBoolean(read);
        return read;
    }

    /**
     * @see java.io.DataInput#readByte()
     */
    public byte readByte() throws IOException {
        final byte read = source.readByte();
        recorder.writeByte(read);
        return read;
    }

    /**
     * @see java.io.DataInput#readChar()
     */
    public char readChar() throws IOException {
        final char read = source.readChar();
        recorder.writeChar(read);
        return read;
    }

    /**
     * @see java.io.DataInput#readDouble()
     */
    public double readDouble() throws IOException {
        final double read = source.readDouble();
        recorder.writeDouble(read);
        return read;
    }

    /**
     * @see java.io.DataInput#readFloat()
     */
    public float readFloat() throws IOException {
        final float read = source.readFloat();
        recorder.writeFloat(read);
        return read;
    }

    /**
     * @see java.io.DataInput#readFully(byte[])
     */
    public void readFully(final byte[] buf) throws IOException {
        // Delegates so the bytes are recorded exactly once.
        this.readFully(buf, 0, buf.length);
    }

    /**
     * @see java.io.DataInput#readFully(byte[], int, int)
     */
    public void readFully(final byte[] buf, final int off, final int len) throws IOException {
        // If source ends early, EOFException is thrown before recording, so the partly read bytes
        // are not recorded.
        source.readFully(buf, off, len);
        recorder.write(buf, off, len);
    }

    /**
     * @see java.io.DataInput#readInt()
     */
    public int readInt() throws IOException {
        final int read = source.readInt();
        recorder.writeInt(read);
        return read;
    }

    /**
     * @see java.io.DataInput#readLong()
     */
    public long readLong() throws IOException {
        final long read = source.readLong();
        recorder.writeLong(read);
        return read;
    }

    /**
     * @see java.io.DataInput#readShort()
     */
    public short readShort() throws IOException {
        final short read = source.readShort();
        recorder.writeShort(read);
        return read;
    }

    /**
     * Records the line followed by '\n', whichever line break ended it.
     *
     * @see java.io.DataInput#readLine()
     */
    public String readLine() throws IOException {
        final String read = source.readLine();
        // End of stream (null) is not recorded.
        if (read != null) {
            recorder.writeBytes(read + "\n");
        }
        return read;
    }

    /**
     * @see java.io.DataInput#readUTF()
     */
    public String readUTF() throws IOException {
        final String read = source.readUTF();
        recorder.writeUTF(read);
        return read;
    }

    /**
     * @see java.io.DataInput#readUnsignedByte()
     */
    public int readUnsignedByte() throws IOException {
        final int read = source.readUnsignedByte();
        // writeByte keeps the low 8 bits, so the recorded byte equals the one read.
        recorder.writeByte(read);
        return read;
    }

    /**
     * @see java.io.DataInput#readUnsignedShort()
     */
    public int readUnsignedShort() throws IOException {
        final int read = source.readUnsignedShort();
        // writeShort keeps the low 16 bits, reproducing the two bytes read.
        recorder.writeShort(read);
        return read;
    }

    /**
     * Skipped bytes are not recorded.
     *
     * @see java.io.DataInput#skipBytes(int)
     */
    public int skipBytes(final int n) throws IOException {
        // Skipped bytes leave a gap in the recording.
        return source.skipBytes(n);
    }

    /**
     * @see java.io.InputStream#available()
     */
    public int available() throws IOException {
        return source.available();
    }

    /**
     * @see java.io.InputStream#close()
     */
    public void close() throws IOException {
        source.close();
    }

    /**
     * @see java.io.InputStream#mark(int)
     */
    public synchronized void mark(final int readlimit) {
        // Marking affects only source; bytes read again after reset are recorded a second time.
        source.mark(readlimit);
    }

    /**
     * @see java.io.InputStream#markSupported()
     */
    public boolean markSupported() {
        return source.markSupported();
    }

    /**
     * @see java.io.InputStream#read(byte[], int, int)
     */
    public int read(final byte[] b, final int off, final int len) throws IOException {
        final int read = source.read(b, off, len);
        // Only a positive count is recorded; -1 and 0 add nothing.
        if (read > 0) {
            recorder.write(b, off, read);
        }
        return read;
    }

    /**
     * @see java.io.InputStream#read(byte[])
     */
    public int read(final byte[] b) throws IOException {
        // Delegates to the three-argument read so recording happens in one place.
        return this.read(b, 0, b.length);
    }

    /**
     * @see java.io.InputStream#reset()
     */
    public synchronized void reset() throws IOException {
        source.reset();
    }

    /**
     * @see java.io.InputStream#skip(long)
     */
    public long skip(final long n) throws IOException {
        // Skipped bytes leave a gap in the recording.
        return source.skip(n);
    }
}
