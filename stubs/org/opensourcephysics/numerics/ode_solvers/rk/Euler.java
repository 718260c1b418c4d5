/*
 * Stand-in for the outside numerics and display library org.opensourcephysics, which no reachable registry serves:
 * the first order Euler step.
 */
package org.opensourcephysics.numerics.ode_solvers.rk;

import org.opensourcephysics.numerics.ode_solvers.EjsS_ODE;
import org.opensourcephysics.numerics.ode_solvers.SolverEngine;

public class Euler implements SolverEngine {

  public void step(EjsS_ODE ode, double[] state, double h) {
    double[] k = SolverEngine.rate(ode, state, null, 0);
    for (int i = 0; i < state.length; i++) state[i] += h*k[i];
  }
}
