/*
 * Runs the clusterer once on the given instance set and stores the resulting cluster, tagged with
 * the parent's metadata, under this task's fixed result id. It never returns follow-up tasks. In
 * fault-tolerant mode a failed clustering is not propagated but replaced by one flat cluster of
 * all instance ids; this includes a result with only empty clusters.
 */
package at.allaza.clustering.hierarchical.divisive.execution;

import at.allaza.clustering.Cluster;
import at.allaza.clustering.ClusterMetadata;
import at.allaza.clustering.Clusterer;
import at.allaza.clustering.Clustering;
import at.allaza.clustering.ClusteringException;
import at.allaza.featureengineering.InstanceSet;
import at.allaza.featureengineering.InstanceSetException;

import gnu.trove.map.TIntObjectMap;

import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class DefaultClusteringTask<I, S extends InstanceSet<? extends I>, M extends ClusterMetadata> extends
		ClusteringTask<I, S, M> {

	private final Clusterer<I, S, M> clusterer;
	private final M parentMetadata;
	private final int resultId;

	public DefaultClusteringTask(Clusterer<I, S, M> clusterer, M parentMetadata, int resultId) {
		super();
		this.clusterer = clusterer;
		this.parentMetadata = parentMetadata;
		this.resultId = resultId;
	}

	@Override
	public List<ClusteringTask<I, S, M>> cluster(S instanceSet, TIntObjectMap<Cluster<M>> results,
			AtomicInteger nextResultId, boolean faultTolerant)
			throws ClusteringException {
		if (faultTolerant) {
			Cluster<M> cluster;
			try {
				cluster = performClustering(instanceSet);

				synchronized (results) {
					// Writes to the shared map are synchronized on the map itself, the same lock
					// the hierarchical tasks use for it.
					results.put(resultId, cluster);
				}
			} catch (ClusteringException e) {
				// The fallback has no children and keeps every instance of the set. Only a failure
				// reading the instance ids still escapes, rewrapped as a ClusteringException.
				System.err.println("WARNING: Error performing clustering: " + e.getMessage());

				try {
					cluster = new Cluster<>(new HashSet<String>(instanceSet.getInstanceIds()));
					cluster.setMetadata(this.parentMetadata);

					synchronized (results) {
						results.put(resultId, cluster);
					}
				} catch (InstanceSetException instanceSetException) {
					throw new ClusteringException(instanceSetException);
				}

			}
		} else {
			Cluster<M> cluster = performClustering(instanceSet);

			synchronized (results) {
				results.put(resultId, cluster);
			}
		}

		return Collections.emptyList();
	}

	@Override
	public Clusterer<I, S, M> getClusterer() {
		return this.clusterer;
	}

	@Override
	public int getResultId() {
		return this.resultId;
	}

	@Override
	public String toString() {
		return "[default] (" + getResultId() + ")";
	}

	/**
	 * Empty leaf children are dropped; a single remaining child stands in for the whole result
	 * instead of being wrapped in a one-child parent, and none left is a ClusteringException.
	 */
	private Cluster<M> performClustering(S instanceSet) throws ClusteringException {
		Cluster<M> cluster;
		Clustering<M> clustering = this.clusterer.cluster(instanceSet);
		List<Cluster<M>> children = clustering.getClusters();
		// Empty leaves are removed in place through the iterator, so the list from getClusters()
		// is changed and must support removal. Example: [A with 3 ids, empty leaf, B with 5 ids]
		// becomes [A, B] under a new parent, while [A, empty leaf] yields A itself.
		Iterator<Cluster<M>> iterator = children.iterator();
		while(iterator.hasNext()) {
			Cluster<M> child = iterator.next();
			if (child.isLeaf() && child.getInstanceIds().isEmpty()) {
				iterator.remove();
			}
		}
		
		if (children.isEmpty()) {
			// Every child was empty: reported as a failed clustering, so fault-tolerant mode falls
			// back to one flat cluster.
			throw new ClusteringException("Clusterer returned only empty clusters");
		} else if (children.size() < 2) {
			cluster = children.get(0);
		} else {
			cluster = new Cluster<M>();
			cluster.setChildren(children);
		}

		// For a single surviving child, this replaces the child's own metadata with the parent's.
		cluster.setMetadata(this.parentMetadata);
		return cluster;
	}

}
