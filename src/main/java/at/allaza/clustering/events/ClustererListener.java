package at.allaza.clustering.events;

import at.allaza.clustering.ClusterMetadata;
import at.allaza.clustering.Clustering;

/**
 * Told by a clusterer after each completed iteration, with the current clustering.
 */
public interface ClustererListener<M extends ClusterMetadata> {

	/**
	 * Called once per completed iteration, not only at the end.
	 */
	void iterationComplete(Clustering<? extends M> clustering);
}
