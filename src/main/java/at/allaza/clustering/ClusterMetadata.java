package at.allaza.clustering;

/**
 * Marker for the data a clusterer attaches to each cluster, such as a centroid.
 */
public interface ClusterMetadata {
}
