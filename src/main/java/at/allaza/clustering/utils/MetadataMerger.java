package at.allaza.clustering.utils;

import at.allaza.clustering.ClusterMetadata;

import java.util.List;

/**
 * Combines the metadata of clusters being merged into the metadata of the merged cluster.
 */
public interface MetadataMerger<M extends ClusterMetadata> {

	/**
	 * Takes a list, so more than two clusters can be merged at once.
	 */
	M merge(List<M> metadata);
}
