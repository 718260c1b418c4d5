/*
 * Stand-in for the outside numerics and display library org.opensourcephysics, which no reachable registry serves:
 * the classic fourth order Runge-Kutta step.
 */
package org.opensourcephysics.numerics.ode_solvers.rk;

import org.opensourcephysics.numerics.ode_solvers.EjsS_ODE;
import org.opensourcephysics.numerics.ode_solvers.SolverEngine;

public class RK4 implements SolverEngine {

  public void step(EjsS_ODE ode, double[] state, double h) {
    double[] k1 = SolverEngine.rate(ode, state, null, 0);
    double[] k2 = SolverEngine.rate(ode, state, k1, h/2);
    double[] k3 = SolverEngine.rate(ode, state, k2, h/2);
    double[] k4 = SolverEngine.rate(ode, state, k3, h);
    for (int i = 0; i < state.length; i++) state[i] += h*(k1[i]+2*k2[i]+2*k3[i]+k4[i])/6;
  }
}
