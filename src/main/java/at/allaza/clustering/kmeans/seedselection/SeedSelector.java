package at.allaza.clustering.kmeans.seedselection;

import at.allaza.featureengineering.Instance;
import at.allaza.vectorization.Vector;

import java.util.List;

/**
 * Seed selector.
 * Selects the initial centroids for the k-means algorithm among a given set of vectors.
 *
 *
 */
public abstract class SeedSelector {
    /**
     * Default factory used by the two-argument selectSeeds.
     */
    private VectorFactory vectorFactory;

    /**
     * Constructor.
     *
     * @param vectorFactory Vector-factory.
     */
    public SeedSelector(VectorFactory vectorFactory) {
        this.vectorFactory = vectorFactory;

    }

    /**
     * Selects k centroids from a given set of vectors.
     *
     * @param instances List of instances.
     * @param k         Number of centroids.
     * @return Selected centroids.
     */
    public List<Vector> selectSeeds(List<Instance<? extends Vector>> instances, int k) {
        // Delegates with the factory given at construction.
        return selectSeeds(instances, k, vectorFactory);
    }

    /**
     * Selects k centroids from a given set of vectors.
     *
     * @param instances     List of instances.
     * @param k             Number of centroids.
     * @param vectorFactory Vector-factory.
     * @return Selected centroids.
     */
    public abstract List<Vector> selectSeeds(List<Instance<? extends Vector>> instances, int k, VectorFactory vectorFactory);
}
