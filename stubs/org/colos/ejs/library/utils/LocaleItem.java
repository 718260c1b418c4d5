/*
 * Stand-in for the outside simulation library org.colos.ejs.library, which no reachable registry serves:
 * a language that a page or a text is given in.
 */
package org.colos.ejs.library.utils;

import java.util.Arrays;
import java.util.Locale;

public class LocaleItem {
  private static final String DEFAULT = "_default_";
  private final String code;

  private LocaleItem(String code) { this.code = code; }

  /** "_default_" gives the default item, an ISO 639 language code that language's item, anything else null */
  public static LocaleItem getLocaleItem(String code) {
    if (DEFAULT.equals(code) || Arrays.asList(Locale.getISOLanguages()).contains(code)) return new LocaleItem(code);
    return null;
  }

  public boolean isDefaultItem() { return code.equals(DEFAULT); }

  @Override public boolean equals(Object other) { return other instanceof LocaleItem && ((LocaleItem) other).code.equals(code); }

  @Override public int hashCode() { return code.hashCode(); }
}
