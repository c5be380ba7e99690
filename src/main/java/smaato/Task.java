/*
 * A unit of work whose run may throw any exception.
 */
package smaato;

public interface Task
{
	void run() throws Exception;
}
