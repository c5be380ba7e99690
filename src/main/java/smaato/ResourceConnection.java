package smaato;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.StreamConnection;

/**
 * StreamConnection for reading resources.
 */
public final class ResourceConnection implements StreamConnection {

    /** InputStream from the opened resource. */
    private InputStream is;

    /** Path to the resource. */
    private String path;

    /**
     * Create a new ResourceConnection from the given name.
     */
    public ResourceConnection(String name) {
        // cut off resource prefix
        path = name.substring(10);
        // make sure the path starts with a slash.
        if (path.charAt(0) != '/') {
            // The name must be longer than ten characters; a leading slash makes the lookup
            // absolute instead of relative to this class's package.
            path = new StringBuffer().append('/').append(path).toString();
        }
    }

    /**
     * Closes this ResourceConnection.
     */
    public void close() throws IOException {
        // Close may be called repeatedly; errors from the stream are swallowed and the reference
        // is always dropped.
        if (is != null) {
            try {
                is.close();
            } catch (Exception e) {
                // ignore.
            } finally {
                is = null;
            }
        }
    }

    /**
     * Opens a DataInputStream for this connection.
     */
    public DataInputStream openDataInputStream() throws IOException {
        // Every call wraps the same underlying stream.
        return new DataInputStream(openInputStream());
    }

    /**
     * Returns null, ResourceConnection cannot be written to.
     */
    public DataOutputStream openDataOutputStream() throws IOException {
        // Returns null instead of throwing, so callers must check.
        return null;
    }

    /**
     * Opens InputStream to the requested resource.
     */
    public synchronized InputStream openInputStream() throws IOException {
        // The resource is opened once on first use; later calls return the same stream until
        // close.
        if (is == null) {
            is = getClass().getResourceAsStream(path);
            if (is == null) {
                throw new IOException("resource not found: " + path);
            }
        }
        return is;
    }

    /**
     * Returns null, ResourceConnection cannot be written to.
     */
    public OutputStream openOutputStream() throws IOException {
        return null;
    }
}
