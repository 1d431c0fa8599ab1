package at.allaza.ie.languagedetection;

import at.allaza.ie.Language;
import at.allaza.ie.tools.ResourceLoader;
import net.iharder.Base64;

import java.io.IOException;
import java.io.ObjectInputStream;

import me.champeau.ld.LangDetector;

/**
 * This class provides language detection funcionality.
 * Since this class is relatively high-level, implementations should make
 * simple use of this dedicated class to incorporate language detection 
 * without too much overhead.
 * 
 */
public class LanguageDetector {

  private final LangDetector detector = new LangDetector();

  public LanguageDetector(Language[] languages, Base64.InputStream[] models)
      throws IOException {
    // Pairing is by index: models[i] is the model for languages[i]. A shorter models array throws
    // ArrayIndexOutOfBoundsException.
    for (int i = 0; i < languages.length; i++)
      detector.register(languages[i].twoChars, new ObjectInputStream(models[i]));
  }

  public LanguageDetector(Language... languages) throws IOException {
    for (Language language : languages) {
      // Undefined has no bundled model, so it is skipped rather than loaded.
      if (language != Language.Undefined) {
        // Models are loaded as resources named after the two-letter code plus "_ld.bin", relative
        // to this class.
        try (ObjectInputStream model = new ObjectInputStream(ResourceLoader.getInputStream(getClass(), language.twoChars + "_ld.bin"))) {
          detector.register(language.twoChars, model);
        }
      }
    }
  }
  /**
   * Detect the language of the given {@link String}.
   */
  public Language detect(String text) {
    String code = detector.detectLang(text);
    // The detector's code is mapped back through Language.fromTwoChars; what an unknown code maps
    // to depends on that method.
    return Language.fromTwoChars(code);
  }
}
