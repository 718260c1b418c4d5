/*
 * Stand-in for the outside numerics and display library org.opensourcephysics, which no reachable registry serves:
 * finds the program's resources on the classpath.
 */
package org.opensourcephysics.tools;

import java.net.URL;
import java.util.LinkedHashSet;
import java.util.Set;

import javax.swing.ImageIcon;

public class ResourceLoader {
  private static final Set<String> searchPaths = new LinkedHashSet<String>();

  public static void addSearchPath(String path) { searchPaths.add(path); }

  /** The image of that name on the classpath, tried as given and then under each search path, or null */
  public static ImageIcon getImageIcon(String name) {
    ClassLoader loader = ResourceLoader.class.getClassLoader();
    String path = name.startsWith("/") ? name.substring(1) : name;
    URL url = loader.getResource(path);
    for (String searchPath : searchPaths) {
      if (url == null) url = loader.getResource(searchPath+path);
    }
    return url == null ? null : new ImageIcon(url);
  }
}
