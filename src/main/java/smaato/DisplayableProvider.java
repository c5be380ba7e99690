/*
 * Lets a caller obtain the Displayable an object supplies.
 */
package smaato;

import javax.microedition.lcdui.Displayable;

public interface DisplayableProvider {
	public Displayable getDisplayable();
}
