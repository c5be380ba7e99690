/*
 * Named constants for the values 0, 1 and 2, available to any class implementing the interface.
 */
package smaato;

public interface ResultCodes {
	final static int VALUE_ZERO = 0;
	final static int VALUE_ONE = 1;
	final static int VALUE_TWO = 2;
}
