/*
 * Stand-in for the outside numerics and display library org.opensourcephysics, which no reachable registry serves:
 * drives a fixed-step SolverEngine over the ode's own state array. No events are used.
 */
package org.opensourcephysics.numerics.ode_solvers;

public class InterpolatorEventSolver {

  public enum ERROR {
    NO_ERROR("No error"),
    NOT_FINITE("The state has a value that is not finite"),
    TOO_MANY_STEPS("The step needs more than the maximum number of internal steps");

    private final String message;

    ERROR(String message) { this.message = message; }
  }

  private final SolverEngine engine;
  private final EjsS_ODE ode;
  private double stepSize, internalStepSize;
  private int maximumInternalSteps = 10000;
  private boolean bestInterpolation, estimateFirstStep, enableExceptions;
  private ERROR errorCode = ERROR.NO_ERROR;

  public InterpolatorEventSolver(SolverEngine engine, EjsS_ODE ode) {
    this.engine = engine;
    this.ode = ode;
  }

  public void initialize(double stepSize) {
    this.stepSize = internalStepSize = stepSize;
    reinitialize();
  }

  /** Restarts from the current state */
  public void reinitialize() { checkState(); }

  public void userReinitialize() { reinitialize(); }

  public void setStepSize(double stepSize) { this.stepSize = stepSize; }

  public void setInternalStepSize(double internalStepSize) { this.internalStepSize = internalStepSize; }

  public double getInternalStepSize() { return internalStepSize; }

  public void setMaximumInternalSteps(int steps) { maximumInternalSteps = steps; }

  public void setBestInterpolation(boolean best) { bestInterpolation = best; }

  public void setEstimateFirstStep(boolean estimate) { estimateFirstStep = estimate; }

  public void setEnableExceptions(boolean enable) { enableExceptions = enable; }

  public void removeAllEvents() { }

  public double getIndependentVariableValue() { return ode.getState()[ode.getState().length-1]; }

  /** Advances the state by the step size in internal steps, and returns the independent variable */
  public double step() {
    double steps = Math.ceil(Math.abs(stepSize/internalStepSize)-1e-9);
    if (steps > maximumInternalSteps) {
      errorCode = ERROR.TOO_MANY_STEPS;
      return getIndependentVariableValue();
    }
    for (int i = 0; i < steps; i++) engine.step(ode, ode.getState(), stepSize/steps);
    checkState();
    return getIndependentVariableValue();
  }

  /** Advances the state by one internal step, and returns the independent variable */
  public double maxStep() {
    engine.step(ode, ode.getState(), internalStepSize);
    checkState();
    return getIndependentVariableValue();
  }

  public ERROR getErrorCode() { return errorCode; }

  public String getErrorMessage() { return errorCode.message; }

  /** Sets the error code from the state */
  private void checkState() {
    errorCode = ERROR.NO_ERROR;
    for (double value : ode.getState()) {
      if (!Double.isFinite(value)) errorCode = ERROR.NOT_FINITE;
    }
  }
}
