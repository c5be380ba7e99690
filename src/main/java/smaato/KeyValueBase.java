/*
 * Wraps a Hashtable for plain put, get and key listing.
 */
package smaato;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * A map of Object keys to Object values.
 */
public class KeyValueBase
{
	private final Hashtable table = new Hashtable();

	/**
	 * Hashtable throws NullPointerException for a null key or value, and a second put with an
	 * equal key replaces the first value.
	 */
	public void put(Object key, Object value)
	{
		table.put(key, value);
	}

	/**
	 * @return the value for the key, or null when there is none
	 */
	public Object get(Object key)
	{
		return table.get(key);
	}

	/**
	 * @return all keys, in no particular order
	 */
	public Object[] keys()
	{
		// The keys are copied into a new array sized to the table.
		Object[] keys = new Object[table.size()];
		int i = 0;
		for (Enumeration e = table.keys(); e.hasMoreElements();)
		{
			keys[i++] = e.nextElement();
		}
		return keys;
	}

	public int size()
	{
		return table.size();
	}
}
