/*
 * Checks start-up options and embedding: the model pane inside a caller's frame, the server port
 * argument, a hidden Swing view, and closing the window under a launcher.
 */
package Servo.virtServoUNED_pkg;

import static Servo.virtServoUNED_pkg.ServoTestSupport.*;
import static org.junit.Assert.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;

import org.junit.Test;

public class ServoOptionsTest {

  @Test public void modelPaneRunsInTheCallersFrame() throws Throwable {
    edt(() -> {
      JFrame frame = new JFrame();
      // The pane comes without a frame of its own, and its buttons are found by their text.
      JComponent pane = virtServoUNED.getModelPane(new String[0], frame);
      frame.add(pane);
      frame.pack();
      frame.setVisible(true);
      assertTrue(pane.isShowing());
      JButton play = button(pane, "Play"), pause = button(pane, "Pause");
      play.doClick();
      assertTrue(pause.isEnabled());
      pause.doClick();
      assertFalse(pause.isEnabled());
      frame.dispose();
    });
  }

  @Test public void serverPortOptionIsKept() {
    virtServoUNED._common_initialization(new String[] {"-_serverPort", "7000"});
    assertEquals(7000, virtServoUNED._getServerPort());
    virtServoUNED._common_initialization(new String[] {"-_serverPort"});
    // A port flag without a value gives -1.
    assertEquals(-1, virtServoUNED._getServerPort());
  }

  @Test public void noSwingViewKeepsTheWindowHidden() throws Throwable {
    virtServoUNED model = start("-_noSwingView");
    // _sSwingView is static, so it is set back to true for the tests that follow.
    virtServoUNED._sSwingView = true;
    edt(() -> assertFalse(element(model, "MainFrame").isVisible()));
  }

  @Test public void closingUnderALauncherDisposesTheWindowAndEndsTheSimulation() throws Throwable {
    // Launcher mode makes closing dispose the window rather than end the JVM, as the test expects.
    System.setProperty("org.osp.launcher", "true");
    virtServoUNED model = start();
    edt(() -> {
      JFrame frame = element(model, "MainFrame");
      assertTrue(frame.isShowing());
      frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING));
      // Disposed windows are no longer displayable.
      assertFalse(frame.isDisplayable());
      model._play();
      assertFalse(model._isPlaying());
    });
  }

  private static JButton button(Container container, String text) {
    for (Component component : container.getComponents()) {
      if (component instanceof JButton && text.equals(((JButton) component).getText())) return (JButton) component;
      // Depth-first search; on a hit the recursion runs twice, once to test and once to return.
      if (component instanceof Container && button((Container) component, text) != null) return button((Container) component, text);
    }
    return null;
  }
}
