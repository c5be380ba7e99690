/*
 * Gives the term at a given index of a series as a PreciseNumber.
 */
package smaato;

/**
 * A series whose terms are read by index.
 */
public interface TermSource
{
	public abstract PreciseNumber term(int i);
}
