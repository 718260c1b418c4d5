/*
 * Checks the control modes through the window's own elements on the event thread: position and
 * speed PID reach their setpoints, a dragged disk is pulled back, and number fields take only
 * finite numbers. Each test starts its own model and steps it by hand, so the results do not
 * depend on timing.
 */
package Servo.virtServoUNED_pkg;

import static Servo.virtServoUNED_pkg.ServoTestSupport.*;
import static org.junit.Assert.*;

import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.JTextField;

import org.junit.Test;

public class ServoControlTest {

  @Test public void positionControlTurnsTheDiskToTheReference() throws Throwable {
    virtServoUNED model = start();
    edt(() -> {
      click(model, "Play");
      slide(model, "Reference2", 500); // disabled under manual control
      assertTrue(model._isPlaying());
      // Still 0 because the disabled slider ignored the press and release.
      assertEquals(0.0, model.Reference, 0);
      model._pause();
      click(model, "PIDbutton");
      enter(model, "Setpoint", "90");
      step(model, 500);
      assertEquals(90.0, model.th, 1);
      assertTrue(model.visibleRef);
      slide(model, "Reference2", 500);
      model._pause();
      // Slider 500 of 1000 is mid-range, which the model turns into a reference angle of 180.
      assertEquals(180.0, model.Refth, 1e-9);
      step(model, 500);
      assertEquals(180.0, model.th, 1);
    });
  }

  @Test public void speedControlHoldsTheReferenceSpeed() throws Throwable {
    virtServoUNED model = start();
    edt(() -> {
      click(model, "SpeedControl");
      assertEquals(1, model._view.TabbedPanel.getSelectedIndex());
      assertEquals(-270.0, model.Refmin, 0);
      assertEquals(270.0, model.Refmax, 0);
      click(model, "PIDbutton");
      enter(model, "Setpoint", "100");
      step(model, 500);
      assertEquals(100.0, model.w, 1);
      click(model, "PositionControl");
      assertEquals(0, model._view.TabbedPanel.getSelectedIndex());
    });
  }

  @Test public void draggedDiskIsBroughtBackByThePid() throws Throwable {
    virtServoUNED model = start();
    edt(() -> {
      click(model, "PIDbutton");
      JComponent drawing = element(model, "disturbance");
      int x = drawing.getWidth()/2, y = drawing.getHeight()/2;
      // Radius in pixels of the disk point the press must hit, from the same min-of-ratios the
      // drawing uses for its scale; pressing at the top and dragging a quarter turn to the left
      // should set th to 90.
      int radius = (int) Math.round(2*Math.min(drawing.getWidth()/6.0, drawing.getHeight()/4.5));
      mouse(drawing, MouseEvent.MOUSE_PRESSED, x, y-radius); // the disk point at th=0, on top
      mouse(drawing, MouseEvent.MOUSE_DRAGGED, x-radius, y);
      // The model pauses while the disk is dragged and plays again on release.
      assertTrue(model._isPaused());
      assertEquals(90.0, model.th, 1e-6);
      mouse(drawing, MouseEvent.MOUSE_RELEASED, x-radius, y);
      assertTrue(model._isPlaying());
      model._pause();
      step(model, 500);
      // th may settle near 0 or near 360, so its smaller distance to 0 is checked.
      assertEquals(0.0, Math.min(model.th, 360-model.th), 1);
    });
  }

  @Test public void numberFieldsSetTheGainsAndRefuseOtherText() throws Throwable {
    virtServoUNED model = start();
    edt(() -> {
      enter(model, "Kp", "0.2");
      assertEquals(0.2, model.Kp, 0);
      // The Kp action copies the gain into pidControlp[1].
      assertEquals(0.2, model.pidControlp[1], 0);
      // NaN and plain text are refused; the field then shows the kept value again.
      enter(model, "Kp", "NaN");
      assertEquals(0.2, model.Kp, 0);
      enter(model, "Kp", "abc");
      assertEquals(0.2, model.Kp, 0);
      assertEquals("0.2", ((JTextField) element(model, "Kp")).getText());
    });
  }
}
