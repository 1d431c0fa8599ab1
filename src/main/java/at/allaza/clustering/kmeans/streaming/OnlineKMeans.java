/*
 * Plugs a distance function into the online k-means driver, where lower values mean closer. The
 * nearest-centroid search starts from positive infinity, and isMoreRelated prefers the smaller
 * value. Each assigned instance moves its centroid toward itself by the learning rate, through a
 * multiply-add procedure that is reused across calls.
 */
package at.allaza.clustering.kmeans.streaming;

import at.allaza.clustering.Cluster;
import at.allaza.clustering.kmeans.seedselection.SeedSelector;
import at.allaza.featureengineering.functions.DistanceFunction;
import at.allaza.vectorization.Vector;

public class OnlineKMeans extends AbstractOnlineKMeans<OnlineKMeansMetadata, DistanceFunction<Vector>> {

    private final MultiplyAddProcedure proc = new MultiplyAddProcedure();

    public OnlineKMeans(int numClusters, int iterations, DistanceFunction<Vector> relatednessFunction, double learningRate) {
        super(numClusters, iterations, relatednessFunction, learningRate);
    }

    public OnlineKMeans(int numClusters, int iterations, DistanceFunction<Vector> relatednessFunction, double learningRate,
                        SeedSelector seedSelector) {
        super(numClusters, iterations, relatednessFunction, learningRate, seedSelector);
    }

    @Override
    protected double getMinimalRelatedness() {
        return Double.POSITIVE_INFINITY;
    }

    @Override
    protected boolean isMoreRelated(double relatedness, double otherRelatedness) {
        return relatedness < otherRelatedness;
    }

    @Override
    protected void updateCentroid(Vector centroid, Vector instance, Cluster<OnlineKMeansMetadata> cluster) {
        // Computes (1 - rate) * centroid + rate * instance in place. For example, rate 0.5,
        // centroid (0,4) and instance (2,0) give (1,2). Scaling before the add keeps the
        // instance's share at exactly the rate.
        centroid.scale(1 - learningRate);
        proc.setOther(centroid);
        proc.setScale(learningRate);
        instance.forEachComponent(proc);
    }

    @Override
    protected OnlineKMeansMetadata createMetadata(Vector centroid) {
        return new OnlineKMeansMetadata(centroid);
    }

}
