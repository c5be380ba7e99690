package smaato;

/**
 * Handles an Invocation.
 */
public interface InvocationHandler
{
}
