/*
 * Holds a document's text, id and metadata, and passes every annotation operation to a single
 * AnnotationManager, which is a PartitionedAnnotationManager unless one is given. setText replaces
 * the text, clears all annotations and adds one annotation spanning the whole text, marked as the
 * Document structure; getLanguage later finds that annotation to read its language feature. Range
 * queries by a parent annotation use its offsets with overlap semantics, so the parent itself and
 * the whole-document annotation are among the results. Ids come from a class-wide counter unless
 * one is passed in.
 */
package at.allaza.ie.impl;

import at.allaza.ie.AnnotatedDocument;
import at.allaza.ie.Annotation;
import at.allaza.ie.BaseTypeSystem;
import at.allaza.ie.InvalidRangeException;
import at.allaza.ie.Language;
import at.allaza.util.typedkey.TypedKey;

import java.io.Serializable;
import java.util.Map;
import java.util.Properties;

/**
 * The default document implementation of the <tt>AnnotatedDocument</tt> interface.
 */
public class DefaultDocument implements Serializable, AnnotatedDocument {

    private static final long serialVersionUID = 1L;

    // Sequential ID, used when no id is given explicitly.
    private static long next_id = 0;

    /**
     * Synchronized so documents built on different threads get distinct values; the counter starts
     * at 0 each time the class is loaded.
     */
    private static synchronized long nextId() {
        return next_id++;
    }

    private long id;

    /**
     * The document text.
     */
    private String text = "";

    /**
     * Internal annotation index.
     */
    private final AnnotationManager annotationManager;

    private Properties metadata = new Properties();

    /**
     * Creates a new document with a generated id.
     */
    public DefaultDocument() {
        // The manager gets this before any text is set; PartitionedAnnotationManager reads the
        // text length only when it first needs its buckets, and setText rebuilds them anyway.
        this.annotationManager = new PartitionedAnnotationManager(this);
        this.id = nextId();
    }

    /**
     * Creates a new document with desired id.
     */
    public DefaultDocument(long id) {
        this.annotationManager = new PartitionedAnnotationManager(this);
        // An explicit id neither reads nor advances the shared counter.
        this.id = id;
    }

    /**
     * Creates a new document with the specified annotation manager and a
     * generated id.
     */
    public DefaultDocument(AnnotationManager annotation_manager) {
        // The given manager is bound to this document, which its annotations then refer to.
        this.annotationManager = annotation_manager;
        // Annotations the manager already holds keep the document they were created with, because
        // DefaultAnnotation fixes that reference at construction.
        annotation_manager.setDocument(this);
        this.id = nextId();
    }

    @Override
    public void setText(String text) {
        // The text is stored first so that removeAnnotations lets a partitioned manager size its
        // buckets from the new length, and so that the document annotation's range fits the new
        // text.
        this.text = text;
        annotationManager.removeAnnotations();
        // For the text "Hello world" this creates the annotation [0, 11]; every earlier annotation
        // is gone at this point.
        Annotation documentAnnotation = newAnnotation(0, text.length(), BaseTypeSystem.DocumentStructure);
        // getLanguage identifies the whole-document annotation by this feature value.
        documentAnnotation.setFeature(BaseTypeSystem.DocumentStructureFeatures.StructureType, BaseTypeSystem.DocumentStructureFeatures.StructureTypeValue.Document);
    }

    @Override
    public String getText() {
        return this.text;
    }

    public String getText(Annotation annotation) {
        // Offsets are applied to this document's text, so an annotation from a longer document can
        // make substring throw StringIndexOutOfBoundsException.
        return text.substring(annotation.getStart(), annotation.getEnd());
    }

    /**
     * Sets the unique id of this document.
     */
    protected void setID(long id) {
        this.id = id;
    }

    @Override
    public Annotation newAnnotation(int start, int end, TypedKey<BaseTypeSystem, String> type, Map<TypedKey<BaseTypeSystem, ? extends Serializable>, Serializable> features) throws InvalidRangeException {
        return annotationManager.createAnnotation(start, end, type, features);
    }

