/*
 * Indexes annotations in fixed-width buckets of SPAN_SIZE characters over the document text,
 * alongside a flat list kept in insertion order. Each annotation is registered in every bucket
 * from its start bucket through one past its end bucket, so range queries read only the buckets
 * their span touches, drop duplicates, apply the type and overlap or containment tests, and sort
 * the matches. The bucket array is built lazily from the document's text length on first use and
 * replaced only by removeAnnotations, so a document must be bound first. The per-type query
 * ignores the buckets and scans the flat list lazily.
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
import java.util.NoSuchElementException;
import java.util.Set;

public class PartitionedAnnotationManager extends AnnotationManager {

    private static final long serialVersionUID = -4179472759955547088L;

    /**
     * A lookahead iterator: fetchNext finds the next accepted annotation and caches it in current,
     * so hasNext can be called any number of times and next works without a prior hasNext.
     */
    private abstract class AbstractAnnotationFilterIterator implements Iterator<Annotation> {

        /**
         * Starts at -1 because fetchNext increments before it reads.
         */
        private int idx = -1;
        private Annotation current = null;

        private boolean fetchNext() {
            // A cached match not yet returned stops the scan, so repeated hasNext calls skip
            // nothing.
            if (current != null) {
                return true;
            }
            do {
                idx++;
            } while (idx < annotations.size() && !filter(annotations.get(idx)));
            // When the scan runs off the end, idx stays at size, so later calls keep returning
            // false.
            if (idx < annotations.size()) {
                current = annotations.get(idx);
                return true;
            }
            return false;
        }

        @Override
        public boolean hasNext() {
            return fetchNext();
        }

        @Override
        public Annotation next() {
            if (!fetchNext()) {
                // At the end it throws NoSuchElementException, as the Iterator contract requires.
                throw new NoSuchElementException();
            }
            Annotation annotation = current;
            // Clearing the cache lets the next fetchNext move past the element just returned.
            current = null;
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

    // Span size for retrieval of annotations
    private static int SPAN_SIZE = 15;

    /** the annotation maintainer. */
    private final List<Annotation> annotations = new ArrayList<Annotation>();

    /** the annotation spans. */
    private List<Annotation>[] spans = null;

    public PartitionedAnnotationManager() {
    }

    public PartitionedAnnotationManager(AnnotatedDocument doc) {
        super(doc);
    }

    /**
     * Public, so annotations not built by createAnnotation can be indexed too; each goes into the
     * flat list and into its buckets.
     */
    public void addAnnotation(Annotation annotation) {
        this.annotations.add(annotation);
        // Builds the bucket array on first use from the current text length; this needs a bound
        // document.
        this.createSpans();
        final int start_span = annotation.getStart() / SPAN_SIZE;
        // With SPAN_SIZE 15, an annotation [14, 31] gets start_span 0 and end_span 31 / 15 + 1 =
        // 3, so it enters buckets 0 to 3 inclusive.
        final int end_span = annotation.getEnd() / SPAN_SIZE + 1;
        // Buckets past the end of the array are skipped, so an annotation starting beyond the text
        // length used at sizing is only in the flat list and range queries never return it.
        for (int i = start_span; i <= end_span && i < this.spans.length; i++) {
            if (this.spans[i] == null) {
                // Buckets are allocated only when something lands in them, so empty stretches of
                // text cost no list.
                this.spans[i] = new ArrayList<Annotation>(3);
            }
            this.spans[i].add(annotation);
        }
    }

    /**
     * Creates a new annotation. The annotation is inserted into the
     * index.
     * @param start the beginning character offset of the annotation
     * @param end the ending character offset of the annotation
     * @param type the type of the annotation
     * @param features the feature map for the annotation
     */
    @Override
    public DefaultAnnotation createAnnotation(int start, int end, TypedKey<BaseTypeSystem, String> type, Map<TypedKey<BaseTypeSystem, ? extends Serializable>, Serializable> features) throws InvalidRangeException {
        // DefaultAnnotation checks range, type and document before anything is indexed, so a
        // rejected annotation leaves the list and the buckets unchanged.
        DefaultAnnotation annotation = new DefaultAnnotation(start, end, type, features, this.doc);
        addAnnotation(annotation);
        return annotation;
    }

    @Override
    public Iterable<Annotation> getAnnotations() {
        // Returns the live flat list in insertion order, not sorted and not filtered.
        return this.annotations;
    }

    @SuppressWarnings("unchecked")
    @Override
    public Iterable<Annotation> getAnnotations(int start, int stop, TypedKey<BaseTypeSystem, String>... include_types) throws InvalidRangeException {
        // Ensures the array exists even if nothing has been added yet, so the loop below can read
        // its length.
        this.createSpans();
        Set<TypedKey<BaseTypeSystem, String>> types = new HashSet<TypedKey<BaseTypeSystem, String>>(include_types != null ? include_types.length : 0 );
        if (include_types != null) {
            for (TypedKey<BaseTypeSystem, String> t : include_types) {
                types.add(t);
            }
        }

        final int start_span = start / SPAN_SIZE;
        // The loop reads buckets start / 15 through stop / 15; for span [20, 35) that is buckets 1
        // and 2. An annotation [0, 25], registered in buckets 0 to 2, is found in bucket 1 and
        // skipped in bucket 2 through the set.
        final int end_span = stop / SPAN_SIZE + 1;
        ArrayList<Annotation> annotations = new ArrayList<Annotation>();
        // An annotation spanning several buckets appears in each, so the set keeps it from being
        // returned twice. Results are sorted into document order.
        HashSet<Annotation> annotation_set = new HashSet<Annotation>();
        // The bound on the array length means a span starting past the last bucket yields an empty
        // result.
        for (int span = start_span; span < end_span && span < this.spans.length; span++) {
            if (this.spans[span] != null) {
                for (int idx = 0; idx < this.spans[span].size(); idx++) {
                    Annotation annotation = this.spans[span].get(idx);
                    // Adding conditions for annotation type
                    if (!annotation_set.contains(annotation)
                            && (types.contains(annotation.getType()) || types.size() == 0 )
                            && this.isOverlappingAnnotation(start, stop, annotation)) {
                        annotations.add(annotation);
                        annotation_set.add(annotation);
                    }
                }
            }
        }
        // Sorts by natural ordering, so annotations passed to addAnnotation must be Comparable, or
        // this throws ClassCastException.
        annotations.sort(null);
        return annotations;
    }

    @Override
    public Iterable<Annotation> getAnnotations(final TypedKey<BaseTypeSystem, String> type) {
        return new Iterable<Annotation>() {
            @Override
            public Iterator<Annotation> iterator() {
                return new AbstractAnnotationFilterIterator() {
                    @Override
                    public boolean filter(Annotation annotation) {
                        // Matches type keys with equals; the buckets play no part in this query.
                        return annotation.getType().equals(type);
                    }
                };
            }
        };
    }

    @SuppressWarnings("unchecked")
    @Override
    public Iterable<Annotation> getContainedAnnotations(int start, int stop, TypedKey<BaseTypeSystem, String>... include_types) throws InvalidRangeException {
        this.createSpans();
        Set<TypedKey<BaseTypeSystem, String>> types = new HashSet<TypedKey<BaseTypeSystem, String>>(include_types != null ? include_types.length : 0 );
        if (include_types != null) {
            for (TypedKey<BaseTypeSystem, String> t : include_types) {
                types.add(t);
            }
        }
        final int start_span = start / SPAN_SIZE;
        final int end_span = stop / SPAN_SIZE + 1;
        ArrayList<Annotation> annotations = new ArrayList<Annotation>();
        // Deduplication relies on DefaultAnnotation's identity equals, so two distinct annotations
        // with the same span and type are both returned.
        HashSet<Annotation> annotation_set = new HashSet<Annotation>();
        // Walks the same buckets as getAnnotations; for span [10, 20) that is buckets 0 and 1, and
        // only annotations wholly inside the span pass.
        for (int span = start_span; span < end_span && span < this.spans.length; span++) {
            if (this.spans[span] != null) {
                for (int idx = 0; idx < this.spans[span].size(); idx++) {
                    Annotation annotation = this.spans[span].get(idx);

                    // Adding conditions for annotation type
                    if (!annotation_set.contains(annotation)
                            && (types.contains(annotation.getType()) || types.size() == 0)
                            && this.isContainedAnnotation(start, stop, annotation)) {
                        annotations.add(annotation);
                        annotation_set.add(annotation);
                    }
                }
            }
        }
        annotations.sort(null);
        return annotations;
    }

    @Override
    public boolean removeAnnotation(Annotation a) {
        // The flat list is checked first; an annotation not in it returns false and its buckets
        // are not touched.
        boolean removed = this.annotations.remove(a);
        if (!removed) {
            return false;
        }
        final int start_span = a.getStart() / SPAN_SIZE;
        // The exclusive bound end / 15 + 2 covers the same buckets that addAnnotation filled,
        // start / 15 through end / 15 + 1.
        final int end_span = a.getEnd() / SPAN_SIZE + 2;
        for (int i = start_span; i < end_span && i < this.spans.length; i++) {
            if (this.spans[i] != null) {
                // Removes every occurrence of the annotation in the bucket, matched through
                // equals.
                while (this.spans[i].remove(a)) {
                }
            }
        }
        return true;
    }

    @Override
    public void removeAnnotations() {
        this.annotations.clear();
        // Dropping and rebuilding the array sizes the buckets to the current text length; nowhere
        // else is an existing array replaced.
        this.spans = null;
        this.createSpans();
    }

    @SuppressWarnings("unchecked")
    private void createSpans() {
        // Once built, the array is kept as is, so a change in text length takes effect only after
        // removeAnnotations.
        if (this.spans != null) {
            return;
        }
        // A 40-character text gives 40 / 15 + 1 = 3 buckets, numbered 0 to 2, and an empty text
        // gives one.
        this.spans = new List[doc.getText().length() / SPAN_SIZE + 1];
    }
}
