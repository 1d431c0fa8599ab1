package at.allaza.clustering.metadata;

import at.allaza.clustering.ClusterMetadata;
import at.allaza.vectorization.Vector;

/**
 * Metadata for clusters that can be represented by one vector.
 */
public interface CentroidMetadata extends ClusterMetadata {

    /**
     * Returns the vector representation of the instance the metadata represents if available.
     *
     * @return a vector representation of the metadata
     */
    Vector getCentroid();

}
