/*
 * Stand-in for the outside simulation library org.colos.ejs.library, which no reachable registry serves:
 * the loop that steps a model and updates its view, on Swing's event thread.
 */
package org.colos.ejs.library;

import javax.swing.Timer;

import org.colos.ejs.library.collaborative.AbstractModelCollaborative;

public class Simulation {
  private static String pathToLibrary;

  protected final AbstractModelCollaborative model;
  /** The name of the main window's element */
  protected String mainWindow;
  protected int stepsPerDisplay = 1;
  private boolean ended = false;
  private final Timer timer = new Timer(40, e -> step());

  public Simulation(AbstractModelCollaborative model) { this.model = model; }

  public static void setPathToLibrary(String path) { pathToLibrary = path; }

  /** The library's own texts: the solver-error question, and "Error" */
  public static String getEjsString(String key) {
    if (key.equals("ODEError.Continue")) return "The ODE solver failed. Ignore its later errors (Yes), go on (No) or pause (Cancel)?";
    return key;
  }

  /** The model's _common_initialization reads all the options: there are none of the simulation's own */
  public void processArguments(String[] args) { }

  public String getMainWindow() { return mainWindow; }

  public void setFPS(int fps) {
    timer.setDelay(1000/fps);
    timer.setInitialDelay(1000/fps);
  }

  public void play() { if (!ended) timer.start(); }

  public void pause() { timer.stop(); }

  public boolean isPlaying() { return timer.isRunning(); }

  public boolean isPaused() { return !timer.isRunning(); }

  /** Pauses for good */
  public void setEnded() {
    ended = true;
    pause();
  }

  public void reset() {
    pause();
    model._resetModel();
    model._initializeModel();
    model._getView().clearData();
    model._getView().update();
  }

  /** Switches the model's texts to that language ("en" gives the default ones) */
  public void setLocale(String code) {
    AbstractModelCollaborative.__translatorUtil.setLocale(code);
    model._getView().update();
  }

  private void step() {
    for (int i = 0; i < stepsPerDisplay; i++) model._stepModel();
    model._updateModel();
    model._getView().update();
  }
}
