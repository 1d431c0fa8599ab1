/*
 * Lets subclasses hold span annotations by forwarding every call to one
 * PartitionedAnnotationCollection made in the constructor. Annotations are added, found by type or
 * offset range, and cleared through it, and removing a single annotation is not supported.
 */
package at.allaza.util.annotation;

import at.allaza.util.typedkey.TypedKey;
import at.allaza.util.typedkey.TypedMap;

import java.io.Serializable;

public abstract class AbstractAnnotatedObject<S> implements AnnotatedObject<S>, Serializable {

  private static final long serialVersionUID = -8839695657709734243L;
  /**
   * Assigned once in the constructor; subclasses that use it directly see the same annotations as
   * these methods.
   */
  protected final AnnotationCollection<S> annotationCollection;

  /**
   * The count only sizes the span index at first; it grows for annotations past it.
   */
  protected AbstractAnnotatedObject(int expectedAnnotationCount) {
    this.annotationCollection = new PartitionedAnnotationCollection<S>(expectedAnnotationCount);
  }

  public Annotation<S> newAnnotation(int start, int end, TypedKey<S, String> type, TypedMap<S> features) {
    return annotationCollection.add(start, end, type, features);
  }

  public Annotation<S> newAnnotation(int start, int end, TypedKey<S, String> type) {
    // Passes null features, so the annotation has no map until its first setFeature call.
    return annotationCollection.add(start, end, type, null);
  }

  public Iterable<Annotation<S>> getAnnotations(TypedKey<S, String> type) {
    return annotationCollection.get(type);
  }

  public Iterable<Annotation<S>> getAnnotations(int start, int stop, TypedKey<S, String>... type) {
    return annotationCollection.get(start, stop, type);
  }
  
  public Iterable<Annotation<S>> getContainedAnnotations(int start, int stop, TypedKey<S, String>... type) {
    return annotationCollection.getContained(start, stop, type);
  }
  
  /**
   * The collection built here always throws IllegalStateException, so removeAnnotations is the
   * only way to drop annotations.
   */
  public boolean removeAnnotation(Annotation<S> a) {
    return annotationCollection.remove(a);
  }

  public void removeAnnotations() {
    annotationCollection.removeAll();
  }

  public Iterable<Annotation<S>> getAnnotations() {
    return annotationCollection.getAll();
  }
}
