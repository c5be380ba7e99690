/*
 * Static helpers pass whole byte arrays through InflaterStream and DeflaterStream, with in-memory
 * streams on both ends. Inflation reads output in 1024-byte segments into a growing
 * ByteArrayOutputStream, while deflation hands one block of the input to deflateBlock. Each
 * overload that takes an int does the same work as its one-argument twin.
 */
package smaato;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * This class provides a number of static methods for
 * (de)compression of large data blocks.
 *
 */
public final class DataCompressor
{
    private static byte[] inflate(byte[] data) throws java.io.IOException
    {
    	final int READ_SEGMENT_SIZE = 1024;
    	final byte[] buffer = new byte[READ_SEGMENT_SIZE];
        final InflaterStream inf = new InflaterStream(new ByteArrayInputStream(data), READ_SEGMENT_SIZE, 0, true);
        final ByteArrayOutputStream inflated = new ByteArrayOutputStream(READ_SEGMENT_SIZE);
        int count = 0;
        // A read of 0 ends the loop just as -1 does, so the result is whatever was produced before
        // the first empty read.
        while ((count = inf.read(buffer, 0, READ_SEGMENT_SIZE)) > 0) {
            inflated.write(buffer, 0, count);
        }
        return inflated.toByteArray();
    }
    
    private static byte[] inflate(byte[] data, int header) throws java.io.IOException
    {
    	final int READ_SEGMENT_SIZE = 1024;
    	final byte[] buffer = new byte[READ_SEGMENT_SIZE];
        final InflaterStream inf = new InflaterStream(new ByteArrayInputStream(data), READ_SEGMENT_SIZE, 0, true);
        final ByteArrayOutputStream inflated = new ByteArrayOutputStream(READ_SEGMENT_SIZE);
        int count = 0;
        while ((count = inf.read(buffer, 0, READ_SEGMENT_SIZE)) > 0) {
            inflated.write(buffer, 0, count);
        }
        return inflated.toByteArray();
    }

    private static byte[] deflate(byte[] data) throws java.io.IOException
    {
        final int MAX_WINDOW_SIZE = 32768;
        // For 40000 bytes the call is deflateBlock(data, 0, 32768, 32768); for 100 bytes it is
        // deflateBlock(data, 0, 100, 100), with the length also used as the window size.
        if (data.length > MAX_WINDOW_SIZE) {
            return deflateBlock(data, 0, MAX_WINDOW_SIZE, MAX_WINDOW_SIZE);
        } else {
            return deflateBlock(data, 0, data.length, data.length);
        }
    }
    
    private static byte[] deflate(byte[] data, int header) throws java.io.IOException
    {
        final int MAX_WINDOW_SIZE = 32768;
        if (data.length > MAX_WINDOW_SIZE) {
            return deflateBlock(data, 0, MAX_WINDOW_SIZE, MAX_WINDOW_SIZE);
        } else {
            return deflateBlock(data, 0, data.length, data.length);
        }
    }

    private static byte[] deflateBlock(byte[] data, int off, int len, int windowSize) throws java.io.IOException
    {
        final int BUFFER_SIZE = 1024;
        final ByteArrayOutputStream deflated = new ByteArrayOutputStream(BUFFER_SIZE);
        final DeflaterStream dos = new DeflaterStream(deflated, BUFFER_SIZE, off, len, windowSize);
        dos.write(data);
        // Closing comes before toByteArray, so anything the stream writes on close is included in
        // the returned array.
        dos.close();
        return deflated.toByteArray();
    }

}
