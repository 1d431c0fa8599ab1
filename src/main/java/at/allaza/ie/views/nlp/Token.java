package at.allaza.ie.views.nlp;

import at.allaza.ie.Annotation;
import at.allaza.ie.BaseTypeSystem;
import at.allaza.ie.postags.PennTreebankTag;
import at.allaza.ie.postags.STTSTag;
import at.allaza.ie.postags.UnifiedTag;

/**
 * View of a single token; every POS, stem and normalized-form accessor throws when its feature is
 * missing instead of returning null.
 */
public class Token extends NLPAnnotation
{
    protected Token(Annotation annotation)
    {
        super(annotation);
        if (!annotation.getType().equals(BaseTypeSystem.Token))
            throw new RuntimeException("annotation is not of type BaseTypeSystem.AnnotationTypes.Token");
    }

    public STTSTag getPosTagSTTS()
    {
        STTSTag tag = annotation.getFeature(BaseTypeSystem.TokenFeatures.PosTagSTTS);
        if (tag == null)
            throw new RuntimeException("token is not POS-tagged, you may have an error in your annotation pipeline");
        return tag;
    }

    public PennTreebankTag getPosTagPennTreebank()
    {
        PennTreebankTag tag = annotation.getFeature(BaseTypeSystem.TokenFeatures.PosTagPennTreebank);
        if (tag == null)
            throw new RuntimeException("token is not POS-tagged, you may have an error in your annotation pipeline");
        return tag;
    }

    public UnifiedTag getPosTagUnified()
    {
        UnifiedTag tag = annotation.getFeature(BaseTypeSystem.TokenFeatures.PosTagUnified);
        if (tag == null)
            throw new RuntimeException("token is not POS-tagged, you may have an error in your annotation pipeline");
        return tag;
    }

    public String getStem()
    {
        String stem = annotation.getFeature(BaseTypeSystem.TokenFeatures.Stem);
        if (stem == null)
            throw new RuntimeException("token has no stem, you may have an error in your annotation pipeline");
        return stem;
    }

    /**
     * Returns a string representation of the (e.g. case-changed for english nouns)
     * or otherwise normalized grammatical form of the token. 
     * @return A string containing a normalized form (e.g. without case for english)
     * @throws IllegalStateException If this token does not have a normalized form.
     */
    public String getNormalizedForm()
    {
        String normalizedForm = annotation.getFeature(BaseTypeSystem.TokenFeatures.NormalizedForm);
        if (normalizedForm == null)
            throw new IllegalStateException(
                "This token has no normalized form, you may have an error in your annotation pipeline");
        return normalizedForm;
    }

    /**
     * Returns true if this token is marked as a stop word.
     * @return A boolean indicating whether this token is considered a stopword.
     */
    public boolean isStopWord()
    {
        // Only presence is checked; the stored string's content plays no part.
        String stopWordList = annotation.getFeature(BaseTypeSystem.TokenFeatures.StopWord);
        return stopWordList != null;
    }
}
