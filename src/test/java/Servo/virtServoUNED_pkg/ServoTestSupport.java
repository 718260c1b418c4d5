package Servo.virtServoUNED_pkg;

import java.awt.Component;
import java.awt.event.MouseEvent;

import javax.swing.AbstractButton;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/** What the tests share: a model built the way main() builds it, worked on Swing's event thread as its window is */
class ServoTestSupport {

  interface Action { void run() throws Exception; }

  static void edt(Action action) throws Throwable {
    Throwable[] failure = {null};
    SwingUtilities.invokeAndWait(() -> {
      try { action.run(); }
      catch (Throwable t) { failure[0] = t; }
    });
    if (failure[0] != null) throw failure[0];
  }

  static virtServoUNED start(String... args) throws Throwable {
    virtServoUNED[] model = {null};
    edt(() -> {
      virtServoUNED._common_initialization(args);
      model[0] = new virtServoUNED(args);
    });
    return model[0];
  }

  @SuppressWarnings("unchecked")
  static <C extends Component> C element(virtServoUNED model, String name) { return (C) model._getView().getComponent(name); }

  /** Steps the model and shows it, as the simulation's loop does */
  static void step(virtServoUNED model, int steps) {
    for (int i = 0; i < steps; i++) model._stepModel();
    model._getView().update();
  }

  static void click(virtServoUNED model, String button) { ((AbstractButton) element(model, button)).doClick(); }

  /** Types the text into the number field and presses Enter */
  static void enter(virtServoUNED model, String field, String text) {
    JTextField textField = element(model, field);
    textField.setText(text);
    textField.postActionEvent();
  }

  /** Presses the slider, moves it to the value (0 to 1000) and releases it */
  static void slide(virtServoUNED model, String name, int value) {
    JSlider slider = element(model, name);
    mouse(slider, MouseEvent.MOUSE_PRESSED, 1, 1);
    slider.setValue(value);
    mouse(slider, MouseEvent.MOUSE_RELEASED, 1, 1);
  }

  static void mouse(Component component, int id, int x, int y) {
    component.dispatchEvent(new MouseEvent(component, id, System.currentTimeMillis(), 0, x, y, 1, false, MouseEvent.BUTTON1));
  }
}
