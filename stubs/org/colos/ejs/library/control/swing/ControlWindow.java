/*
 * Stand-in for the outside simulation library org.colos.ejs.library, which no reachable registry serves:
 * shows the view's windows, or keeps them hidden.
 */
package org.colos.ejs.library.control.swing;

import java.awt.Window;
import java.util.ArrayList;
import java.util.List;

public class ControlWindow {
  private static boolean keepHidden = false;
  private static final List<Window> toShow = new ArrayList<Window>();

  /** While true, windows stay hidden; set to false, the windows asked to show are shown */
  public static void setKeepHidden(boolean hidden) {
    keepHidden = hidden;
    if (hidden) return;
    for (Window window : toShow) window.setVisible(true);
    toShow.clear();
  }

  /** Shows the window, at once or when windows are no longer kept hidden */
  public static void show(Window window) {
    if (keepHidden) toShow.add(window);
    else window.setVisible(true);
  }
}
