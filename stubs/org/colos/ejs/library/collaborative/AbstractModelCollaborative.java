/*
 * Stand-in for the outside simulation library org.colos.ejs.library, which no reachable registry serves:
 * the base class of a model, handing its run controls on to its simulation.
 */
package org.colos.ejs.library.collaborative;

import java.awt.Component;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.imageio.ImageIO;

import org.colos.ejs.library.LauncherApplet;
import org.colos.ejs.library.Simulation;
import org.colos.ejs.library.View;
import org.colos.ejs.library.utils.TranslatorResourceUtil;

public abstract class AbstractModelCollaborative {
  public static TranslatorResourceUtil __translatorUtil;
  protected String[] __theArguments;
  protected LauncherApplet __theApplet;
  protected boolean __shouldBreak = false;

  public abstract Simulation _getSimulation();
  public abstract View _getView();
  public abstract void _resetModel();
  public abstract void _initializeModel();
  public abstract void _stepModel();
  public abstract void _updateModel();

  public Simulation getSimulation() { return _getSimulation(); }

  public void _play() { getSimulation().play(); }

  public void _pause() { getSimulation().pause(); }

  public void _reset() { getSimulation().reset(); }

  public boolean _isPlaying() { return getSimulation().isPlaying(); }

  public boolean _isPaused() { return getSimulation().isPaused(); }

  public void _setFPS(int fps) { getSimulation().setFPS(fps); }

  /** The text of the key in the current language */
  public String _getStringProperty(String key) { return __translatorUtil.getString(key); }

  /** Writes the text to the file of that name */
  public void _saveText(String name, String text) {
    try { Files.writeString(Path.of(name), text); }
    catch (IOException exc) { exc.printStackTrace(); }
  }

  /** Writes a PNG picture of the view's element to the file of that name, ".png" added when it has no extension */
  public void _saveImage(String element, String name) {
    Component component = _getView().getComponent(element);
    BufferedImage image = new BufferedImage(component.getWidth(), component.getHeight(), BufferedImage.TYPE_INT_RGB);
    Graphics2D g = image.createGraphics();
    component.paint(g);
    g.dispose();
    if (!new File(name).getName().contains(".")) name += ".png";
    try { ImageIO.write(image, "png", new File(name)); }
    catch (IOException exc) { exc.printStackTrace(); }
  }
}
