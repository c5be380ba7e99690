/*
 * Records one named call: its name, timestamp and argument array are fixed at construction, while
 * the handler and result are filled in later through setters.
 */
package smaato;

public final class Invocation {

  private final String name;
  private final long timestamp;
  private final Object[] args;

  /**
   * Both are null until their setters run; the args array is kept and handed out by getArgs
   * without being copied.
   */
  private InvocationHandler handler;
  private Object result;

  public Invocation(String name, long timestamp, Object[] args) {
    this.name = name;
    this.timestamp = timestamp;
    this.args = args;
  }


  public final InvocationHandler getHandler() {
    return handler;
  }


  public final void setHandler(InvocationHandler handler) {
    this.handler = handler;
  }

  public final Object getResult() {
    return result;
  }

  public final void setResult(Object result) {
    this.result = result;
  }

  public final String getName() {
    return name;
  }

  public final long getTimestamp() {
    return timestamp;
  }


  public final Object[] getArgs() {
    return args;
  }
}
