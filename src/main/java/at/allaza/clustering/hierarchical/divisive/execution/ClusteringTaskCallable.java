/*
 * Runs clustering tasks on an executor so that the work fans out. Each call runs one task, then
 * submits every follow-up task it returns as a new callable that shares the same executor, queue,
 * instance set, results map, id counter and flag. The futures of those submissions are appended to
 * the shared queue.
 */
package at.allaza.clustering.hierarchical.divisive.execution;

import at.allaza.clustering.Cluster;
import at.allaza.clustering.ClusterMetadata;
import at.allaza.featureengineering.InstanceSet;

import gnu.trove.map.TIntObjectMap;

import java.util.List;
import java.util.Queue;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicInteger;

public class ClusteringTaskCallable<I, S extends InstanceSet<? extends I>, M extends ClusterMetadata> implements
		Callable<List<ClusteringTask<I, S, M>>> {

	private final ExecutorService executorService;
	private final Queue<Future<List<ClusteringTask<I, S, M>>>> futurePendingTasks;
	private final ClusteringTask<I, S, M> clusteringTask;
	private final S instanceSet;
	private final TIntObjectMap<Cluster<M>> results;
	private final AtomicInteger nextResultId;
	private final boolean faultTolerant;

	public ClusteringTaskCallable(ExecutorService executorService,
			Queue<Future<List<ClusteringTask<I, S, M>>>> futurePendingTasks, ClusteringTask<I, S, M> clusteringTask,
			S instanceSet, TIntObjectMap<Cluster<M>> results, AtomicInteger nextResultId, boolean faultTolerant) {
		this.executorService = executorService;
		this.futurePendingTasks = futurePendingTasks;
		this.clusteringTask = clusteringTask;
		this.instanceSet = instanceSet;
		this.results = results;
		this.nextResultId = nextResultId;
		this.faultTolerant = faultTolerant;
	}

	@Override
	public List<ClusteringTask<I, S, M>> call() throws Exception {
		System.out.println("[EXECUTING] " + clusteringTask);

		List<ClusteringTask<I, S, M>> pendingTasks = clusteringTask.cluster(instanceSet, results, nextResultId,
				faultTolerant);

		for (ClusteringTask<I, S, M> task : pendingTasks) {
			Future<List<ClusteringTask<I, S, M>>> futureResult = executorService
					.submit(new ClusteringTaskCallable<I, S, M>(executorService, futurePendingTasks, task, instanceSet,
							results, nextResultId, faultTolerant));

			// Each child's future is queued before this call returns, so once this callable's
			// future completes, the futures of all its follow-up tasks are already in the queue.
			// Draining the queue until it is empty therefore reaches all work. Adds come from
			// whichever executor thread runs call().
			futurePendingTasks.add(futureResult);
		}

		return pendingTasks;
	}

}
