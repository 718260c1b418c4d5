/*
 * Stand-in for the outside numerics and display library org.opensourcephysics, which no reachable registry serves:
 * a fixed-step integrator.
 */
package org.opensourcephysics.numerics.ode_solvers;

public interface SolverEngine {

  /** Advances the state in place by one step of size h */
  void step(EjsS_ODE ode, double[] state, double h);

  /** The ode's rate at state + c*rate, or at the state itself when rate is null */
  static double[] rate(EjsS_ODE ode, double[] state, double[] rate, double c) {
    double[] x = state.clone(), result = new double[state.length];
    for (int i = 0; rate != null && i < x.length; i++) x[i] += c*rate[i];
    ode.getRate(x, result);
    return result;
  }
}
