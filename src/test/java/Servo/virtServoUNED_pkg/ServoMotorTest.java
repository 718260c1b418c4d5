/*
 * Checks the motor's run control and dynamics: play, pause and reset, the response to manual input
 * and its dead zone, choosing the solver by name, and turning the dynamics page off and on.
 */
package Servo.virtServoUNED_pkg;

import static Servo.virtServoUNED_pkg.ServoTestSupport.*;
import static org.junit.Assert.*;

import javax.swing.JButton;

import org.junit.Test;

public class ServoMotorTest {

  @Test public void playRunsTimePauseStopsItResetRestarts() throws Throwable {
    virtServoUNED model = start();
    edt(() -> click(model, "Play"));
    // Real time passes while playing, so t must have grown.
    Thread.sleep(500);
    double[] t = {0};
    edt(() -> {
      // Reset stays disabled while playing.
      assertFalse(((JButton) element(model, "Reset")).isEnabled());
      click(model, "Pause");
      t[0] = model.t;
      assertTrue(t[0] > 0);
    });
    Thread.sleep(200);
    edt(() -> {
      assertEquals(t[0], model.t, 0);
      model.th = 10;
      model.w = 5;
      click(model, "Reset");
      assertEquals(0.0, model.t, 0);
      assertEquals(0.0, model.th, 0);
      assertEquals(0.0, model.w, 0);
      // One point remains because the update after the reset samples once.
      assertEquals(1, ((virtServoUNEDView.Plot) element(model, "GraphPos")).points.size());
    });
  }

  @Test public void manualInputDrivesTheMotorAndTheDeadZoneLetsItCoast() throws Throwable {
    virtServoUNED model = start();
    edt(() -> {
      enter(model, "U", "1");
      model._pause();
      step(model, 100);
      // 100 steps of 0.02 are 2 units of time, well past the lag 0.253, so w has reached 27 and th
      // trails 27*2 by about 27*0.253.
      assertEquals(27.0, model.w, 0.1);
      assertEquals(27*(2-0.253), model.th, 0.5);
      slide(model, "Umanual", 510);
      model._pause();
      // Slider 510 of 1000 sets u to 0.2, an input inside the dead zone, so the motor coasts to a
      // stop.
      assertEquals(0.2, model.u, 1e-9);
      step(model, 150);
      assertEquals(0.0, model.w, 0.1);
    });
  }

  @Test public void solverSwitchesByName() throws Throwable {
    virtServoUNED model = start();
    edt(() -> {
      assertEquals("org.opensourcephysics.numerics.ode_solvers.rk.Euler", model._setSolverClass("Dynamics", "Euler"));
      // An unknown solver name gives null.
      assertNull(model._setSolverClass("Dynamics", "no such solver"));
      assertEquals("org.opensourcephysics.numerics.ode_solvers.rk.Radau5", model._setSolverClass("Dynamics", "Radau"));
      model.u = 1;
      step(model, 1);
      assertEquals(0.02*27/0.253, model.w, 1e-9); // one Euler step from rest; RK4 gives 2.05
    });
  }

  @Test public void disabledDynamicsPageStopsTheMotion() throws Throwable {
    virtServoUNED model = start();
    edt(() -> {
      model._setPageEnabled("Dynamics", false);
      model.u = 1;
      step(model, 50);
      // With the page off, u does not move w at all.
      assertEquals(0.0, model.w, 0);
      model._setPageEnabled("Dynamics", true);
      step(model, 50);
      assertTrue(model.w > 20);
    });
  }
}
