/*
 * A callback with no arguments and no result, run by calling execute.
 */
package smaato;

public interface Action {
	public void execute();
}
