/*
 * A unit of work run by calling execute, which takes no arguments and returns nothing.
 */
package smaato;

public interface Task2
{
    public abstract void execute();
}
