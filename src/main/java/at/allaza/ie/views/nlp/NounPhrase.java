/*
 * Views a NounPhrase annotation; the constructor rejects any other type, and the text comes from
 * the annotation's Text feature instead of the covered document text.
 */
package at.allaza.ie.views.nlp;

import at.allaza.ie.Annotation;
import at.allaza.ie.BaseTypeSystem;

public class NounPhrase extends NLPCompoundAnnotation
{
    protected NounPhrase(Annotation annotation)
    {
        super(annotation);
        if (!annotation.getType().equals(BaseTypeSystem.NounPhrase))
            throw new RuntimeException("annotation is not of type BaseTypeSystem.AnnotationTypes.NounPhrase");
    }

    @Override
    public String getText()
    {
        // A missing Text feature fails fast, so toString also throws for such a phrase.
        String text = this.annotation.getFeature(BaseTypeSystem.NounPhraseFeatures.Text);
        if (text == null)
            throw new RuntimeException("noun phrase has no text, you may have an error in your annotation pipeline");
        return text;
    }
}
