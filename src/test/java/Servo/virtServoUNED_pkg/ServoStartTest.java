/*
 * Checks the state right after start: the window shows with each named element, the model is
 * paused with Pause disabled, time, angle and speed are zero, and the position tab is selected.
 */
package Servo.virtServoUNED_pkg;

import static Servo.virtServoUNED_pkg.ServoTestSupport.*;
import static org.junit.Assert.*;

import javax.swing.JButton;
import javax.swing.JFrame;

import org.junit.Test;

public class ServoStartTest {

  @Test public void startsPausedInItsWindowWithEveryElement() throws Throwable {
    virtServoUNED model = start();
    edt(() -> {
      assertTrue(((JFrame) element(model, "MainFrame")).isShowing());
      // The names the view is asked for; each must resolve to a component.
      for (String name : new String[] {"Disco2", "disturbance", "reference", "TabbedPanel", "GraphPos", "GraphSpeed", "PositionControl",
          "SpeedControl", "MANUALbutton", "PIDbutton", "Kp", "Ti", "Td", "Setpoint", "setpoint_wdeg", "Reference2", "Umanual", "U",
          "Play", "Pause", "Reset", "SaveGraph", "SaveRegister", "Spanish", "English"}) {
        assertNotNull(name, element(model, name));
      }
      assertTrue(model._isPaused());
      assertFalse(((JButton) element(model, "Pause")).isEnabled());
      assertEquals(0.0, model.t, 0);
      assertEquals(0.0, model.th, 0);
      assertEquals(0.0, model.w, 0);
      assertEquals(0, model._view.TabbedPanel.getSelectedIndex());
    });
  }
}
