package at.allaza.ie.opennlp;

import at.allaza.ie.AnnotatedDocument;
import at.allaza.ie.BaseTypeSystem;
import at.allaza.ie.Language;
import at.allaza.util.typedkey.TypedKey;
import opennlp.tools.util.Span;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

/**
 * What the OpenNLP annotators share: the Universal Dependencies models of OpenNLP that the
 * opennlp-models-* jars put on the class path (e.g. /opennlp-en-ud-ewt-tokens-1.3-2.5.4.bin), and
 * annotating the spans that a model finds.
 */
final class OpenNlp {

  /** the treebank each served model of a language was trained on */
  private static final Map<Language, String> TREEBANKS = Map.of(Language.English, "ewt",
      Language.German, "gsd");

  private OpenNlp() {
  }

  /**
   * @param kind
   *          "tokens", "sentence" or "pos"
   */
  static InputStream open(Language language, String kind) throws IOException {
    // A language without a treebank gets no stream and so the same IOException as a missing model
    // jar.
    String treebank = TREEBANKS.get(language);
    InputStream in = treebank == null ? null : OpenNlp.class.getResourceAsStream(
        "/opennlp-" + language.twoChars + "-ud-" + treebank + "-" + kind + "-1.3-2.5.4.bin");
    if (in == null)
      throw new IOException("OpenNLP " + kind + " model for " + language + " ('" + language.twoChars
          + "') not found on the class path");
    // The caller owns the stream and must close it.
    return in;
  }

  static void annotate(AnnotatedDocument document, Span[] spans, TypedKey<BaseTypeSystem, String> type) {
    for (Span span : spans)
      document.newAnnotation(span.getStart(), span.getEnd(), type);
  }
}
