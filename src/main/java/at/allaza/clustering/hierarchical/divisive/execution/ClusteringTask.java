/*
 * Base for one step of a divisive clustering run: cluster() writes its output into the shared
 * results map under an integer id, may take fresh ids from nextResultId, and returns the follow-up
 * tasks still to run.
 */
package at.allaza.clustering.hierarchical.divisive.execution;

import at.allaza.clustering.Cluster;
import at.allaza.clustering.ClusterMetadata;
import at.allaza.clustering.Clusterer;
import at.allaza.clustering.ClusteringException;
import at.allaza.featureengineering.InstanceSet;

import gnu.trove.map.TIntObjectMap;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class ClusteringTask<I, S extends InstanceSet<? extends I>, M extends ClusterMetadata> {

	public ClusteringTask() {
		super();
	}

	public abstract List<ClusteringTask<I, S, M>> cluster(S instanceSet, TIntObjectMap<Cluster<M>> results,
			AtomicInteger nextResultId, boolean faultTolerant)
			throws ClusteringException;

	public abstract int getResultId();

	public abstract Clusterer<I, S, M> getClusterer();
	


}
