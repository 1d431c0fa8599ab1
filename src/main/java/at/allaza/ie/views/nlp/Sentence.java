/*
 * Views a Sentence annotation, rejecting other types in the constructor, and exposes the named
 * entities and noun phrases within its span; tokens come from the base class.
 */
package at.allaza.ie.views.nlp;

import at.allaza.ie.Annotation;
import at.allaza.ie.BaseTypeSystem;

import java.util.List;

public class Sentence extends NLPCompoundAnnotation
    implements HasNamedEntities, HasNounPhrases
{
    protected Sentence(Annotation annotation)
    {
        super(annotation);
        if (!annotation.getType().equals(BaseTypeSystem.Sentence))
            throw new RuntimeException("annotation is not of type BaseTypeSystem.AnnotationTypes.Sentence");
    }

    @Override
    public List<NamedEntity> getNamedEntities()
    {
        return super.getNamedEntities();
    }

    @Override
    public List<NounPhrase> getNounPhrases()
    {
        return super.getNounPhrases();
    }
}
