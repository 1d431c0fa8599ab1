package at.allaza.vectorization;

import at.allaza.featureengineering.lookup.ModifiableFeatureLookup;

/**
 * @param <T> The vectorized object class
 */
public interface Vectorizer<T> {

    /**
     * Builds a vector for the object, using the lookup to map feature names to component indices.
     */
    Vector vectorize(T object, ModifiableFeatureLookup lookup);
}
