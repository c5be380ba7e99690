/*
 * Reads IntPair, PropertyMap and ObjectTable records from hand-built bytes and writes them back.
 * Equality with the input proves that read and write use one format, and the bad-input cases show
 * what read and ObjectSerializer refuse.
 */
package smaato;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Hashtable;

import org.junit.Test;

/**
 * Records read from a stream write themselves back as they were read.
 */
public class PersistableTest
{
	private static DataInputStream in(byte[] bytes)
	{
		return new DataInputStream(new ByteArrayInputStream(bytes));
	}

	private static byte[] written(Persistable record) throws IOException
	{
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		record.write(new DataOutputStream(bytes));
		return bytes.toByteArray();
	}

	@Test
	public void intPairRoundTrip() throws IOException
	{
		// These bytes are big-endian 3 and then 0xFFFFFFFE, which is -2, so a negative value must
		// survive the round trip.
		byte[] stored = {0, 0, 0, 3, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFE};
		IntPair pair = new IntPair();
		pair.read(in(stored));
		assertArrayEquals(stored, written(pair));
	}

	@Test
	public void propertyMapRoundTrip() throws IOException
	{
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeInt(2);
		out.writeBoolean(true);
		out.writeUTF("width");
		out.writeInt(240);
		out.writeUTF("height");
		out.writeInt(320);
		PropertyMap map = new PropertyMap();
		map.read(in(bytes.toByteArray()));

		DataInputStream back = in(written(map));
		assertEquals(2, back.readInt());
		assertEquals(true, back.readBoolean());
		// Compared through a Hashtable so the result does not depend on the order in which the map
		// writes its entries.
		Hashtable values = new Hashtable();
		for (int i = 0; i < 2; i++)
		{
			values.put(back.readUTF(), new Integer(back.readInt()));
		}
		assertEquals(new Integer(240), values.get("width"));
		assertEquals(new Integer(320), values.get("height"));
	}

	@Test
	public void objectTableRoundTripWithEveryCellType() throws IOException
	{
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeInt(90);
		// The two ints 2 and 4 are followed by 2 × 4 = 8 cells, one of each kind written below,
		// null and an empty nested table included.
		out.writeInt(2);
		out.writeInt(4);
		ObjectSerializer.writeObject("text", out);
		ObjectSerializer.writeObject(new Integer(-5), out);
		ObjectSerializer.writeObject(new Long(1L << 40), out);
		ObjectSerializer.writeObject(Boolean.TRUE, out);
		ObjectSerializer.writeObject(null, out);
		ObjectSerializer.writeObject(new byte[] {1, 2, 3}, out);
		ObjectSerializer.writeObject(new ObjectTable(), out);
		IntPair pair = new IntPair();
		pair.read(in(new byte[] {0, 0, 0, 1, 0, 0, 0, 2}));
		ObjectSerializer.writeObject(pair, out);

		ObjectTable table = new ObjectTable();
		table.read(in(bytes.toByteArray()));
		assertArrayEquals(bytes.toByteArray(), written(table));
	}

	@Test
	public void unserializableValuesAndBadSizesAreRefused() throws IOException
	{
		try
		{
			ObjectSerializer.writeObject(new StringBuffer("x"), new DataOutputStream(new ByteArrayOutputStream()));
			fail();
		}
		catch (IOException expected)
		{
		}
		try
		{
			// The second int is 0xFFFFFFFF, that is -1, and read must refuse it with this message.
			new ObjectTable().read(in(new byte[] {0, 0, 0, 90, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, 0, 0, 0, 1}));
			fail();
		}
		catch (IOException expected)
		{
			assertEquals("Invalid table size", expected.getMessage());
		}
	}
}
