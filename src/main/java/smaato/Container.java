package smaato;

/**
 * Bulk operations take and return Object arrays; iteration goes through a Cursor.
 */
public interface Container
{

    public abstract Object combine(Object obj, Object obj1);

    public abstract Object wrap(Object obj);

    public abstract Object unwrap(Object obj);

    public abstract boolean isEmpty();

    public abstract int size();

    public abstract boolean contains(Object obj);

    public abstract boolean remove(Object obj);

    public abstract void clear();

    public abstract Object[] toArray();

    public abstract Object[] addAll(Object array[]);

    public abstract Object[] values();

    public abstract Object[] removeAll(Object array[]);

    public abstract Cursor iterator();
}
