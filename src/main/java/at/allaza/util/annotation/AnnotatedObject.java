/*
 * Defines the contract for an object whose annotations cover start and end offsets and carry a
 * type key plus optional typed features.
 */
package at.allaza.util.annotation;

import at.allaza.util.typedkey.TypedKey;
import at.allaza.util.typedkey.TypedMap;

public interface AnnotatedObject<S> {
  public Annotation<S> newAnnotation(int start, int end, TypedKey<S, String> name, TypedMap<S> features);

  public Annotation<S> newAnnotation(int start, int end, TypedKey<S, String> name);

  public Iterable<Annotation<S>> getAnnotations(TypedKey<S, String> type);

  /**
   * In AbstractAnnotatedObject this returns annotations that overlap the range, while
   * getContainedAnnotations returns only those lying fully inside it.
   */
  public Iterable<Annotation<S>> getAnnotations(int start, int stop, TypedKey<S, String>... type);

  public Iterable<Annotation<S>> getContainedAnnotations(int start, int stop, TypedKey<S, String>... type);

  public boolean removeAnnotation(Annotation<S> a);

  public void removeAnnotations();

  public Iterable<Annotation<S>> getAnnotations();

}
