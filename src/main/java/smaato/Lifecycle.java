package smaato;

/**
 * Interface for objects that are started and stopped
 * together with the component that runs them.
 */
public interface Lifecycle
{
	/** 
	 * Called when the object is started.
	 */
	void start();
	
	/** 
	 * Called when the object is stopped.
	 */
	void stop();
}
