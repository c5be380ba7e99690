package smaato;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Objects that can write themselves to and read themselves
 * from data streams.
 */
public interface Persistable extends Storable
{
    /**
     * read is expected to restore the state that write produced.
     */
    void write(DataOutputStream output) throws IOException;
    void read(DataInputStream input) throws IOException;
}
