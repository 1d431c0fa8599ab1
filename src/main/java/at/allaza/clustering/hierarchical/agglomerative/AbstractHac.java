/*
 * Holds the stopping rules, distance function and linkage that subclasses read when they implement
 * cluster. The listener is only stored and handed back here.
 */
package at.allaza.clustering.hierarchical.agglomerative;

import at.allaza.clustering.HierarchicalClusterer;
import at.allaza.clustering.events.ClustererListener;
import at.allaza.featureengineering.InstanceSet;
import at.allaza.featureengineering.functions.DistanceFunction;

/**
 * Settings shared by the agglomerative clusterers: merging stops once numClusters clusters are
 * left or the closest clusters are at least distanceThreshold apart.
 */
public abstract class AbstractHac<I> implements HierarchicalClusterer<I, InstanceSet<? extends I>, HacMetadata> {

	/**
	 * InMemoryHac treats values below 1 as 1, so merging always stops with at least one cluster.
	 */
	protected final int numClusters;

	/**
	 * A merge happens only while the closest distance is strictly below this, so equal distances
	 * stop merging.
	 */
	protected final double distanceThreshold;

	protected final DistanceFunction<I> distanceFunction;

	/**
	 * Gives a merged cluster's distances from those of its two parts.
	 */
	protected final ClusterSimilarity linkage;

	private ClustererListener<? super HacMetadata> listener;

	protected AbstractHac(final int numClusters, final double distanceThreshold,
			final DistanceFunction<I> distanceFunction, final ClusterSimilarity linkage) {
		this.numClusters = numClusters;
		this.distanceThreshold = distanceThreshold;
		this.distanceFunction = distanceFunction;
		this.linkage = linkage;
	}

	@Override
	public void setClustererListener(final ClustererListener<? super HacMetadata> listener) {
		this.listener = listener;
	}

	@Override
	public ClustererListener<? super HacMetadata> getClustererListener() {
		return this.listener;
	}
}
