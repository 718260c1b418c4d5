/*
 * Checks the two save buttons: SaveRegister writes registroMotor.m, a MATLAB-style log of the run
 * with its gains and plot commands, and SaveGraph writes the plot of the active mode as a PNG that
 * must match the shown component pixel for pixel.
 */
package Servo.virtServoUNED_pkg;

import static Servo.virtServoUNED_pkg.ServoTestSupport.*;
import static org.junit.Assert.*;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.imageio.ImageIO;
import javax.swing.JComponent;

import org.junit.Test;

public class ServoSaveTest {

  @Test public void saveRegisterWritesTheLog() throws Throwable {
    virtServoUNED model = start();
    edt(() -> {
      enter(model, "U", "1");
      model._pause();
      step(model, 10);
      click(model, "SaveRegister");
      // Saving twice must leave one header, so the file is rewritten, not appended to.
      click(model, "SaveRegister");
      String log = Files.readString(Path.of("registroMotor.m"));
      assertTrue(log.startsWith("% Data from console in simulation mode\n% Date: "));
      assertEquals(1, log.split("% Data from console").length-1);
      // 35 is the length of the format line, the blank line and "dat=[\n", so data starts at the
      // first row.
      String data = log.substring(log.indexOf("% data format: t th w u ref\n\ndat=[\n")+35, log.indexOf("];\n"));
      // 10 steps give 10 rows, the first at t 0.02 and the last at 0.20.
      assertEquals(10, data.split("\n").length);
      assertTrue(data.startsWith("0.02 "));
      assertTrue(data.endsWith("\n0.20 1.67 14.75 1.00 0.00\n"));
      assertTrue(log.endsWith("];\nkp=0.08;\nti=0.60;\ntd=0.00;\ntt=10.00;\nN=1.00;\nB=1.00;\n"
          +"t=dat(:,1);\nth=dat(:,2);\nw=dat(:,3);\nu=dat(:,4);\nref=dat(:,5);\nplot([t'],[th'; w'; u'; ref']);"));
    });
  }

  @Test public void saveGraphWritesThePlotOfTheActiveMode() throws Throwable {
    virtServoUNED model = start();
    edt(() -> {
      // Removes an old speed picture, so its absence proves position mode saved only POS.png.
      Files.deleteIfExists(Path.of("VEL.png"));
      click(model, "SaveGraph");
      assertPicture(element(model, "GraphPos"), "POS.png");
      assertFalse(new File("VEL.png").exists());
      click(model, "SpeedControl");
      click(model, "SaveGraph");
      assertPicture(element(model, "GraphSpeed"), "VEL.png");
    });
  }

  private static void assertPicture(JComponent plot, String file) throws Exception {
    BufferedImage picture = ImageIO.read(new File(file));
    assertEquals(plot.getWidth(), picture.getWidth());
    assertEquals(plot.getHeight(), picture.getHeight());
    BufferedImage shown = new BufferedImage(plot.getWidth(), plot.getHeight(), BufferedImage.TYPE_INT_RGB);
    // Renders the plot offscreen at its own size to compare with the file.
    plot.paint(shown.getGraphics());
    for (int x = 0; x < shown.getWidth(); x++) {
      for (int y = 0; y < shown.getHeight(); y++) assertEquals(shown.getRGB(x, y), picture.getRGB(x, y));
    }
  }
}
