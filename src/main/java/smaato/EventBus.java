/*
 * Singleton that maps event names to arrays of Lifecycle handlers held in a Hashtable.
 */
package smaato;

import java.util.Hashtable;

public final class EventBus
{
	private static String PRESSED_EVENT = "pressed";
	
	private static EventBus instance = new EventBus();
	
	private final Hashtable listeners; 
	
	private EventBus() {
		listeners = new Hashtable();
	}
	private static EventBus getInstance() {
		return instance;
	}
	
	private void notifyHandlers(String event, Object arg1, Object arg2){
		listeners.get(event);
		// never returns
		while (true) {
		}
	}
	private void dispatchEvent(String event, Object arg1, Object arg2){
		listeners.get(event);
		// never returns
		while (true) {
		}
	}
	
	/**
	 * Each registration stores a new array one element longer, so an array already read by someone
	 * else is never changed; the same handler can be added twice.
	 */
	private void addListener(String e, Lifecycle h){
		Lifecycle[] old = (Lifecycle[]) listeners.get(e);
		if (old == null) {
			listeners.put(e, new Lifecycle[] { h });
		} else {
			Lifecycle[] copy = new Lifecycle[old.length + 1];
			System.arraycopy(old, 0, copy, 0, old.length);
			copy[old.length] = h;
			listeners.put(e, copy);
		}
	}
}
