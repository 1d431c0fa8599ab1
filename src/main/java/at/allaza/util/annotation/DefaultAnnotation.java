/*
 * Stores one annotation's type, fixed offsets and an optional feature map. The map is created on
 * the first setFeature call when none was given.
 */
package at.allaza.util.annotation;

import at.allaza.util.typedkey.TypedKey;
import at.allaza.util.typedkey.TypedMap;

import java.io.Serializable;
import java.util.Collections;
import java.util.Iterator;

public class DefaultAnnotation<S> implements Annotation<S> {
  private static final long serialVersionUID = -5815557298061432615L;
  private TypedKey<S,String> type;
  private final int start;
  private final int end;
  /**
   * Stays null until features are passed in or set, and getters treat null as having no features.
   */
  private TypedMap<S> features;

  public DefaultAnnotation(TypedKey<S,String> type, int start, int end) {
    if(type == null)
      throw new IllegalArgumentException("Argument 'type' must not be null.");
    this.type = type;
    this.start = start;
    this.end = end;
  }

  public DefaultAnnotation(TypedKey<S,String> type, int start, int end, TypedMap<S> features) {
    if(type == null)
      throw new IllegalArgumentException("Argument 'type' must not be null.");
    this.type = type;
    this.start = start;
    this.end = end;
    // Keeps the caller's map itself, not a copy, so a later setFeature writes into that same map.
    this.features = features;
  }

  public TypedKey<S,String> getType() {
    return type;
  }

  public int getStart() {
    return start;
  }

  public int getEnd() {
    return end;
  }

  public <T extends Serializable> T getFeature(TypedKey<S, T> key) {
    if(features == null)
      return null;
    return features.get(key);
  }

  public <T extends Serializable> void setFeature(TypedKey<S,T> key, T value) {
    // The three-argument constructor leaves the map null, so it is created here before the first
    // put.
    if(features == null)
      features = new TypedMap<S>();
    features.put(key, value);
  }

  public Iterator<TypedKey<S,?extends Serializable>> getFeatureKeys() {
    if(features == null)
      return Collections.<TypedKey<S,?extends Serializable>>emptySet().iterator();
    return ((TypedMap)features).keySet(null).iterator();
  }

  public TypedMap<S> getFeatures() {
    // Returns null when no feature was ever set, and otherwise returns the map passed through
    // TypedMap.unmodifiableMap.
    return (features != null ? TypedMap.unmodifiableMap(features) : null);
  }
}
