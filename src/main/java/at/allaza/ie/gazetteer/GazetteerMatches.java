package at.allaza.ie.gazetteer;

import at.allaza.ie.AnnotatedDocument;
import at.allaza.ie.Annotation;
import at.allaza.ie.BaseTypeSystem;

/**
 * What the gazetteer annotators do with a match of an entry.
 */
final class GazetteerMatches {

  private GazetteerMatches() {
  }

  /**
   * White list: annotates the match as a named entity of the entry. Black list: flags the named
   * entities that the match covers as black-listed.
   */
  static void mark(AnnotatedDocument document, int start, int end, GazetteerEntry entry, boolean whitelist) {
    if (whitelist) {
      Annotation entity = document.newAnnotation(start, end, BaseTypeSystem.NamedEntity);
      entity.setFeature(BaseTypeSystem.NamedEntityFeatures.EntityInstance, entry.getUri());
      entity.setFeature(BaseTypeSystem.NamedEntityFeatures.EntityClass, entry.getEntityClass());
      entity.setFeature(BaseTypeSystem.NamedEntityFeatures.EntityCategories, entry.getCategories());
      // The normalized form lower-cases the matched text with the document's locale, not the
      // entry's label or language.
      entity.setFeature(BaseTypeSystem.NamedEntityFeatures.EntityNormalizedForm,
          entity.getText().toLowerCase(document.getLanguage().getLocale()));
      // A gazetteer match always gets full confidence.
      entity.setFeature(BaseTypeSystem.NamedEntityFeatures.Confidence, 1.0);
    } else {
      // A black-list match creates no annotation; it only flags the entities the document reports
      // as contained in the span.
      for (Annotation entity : document.getContainedAnnotations(start, end, BaseTypeSystem.NamedEntity))
        entity.setFeature(BaseTypeSystem.NamedEntityFeatures.BlackListed, Boolean.TRUE);
    }
  }
}
