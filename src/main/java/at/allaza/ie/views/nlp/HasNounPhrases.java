package at.allaza.ie.views.nlp;

import java.util.List;

/**
 * Trait for NLP-aware annotations that support access to noun phrases.
 */
public interface HasNounPhrases
{
    /**
     * Noun phrases covered by this annotation's span.
     */
    List<NounPhrase> getNounPhrases();
}
