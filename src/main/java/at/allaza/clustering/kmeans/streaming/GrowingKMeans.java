/*
 * Plugs a distance function into the growing k-means driver, where lower values mean closer. The
 * search starts at infinity, zero is the best possible score, and isMoreRelated prefers the
 * smaller value. Each assigned instance pulls its centroid toward itself by the learning rate,
 * through one multiply-add procedure that is reused on every call.
 */
package at.allaza.clustering.kmeans.streaming;

import at.allaza.clustering.Cluster;
import at.allaza.clustering.kmeans.seedselection.SeedSelector;
import at.allaza.featureengineering.functions.DistanceFunction;
import at.allaza.vectorization.Vector;

public class GrowingKMeans extends AbstractGrowingKMeans<GrowingKMeansMetadata, DistanceFunction<Vector>> {

    private final MultiplyAddProcedure proc = new MultiplyAddProcedure();

    public GrowingKMeans(int numClusters, int iterations, DistanceFunction<Vector> distanceFunction, double learningRate) {
        super(numClusters, iterations, distanceFunction, learningRate);
    }

    public GrowingKMeans(int numClusters, int iterations, DistanceFunction<Vector> distanceFunction, double learningRate,
                         SeedSelector seedSelector) {
        super(numClusters, iterations, distanceFunction, learningRate, seedSelector);
    }

    @Override
    protected double getMinimalRelatedness() {
        return Double.POSITIVE_INFINITY;
    }

    @Override
    protected double getMaximalRelatedness() {
        return 0;
    }

    @Override
    protected boolean isMoreRelated(double relatedness, double otherRelatedness) {
        return relatedness < otherRelatedness;
    }

    @Override
    protected void updateCentroid(Vector centroid, Vector instance, Cluster<GrowingKMeansMetadata> cluster) {
        // The centroid becomes (1 - rate) * centroid + rate * instance, computed in place. For
        // example, rate 0.1, centroid 10 and instance 20 give 9 + 2 = 11. Scaling must come first,
        // or the instance's share would shrink as well.
        centroid.scale(1 - learningRate);
        proc.setOther(centroid);
        proc.setScale(learningRate);
        instance.forEachComponent(proc);
    }

    @Override
    protected GrowingKMeansMetadata createMetadata(Vector centroid) {
        return new GrowingKMeansMetadata(centroid);
    }


}
