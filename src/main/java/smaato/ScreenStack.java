package smaato;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

public final class ScreenStack
{
	/**
	 * Screens are kept bottom to top; the last element is the one on display.
	 */
	private final CircularBuffer screens;
	
	/**
	 * How many screens from the top of the stack are searched for an
	 * existing entry. -1 means the search is not limited.
	 */
	private final int historyLimit = -1;
	
	public ScreenStack()
	{
		this(-1);
	}
	
	private ScreenStack(int stackSize)
	{
		screens = new CircularBuffer();
	}
	
	private synchronized void showScreen(Displayable newScreen, Display display)
	{
		// If the screen is already in the searched part of the history,
		// drop everything above it; otherwise push it.
		int size = 0;
		
		Object[] array = screens.toArray();
		boolean canGoBack = false;
		// Walks down from the top; with historyLimit at -1 the whole stack is searched, while a
		// limit of 3 would check only the top three screens.
		for (int i = screens.size() - 1; i >= 0 && ((size < historyLimit) || (historyLimit == -1)); i--, size++) {
			// Screens are matched by identity, not equals.
			if (newScreen == array[i]) {
				canGoBack = true;
				// Removing from the top down keeps index i valid.
				for (int j = screens.size() - 1; j > i; j--) {
					screens.remove(j);
				}
				break;
			}
		}
		if (!canGoBack) {
			screens.add(newScreen);
		}
				
		// The screen is set again even when it is already on top.
		display.setCurrent(newScreen);
	}
	
	private synchronized boolean hasPrevious()
	{
		// This method returns true only
		// if a call to goBack will change
		// the displayed screen.
		
		if (screens.size() > 1) {
			return true;
		} else {
			return false;
		}
	}
	
	private synchronized boolean goBack(Display display)
	{
		// Pops the current screen and shows the one below it.
		// Returns true if the displayed screen was changed.
		
		if (screens.size() > 1) {
			// The bottom screen is never popped, so the stack keeps at least one entry.
			screens.remove(screens.size() - 1);
			display.setCurrent((Displayable) screens.get(screens.size() - 1));
			return true;
		} else {
			return false;
		}
	}
	
	private synchronized Displayable peekPrevious()
	{
		if (screens.size() > 1) {
			// The entry just below the top; null when fewer than two screens are stacked.
			return (Displayable) screens.get((screens.size() - 1) - 1);
		} 
		
		return null;
	}
	
	private synchronized Displayable current()
	{
		if (screens.size() > 0) {
			return (Displayable) screens.get(screens.size() - 1);
		} else {
			return null;
		}
	}
	
	private synchronized int size()
	{
		return screens.size();
	}
	
	private synchronized void clear()
	{
		screens.clear();
	}
	
	private synchronized void removeTop()
	{
		if (screens.size() > 0) {
			screens.remove(screens.size() - 1);
		}
	}
}
