/*
 * Plugs a similarity function into the online k-means driver, where higher values mean closer. The
 * search starts at -1, and isMoreRelated prefers the larger score. Each assigned instance is added
 * to its centroid, weighted by the learning rate, and the centroid is then scaled back to unit
 * length.
 */
package at.allaza.clustering.kmeans.streaming;

import at.allaza.clustering.Cluster;
import at.allaza.clustering.kmeans.seedselection.SeedSelector;
import at.allaza.featureengineering.functions.SimilarityFunction;
import at.allaza.vectorization.Vector;

public class OnlineSphericalKMeans extends AbstractOnlineKMeans<OnlineKMeansMetadata, SimilarityFunction<Vector>> {

    private final MultiplyAddProcedure proc = new MultiplyAddProcedure();

    public OnlineSphericalKMeans(int numClusters, int iterations, SimilarityFunction<Vector> relatednessFunction,
                                 double learningRate) {
        super(numClusters, iterations, relatednessFunction, learningRate);
    }

    public OnlineSphericalKMeans(int numClusters, int iterations, SimilarityFunction<Vector> relatednessFunction,
                                 double learningRate, SeedSelector seedSelector) {
        super(numClusters, iterations, relatednessFunction, learningRate, seedSelector);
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
    protected void updateCentroid(Vector centroid, Vector instance, Cluster<OnlineKMeansMetadata> cluster) {
        // No shrinking step comes before the add. For example, unit centroid (1,0), instance (0,1)
        // and rate 0.5 give (1,0.5), which is rescaled to about (0.894, 0.447).
        proc.setOther(centroid);
        proc.setScale(learningRate);
        instance.forEachComponent(proc);

        double len = centroid.getLNorm(2);
        // A sum of zero length is left unchanged, which avoids dividing by zero.
        if (len == 0) return;   //  Just in case...
        centroid.scale(1 / len);
    }

    @Override
    protected OnlineKMeansMetadata createMetadata(Vector centroid) {
        return new OnlineKMeansMetadata(centroid);
    }
}
