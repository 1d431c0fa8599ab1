package at.allaza.ie.gazetteer;

/**
 * The entries of a gazetteer (a white or black list of named entities). The caller of the
 * annotator pipeline factory implements it.
 */
public interface GazetteerEntryProvider {

  /**
   * @return true if the labels of the entries are regular expressions, false if they are surface
   *         forms matched token by token
   */
  public boolean getRegularExpressionMatching();

  /**
   * Iterated when an annotator is built for regular expressions, or on its first annotate for
   * tokens.
   */
  public Iterable<GazetteerEntry> getEntries();
}
