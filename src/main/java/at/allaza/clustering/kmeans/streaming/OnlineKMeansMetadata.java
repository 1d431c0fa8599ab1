/*
 * Minimal cluster metadata for the online k-means variants; it holds only the centroid vector
 * given at construction.
 */
package at.allaza.clustering.kmeans.streaming;

import at.allaza.clustering.metadata.CentroidMetadata;
import at.allaza.vectorization.Vector;

public class OnlineKMeansMetadata implements CentroidMetadata {

    protected final Vector centroid;

    public OnlineKMeansMetadata(Vector centroid) {
        this.centroid = centroid;
    }

    public Vector getCentroid() {
        return centroid;
    }

}
