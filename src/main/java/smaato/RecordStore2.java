/*
 * Declares keyed object storage, with write, read and delete by string key plus keys and names
 * listings, where every operation may throw IOException.
 */
package smaato;

import java.io.IOException;
import java.util.Enumeration;

public interface RecordStore2
{

    public abstract void write(Object value, String key)
        throws IOException;

    public abstract Object read(String key)
        throws IOException;

    public abstract Enumeration keys()
        throws IOException;

    public abstract String[] names()
        throws IOException;

    public abstract void delete(String key)
        throws IOException;
}
