/*
 * Encodes a fixed set of value types as a one-byte tag followed by a payload, and decodes them the
 * same way. A Persistable carries its class name so that readObject can recreate it and let it
 * read its own fields. Values must be read back in the order they were written, since nothing but
 * the tag and its payload marks where one value ends.
 */
package smaato;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Writes and reads single values as a type tag followed by the value.
 */
public final class ObjectSerializer
{
	private static final int TYPE_NULL = 0;
	private static final int TYPE_STRING = 1;
	private static final int TYPE_INTEGER = 2;
	private static final int TYPE_LONG = 3;
	private static final int TYPE_BOOLEAN = 4;
	private static final int TYPE_BYTES = 5;
	private static final int TYPE_PERSISTABLE = 6;

	private ObjectSerializer()
	{
	}

	/**
	 * Writes null, a String, Integer, Long, Boolean, byte[] or Persistable; a Persistable is
	 * written as its class name followed by its own write.
	 * 
	 * @throws IOException for any other type
	 */
	public static void writeObject(Object value, DataOutputStream out) throws IOException
	{
		if (value == null)
		{
			out.writeByte(TYPE_NULL);
		}
		else if (value instanceof String)
		{
			out.writeByte(TYPE_STRING);
			// writeUTF writes a two-byte length, so a String over 65535 encoded bytes throws
			// UTFDataFormatException.
			out.writeUTF((String) value);
		}
		else if (value instanceof Integer)
		{
			out.writeByte(TYPE_INTEGER);
			out.writeInt(((Integer) value).intValue());
		}
		else if (value instanceof Long)
		{
			out.writeByte(TYPE_LONG);
			out.writeLong(((Long) value).longValue());
		}
		else if (value instanceof Boolean)
		{
			out.writeByte(TYPE_BOOLEAN);
			out.writeBoolean(((Boolean) value).booleanValue());
		}
		else if (value instanceof byte[])
		{
			byte[] bytes = (byte[]) value;
			out.writeByte(TYPE_BYTES);
			// The int length prefix lets readObject allocate the exact array and fill it with
			// readFully.
			out.writeInt(bytes.length);
			out.write(bytes);
		}
		else if (value instanceof Persistable)
		{
			out.writeByte(TYPE_PERSISTABLE);
			// The class must keep this name for the stored data to be read back.
			out.writeUTF(value.getClass().getName());
			((Persistable) value).write(out);
		}
		else
		{
			throw new IOException("Cannot serialize " + value.getClass().getName());
		}
	}

	/**
	 * Reads a value that writeObject wrote; a Persistable is read back through a new instance of
	 * its class.
	 */
	public static Object readObject(DataInputStream in) throws IOException
	{
		int type = in.readByte();
		switch (type)
		{
		case TYPE_NULL:
			return null;
		case TYPE_STRING:
			return in.readUTF();
		case TYPE_INTEGER:
			return new Integer(in.readInt());
		case TYPE_LONG:
			return new Long(in.readLong());
		case TYPE_BOOLEAN:
			// Booleans come back as the shared TRUE and FALSE instances.
			return in.readBoolean() ? Boolean.TRUE : Boolean.FALSE;
		case TYPE_BYTES:
			byte[] bytes = new byte[in.readInt()];
			in.readFully(bytes);
			return bytes;
		case TYPE_PERSISTABLE:
			String className = in.readUTF();
			Persistable value;
			try
			{
				// newInstance needs a public no-argument constructor. Any failure to create the
				// object or cast it becomes an IOException naming the class.
				value = (Persistable) Class.forName(className).newInstance();
			}
			catch (Exception e)
			{
				throw new IOException("Cannot create " + className + ": " + e);
			}
			value.read(in);
			return value;
		default:
			// A tag outside the known set, as in data not written by writeObject, ends reading
			// with an IOException.
			throw new IOException("Unknown type " + type);
		}
	}
}
