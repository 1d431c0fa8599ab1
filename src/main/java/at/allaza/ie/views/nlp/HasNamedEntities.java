package at.allaza.ie.views.nlp;

import java.util.List;

/**
 * Trait for NLP-aware annotations that support access to named entities.
 */
public interface HasNamedEntities
{
    /**
     * Named entities covered by this annotation's span.
     */
    List<NamedEntity> getNamedEntities();
}
