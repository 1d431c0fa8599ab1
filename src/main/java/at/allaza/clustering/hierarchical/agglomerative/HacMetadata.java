package at.allaza.clustering.hierarchical.agglomerative;

import at.allaza.clustering.ClusterMetadata;

/**
 * Metadata type of the clusters built by agglomerative clustering.
 */
public class HacMetadata implements ClusterMetadata {
}
