/*
 * Stores annotations in a list and indexes them by offset in buckets of SPAN_SIZE positions. Each
 * bucket holds the list positions of the annotations that touch it. add appends to the list and
 * then registers the new position in every bucket from start to end. Range queries read only the
 * buckets between the query offsets and filter the candidates by type and by the overlap or
 * containment test. Because buckets hold list positions, the list and the buckets are only cleared
 * together.
 */
package at.allaza.util.annotation;

import at.allaza.util.typedkey.TypedKey;
import at.allaza.util.typedkey.TypedMap;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Set;

public class PartitionedAnnotationCollection<S> implements AnnotationCollection<S>, Serializable {
  /**
   * Kept so removeAll can rebuild the bucket array at its first size, which discards any growth.
   */
  private final int expectedAnnotationSize;
  private static final long serialVersionUID = -4179472759955547088L;

  public PartitionedAnnotationCollection(int expectedAnnotationSize) {
    this.expectedAnnotationSize = expectedAnnotationSize;
    initializeSpans();
  }

  private void initializeSpans() {
    // Sized from the expected count, not from offsets: an expected count of 10 gives 10/15+1 = 1
    // bucket, and insertAnnotation grows the array when needed.
    spans = new IntArrayList[expectedAnnotationSize / SPAN_SIZE + 1];
    for(int i=0;i<spans.length;i++) {
      spans[i] = new IntArrayList(10);
    }

  }

  /**
   * Reads the live list on demand, so annotations added during iteration are seen, and each
   * iterator call starts again at position 0.
   */
  private abstract class AbstractAnnotationFilterIterator implements Iterator<Annotation<S>> {

    int idx = 0;

    public boolean hasNext() {
      // hasNext moves idx forward to the next match; next calls it first.
      if (annotations.size() == 0) {
        return false;
      }
      // Skips non-matching entries by moving idx, so calling hasNext again without next returns
      // the same match.
      while (annotations.size() != idx) {
        if (filter(annotations.get(idx))) {
          return true;
        }
        idx++;
      }
      return false;
    }

    public Annotation<S> next() {
      if (!hasNext()) {
        throw new NoSuchElementException();
      }
      Annotation<S> annotation = annotations.get(idx);
      idx++;
      return annotation;
    }

    public abstract boolean filter(Annotation<S> annotation);

    public void remove() {
      // Removal through the iterator is not supported and always throws.
      throw new RuntimeException("Not implemented");
    }
  }
  /**
   * A position in this list is what the buckets store, so entries must never be reordered or
   * removed one at a time.
   */
  private final List<Annotation<S>> annotations = new ArrayList<Annotation<S>>();
  private IntArrayList spans[] = null;
  /**
   * Bucket width in offsets: offset 20 falls in bucket 20/15 = 1.
   */
  private static int SPAN_SIZE = 15;

  private void insertAnnotation(Annotation annotation, int index) {
    int start_span = annotation.getStart() / SPAN_SIZE;
    // Registers the annotation one bucket past its end bucket: for (20,40) the start bucket is 1
    // and this gives 40/15+1 = 3, so buckets 1, 2 and 3 all get the position.
    int end_span = annotation.getEnd() / SPAN_SIZE + 1;
    // The index grows when an annotation lies beyond the sized range.
    if (end_span >= spans.length) {
      int oldLength = spans.length;
      // Grows to end_span+1 so end_span is a valid index; with 1 bucket and end_span 3 the array
      // becomes 4 long and buckets 1 to 3 are filled with new lists.
      spans = Arrays.copyOf(spans, end_span + 1);
      for (int i = oldLength; i < spans.length; i++) {
        spans[i] = new IntArrayList(10);
      }
    }
    for (int i = start_span; i <= end_span && i < spans.length; i++) {
      spans[i].add(index);
    }

  }

  public DefaultAnnotation<S> add(int start, int end, TypedKey<S, String> type, TypedMap<S> features) {
    DefaultAnnotation<S> annotation = new DefaultAnnotation<S>(type, start, end, features);
    // Taken before the append, so it equals the new element's position in the list.
    int index = annotations.size();
    annotations.add(annotation);
    insertAnnotation(annotation, index);
    return annotation;
  }

  public Iterable<Annotation<S>> getAll() {
    // Returns the backing list itself, so it reflects later adds and removeAll.
    return annotations;
  }

  public Iterable<Annotation<S>> get(final TypedKey<S, String> type) {
    return new Iterable<Annotation<S>>() {
      public Iterator<Annotation<S>> iterator() {
        return new AbstractAnnotationFilterIterator() {
          public boolean filter(Annotation<S> annotation) {
            // Matches by equals on the type key, so every key equal to the given one counts.
            return annotation.getType().equals(type);
          }
        };
      }
    };
  }

