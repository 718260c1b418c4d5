/*
 * Stand-in for the outside numerics and display library org.opensourcephysics, which no reachable registry serves:
 * an ode that tells a Verlet solver whether its acceleration depends on the velocity.
 */
package org.opensourcephysics.numerics.ode_solvers.symplectic;

public interface VelocityVerletSavvy {

  boolean isAccelerationIndependentOfVelocity();
}
