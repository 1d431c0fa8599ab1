/*
 * Wraps an annotation as a view over a text span and builds typed views of the annotations inside
 * it. The span is either the annotation's own or an explicit start and end given at construction,
 * and getStart, getEnd, getText and getAnnotations all honor that choice. Each list method queries
 * the document for one annotation type within the span and wraps each hit in Sentence,
 * StructureElement, NounPhrase, NamedEntity or Token. The protected list methods become public
 * only in subclasses that declare the matching Has interface.
 */
package at.allaza.ie.views.nlp;

import at.allaza.ie.Annotation;
import at.allaza.ie.BaseTypeSystem;
import at.allaza.ie.postags.PennTreebankTag;
import at.allaza.ie.postags.STTSTag;
import at.allaza.ie.postags.UnifiedTag;
import at.allaza.util.typedkey.TypedKey;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 This class implements a view for compound annotations like document, sentence ... 
 */
public abstract class NLPCompoundAnnotation extends NLPAnnotation
    implements HasTokens
{
    /**
     * A value of -1 in both fields means no explicit span, so the wrapped annotation's bounds are
     * used; only the three-argument constructor sets them.
     */
    private int startCompound;
    private int endCompound;
    
    protected NLPCompoundAnnotation(Annotation annotation)
    {
        super(annotation);
        this.startCompound = -1;
        this.endCompound = -1;
    }

    /**
     * A negative start is rejected because -1 is the no-span marker and getText uses these values
     * as substring indices; end may equal start, giving an empty span.
     */
    protected NLPCompoundAnnotation(Annotation annotation, int startCompound, int endCompound)
    {
        super(annotation);
        if (startCompound < 0)
            throw new IllegalArgumentException("Argument 'startCompound' must not be negative.");
        if (endCompound < startCompound)
            throw new IllegalArgumentException("Argument 'endCompound' must not be smaller than 'startCompound'.");
        this.startCompound = startCompound;
        this.endCompound = endCompound;
    }

    @Override
    public int getStart()
    {
        return startCompound >= 0 ? startCompound : super.getStart();
    }

    @Override
    public int getEnd()
    {
        return endCompound >= 0 ? endCompound : super.getEnd();
    }

    @Override
    public String getText()
    {
        // With an explicit span the text is cut from the document text, start inclusive and end
        // exclusive, so a span of 4 to 9 gives five characters, instead of being read from the
        // annotation.
        return startCompound >= 0 ?
            getDocument().getText().substring(startCompound, endCompound) :
            super.getText();
    }

    /**
     * In this class both branches pass the same bounds, since getStart and getEnd already return
     * the explicit span when it is set; which annotations fall within those bounds is decided by
     * AnnotatedDocument.getAnnotations.
     */
    public Iterable<Annotation> getAnnotations(TypedKey<BaseTypeSystem, String> annotationType)
    {
        if (startCompound >= 0)
        {
            return getDocument().getAnnotations(startCompound, endCompound, annotationType);
        }
        else
        {
            return getDocument().getAnnotations(this.getStart(), this.getEnd(), annotationType);
        }
    }

    /**
     * Unlike the noun phrase and named entity lists, the sentence and structure element lists are
     * returned modifiable.
     */
    protected List<Sentence> getSentences()
    {
        Iterable<Annotation> annotations = getAnnotations(BaseTypeSystem.Sentence);
        List<Sentence> sentences = new ArrayList<Sentence>();
        for (Annotation annotation : annotations)
        {
            sentences.add(new Sentence(annotation));
        }

        return sentences;
    }

    protected List<StructureElement> getStructureElements()
    {
        Iterable<Annotation> annotations = getAnnotations(BaseTypeSystem.DocumentStructure);
        List<StructureElement> structureElements = new ArrayList<StructureElement>();
        for (Annotation annotation : annotations)
        {
            structureElements.add(new StructureElement(annotation));
        }

        return structureElements;
    }

    /**
     * Matching is by identity with the given enum constant; annotations with no StructureType are
     * skipped unless structureType is null.
     */
    protected List<StructureElement> getStructureElements(BaseTypeSystem.DocumentStructureFeatures.StructureTypeValue structureType)
    {
        Iterable<Annotation> annotations = getAnnotations(BaseTypeSystem.DocumentStructure);
        List<StructureElement> structureElements = new ArrayList<StructureElement>();
        for (Annotation annotation : annotations)
        {
            Object documentType = annotation.getFeature(BaseTypeSystem.DocumentStructureFeatures.StructureType);
            if (documentType == structureType)
                structureElements.add(new StructureElement(annotation));
        }

        return structureElements;
    }

    /**
     * The list is wrapped unmodifiable, so add or remove on it throws
     * UnsupportedOperationException.
     */
    protected List<NounPhrase> getNounPhrases()
    {
        Iterable<Annotation> annotations = this.getAnnotations(BaseTypeSystem.NounPhrase);
        List<NounPhrase> list = new ArrayList<NounPhrase>();
        for (Annotation annotation : annotations)
        {
            list.add(new NounPhrase(annotation));
        }
        return Collections.unmodifiableList(list);
    }

    protected List<NamedEntity> getNamedEntities()
    {
        Iterable<Annotation> annotations = this.getAnnotations(BaseTypeSystem.NamedEntity);
        List<NamedEntity> list = new ArrayList<NamedEntity>();
        for (Annotation annotation : annotations)
        {
            list.add(new NamedEntity(annotation));
        }
        return Collections.unmodifiableList(list);
    }

    public List<Token> getTokens()
    {
        Iterable<Annotation> annotations = getAnnotations(BaseTypeSystem.Token);
        List<Token> tokens = new ArrayList<Token>();
        for (Annotation annotation : annotations)
        {
            tokens.add(new Token(annotation));
        }

        return tokens;
    }

    /**
     * A token is kept when its Penn Treebank tag equals any given tag; the break stops a token
     * from being added twice when a tag is listed twice. Any token in the span without this tag
     * aborts the whole call with a RuntimeException, even when no tags are passed, which otherwise
     * yields an empty list.
     */
    public List<Token> getTokensByPosTag(PennTreebankTag... tags)
    {
        Iterable<Annotation> annotations = getAnnotations(BaseTypeSystem.Token);
        List<Token> list = new ArrayList<Token>();
        for (Annotation annotation : annotations)
        {
            PennTreebankTag t = annotation.getFeature(BaseTypeSystem.TokenFeatures.PosTagPennTreebank);
            if (t == null)
                throw new RuntimeException("token is not POS-tagged, you may have an error in your annotation pipeline");
            for (PennTreebankTag tag : tags)
            {
                if (t == tag)
                {
                    list.add(new Token(annotation));
                    break;
                }
            }
        }
        return list;
    }

    /**
     * Same filter as the Penn Treebank variant, reading the STTS tag feature instead.
     */
    public List<Token> getTokensByPosTag(STTSTag... tags)
    {
        Iterable<Annotation> annotations = getAnnotations(BaseTypeSystem.Token);
        List<Token> list = new ArrayList<Token>();
        for (Annotation annotation : annotations)
        {
            STTSTag t = annotation.getFeature(BaseTypeSystem.TokenFeatures.PosTagSTTS);
            if (t == null)
                throw new RuntimeException("token is not POS-tagged, you may have an error in your annotation pipeline");
            for (STTSTag tag : tags)
            {
                if (t == tag)
                {
                    list.add(new Token(annotation));
                    break;
                }
            }
        }
        return list;
    }


    /**
     * Same filter again over the unified tag feature, with the same exception for untagged tokens.
     */
    public List<Token> getTokensByPosTag(UnifiedTag... tags)
    {
        Iterable<Annotation> annotations = getAnnotations(BaseTypeSystem.Token);
        List<Token> list = new ArrayList<Token>();
        for (Annotation annotation : annotations)
        {
            UnifiedTag t = annotation.getFeature(BaseTypeSystem.TokenFeatures.PosTagUnified);
            if (t == null)
                throw new RuntimeException("token is not POS-tagged, you may have an error in your annotation pipeline");
            for (UnifiedTag tag : tags)
            {
                if (t == tag)
                {
                    list.add(new Token(annotation));
                    break;
                }
            }
        }
        return list;
    }
}
