/*
 * A comparison between two arbitrary objects that returns an int.
 */
package smaato;

public interface ObjectComparer {
	public int compare(Object o1, Object o2);
}
