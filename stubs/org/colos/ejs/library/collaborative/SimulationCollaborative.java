/*
 * Stand-in for the outside simulation library org.colos.ejs.library, which no reachable registry serves:
 * the type of simulation that the model hands out; it adds nothing to Simulation.
 */
package org.colos.ejs.library.collaborative;

import org.colos.ejs.library.Simulation;

public class SimulationCollaborative extends Simulation {

  public SimulationCollaborative(AbstractModelCollaborative model) { super(model); }
}
