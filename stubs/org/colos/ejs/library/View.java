/*
 * Stand-in for the outside simulation library org.colos.ejs.library, which no reachable registry serves:
 * the window of a model, its elements found by name.
 */
package org.colos.ejs.library;

import java.awt.Component;

public abstract class View {

  /** The Swing component of the element of that name, or null */
  public abstract Component getComponent(String name);

  /** Shows the model's values */
  public abstract void update();

  /** Clears the plot traces */
  public abstract void clearData();
}
