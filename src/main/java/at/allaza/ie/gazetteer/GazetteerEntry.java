package at.allaza.ie.gazetteer;

/**
 * One entry of a gazetteer: a surface form (or regular expression) of an entity.
 */
public interface GazetteerEntry {

  /** the surface form, or the regular expression if the provider matches regular expressions */
  public String getLabel();

  /** the two-letter code of the label's language, or null if it is not bound to a language */
  public String getLanguage();

  /** the URI of the entity instance */
  public String getUri();

  /**
   * Entity class and categories are set unchanged on the named entity of a white-list match.
   */
  public String getEntityClass();

  public String[] getCategories();
}
