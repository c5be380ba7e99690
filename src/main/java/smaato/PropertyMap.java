package smaato;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * A map of properties. Values are either Strings or Integers.
 */
public final class PropertyMap extends KeyValueBase implements Persistable {

    /** Holds integer values? */
    private boolean intValues;

    /** Creates an empty PropertyMap. */
    public PropertyMap() {
    }

    /** Creates a new PropertyMap from the given resource. */
    private PropertyMap(String name) throws IOException {
        this(name, null);
    }

    /** Creates a new PropertyMap from the given resource; the encoding is not used. */
    private PropertyMap(String name, String encoding) throws IOException {
        // Names without a leading slash are resolved relative to this class's package.
        InputStream in = getClass().getResourceAsStream(name);
        // The encoding argument is dropped here, so bytes are decoded with the platform default
        // charset.
        try {
            loadStream(in, null, false);
        } finally {
            in.close();
        }
    }

    /** Returns the String value associated with the key. */
    private String getString(String key) {
        return (String) get(key);
    }

    /** Puts a String value associated with the given key. */
    private void putString(String key, String val) {
        put(key, val);
    }

    /** Loads the properties from the given stream. */
    private void load(final InputStream in) throws IOException {
        loadStream(in, null, false);
    }

    /**
     * Loads the properties from the given stream using the optional encoding.
     */
    private void loadStream(final InputStream in, final String fileEncoding,
            final boolean sortable) throws IOException {
        // if this configuration holds int-values or not.
        intValues = false;
        // take data from underlying stream.
        int i = 0;
        // end marks the last line break found; carry counts bytes of an unfinished line kept at
        // the front of buf between reads.
        int end = i;
        int carry = 0;
        final byte[] buf = new byte[2048];

        // Each read fills buf after the carried bytes, so at most 2048 - carry new bytes arrive
        // per pass.
        while ((i = in.read(buf, carry, buf.length - carry)) != -1 || carry > 0) {
            if (i == -1) {
                // The stream ended inside a last line with no line break: end it with one.
                buf[carry] = '\n';
                i = 1;
            }
            // convert bytes to string, depending on supplied encoding.
            final String s = fileEncoding != null ? new String(buf, 0, i
                    + carry, fileEncoding) : new String(buf, 0, i + carry);
                    // start is the index in s where the next unparsed line begins; the inner loop
                    // consumes one complete line per pass.
                    int start = 0;
                    boolean foundEnd = true;
                    while (foundEnd) {
                        foundEnd = false;
                        int end2 = 0;
                        char c = '\n';
                        for (int j = start; j < s.length(); j++) {
                            c = s.charAt(j);
                            if ((c == '\r') || (c == '\n')) {
                                end = end2 = j;
                                foundEnd = true;
                                break;
                            }
                        }
                        if (foundEnd) {
                            // The first '=' splits key from value, so a value may itself contain
                            // '='.
                            final int n = s.indexOf('=', start);
                            if (n == -1 || n > end) {
                                // A line with no '=' at all aborts the whole load.
                                throw new IOException("no = separator: "
                                        + s.substring(start, end));
                            }
                            put(s.substring(start, n), s.substring(n + 1, end2));
                            // A CR is taken as the first half of a CRLF pair, so two characters
                            // are skipped; a bare LF skips one.
                            if (c == '\r') {
                                start = end + 2;
                            } else {
                                start = end + 1;
                            }
                        }
                    }
                    // Text after the last line break is moved to the front of buf so the next read
                    // can complete it.
                    if (start < i + carry) {
                        System.arraycopy(buf, start, buf, 0, i + carry - start);
                        carry = i + carry - start;
                    } else {
                        carry = 0;
                    }
        }
    }

    /** Returns all keys in this PropertyMap. */
    private Object[] values() {
        return keys();
    }

    /**
     * Reads the object contents from the given stream.
     */
    public void read(final DataInputStream in) throws IOException {
        // Layout is an int count, a boolean flag, then count keys as UTF, each followed by an int
        // or a UTF value; it must stay in step with write.
        final int size = in.readInt();
        intValues = in.readBoolean();
        for (int i = 0; i < size; i++) {
            final String k = in.readUTF();
            final Object v = intValues ? new Integer(in.readInt()) : (Object) in
                    .readUTF();
                    put(k, v);
        }
    }

    /**
     * Writes the object contents onto the given stream.
     */
    public void write(final DataOutputStream out) throws IOException {
        // Field order must match read exactly.
        out.writeInt(size());
        out.writeBoolean(intValues);
        final Object[] keys = keys();
        for (int i = 0; i < keys.length; i++) {
            final String k = (String) keys[i];
            out.writeUTF(k);
            if (intValues) {
                // When intValues is set every value must be an Integer, otherwise a String; any
                // other value fails the cast.
                out.writeInt(((Integer) get(k)).intValue());
            } else {
                out.writeUTF((String) get(k));
            }

        }
    }
}
