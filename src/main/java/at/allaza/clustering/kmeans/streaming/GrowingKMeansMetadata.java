/*
 * Holds one cluster's centroid vector for the growing k-means variants. It also has mutable slots
 * for the farthest instance, its distance and a dispersion value, which stay at zero or null until
 * they are set.
 */
package at.allaza.clustering.kmeans.streaming;

import at.allaza.clustering.metadata.CentroidMetadata;
import at.allaza.vectorization.Vector;

public class GrowingKMeansMetadata implements CentroidMetadata {

    protected final Vector centroid;
    /**
     * Starts at 0.0 while farthestInstance starts at null. Nothing here keeps the two in step, so
     * a caller that sets one should set the other.
     */
    protected double farthestDistance;
    protected Vector farthestInstance;
    protected double dispersion;

    public GrowingKMeansMetadata(Vector centroid) {
        this.centroid = centroid;
    }

    public Vector getCentroid() {
        return centroid;
    }

    public double getFarthestDistance() {
        return farthestDistance;
    }

    public void setFarthestDistance(double farthestDistance) {
        this.farthestDistance = farthestDistance;
    }

    public Vector getFarthestInstance() {
        return farthestInstance;
    }

    public void setFarthestInstance(Vector farthestInstance) {
        this.farthestInstance = farthestInstance;
    }

    public double getDispersion() {
        return dispersion;
    }

    public void setDispersion(double dispersion) {
        this.dispersion = dispersion;
    }
}
