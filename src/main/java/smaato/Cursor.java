/*
 * Steps through objects: reset, then current together with advance, which returns a boolean.
 */
package smaato;

public interface Cursor
{

	public abstract void reset();

	public abstract Object current();

	public abstract boolean advance();
}
