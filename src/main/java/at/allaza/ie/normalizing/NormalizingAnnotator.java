package at.allaza.ie.normalizing;

import at.allaza.ie.AnnotatedDocument;
import at.allaza.ie.Annotation;
import at.allaza.ie.Annotator;
import at.allaza.ie.BaseTypeSystem;
import at.allaza.ie.Language;

import java.util.Locale;

/**
 * Sets the normalized form of every token: its text lower-cased with the language's locale.
 */
public class NormalizingAnnotator implements Annotator {

  private final Locale locale;

  public NormalizingAnnotator(Language language) {
    // Lower-casing is locale-sensitive: under a Turkish locale "I" becomes a dotless "ı". So the
    // language's locale is fixed here.
    this.locale = language.getLocale();
  }

  @Override
  public void annotate(AnnotatedDocument document) {
    for (Annotation token : document.getAnnotations(BaseTypeSystem.Token))
      token.setFeature(BaseTypeSystem.TokenFeatures.NormalizedForm, token.getText().toLowerCase(locale));
  }
}
