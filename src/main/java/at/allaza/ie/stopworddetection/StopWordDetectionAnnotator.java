package at.allaza.ie.stopworddetection;

import at.allaza.ie.AnnotatedDocument;
import at.allaza.ie.Annotation;
import at.allaza.ie.Annotator;
import at.allaza.ie.BaseTypeSystem;
import at.allaza.ie.Language;
import at.allaza.ie.tools.ResourceLoader;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Set;

/**
 * Marks the tokens whose normalized form (the lower-cased text where it is missing) is in the
 * stop-word list of the language, the resource {@code <two-letter code>_stopwords.txt} of this
 * package (UTF-8, one word per line). Their StopWord feature is the language's two-letter code.
 */
public class StopWordDetectionAnnotator implements Annotator {

  private final Language language;
  private final Set<String> stopWords = new HashSet<String>();

  public StopWordDetectionAnnotator(Language language) throws IOException {
    this.language = language;
    try (BufferedReader reader = new BufferedReader(new InputStreamReader(
        ResourceLoader.getInputStream(StopWordDetectionAnnotator.class, language.twoChars + "_stopwords.txt"), StandardCharsets.UTF_8))) {
      String line;
      // Entries are stripped and blank lines skipped; duplicates collapse in the set. Matching is
      // case-sensitive, so entries must be written in the lower-cased, normalized form.
      while ((line = reader.readLine()) != null)
        if (!line.isBlank())
          stopWords.add(line.strip());
    }
  }

  @Override
  public void annotate(AnnotatedDocument document) {
    for (Annotation token : document.getAnnotations(BaseTypeSystem.Token)) {
      String form = token.getFeature(BaseTypeSystem.TokenFeatures.NormalizedForm);
      // Lower-cases with the language's own locale, not the default one, so the result does not
      // depend on the machine's locale.
      if (form == null)
        form = token.getText().toLowerCase(language.getLocale());
      if (stopWords.contains(form))
        token.setFeature(BaseTypeSystem.TokenFeatures.StopWord, language.twoChars);
    }
  }
}
