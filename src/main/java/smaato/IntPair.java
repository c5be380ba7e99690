package smaato;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Represents an object comprising two integers.
 */
public final class IntPair implements Persistable {

    /** First integer value. */
    private int first;

    /** Second integer value. */
    private int second;

    /** Creates an empty IntPair. */
    public IntPair() {
    }

    /** Creates a new IntPair. */
    private IntPair(int first, int second) {
        this.first = first;
        this.second = second;
    }

    /**
     * Reads the object contents from the given stream.
     */
    public void read(final DataInputStream in) throws IOException {
        // Reads two big-endian ints, eight bytes in all, in the same order write uses.
        first = in.readInt();
        second = in.readInt();
    }

    /**
     * Writes the object contents onto the given stream.
     */
    public void write(final DataOutputStream out) throws IOException {
        // first precedes second; read depends on this order.
        out.writeInt(first);
        out.writeInt(second);
    }
}
