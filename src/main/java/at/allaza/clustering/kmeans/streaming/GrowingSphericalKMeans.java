/*
 * Plugs a similarity function into the growing k-means driver, where higher values mean closer.
 * Scores run from -1 to 1, and isMoreRelated prefers the larger one. Each assigned instance is
 * added to its centroid, weighted by the learning rate, and the sum is then rescaled to unit
 * length.
 */
package at.allaza.clustering.kmeans.streaming;

import at.allaza.clustering.Cluster;
import at.allaza.clustering.kmeans.seedselection.SeedSelector;
import at.allaza.featureengineering.functions.SimilarityFunction;
import at.allaza.vectorization.Vector;

public class GrowingSphericalKMeans extends AbstractGrowingKMeans<GrowingKMeansMetadata, SimilarityFunction<Vector>> {

    private final MultiplyAddProcedure proc = new MultiplyAddProcedure();

    public GrowingSphericalKMeans(int numClusters, int iterations, SimilarityFunction<Vector> similarityFunction, double learningRate) {
        super(numClusters, iterations, similarityFunction, learningRate);
    }

    public GrowingSphericalKMeans(int numClusters, int iterations, SimilarityFunction<Vector> similarityFunction,
                                  double learningRate, SeedSelector seedSelector) {
        super(numClusters, iterations, similarityFunction, learningRate, seedSelector);
    }

    @Override
    protected double getMinimalRelatedness() {
        return -1;
    }

    @Override
    protected boolean isMoreRelated(double relatedness, double otherRelatedness) {
        return relatedness > otherRelatedness;
    }

    @Override
    protected GrowingKMeansMetadata createMetadata(Vector centroid) {
        return new GrowingKMeansMetadata(centroid);
    }

    @Override
    protected double getMaximalRelatedness() {
        return 1;
    }

    @Override
    protected void updateCentroid(Vector centroid, Vector instance, Cluster<GrowingKMeansMetadata> cluster) {
        // Unlike the distance variant, the centroid is not shrunk first. For example, centroid
        // (1,0), instance (0,1) and rate 1 give (1,1), which is rescaled to about (0.707, 0.707).
        proc.setOther(centroid);
        proc.setScale(learningRate);
        instance.forEachComponent(proc);
        double len = centroid.getLNorm(2);
        // If the sum comes out as the zero vector, it is left as is instead of being divided by
        // zero.
        if (len == 0) return;   //  Just in case...
        centroid.scale(1 / len);
    }

}
