/*
 * Runs a wrapped task on the subset of the given instance set holding only the stored instance
 * ids. It shares the same results map, id counter and flag, and reports the wrapped task's result
 * id and clusterer.
 */
package at.allaza.clustering.hierarchical.divisive.execution;

import at.allaza.clustering.Cluster;
import at.allaza.clustering.ClusterMetadata;
import at.allaza.clustering.Clusterer;
import at.allaza.clustering.ClusteringException;
import at.allaza.featureengineering.InstanceSet;

import gnu.trove.map.TIntObjectMap;

import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

public class SubsetClusteringTask<I, S extends InstanceSet<? extends I>, M extends ClusterMetadata> extends
		ClusteringTask<I, S, M> {

	private final ClusteringTask<I, S, M> baseTask;

	private final Set<String> instanceIds;

	public SubsetClusteringTask(ClusteringTask<I, S, M> baseTask, Set<String> instanceIds) {
		this.baseTask = baseTask;
		this.instanceIds = instanceIds;
	}

	@Override
	public List<ClusteringTask<I, S, M>> cluster(S instanceSet, TIntObjectMap<Cluster<M>> results,
			AtomicInteger nextResultId, boolean faultTolerant)
			throws ClusteringException {
		// Follow-ups are returned without this wrapper, so they later get the full set. Tasks
		// built for children carry their own subset wrapper.
		InstanceSet<? extends I> subset = instanceSet.subset(this.instanceIds);

		// the subset is not typed as S, so the call goes through the raw type
		return ((ClusteringTask) baseTask).cluster(subset, results, nextResultId, faultTolerant);
	}

	@Override
	public int getResultId() {
		return this.baseTask.getResultId();
	}

	@Override
	public String toString() {
		return "[subset] (" + getResultId() + ") -> " + this.baseTask.toString();
	}

	@Override
	public Clusterer<I, S, M> getClusterer() {
		return this.baseTask.getClusterer();
	}

}
