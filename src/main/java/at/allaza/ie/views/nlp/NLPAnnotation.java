package at.allaza.ie.views.nlp;

import at.allaza.ie.AnnotatedDocument;
import at.allaza.ie.Annotation;

/**
 * See {@link NLPCompoundAnnotation} for notes on compound annotations.
 * @see NLPCompoundAnnotation
 */
public abstract class NLPAnnotation
{
    /**
     * Wrapped annotation; the view reads through to it and keeps no copy of its data.
     */
    protected final Annotation annotation;

    protected NLPAnnotation(Annotation annotation)
    {
        this.annotation = annotation;
    }

    public int getStart()
    {
        return annotation.getStart();
    }

    public int getEnd()
    {
        return annotation.getEnd();
    }

    /**
     * Both bounds are inclusive, so an equal span counts as contained.
     */
    public boolean contains(NLPAnnotation other)
    {
        return this.getStart() <= other.getStart() && this.getEnd() >= other.getEnd();
    }

    /**
     * True when the spans share a position, bounds inclusive (also when other contains this);
     * spans that merely touch (end == start) count as overlapping.
     */
    public boolean overlaps(NLPAnnotation other)
    {
        return other.getStart() <= this.getEnd() && other.getEnd() >= this.getStart();
    }

    public AnnotatedDocument getDocument()
    {
        return annotation.getDocument();
    }

    public String getText()
    {
        return annotation.getText();
    }

    @Override
    public String toString()
    {
        return "{[" + getStart() + ":" + getEnd() + "], '" + getText() + "'}";
    }
}
