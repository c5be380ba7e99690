/*
 * Stores objects in an array with a moving head, so index i lives in slot (head + i) modulo the
 * capacity. Removing the oldest element only advances head, while removing any other shifts the
 * later ones down. Growing copies the elements oldest first into a doubled array.
 */
package smaato;

/**
 * A ring buffer of Objects in insertion order. Index 0 is the oldest element; the buffer grows
 * when it is full.
 */
public final class CircularBuffer
{
	private Object[] elements;
	/**
	 * Slot of the element at index 0.
	 */
	private int head;
	private int count;

	public CircularBuffer()
	{
		this(16);
	}

	public CircularBuffer(int capacity)
	{
		// A capacity of zero or less becomes 1, so the modulo in add and get never divides by
		// zero.
		elements = new Object[capacity > 0 ? capacity : 1];
	}

	/**
	 * Appends an element at the end, doubling the capacity first when the buffer is full.
	 */
	public void add(Object element)
	{
		if (count == elements.length)
		{
			Object[] larger = new Object[elements.length * 2];
			// Growing unrolls the ring. With capacity 4, head 2 and slots 2, 3, 0, 1 full, those
			// go to slots 0 to 3 of an 8-slot array and the new element goes to slot 4.
			toArray(larger);
			elements = larger;
			head = 0;
		}
		elements[(head + count) % elements.length] = element;
		count++;
	}

	/**
	 * Returns the element at the given index, 0 being the oldest.
	 */
	public Object get(int index)
	{
		checkIndex(index);
		return elements[(head + index) % elements.length];
	}

	/**
	 * Removes the element at the given index; the elements after it move up by one.
	 * 
	 * @return the removed element
	 */
	public Object remove(int index)
	{
		checkIndex(index);
		Object removed = get(index);
		if (index == 0)
		{
			elements[head] = null;
			head = (head + 1) % elements.length;
		}
		else
		{
			for (int i = index; i < count - 1; i++)
			{
				elements[(head + i) % elements.length] = elements[(head + i + 1) % elements.length];
			}
			// The vacated last slot is cleared so that it keeps no reference.
			elements[(head + count - 1) % elements.length] = null;
		}
		count--;
		return removed;
	}

	public int size()
	{
		return count;
	}

	public void clear()
	{
		// The capacity is kept; only the contents and head are reset.
		elements = new Object[elements.length];
		head = 0;
		count = 0;
	}

	/**
	 * @return a new array of the elements, oldest first
	 */
	public Object[] toArray()
	{
		return toArray(new Object[count]);
	}

	/**
	 * Fills the given array with the elements, oldest first, and returns it.
	 */
	public Object[] toArray(Object[] array)
	{
		for (int i = 0; i < count; i++)
		{
			array[i] = elements[(head + i) % elements.length];
		}
		return array;
	}

	private void checkIndex(int index)
	{
		if (index < 0 || index >= count)
		{
			throw new ArrayIndexOutOfBoundsException(index);
		}
	}
}
