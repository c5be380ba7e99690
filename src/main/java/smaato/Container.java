/*
 * Declares a general collection contract: size and membership queries, removal, clearing,
 * conversion to arrays, bulk add and remove that return arrays, a Cursor for iteration, and
 * combine, wrap and unwrap operations on single values.
 */
package smaato;

public interface Container
{

    public abstract Object combine(Object first, Object second);

    public abstract Object wrap(Object value);

    public abstract Object unwrap(Object value);

    public abstract boolean isEmpty();

    public abstract int size();

    public abstract boolean contains(Object element);

    public abstract boolean remove(Object element);

    public abstract void clear();

    public abstract Object[] toArray();

    public abstract Object[] addAll(Object array[]);

    public abstract Object[] values();

    public abstract Object[] removeAll(Object array[]);

    public abstract Cursor iterator();
}
