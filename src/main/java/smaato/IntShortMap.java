/*
 * Maps int keys to growing lists of short values in a chained hash table. put appends the value to
 * the key's Entry, or adds a new Entry at the tail of the slot's chain, and getEntry returns that
 * Entry so callers can read values[0] to values[valueCount - 1]. put, getEntry, remove and rehash
 * all turn a key into a slot with the same formula, and that formula must stay identical across
 * them. size counts distinct keys, not values.
 */
package smaato;

public final class IntShortMap
{
    private static int LOAD_FACTOR = 75;
    private static int SLOT_SIZE = 3;
    private final int threshold;
    
    public static final class Entry
    {
        public final int key;
        public short[] values;
        public short valueCount;
        public Entry next;
        
        public Entry(int key, short[] values)
        {
            this.key = key;
            this.values = values;
        }
    }

    private Entry[] table;
    private int size;
    private final boolean powerOfTwo;

    public IntShortMap(int expectedCapacity)
    {
        this(2048, LOAD_FACTOR);
    }

    private IntShortMap(int initialCapacity, int loadFactor)
    {
        // Slots are found with a bit mask when the table size is a power of two,
        // otherwise with a modulo.
        int arraySize = initialCapacity * 100 / LOAD_FACTOR;
        // With the public constructor's 2048, arraySize is 2048 * 100 / 75 = 273066; the loop
        // stops at power 524288, which differs, so powerOfTwo is false and slots are found by
        // modulo.
        int power = 1;
        while(arraySize > power) {
            power = power << 1;
        }
        
        powerOfTwo = (power == arraySize);
        
        table = new Entry[arraySize];
        threshold = LOAD_FACTOR;
    }

    public final boolean put(int key, short value)
    {
        // The load check runs before inserting and counts keys only: with 100 slots, a put made
        // when 76 keys are stored rehashes, because 7600 / 100 = 76 > 75.
        if ((size * 100 / table.length) > threshold) {
            rehash();
        }
        int slot = key;
        if (powerOfTwo) {
            // Clearing the sign bit keeps negative keys in range: -1 becomes 0x7FFFFFFF before the
            // mask or modulo is applied.
            slot = (slot & 0x7FFFFFFF) & (table.length - 1);
        } else {
            slot = (slot & 0x7FFFFFFF) % table.length;
        }

        Entry e = table[slot];
        if (e == null) {
            final Entry ne = new Entry(key, new short[SLOT_SIZE]);
            ne.values[0] = value;
            ne.valueCount++;
            table[slot] = ne;
            size++;
            return true;
        } else {
            Entry lastEntry = null;
            while (e != null) {
                if (e.key == key) {
                    // valueCount is raised before the capacity check, so the array doubles when a
                    // write would fill it: with length 3, the third value makes valueCount 3, the
                    // array grows to 6, and the value lands at index 2.
                    e.valueCount++;
                    if (e.valueCount == e.values.length) {
                        final short[] old = e.values;
                        e.values = new short[old.length << 1];
                        System.arraycopy(old, 0, e.values, 0, old.length);
                    }
                    e.values[e.valueCount - 1] = value;
                    return true;
                } else {
                    lastEntry = e;
                    e = e.next;
                }
            }
            final Entry ne = new Entry(key, new short[SLOT_SIZE]);
            ne.values[0] = value;
            ne.valueCount++;
            size++;
            // lastEntry is set here because the slot already held at least one entry and the loop
            // walked to the tail of its chain.
            lastEntry.next = ne; // link in the new Entry into this slot
            return true;
        }
    }

    public final Entry getEntry(int key)
    {
        int slot = key;
        if (powerOfTwo) {
            slot = (slot & 0x7FFFFFFF) & (table.length - 1);
        } else {
            slot = (slot & 0x7FFFFFFF) % table.length;
        }

        Entry e = table[slot];
        if (e == null) {
            return null;
        } else {
            while (e != null) {
                if (e.key == key) {
                    return e;
                } else {
                    e = e.next;
                }
            }
            return null;
        }
    }

    /**
     * Returns 1 when the key's entry is unlinked and -1 when the key is absent; the entry is
     * removed together with all of its values.
     */
    private short remove(int key)
    {
        int slot = key;
        if (powerOfTwo) {
            slot = (slot & 0x7FFFFFFF) & (table.length - 1);
        } else {
            slot = (slot & 0x7FFFFFFF) % table.length;
        }

        Entry e = table[slot];
        Entry lastEntry = null;
        if (e == null) {
            return -1;
        } else {
            while (e != null) {
                if (e.key == key) {
                    if (lastEntry == null) {
                        // Removing the head of the chain points the slot at the next entry;
                        // otherwise the predecessor is linked past the match.
                        table[slot] = e.next;
                    } else {
                        lastEntry.next = e.next;
                    }
                    size--;
                    return 1;
                } else {
                    lastEntry = e;
                    e = e.next;
                }
            }
        }
        return -1;
    }

    private boolean isEmpty()
    {
        if (size == 0) {
            return true;
        } else {
            return false;
        }
    }

    private int count()
    {
        return size;
    }

    private boolean containsKey(int key)
    {
        if (getEntry(key) != null) {
            return true;
        } else {
            return false;
        }
    }

    public final void clear()
    {
        for (int i = 0; i < table.length; i++) {
            table[i] = null;
        }
        size = 0;
    }

    private int[] keys()
    {
        // The array is sized by size, which counts each Entry once, so walking every chain fills
        // it exactly.
        int[] keys = new int[size];
        int idx = 0;
        for (int i = 0; i < table.length; i++) {
            Entry e = table[i];
            while (e != null) {
                keys[idx] = e.key;
                idx++;
                e = e.next;
            }
        }
        return keys;
    }
    
    private void rehash()
    {
        // rehash and attempt to make the array twice as large as before
        int newCapacity = 0;
        if (powerOfTwo) {
            // Doubling a power-of-two length keeps the mask valid; otherwise the 273066 slots
            // become 546131.
            newCapacity = table.length << 1;
        } else {
            newCapacity = ((table.length << 1) - 1);
        }
        
        Entry[] newTable = new Entry[newCapacity];
        
        int slot = 0;
        for (int i = 0; i < table.length; i++) {
            Entry e = table[i];
            while (e != null) {
                int key = e.key;

                if (powerOfTwo) {
                    slot = (key & 0x7FFFFFFF) & (newTable.length - 1);
                } else {
                    slot = (key & 0x7FFFFFFF) % newTable.length;
                }

                // Now that we found the slot and have the entry, handle it
                Entry head = newTable[slot];
                if (head == null) {
                    newTable[slot] = e;
                } else {
                    // The slot is taken: append the entry to the end of its chain
                    Entry traceEntry = head;
                    while(traceEntry.next != null) {
                        traceEntry = traceEntry.next;
                    }
                    // Appending at the tail keeps entries that share a new slot in their old chain
                    // order.
                    traceEntry.next = e;
                }
                
                // e.next is read before it is cleared so the walk can continue along the old
                // chain; clearing it stops a moved entry from pulling its old successors into its
                // new slot.
                Entry moved = e;
                e = e.next;
                moved.next = null;
            }
        }
    
        // Entries are relinked rather than copied, so an Entry returned earlier by getEntry is
        // still the one stored in the map.
        table = newTable;
    }
}
