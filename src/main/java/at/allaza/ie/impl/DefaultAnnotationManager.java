/*
 * Keeps annotations in one list in insertion order and answers every query by scanning that whole
 * list. Range queries filter by an optional set of types and by the overlap or containment tests
 * from AnnotationManager, then sort the matches by the annotations' natural order. The per-type
 * query instead returns a lazy view whose iterators walk the live list. A document must be bound,
 * through the constructor or setDocument, before createAnnotation or toString is called.
 */
package at.allaza.ie.impl;

import at.allaza.ie.AnnotatedDocument;
import at.allaza.ie.Annotation;
import at.allaza.ie.BaseTypeSystem;
import at.allaza.ie.InvalidRangeException;
import at.allaza.util.typedkey.TypedKey;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A very simple annotation manager that does all sorts of linear searches
 * for annotations. The main search method takes O(N).
 */
public class DefaultAnnotationManager extends AnnotationManager {

    private static final long serialVersionUID = 1L;

    /**
     * Yields only the annotations that filter accepts; idx is the cursor that hasNext and next
     * share over the live list.
     */
    private abstract class AbstractAnnotationFilterIterator implements Iterator<Annotation> {

        int idx = 0;

        @Override
        public boolean hasNext() {
            if (annotations.size() == 0) {
                return false;
            }
            // Moves idx past rejected annotations and leaves it on the next match, so repeated
            // hasNext calls stay on that same match.
            while (annotations.size() != idx) {
                if (filter(annotations.get(idx))) {
                    return true;
                }
                idx++;
            }
            return false;
        }

        @Override
        public Annotation next() {
            // Relies on a preceding hasNext that returned true to have put idx on a match; called
            // alone, it returns whatever sits at idx, matching or not.
            Annotation annotation = annotations.get(idx);
            idx++;
            return annotation;
        }

        /**
         * Returns true if {@code annotation} should be in the iterator
         * @param annotation
         * @return
         */
        public abstract boolean filter(Annotation annotation);

        @Override
        public void remove() {
            throw new RuntimeException("Not implemented");
        }
    }

    /** the annotation maintainer. */
    private final List<Annotation> annotations = new ArrayList<Annotation>();

    public DefaultAnnotationManager() {
    }

    public DefaultAnnotationManager(AnnotatedDocument doc) {
        super(doc);
    }

    @Override
    public Iterable<Annotation> getContainedAnnotations(final int start, final int stop, final TypedKey<BaseTypeSystem, String>... include_types) throws InvalidRangeException {
        // An empty set, from null or from no types, makes the type test below accept every type.
        Set<TypedKey<BaseTypeSystem, String>> types = new HashSet<TypedKey<BaseTypeSystem, String>>();
        if (include_types != null) {
            for (TypedKey<BaseTypeSystem, String> t : include_types) {
                types.add(t);
            }
        }
        List<Annotation> containedAnnotations = new ArrayList<Annotation>();
        // A linear scan in insertion order; the result is then sorted into document order.
        for (Annotation annotation : annotations) {
            // For span [10, 20), an annotation [12, 18] passes, while [5, 15] fails because it
            // starts before 10.
            if ((types.size() == 0 || types.contains(annotation.getType())) && isContainedAnnotation(start, stop, annotation)) {
                containedAnnotations.add(annotation);
            }
        }
        // A null comparator sorts by natural ordering, so stored annotations must be Comparable;
        // DefaultAnnotation orders by start, then end, then type.
        containedAnnotations.sort(null);

        return containedAnnotations;
    }

    @Override
    public Iterable<Annotation> getAnnotations(final int start, final int stop, final TypedKey<BaseTypeSystem, String>... include_types) throws InvalidRangeException {
        Set<TypedKey<BaseTypeSystem, String>> types = new HashSet<TypedKey<BaseTypeSystem, String>>(include_types != null ? include_types.length : 0 );
        if (include_types != null) {
            for (TypedKey<BaseTypeSystem, String> t : include_types) {
                types.add(t);
            }
        }
        List<Annotation> containedAnnotations = new ArrayList<Annotation>();
        for (Annotation annotation : annotations) {
            // For span [10, 20), both [5, 15] and [0, 30] pass, but [20, 25] fails because it
            // starts at stop.
            if ((types.size() == 0 || types.contains(annotation.getType())) && isOverlappingAnnotation(start, stop, annotation)) {
                containedAnnotations.add(annotation);
            }
        }
        containedAnnotations.sort(null);
        return containedAnnotations;
    }

    @Override
    public Iterable<Annotation> getAnnotations() {
        // Returns the backing list itself, so later creates and removes show through, and changing
        // it during iteration makes the ArrayList iterator throw ConcurrentModificationException.
        return annotations;
    }

    @Override
    public Iterable<Annotation> getAnnotations(final TypedKey<BaseTypeSystem, String> type) {
        // Nothing is scanned until iteration, and each iterator reads the current list, so
        // annotations added after this call are still seen.
        return new Iterable<Annotation>() {
            @Override
            public Iterator<Annotation> iterator() {
                return new AbstractAnnotationFilterIterator() {
                    @Override
                    public boolean filter(Annotation annotation) {
                        // Type keys are matched with equals here, while DefaultAnnotation matches
                        // feature keys by identity.
                        return annotation.getType().equals(type);
                    }
                };
            }
        };
    }

    @Override
    public DefaultAnnotation createAnnotation(int start, int end, TypedKey<BaseTypeSystem, String> type, Map<TypedKey<BaseTypeSystem, ? extends Serializable>, Serializable> features) throws InvalidRangeException {
        // The constructor rejects negative or inverted ranges and a null type or document, so
        // nothing is added when it throws.
        DefaultAnnotation defaultAnnotation = new DefaultAnnotation(start, end, type, features, this.doc);
        annotations.add(defaultAnnotation);
        return defaultAnnotation;
    }

    @Override
    public void removeAnnotations() {
        annotations.clear();
    }

    @Override
    public boolean removeAnnotation(Annotation a) {
        // ArrayList.remove uses equals, which DefaultAnnotation defines as identity, so only that
        // exact object is removed and an annotation with the same span and type stays.
        return annotations.remove(a);
    }

    @Override
    public String toString() {
        // Dereferences doc, so it throws when no document is bound.
        return String.format("This manager contains %d annotations that belong to doc with id %s%n", annotations.size(), this.doc.getID());
    }
}
