/*
 * Stand-in for the outside simulation library org.colos.ejs.library, which no reachable registry serves:
 * the texts of a class in each of its languages, from the properties files named after it.
 */
package org.colos.ejs.library.utils;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;

public class TranslatorResourceUtil {
  private static final ResourceBundle.Control PROPERTIES = ResourceBundle.Control.getNoFallbackControl(ResourceBundle.Control.FORMAT_PROPERTIES);
  private final String className;
  private final Map<String,ResourceBundle> translations = new HashMap<String,ResourceBundle>();
  private final ResourceBundle defaultTexts;
  private ResourceBundle texts;

  public TranslatorResourceUtil(String className) {
    this.className = className;
    texts = defaultTexts = ResourceBundle.getBundle(className, Locale.ROOT, PROPERTIES);
  }

  /** Adds the language of that code */
  public void addTranslation(String code) {
    translations.put(code, ResourceBundle.getBundle(className, new Locale(code), PROPERTIES));
  }

  /** Switches to the language of that code: the default texts unless it has been added */
  public void setLocale(String code) { texts = translations.getOrDefault(code, defaultTexts); }

  /** The text of the key in the current language */
  public String getString(String key) { return texts.getString(key); }
}
