/*
 * Keeps a running estimate of the centroid's Euclidean length, stored as a squared sum and as its
 * root. normalize rescales the centroid to unit length and resets both estimates from it.
 */
package at.allaza.clustering.kmeans.streaming;

import at.allaza.vectorization.Vector;

public class EfficientOnlineSphericalKMeansMetadata extends OnlineKMeansMetadata {

    private double squaredNormEstimate;
    private double normEstimate;

    public EfficientOnlineSphericalKMeansMetadata(Vector centroid) {
        super(centroid);
        normEstimate = centroid.getLNorm(2);
        squaredNormEstimate = normEstimate * normEstimate;
    }

    public double getNormEstimate() {
        return normEstimate;
    }

    /**
     * This only changes the squared sum. getNormEstimate keeps returning the old root until
     * updateNormEstimate is called.
     */
    public void updateSquaredNormEstimate(double value) {
        squaredNormEstimate += value;
    }

    public void updateNormEstimate() {
        normEstimate = Math.sqrt(squaredNormEstimate);
    }

    public void normalize() {
        centroid.scale(1 / centroid.getLNorm(2));
        normEstimate = centroid.getLNorm(2);
        squaredNormEstimate = normEstimate * normEstimate;
    }

}
