package at.allaza.ie;

import java.util.Locale;

/**
 * This enumeration represents the languages used in analysis tasks.
 */
public enum Language {

  English("en"), German("de"), French("fr"), Spanish("es"), Italian("it"), Latin("la"), Greek("el"), Dutch("nl"), Undefined(
          "ud"); // the pseudo language used to identify the fact that no language
                 // is present

  public final String twoChars;

  public final String threeChars;

  /**
   * The locale has only a language part and no country, for example new Locale("de").
   */
  public final Locale locale;

  Language(String twoChars) {
    this.twoChars = twoChars;
    // getISO3Language throws MissingResourceException for codes it cannot map, which is why "ud"
    // is handled separately before that call.
    this.locale = new Locale(twoChars);
    // the pseudo language "ud" is mapped to the ISO 639-2 code "und"
    if ("ud".equals(twoChars))
      this.threeChars = "und";
    else
      this.threeChars = this.locale.getISO3Language();
  }

  public String asTwoChars() {
    return this.twoChars;
  }

  public String asThreeChars() {
    return this.threeChars;
  }

  public Locale getLocale() {
    return this.locale;
  }

  /**
   * Finds a proper {@link Language} according to its ISO 639-1 language code.
   * Defaults to {@link Language#Undefined} when nothing was found.
   */
  public static Language fromTwoChars(String chars) {
    for (Language language : Language.values()) {
      // The match ignores case, so "EN" also returns English. A null argument never matches and
      // falls through to Undefined.
      if (language.twoChars.equalsIgnoreCase(chars))
        return language;
    }

    // Unknown or null codes return Undefined, not null, so callers never receive null here.
    return Undefined;
  }

  /**
   * Finds a proper {@link Language} according to its ISO 639-2 language code.
   * Defaults to {@link Language#Undefined} when nothing was found.
   */
  public static Language fromThreeChars(String chars) {
    for (Language language : Language.values()) {
      // For Undefined, the code "und" is matched here too, so round-tripping Undefined through
      // three-letter codes works.
      if (language.threeChars.equalsIgnoreCase(chars))
        return language;
    }
    return Undefined;
  }
}
