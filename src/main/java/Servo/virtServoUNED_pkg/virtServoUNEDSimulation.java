/*
 * Connects a virtServoUNED model to the collaborative simulation base. The constructor links model
 * and simulation both ways, builds the view, names MainFrame as the main window, takes the model's
 * preferred steps per display and ends with reset().
 */
package Servo.virtServoUNED_pkg;

import java.awt.Frame;
import java.net.URL;

import org.colos.ejs.library.collaborative.SimulationCollaborative;

public class virtServoUNEDSimulation extends SimulationCollaborative {
  final virtServoUNED _model;
  /** Whether closing the main window ends the program */
  final boolean _isStandAlone;

  public virtServoUNEDSimulation(virtServoUNED _model, String _replaceName, Frame _replaceOwnerFrame, URL _codeBase, boolean _isStandAlone) {
    super(_model);
    this._model = _model;
    this._isStandAlone = _isStandAlone;
    _model._simulation = this;
    // The view's constructor reads the model through this simulation, so _model must already be
    // set.
    _model._view = new virtServoUNEDView(this, _replaceName, _replaceOwnerFrame);
    mainWindow = "MainFrame";
    stepsPerDisplay = _model._getPreferredStepsPerDisplay();
    reset();
  }
}
