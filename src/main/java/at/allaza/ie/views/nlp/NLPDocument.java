/*
 * Presents a whole annotated document, or a chosen character span of it, as an NLP view rooted at
 * its Document structure annotation. It makes public the sentence, structure element, noun phrase
 * and named entity lists that the base class keeps protected.
 */
package at.allaza.ie.views.nlp;

import at.allaza.ie.AnnotatedDocument;
import at.allaza.ie.Annotation;
import at.allaza.ie.BaseTypeSystem;

import java.util.List;

public class NLPDocument extends NLPCompoundAnnotation
    implements HasStructureElements, HasSentences, HasNamedEntities, HasNounPhrases
{
    public NLPDocument(AnnotatedDocument doc)
    {
        super(getDocumentAnnotation(doc));
    }

    /**
     * The span replaces the document annotation's bounds for text and annotation lookups; the base
     * constructor rejects a negative start or an end before the start.
     */
    public NLPDocument(AnnotatedDocument doc, int startSpan, int endSpan)
    {
        super(getDocumentAnnotation(doc), startSpan, endSpan);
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
     * Static because it must run inside the super call, before the instance exists. It takes the
     * first DocumentStructure annotation whose StructureType is Document and throws
     * IllegalArgumentException if there is none.
     */
    private static Annotation getDocumentAnnotation(AnnotatedDocument document)
    {
        Iterable<Annotation> annotations = document.getAnnotations(BaseTypeSystem.DocumentStructure);
        Annotation result = null;
        for (Annotation annotation : annotations)
        {
            if (annotation.getFeature(BaseTypeSystem.DocumentStructureFeatures.StructureType) == BaseTypeSystem.DocumentStructureFeatures.StructureTypeValue.Document)
            {
                result = annotation;
                break;
            }
        }

        if (result == null)
            throw new IllegalArgumentException("The provided document has no document annotation (the implementation of the AnnotatedDocument should provide one)");

        return result;
    }
}
