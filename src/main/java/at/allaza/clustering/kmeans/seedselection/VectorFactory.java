package at.allaza.clustering.kmeans.seedselection;

import at.allaza.vectorization.Vector;

/**
 * Creates new {@link at.allaza.vectorization.Vector}s.
 * All newly created vectors are write-compatible with each other, and with the vector they are based upon.
 */
public interface VectorFactory {

    /**
     * Creates a new vector who is write-compatible with at least all existing vectors created by this factory.
     *
     * @param capacityHint The number of dimensions.
     * @return A new vector.
     */
    Vector newVector(int capacityHint);

    /**
     * Creates a new vector who is write-compatible with at least the given base vector.
     *
     * @param base Base vector.
     * @return The new vector.
     */
    Vector newVector(Vector base);
}
