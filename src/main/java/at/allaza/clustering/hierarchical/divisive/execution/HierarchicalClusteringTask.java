/*
 * Splits recursively. The wrapped task runs first. When its result id is this level's parent id,
 * the parent cluster it stored is split: each child is either kept as final, or turned into a
 * nested task that re-clusters only that child's instances. resultIds lists every id this level
 * waits for, and the run that finds all of them present assembles the level's cluster under
 * resultId.
 */
package at.allaza.clustering.hierarchical.divisive.execution;

import at.allaza.clustering.Cluster;
import at.allaza.clustering.ClusterMetadata;
import at.allaza.clustering.Clusterer;
import at.allaza.clustering.ClusteringException;
import at.allaza.clustering.hierarchical.divisive.termination.TerminationCriterion;
import at.allaza.featureengineering.InstanceSet;

import gnu.trove.iterator.TIntIterator;
import gnu.trove.map.TIntObjectMap;
import gnu.trove.procedure.TIntProcedure;
import gnu.trove.set.TIntSet;
import gnu.trove.set.hash.TIntHashSet;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class HierarchicalClusteringTask<I, S extends InstanceSet<? extends I>, M extends ClusterMetadata> extends
		ClusteringTask<I, S, M> {

	private final ClusteringTask<I, S, M> baseTask;
	private final TerminationCriterion terminationCriterion;

	private final int resultId;
	private final TIntSet resultIds;
	private final int parentResultId;

	public HierarchicalClusteringTask(ClusteringTask<I, S, M> baseTask, TerminationCriterion terminationCriterion,
			int resultId, int parentResultId, TIntSet resultIds) {
		this.baseTask = baseTask;
		this.terminationCriterion = terminationCriterion;
		this.resultId = resultId;
		this.parentResultId = parentResultId;
		this.resultIds = resultIds;
	}

	@Override
	public List<ClusteringTask<I, S, M>> cluster(S instanceSet, TIntObjectMap<Cluster<M>> results,
			AtomicInteger nextResultId, boolean faultTolerant)
			throws ClusteringException {
		List<ClusteringTask<I, S, M>> pendingTasks;

		List<ClusteringTask<I, S, M>> subtasks;
		List<ClusteringTask<I, S, M>> basePendingTasks = baseTask.cluster(instanceSet, results, nextResultId,
				faultTolerant);

		// Only the run that produced the parent cluster splits it. A base with another id belongs
		// to a deeper level, so here it only has its follow-ups passed on and completion
		// rechecked.
		if (this.baseTask.getResultId() == this.parentResultId) {
			Cluster<M> parentCluster;
			synchronized (results) {
				parentCluster = results.get(parentResultId);
			}

			if (parentCluster.isLeaf()) {
				synchronized (results) {
					results.put(resultId, parentCluster);
				}

				subtasks = Collections.emptyList();
			} else {
				List<Cluster<M>> children = parentCluster.getChildren();

				// createChildTasks registers the child ids in resultIds before the completion
				// check below runs in this thread. This keeps the level from being assembled from
				// the parent alone while children are pending.
				subtasks = createChildTasks(results, nextResultId, children);
			}
		} else {
			subtasks = Collections.emptyList();
		}

		int taskCount = subtasks.size() + basePendingTasks.size();

		if (taskCount > 0) {
			pendingTasks = new ArrayList<ClusteringTask<I, S, M>>(taskCount);
			pendingTasks.addAll(subtasks);

			// Wrapping each follow-up with this level's ids reruns the completion check after it
			// finishes. A deep task sits inside one wrapper per ancestor level, so filling the
			// last missing id can assemble several levels in one call.
			for (ClusteringTask<I, S, M> task : basePendingTasks) {
				pendingTasks.add(new HierarchicalClusteringTask<I, S, M>(task, this.terminationCriterion, this.resultId,
						this.parentResultId, this.resultIds));
			}
		} else {
			pendingTasks = Collections.emptyList();
		}

		synchronized (results) {
			synchronized (resultIds) {
				// Both locks make the check, the removals and the put atomic. Removing the parent
				// id makes later checks fail, so a level is assembled once. Example: resultId 0,
				// parent 1, child 2 finished, child 3 nested give {1, 2, 3}. Once 3 appears, 1 to
				// 3 are removed and a cluster with children 2 and 3 is stored at 0.
				if (checkDependencies(results)) {
					Cluster<M> parentCluster = results.remove(parentResultId);

					List<Cluster<M>> clusters = collectResults(results);

					Cluster<M> cluster;

					if (clusters.isEmpty()) {
						cluster = parentCluster;
					} else {
						cluster = createCluster(clusters);
					}

					cluster.setMetadata(parentCluster.getMetadata());

					results.put(this.resultId, cluster);
				}
			}
		}

		return pendingTasks;
	}

	private Cluster<M> createCluster(List<Cluster<M>> clusters) {
		Cluster<M> cluster = new Cluster<>();

		cluster.setChildren(clusters);

		return cluster;
	}

	private boolean checkDependencies(TIntObjectMap<Cluster<M>> results) {
		TIntIterator iterator = resultIds.iterator();

		while (iterator.hasNext()) {
			if (!results.containsKey(iterator.next())) {
				return false;
			}
		}

		return true;
	}

	/**
	 * Children come in the hash set's iteration order, not the parent's child order.
	 */
	private List<Cluster<M>> collectResults(TIntObjectMap<Cluster<M>> results) {
		List<Cluster<M>> list = new ArrayList<>(resultIds.size());

		TIntIterator iterator = resultIds.iterator();
		while (iterator.hasNext()) {
			int resultId = iterator.next();

			if (resultId != parentResultId) {
				list.add(results.remove(resultId));
			}
		}

		return list;
	}

	private List<ClusteringTask<I, S, M>> createChildTasks(TIntObjectMap<Cluster<M>> results,
			AtomicInteger nextResultId, List<Cluster<M>> clusters) {
		List<ClusteringTask<I, S, M>> tasks = new ArrayList<>(clusters.size());

		for (Cluster<M> cluster : clusters) {
			int resultId = nextResultId.getAndIncrement();

			synchronized (resultIds) {
				resultIds.add(resultId);
			}

			if (this.terminationCriterion.isFinished(cluster)) {
				synchronized (results) {
					results.put(resultId, cluster);
				}
			} else {
				// A second id receives the raw clustering of the child's instances. The nested
				// task splits it and assembles the child's subtree under the child's id, which
				// this level waits for.
				int defaultResultId = nextResultId.getAndIncrement();
				TIntSet hierarchicalResultIds = new TIntHashSet();
				hierarchicalResultIds.add(defaultResultId);

				HierarchicalClusteringTask<I, S, M> hierarchicalTask = new HierarchicalClusteringTask<I, S, M>(new DefaultClusteringTask<I, S, M>(
						getClusterer(), cluster.getMetadata(), defaultResultId), this.terminationCriterion, resultId,
						defaultResultId, hierarchicalResultIds);

				SubsetClusteringTask<I, S, M> subsetTask = new SubsetClusteringTask<I, S, M>(hierarchicalTask,
						cluster.getInstanceIds());

				tasks.add(new HierarchicalClusteringTask<I, S, M>(subsetTask, this.terminationCriterion,
						this.resultId, this.parentResultId, this.resultIds));
			}
		}

		return tasks;
	}

	@Override
	public int getResultId() {
		return this.resultId;
	}

	@Override
	public String toString() {
		final StringBuffer buffer = new StringBuffer();
		buffer.append("[hierarchical] (").append(getResultId()).append(" [");
		// Example output: "[hierarchical] (0 [1, 2, 3]) -> " followed by the base's text. The
		// start flag suppresses the separator before the first id.
		resultIds.forEach(new TIntProcedure() {

			boolean start = true;

			@Override
			public boolean execute(int value) {
				if (start) {
					start = false;
				} else {
					buffer.append(", ");
				}
				buffer.append(value);

				return true;
			}
		});

		buffer.append("]) -> ").append(this.baseTask.toString());

		return buffer.toString();
	}

	@Override
	public Clusterer<I, S, M> getClusterer() {
		return this.baseTask.getClusterer();
	}
}
