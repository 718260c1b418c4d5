/*
 * Stand-in for the outside simulation library org.colos.ejs.library, which no reachable registry serves:
 * the screen that windows show on.
 */
package org.colos.ejs.library.control;

import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;

public class EjsControl {
  private static int defaultScreen = -1;

  public static void setDefaultScreen(int screen) { defaultScreen = screen; }

  /** The default screen's configuration where the machine has that screen, else the machine's default one */
  public static GraphicsConfiguration getDefaultConfiguration() {
    GraphicsEnvironment environment = GraphicsEnvironment.getLocalGraphicsEnvironment();
    GraphicsDevice[] screens = environment.getScreenDevices();
    GraphicsDevice screen = defaultScreen >= 0 && defaultScreen < screens.length ? screens[defaultScreen] : environment.getDefaultScreenDevice();
    return screen.getDefaultConfiguration();
  }
}