  public Iterable<Annotation<S>> getContained(int start, int stop, TypedKey<S, String>... type) {
    // With no types, or a null array, the set stays empty and the type test below lets every type
    // through.
    Set<TypedKey<S, String>> types = new HashSet<TypedKey<S, String>>((type != null ? type.length : 0));
    if (type != null) {
      for (TypedKey<S, String> t : type) {
        types.add(t);
      }
    }

    int start_span = start / SPAN_SIZE;
    // Visits buckets start/15 up to stop/15, with the upper one included because the loop bound is
    // exclusive: for (30,44) only bucket 2 is read.
    int end_span = stop / SPAN_SIZE + 1;
    ArrayList<Annotation<S>> annotations = new ArrayList<Annotation<S>>();
    // An annotation is listed in several buckets, so this set drops repeats. DefaultAnnotation
    // does not override equals or hashCode, so two annotations are repeats only when they are the
    // same object.
    HashSet<Annotation<S>> annotation_set = new HashSet<Annotation<S>>();
    for (int span = start_span; span < end_span && span < spans.length; span++) {
      for (int idx = 0; idx < spans[span].size; idx++) {
        Annotation<S> annotation = this.annotations.get(spans[span].values[idx]);
        if (!annotation_set.contains(annotation) &&
            (types.contains(annotation.getType()) || types.size() == 0) &&
            isContainedAnnotation(start, stop, annotation)
          ) {
          annotations.add(annotation);
          annotation_set.add(annotation);
        }
      }
    }
    // Results follow bucket order and then insertion order within a bucket, in a new list on each
    // call.
    return annotations;
  }

  public Iterable<Annotation<S>> get(int start, int stop, TypedKey<S, String>... type) {
    Set<TypedKey<S, String>> types = new HashSet<TypedKey<S, String>>((type != null ? type.length : 0));
    if (type != null) {
      for (TypedKey<S, String> t : type) {
        types.add(t);
      }
    }

    int start_span = start / SPAN_SIZE;
    // Same bucket walk as getContained: for (30,44) only bucket 2 is read, which still holds
    // (20,40) because that annotation was registered in buckets 1 to 3.
    int end_span = stop / SPAN_SIZE + 1;
    ArrayList<Annotation<S>> annotations = new ArrayList<Annotation<S>>();
    HashSet<Annotation<S>> annotation_set = new HashSet<Annotation<S>>();
    for (int span = start_span; span < end_span && span < spans.length; span++) {
      for (int idx = 0; idx < spans[span].size; idx++) {
        Annotation<S> annotation = this.annotations.get(spans[span].values[idx]);
        if (!annotation_set.contains(annotation) &&
            (types.contains(annotation.getType()) || types.size() == 0) &&
            isOverlappingAnnotation(start, stop, annotation)
          ) {
          annotations.add(annotation);
          annotation_set.add(annotation);
        }
      }
    }
    return annotations;
  }

  public boolean remove(Annotation<S> annotation) {
    // Always throws, because removing one entry would shift the list positions that the buckets
    // hold.
    throw new IllegalStateException("remove is not allowed with this manager: " + getClass().getSimpleName());
  }

  public void removeAll() {
    annotations.clear();
    // Resets the buckets to the size taken from the expected count, matching the now empty list.
    initializeSpans();
  }

  public boolean isContainedAnnotation(int start, int stop, Annotation<S> annotation) {
    // Needs the whole span inside the range and the start before stop: (0,10) is inside (0,10),
    // but the empty annotation (10,10) is not.
    if(
      (annotation.getStart() >= start && annotation.getEnd() <= stop)
      && annotation.getStart() < stop
      ) {
      return true;
    }
    return false;
  }

  public boolean isOverlappingAnnotation(int start, int stop, Annotation<S> annotation) {
    // Four cases: inside the range, covering it, crossing its start, or crossing its stop.
    // Touching does not count: (5,10) against (10,20) fails every case.
    if(
      (annotation.getStart() >= start && annotation.getEnd() <= stop) ||
      (annotation.getStart() < start  && annotation.getEnd() > stop) ||
      (annotation.getStart() < start  && annotation.getEnd() <= stop && annotation.getEnd() > start) ||
      (annotation.getStart() >= start &&  annotation.getEnd() > stop && annotation.getStart() < stop)
      ) {
      return true;
    }
    return false;
  }

  /**
   * Growable int array with its fields read directly by the range queries; only the first size
   * entries of values are valid.
   */
  private static final class IntArrayList implements Serializable {
    private static final long serialVersionUID = -4620755046489269687L;
    int[] values;
    int size;

    public IntArrayList(int initialSize) {
      values = new int[initialSize];

    }

    void add(int value) {
      // Doubles the capacity when full, so 10 slots become 20 on the eleventh add.
      if (values.length <= size) {
        int[] v = new int[values.length * 2];
        System.arraycopy(values, 0, v, 0, values.length);
        values = v;
      }
      values[size++] = value;
    }
  }

}
