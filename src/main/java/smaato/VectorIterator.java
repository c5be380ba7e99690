/*
 * Walks a Vector from index zero: advance only checks that elements remain, current returns the
 * element and then moves forward, and reset starts over.
 */
package smaato;

import java.util.Vector;

public final class VectorIterator implements Cursor {

  private int position = 0;
  private Vector elements;

  public VectorIterator(Vector optVector) {
    this.elements = optVector;
  }


  public final boolean advance() {
    if (position < elements.size()) {

      return true;
    }

    return false;
  }


  public final Object current() {
    return elements.elementAt(position++);
  }

  public final void reset() {
    position = 0;
  }
}
