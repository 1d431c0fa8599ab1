package at.allaza.ie.views.nlp;

import java.util.List;

/**
 * Trait for NLP-aware annotations that support access to sentences.
 */
public interface HasSentences
{
    /**
     * Sentences covered by this annotation's span.
     */
    List<Sentence> getSentences();
}
