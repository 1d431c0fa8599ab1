package at.allaza.ie.impl;

import at.allaza.ie.AnnotatedDocument;
import at.allaza.ie.Annotation;
import at.allaza.ie.BaseTypeSystem;
import at.allaza.ie.InvalidRangeException;
import at.allaza.util.typedkey.TypedKey;

import java.io.Serializable;
import java.util.Map;

/**
 * The base class for all annotation manager, annotation managers provide the
 * routines to access and create annotations.
 */
public abstract class AnnotationManager implements Serializable {

    /**
     * Null until a document is set; subclasses read it when creating annotations, so a manager
     * built with the no-argument constructor must get setDocument before use.
     */
    protected AnnotatedDocument doc = null;

    /**
     * Creates a manager associated with a document
     * @param doc the associated document
     */
    public AnnotationManager(AnnotatedDocument doc) {
        setDocument(doc);
    }

    /**
     * Creates a manager
     */
    public AnnotationManager() {}

    /**
     * Set the document
     * @param doc the associated document
     */
    public final void setDocument(AnnotatedDocument doc) {
        this.doc = doc;
    }

    /**
     * Returns true if {@code annotation} is completely contained in the specified
     * span [{@code start}, {@code stop}).
     * @param start
     * @param stop
     * @param annotation
     * @return
     */
    public boolean isContainedAnnotation(int start, int stop, Annotation annotation) {
        // The extra start < stop test rejects zero-length annotations sitting exactly at stop; for
        // example [5,5) is not contained in [0,5), but [4,5) is.
        if (annotation.getStart() >= start && annotation.getEnd() <= stop && annotation.getStart() < stop) {
            return true;
        }
        return false;
    }

    /**
     * Checks whether {@code annotation} overlaps the span [{@code start}, {@code stop}).
     * @param annotation
     * @return
     */
    public boolean isOverlappingAnnotation(int start, int stop, Annotation annotation) {
        // The four branches together mean: the annotation shares at least one position with
        // [start, stop), or lies fully inside it. An empty annotation [3,3) still matches [0,5)
        // through the contained branch.
        if (annotation.getStart() >= start && annotation.getEnd() <= stop // contained
                || annotation.getStart() < start && annotation.getEnd() > stop // contains
                || annotation.getStart() < start && annotation.getEnd() <= stop && annotation.getEnd() > start // end_overlap
                || annotation.getStart() >= start && annotation.getEnd() > stop && annotation.getStart() < stop // start_overlap
        ) {
            return true;
        }
        return false;
    }

    /**
     * Returns an iterable reference that contains all annotations
     * contained by the specified span of text, in document order.
     * @param start
     * @param stop
     * @param include_types
     * @return
     */
    public abstract Iterable<Annotation> getContainedAnnotations(int start, int stop, TypedKey<BaseTypeSystem, String>... include_types) throws InvalidRangeException;

    /**
     * Returns an iterable reference to all span annotations that
     * overlap at any point with the specified span of text, in
     * document order.
     * @param start
     * @param stop
     * @param include_types
     * @return
     */
    public abstract Iterable<Annotation> getAnnotations(int start, int stop, TypedKey<BaseTypeSystem, String>... include_types) throws InvalidRangeException;

    /**
     * Returns an iterable reference to every annotation maintained by this manager
     * @return
     */
    public abstract Iterable<Annotation> getAnnotations();

    /**
     * Returns an iterable reference to every annotation maintained by this manager
     * that match the {@code type}
     * @param type
     * @return
     */
    public abstract Iterable<Annotation> getAnnotations(TypedKey<BaseTypeSystem, String> type);

    /**
     * Creates a new annotation. The annotation is inserted into the
     * index.
     * @param start the beginning character offset of the annotation
     * @param end the ending character offset of the annotation
     * @param type the type of the annotation
     * @param features the feature map for the annotation
     */
    public abstract Annotation createAnnotation(int start, int end, TypedKey<BaseTypeSystem, String> type, Map<TypedKey<BaseTypeSystem, ? extends Serializable>, Serializable> features) throws InvalidRangeException;

    /**
     * Remove all Annotations
     */
    public abstract void removeAnnotations();

    /**
     * Removes the specified annotation.
     * @param a
     * @return
     */
    public abstract boolean removeAnnotation(Annotation a);
}
