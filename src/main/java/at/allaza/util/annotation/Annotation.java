/*
 * Describes one typed span, its start and end offsets, and a map of typed features that can be
 * read, set and listed.
 */
package at.allaza.util.annotation;

import at.allaza.util.typedkey.TypedKey;
import at.allaza.util.typedkey.TypedMap;

import java.io.Serializable;
import java.util.Iterator;

public interface Annotation<S> extends Serializable {

  public TypedKey<S, String> getType();

  public int getStart();

  public int getEnd();

  public <T extends Serializable> T getFeature(TypedKey<S, T> key);

  public <T extends Serializable> void setFeature(TypedKey<S, T> key, T value);

  public Iterator<TypedKey<S, ? extends Serializable>> getFeatureKeys();

  public TypedMap<S> getFeatures();
}
