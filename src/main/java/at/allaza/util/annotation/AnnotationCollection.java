/*
 * Defines storage for annotations that creates them from offsets and a type, answers type and
 * range queries, and decides with the two predicates whether an annotation is inside or
 * overlapping a range.
 */
package at.allaza.util.annotation;

import at.allaza.util.typedkey.TypedKey;
import at.allaza.util.typedkey.TypedMap;

import java.io.Serializable;

public interface AnnotationCollection<S> extends Serializable {
  
  boolean isContainedAnnotation(int start, int stop, Annotation<S> a);
  
  boolean isOverlappingAnnotation(int start, int stop, Annotation<S> a);

  public Iterable<Annotation<S>> getAll();

  public Iterable<Annotation<S>> getContained(int start, int stop, TypedKey<S, String>... type);


  public Iterable<Annotation<S>> get(int start, int stop, TypedKey<S, String>... type);

  public Iterable<Annotation<S>> get(TypedKey<S, String> type);

  public Annotation<S> add(int start, int end, TypedKey<S, String> type, TypedMap<S> features);

  public void removeAll();

  public boolean remove(Annotation<S> annotation);
}
