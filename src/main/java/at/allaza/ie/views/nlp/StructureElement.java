/*
 * Views a DocumentStructure annotation, rejecting other types in the constructor, and exposes the
 * structure elements, sentences, noun phrases and named entities within its span. Its own kind and
 * level are read from the StructureType and StructureLevel features.
 */
package at.allaza.ie.views.nlp;

import at.allaza.ie.Annotation;
import at.allaza.ie.BaseTypeSystem;

import java.util.List;

public class StructureElement extends NLPCompoundAnnotation
    implements HasStructureElements, HasSentences, HasNounPhrases, HasNamedEntities
{
    protected StructureElement(Annotation annotation)
    {
        super(annotation);
        if (!annotation.getType().equals(BaseTypeSystem.DocumentStructure))
            throw new RuntimeException("annotation is not of type BaseTypeSystem.AnnotationTypes.DocumentStructure");
    }

    @Override
    public List<StructureElement> getStructureElements()
    {
        return super.getStructureElements();
    }

    @Override
    public List<StructureElement> getStructureElements(BaseTypeSystem.DocumentStructureFeatures.StructureTypeValue structureType)
    {
        return super.getStructureElements(structureType);
    }

    @Override
    public List<Sentence> getSentences()
    {
        return super.getSentences();
    }

    @Override
    public List<NounPhrase> getNounPhrases()
    {
        return super.getNounPhrases();
    }

    @Override
    public List<NamedEntity> getNamedEntities()
    {
        return super.getNamedEntities();
    }

    /**
     * Throws instead of returning null when the feature is missing or is not a StructureTypeValue,
     * since such an element marks the document as invalid.
     */
    public BaseTypeSystem.DocumentStructureFeatures.StructureTypeValue getStructureType()
    {
        Object returns = annotation.getFeature(BaseTypeSystem.DocumentStructureFeatures.StructureType);
        if (returns == null || !(returns instanceof BaseTypeSystem.DocumentStructureFeatures.StructureTypeValue))
            throw new RuntimeException("No structure type found or structure type of wrong type. document invalid");
        return ((BaseTypeSystem.DocumentStructureFeatures.StructureTypeValue)returns);
    }

    /**
     * The level is optional: null when unset, otherwise the feature's toString, whatever type it
     * is stored as.
     */
    public String getStructureLevel()
    {
        Object returns = annotation.getFeature(BaseTypeSystem.DocumentStructureFeatures.StructureLevel);
        if (returns == null)
            return null;
        return returns.toString();
    }
}
