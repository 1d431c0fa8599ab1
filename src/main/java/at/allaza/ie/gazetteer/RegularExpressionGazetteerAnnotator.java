package at.allaza.ie.gazetteer;

import at.allaza.ie.AnnotatedDocument;
import at.allaza.ie.Annotator;
import at.allaza.ie.Language;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Matches the entries of a gazetteer whose labels are regular expressions on the text: the
 * entries of the given language and those bound to no language.
 */
public class RegularExpressionGazetteerAnnotator implements Annotator {

  /**
   * Pattern compares by identity, so equal labels stay separate entries; insertion order is the
   * matching order.
   */
  private final Map<Pattern, GazetteerEntry> patterns = new LinkedHashMap<Pattern, GazetteerEntry>();
  private final boolean whitelist;

  /**
   * @param whitelist
   *          true: matches become named entities; false: the named entities that matches cover
   *          are flagged black-listed
   */
  public RegularExpressionGazetteerAnnotator(GazetteerEntryProvider provider, Language language,
      boolean whitelist) {
    this.whitelist = whitelist;
    for (GazetteerEntry entry : provider.getEntries())
      if (entry.getLanguage() == null || Language.fromTwoChars(entry.getLanguage()) == language)
        patterns.put(Pattern.compile(entry.getLabel()), entry);
  }

  @Override
  public void annotate(AnnotatedDocument document) {
    for (Map.Entry<Pattern, GazetteerEntry> pattern : patterns.entrySet()) {
      Matcher matcher = pattern.getKey().matcher(document.getText());
      // Matches of one pattern do not overlap; matches of different patterns can, and each is
      // marked.
      while (matcher.find())
        GazetteerMatches.mark(document, matcher.start(), matcher.end(), pattern.getValue(), whitelist);
    }
  }
}
