/*
 * Builds dense vectors, either with a given dimension count or from an existing base vector.
 */
package at.allaza.clustering.kmeans.seedselection;

import at.allaza.vectorization.Vector;
import at.allaza.vectorization.vectors.DenseVector;

/**
 * VectorFactory for DenseVectors.
 *
 *
 */
public class DenseVectorFactory implements VectorFactory {

    @Override
    public Vector newVector(int capacityHint) {
        return new DenseVector(capacityHint);
    }

    @Override
    public Vector newVector(Vector base) {
        // Builds the new dense vector from the base vector's contents.
        return new DenseVector(base);
    }
}
