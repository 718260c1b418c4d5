/*
 * Checks texts and pages in both languages: the flag buttons retranslate the window and the
 * model's labels, both property files hold the same keys, and HTML pages are looked up by title
 * and language.
 */
package Servo.virtServoUNED_pkg;

import static Servo.virtServoUNED_pkg.ServoTestSupport.*;
import static org.junit.Assert.*;

import java.io.InputStream;
import java.util.Properties;

import javax.swing.JButton;
import javax.swing.JFrame;

import org.colos.ejs.library.utils.HtmlPageInfo;
import org.colos.ejs.library.utils.LocaleItem;
import org.junit.Test;

public class ServoLanguageTest {

  @Test public void flagButtonsSwitchTheLanguage() throws Throwable {
    virtServoUNED model = start();
    edt(() -> {
      click(model, "Spanish");
      assertEquals("Ejecutar", ((JButton) element(model, "Play")).getText());
      assertEquals("Servomotor de CC", ((JFrame) element(model, "MainFrame")).getTitle());
      click(model, "SpeedControl");
      assertEquals("Parámetros del control de velocidad", model.typeControlLabel);
      click(model, "English");
      assertEquals("Play", ((JButton) element(model, "Play")).getText());
    });
  }

  @Test public void everyTextIsInBothLanguages() throws Exception {
    // virtServoUNED.properties and virtServoUNED_es.properties must hold the same keys, so no text
    // is missing in either language.
    assertEquals(texts("").keySet(), texts("_es").keySet());
  }

  @Test public void pagesAreFoundForAnyLanguage() {
    virtServoUNED._common_initialization(new String[0]);
    HtmlPageInfo page = virtServoUNED._getHtmlPageClassInfo("Intro Page", LocaleItem.getLocaleItem("es"));
    assertEquals("Intro Page", page.getTitle());
    assertEquals("/Servo/Servo_Intro.html", page.getLink());
    // An unknown title gives null.
    assertNull(virtServoUNED._getHtmlPageClassInfo("No such page", LocaleItem.getLocaleItem("_default_")));
    virtServoUNED._addHtmlPageInfo("Other page", "no such language", "Other page", "/Servo/Servo_UNED.html");
    // A page added only for an unknown language is not returned for the default one.
    assertNull(virtServoUNED._getHtmlPageClassInfo("Other page", LocaleItem.getLocaleItem("_default_")));
    // Every resource the model lists must be found on the classpath.
    for (String resource : virtServoUNED._getEjsResources()) assertNotNull(resource, getClass().getResource(resource));
  }

  private Properties texts(String suffix) throws Exception {
    Properties texts = new Properties();
    // Loaded relative to this class's package.
    try (InputStream in = getClass().getResourceAsStream("virtServoUNED"+suffix+".properties")) { texts.load(in); }
    return texts;
  }
}
