package smaato;

/**
 * Marks objects that can be stored.
 */
public interface Storable
{
}
