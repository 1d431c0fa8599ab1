package at.allaza.clustering;

import at.allaza.featureengineering.InstanceSet;

/**
 * Marker for clusterers that return trees of clusters.
 */
public interface HierarchicalClusterer<I, S extends InstanceSet<? extends I>, M extends ClusterMetadata> extends
		Clusterer<I, S, M> {
}
