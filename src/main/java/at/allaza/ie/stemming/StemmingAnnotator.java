package at.allaza.ie.stemming;

import at.allaza.ie.AnnotatedDocument;
import at.allaza.ie.Annotation;
import at.allaza.ie.Annotator;
import at.allaza.ie.BaseTypeSystem;
import at.allaza.ie.Language;
import at.allaza.util.typedkey.TypedKey;
import opennlp.tools.stemmer.snowball.SnowballStemmer;

import java.util.Map;

/**
 * Sets the stem of every token, stemmed from the given token feature (the token text where the
 * feature is missing) with the Snowball stemmer of the language. Languages without a Snowball
 * stemmer (Latin) keep the form as it is.
 */
public class StemmingAnnotator implements Annotator {

  /**
   * Languages missing here, such as Latin, get no stemmer. Map.of rejects a null key on lookup, so
   * language must not be null.
   */
  private static final Map<Language, SnowballStemmer.ALGORITHM> ALGORITHMS = Map.of(
      Language.English, SnowballStemmer.ALGORITHM.ENGLISH, Language.German, SnowballStemmer.ALGORITHM.GERMAN,
      Language.French, SnowballStemmer.ALGORITHM.FRENCH, Language.Spanish, SnowballStemmer.ALGORITHM.SPANISH,
      Language.Italian, SnowballStemmer.ALGORITHM.ITALIAN, Language.Dutch, SnowballStemmer.ALGORITHM.DUTCH,
      Language.Greek, SnowballStemmer.ALGORITHM.GREEK);

  /** null where the language has no stemmer */
  private final SnowballStemmer stemmer;
  private final TypedKey<BaseTypeSystem, String> source;

  public StemmingAnnotator(Language language, TypedKey<BaseTypeSystem, String> source) {
    SnowballStemmer.ALGORITHM algorithm = ALGORITHMS.get(language);
    this.stemmer = algorithm == null ? null : new SnowballStemmer(algorithm);
    this.source = source;
  }

  @Override
  public void annotate(AnnotatedDocument document) {
    for (Annotation token : document.getAnnotations(BaseTypeSystem.Token)) {
      String form = token.getFeature(source);
      if (form == null)
        form = token.getText();
      // Every token gets a Stem, the unchanged form when there is no stemmer; stem returns a
      // CharSequence, hence toString.
      token.setFeature(BaseTypeSystem.TokenFeatures.Stem, stemmer == null ? form : stemmer.stem(form).toString());
    }
  }
}
