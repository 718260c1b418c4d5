/*
 * Stand-in for the outside numerics and display library org.opensourcephysics, which no reachable registry serves:
 * an ordinary differential equation whose state a solver advances; the last state entry is the independent variable.
 */
package org.opensourcephysics.numerics.ode_solvers;

public interface EjsS_ODE {

  double[] getState();

  void getRate(double[] state, double[] rate);

  void initializeSolver();

  InterpolatorEventSolver getEventSolver();

  void setSolverClass(Class<?> solverClass);

  String setSolverClass(String solverName);
}
