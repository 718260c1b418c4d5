/*
 * Stand-in for the outside numerics and display library org.opensourcephysics, which no reachable registry serves:
 * the runtime settings of the program.
 */
package org.opensourcephysics.display;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.UIManager;

public class OSPRuntime {
  private static boolean launcherMode = false;

  public static void setLauncherMode(boolean mode) { launcherMode = mode; }

  public static boolean isLauncherMode() { return launcherMode; }

  /**
   * Sets Swing's look and feel by an installed one's name in any case, SYSTEM, DEFAULT, CROSS_PLATFORM or a class name,
   * and whether new frames and dialogs get its decorations. An unknown name is reported and changes nothing.
   */
  public static void setLookAndFeel(boolean decorated, String name) {
    String className = name;
    if (name.equalsIgnoreCase("SYSTEM")) className = UIManager.getSystemLookAndFeelClassName();
    else if (name.equalsIgnoreCase("DEFAULT") || name.equalsIgnoreCase("CROSS_PLATFORM")) className = UIManager.getCrossPlatformLookAndFeelClassName();
    for (UIManager.LookAndFeelInfo info : UIManager.getInstalledLookAndFeels()) {
      if (info.getName().equalsIgnoreCase(name)) className = info.getClassName();
    }
    try { UIManager.setLookAndFeel(className); }
    catch (Exception exc) {
      System.err.println("Unknown look and feel: "+name);
      return;
    }
    JFrame.setDefaultLookAndFeelDecorated(decorated);
    JDialog.setDefaultLookAndFeelDecorated(decorated);
  }
}
