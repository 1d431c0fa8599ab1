package at.allaza.clustering;

import at.allaza.featureengineering.InstanceSet;

/**
 * Marker for clusterers whose clusters have no children.
 */
public interface FlatClusterer<I, S extends InstanceSet<? extends I>, M extends ClusterMetadata> extends
		Clusterer<I, S, M> {
}
