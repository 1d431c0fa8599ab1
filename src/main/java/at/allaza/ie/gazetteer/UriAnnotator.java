package at.allaza.ie.gazetteer;

import at.allaza.ie.AnnotatedDocument;
import at.allaza.ie.Annotation;
import at.allaza.ie.Annotator;
import at.allaza.ie.BaseTypeSystem;
import at.allaza.ie.ExtractionException;
import at.allaza.ie.impl.DefaultDocument;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Matches the entries of a gazetteer token by token: each label is tokenized and stemmed once (on
 * first use) by the preprocessor of its language, and each sentence of a document is searched for
 * the longest token sequences with the stems of a label.
 */
public class UriAnnotator implements Annotator {

  private final GazetteerEntryProvider provider;
  private final Annotator fallbackPreprocessor;
  private final Map<String, Annotator> preprocessors;
  private final boolean whitelist;
  /** the entries by the stems of their labels; built on first use */
  private Map<List<String>, List<GazetteerEntry>> index;
  private int longestLabel;

  /**
   * @param fallbackPreprocessor
   *          preprocesses the labels of a language without a preprocessor (it detects the language)
   * @param preprocessors
   *          the preprocessors by two-letter language code
   * @param whitelist
   *          true: matches become named entities; false: the named entities that matches cover
   *          are flagged black-listed
   */
  public UriAnnotator(GazetteerEntryProvider provider, Annotator fallbackPreprocessor,
      Map<String, Annotator> preprocessors, boolean whitelist) {
    this.provider = provider;
    this.fallbackPreprocessor = fallbackPreprocessor;
    this.preprocessors = preprocessors;
    this.whitelist = whitelist;
  }

  @Override
  public void annotate(AnnotatedDocument document) {
    // Built once, on the first call; entries the provider yields later are not picked up.
    if (index == null)
      index = createIndex();
    for (Annotation sentence : document.getAnnotations(BaseTypeSystem.Sentence)) {
      List<Annotation> tokens = new ArrayList<Annotation>();
      for (Annotation token : document.getContainedAnnotations(sentence.getStart(), sentence.getEnd(),
          BaseTypeSystem.Token))
        tokens.add(token);
      List<String> keys = keys(tokens);
      int start = 0;
      while (start < keys.size()) {
        // Greedy longest match: the longest label length that fits is tried first, so "New York
        // City" wins over "New York" at the same start.
        int length = Math.min(longestLabel, keys.size() - start);
        // A subList equals an index key when their elements are equal, as List equality is
        // element-wise.
        while (length > 0 && !index.containsKey(keys.subList(start, start + length)))
          length--;
        if (length == 0) {
          start++;
          continue;
        }
        int end = start + length;
        for (GazetteerEntry entry : index.get(keys.subList(start, end)))
          GazetteerMatches.mark(document, tokens.get(start).getStart(), tokens.get(end - 1).getEnd(), entry,
              whitelist);
        // Jumping past the match keeps matches from overlapping; every entry with these stems was
        // marked.
        start = end;
      }
    }
  }

  private Map<List<String>, List<GazetteerEntry>> createIndex() {
    Map<List<String>, List<GazetteerEntry>> index = new HashMap<List<String>, List<GazetteerEntry>>();
    for (GazetteerEntry entry : provider.getEntries()) {
      DefaultDocument label = new DefaultDocument();
      label.setText(entry.getLabel());
      // A label with no language, or one without a preprocessor, goes to the fallback.
      Annotator preprocessor = entry.getLanguage() == null ? null : preprocessors.get(entry.getLanguage());
      try {
        (preprocessor != null ? preprocessor : fallbackPreprocessor).annotate(label);
      } catch (RuntimeException e) {
        // Only runtime failures are wrapped, naming the label that failed.
        throw new ExtractionException("cannot preprocess the gazetteer label '" + entry.getLabel() + "'", this, e);
      }
      List<String> keys = keys(label.getAnnotations(BaseTypeSystem.Token));
      // A label that yields no tokens is dropped; an empty key could never match, as the search
      // needs a length above 0.
      if (keys.isEmpty())
        continue;
      index.computeIfAbsent(keys, k -> new ArrayList<GazetteerEntry>()).add(entry);
      // Bounds the search window in annotate; it stays 0 with no usable entries, so then nothing
      // matches.
      longestLabel = Math.max(longestLabel, keys.size());
    }
    return index;
  }

  /** the stems of the tokens (their text where a token has no stem) */
  private static List<String> keys(Iterable<Annotation> tokens) {
    List<String> keys = new ArrayList<String>();
    for (Annotation token : tokens) {
      String stem = token.getFeature(BaseTypeSystem.TokenFeatures.Stem);
      // Labels and document tokens use the same rule, so stems compare like with like.
      keys.add(stem != null ? stem : token.getText());
    }
    return keys;
  }
}
