package at.allaza.clustering.kmeans.seedselection;

import at.allaza.featureengineering.Instance;
import at.allaza.vectorization.Vector;

import java.util.ArrayList;
import java.util.List;

/**
 * SeedSelector which selects the centroids based on
 * the given vectors.
 *
 *
 */
public class VectorSeedSelector extends SeedSelector {

    private final List<Vector> vectors;

    /**
     * Creates a new seed-selector using a given vectors.
     *
     * @param vectors       Vectors to be used as the centroid.
     * @param vectorFactory The vector factory.
     */
    public VectorSeedSelector(List<Vector> vectors, VectorFactory vectorFactory) {
        super(vectorFactory);
        this.vectors = vectors;
    }

    /**
     * Creates a new seed-selector using a given vectors.
     *
     * @param vectors Vectors to be used as the centroid.
     */
    public VectorSeedSelector(List<Vector> vectors) {
        this(vectors, new DenseVectorFactory());
    }

    @Override
    public List<Vector> selectSeeds(List<Instance<? extends Vector>> instances, int k, VectorFactory factory) {
        // The given vectors are copied through the factory, in list order; the instances are
        // ignored.
        if (k != vectors.size()) throw new IllegalArgumentException("k does not match number of provided vectors");

        final List<Vector> centroids = new ArrayList<Vector>();
        for (Vector vector : vectors) centroids.add(factory.newVector(vector));

        return centroids;
    }
}