    @Override
    public Annotation newAnnotation(int start, int end, TypedKey<BaseTypeSystem, String> type) throws InvalidRangeException {
        return annotationManager.createAnnotation(start, end, type, null);
    }

    @Override
    public Iterable<Annotation> getAnnotations() {
        return annotationManager.getAnnotations();
    }
    
    @Override
    public Iterable<Annotation> getAnnotations(final TypedKey<BaseTypeSystem, String> type) {
        return annotationManager.getAnnotations(type);
    }

    public Iterable<Annotation> getAnnotations(int start, int end) throws InvalidRangeException {
        // No types means an empty array, which the manager treats as all types; matching is by
        // overlap, not containment.
        return annotationManager.getAnnotations(start, end);
    }

    public Iterable<Annotation> getAnnotations(Annotation parentAnnotation) throws InvalidRangeException {
        // For a parent [10, 20], the result also holds [5, 12] and the parent itself, since only
        // overlap is required.
        return getAnnotations(parentAnnotation.getStart(), parentAnnotation.getEnd());
    }

    @Override
    public Iterable<Annotation> getAnnotations(Annotation parent_annotation, TypedKey<BaseTypeSystem, String>... include_types) throws InvalidRangeException {
        return annotationManager.getAnnotations(parent_annotation.getStart(), parent_annotation.getEnd(), include_types);
    }

    @Override
    public boolean hasAnnotations(Annotation parent_annotation, TypedKey<BaseTypeSystem, String>... include_types) throws InvalidRangeException {
        // The manager builds and sorts the full list of matches before this checks for a first
        // element.
        return (getAnnotations(parent_annotation, include_types).iterator().hasNext());
    }

    @Override
    public Iterable<Annotation> getAnnotations(final int start, final int end, final TypedKey<BaseTypeSystem, String>... type) throws InvalidRangeException  {
        return annotationManager.getAnnotations(start, end, type);
    }

    @Override
    public boolean hasAnnotations(final int start, final int end, final TypedKey<BaseTypeSystem, String>... type) throws InvalidRangeException {
        // Delegates to the overlap query, so an annotation that only touches the span inside its
        // bounds still counts.
        Iterable<Annotation> annotations = this.getAnnotations(start, end, type);
        return annotations.iterator().hasNext();
    }

    @Override
    public Iterable<Annotation> getContainedAnnotations(final int start, final int end, final TypedKey<BaseTypeSystem, String>... type)  throws InvalidRangeException{
        // Unlike getAnnotations, this returns only annotations lying wholly inside [start, end).
        return annotationManager.getContainedAnnotations(start, end, type);
    }

    @Override
    public long getID() {
        return this.id;
    }

    @Override
    public void removeAnnotations() {
        this.annotationManager.removeAnnotations();
    }

    @Override
    public boolean removeAnnotation(Annotation a) {
        return this.annotationManager.removeAnnotation(a);
    }

    @Override
    public String toString() {
        // Guards against a null text, which setText stores before text.length() is called.
        return String.format("id     : %d%nlength : %d", this.id, this.text == null ? 0 : this.text.length());
    }

    @Override
    public Properties getDocumentMetadata() {
        // Returns the live Properties object, so changes by callers go straight into this
        // document's metadata.
        return metadata;
    }

    @Override
    public Language getLanguage() {
        // Walks DocumentStructure annotations in insertion order, and the first one whose
        // structure type is Document decides the result.
        for (Annotation annotation : this.getAnnotations(BaseTypeSystem.DocumentStructure)) {
            // Compares by identity, so the stored feature must be the very object setText put
            // there.
            if (annotation.getFeature(BaseTypeSystem.DocumentStructureFeatures.StructureType) == BaseTypeSystem.DocumentStructureFeatures.StructureTypeValue.Document) {
                Language lang = annotation.getFeature(BaseTypeSystem.DocumentStructureFeatures.Language);
                if (lang == null) {
                    // A document annotation without a language feature gives Undefined, as does
                    // having no document annotation at all, for example before setText.
                    return Language.Undefined;
                }
                return lang;
            }
        }
        return Language.Undefined;
    }
}
