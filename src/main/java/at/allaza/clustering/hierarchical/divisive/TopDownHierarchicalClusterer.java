/*
 * Builds a hierarchy top-down by running clustering tasks, which split instances with a flat
 * clusterer and may return follow-up tasks for the parts. cluster() seeds a queue with one root
 * task whose result is stored under id 0. performClustering then runs tasks until none remain,
 * either in a loop on the calling thread or on a fixed thread pool. All tasks share the results
 * map, keyed by result id, and one AtomicInteger that hands out those ids. When the tasks are
 * done, the clustering is read from the entry under id 0.
 */
package at.allaza.clustering.hierarchical.divisive;

import at.allaza.clustering.Cluster;
import at.allaza.clustering.ClusterMetadata;
import at.allaza.clustering.Clustering;
import at.allaza.clustering.ClusteringException;
import at.allaza.clustering.FlatClusterer;
import at.allaza.clustering.HierarchicalClusterer;
import at.allaza.clustering.events.ClustererListener;
import at.allaza.clustering.hierarchical.divisive.execution.ClusteringTask;
import at.allaza.clustering.hierarchical.divisive.execution.ClusteringTaskCallable;
import at.allaza.clustering.hierarchical.divisive.execution.DefaultClusteringTask;
import at.allaza.clustering.hierarchical.divisive.execution.HierarchicalClusteringTask;
import at.allaza.clustering.hierarchical.divisive.termination.TerminationCriterion;
import at.allaza.featureengineering.InstanceSet;

import gnu.trove.map.TIntObjectMap;
import gnu.trove.map.hash.TIntObjectHashMap;
import gnu.trove.set.TIntSet;
import gnu.trove.set.hash.TIntHashSet;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class TopDownHierarchicalClusterer<I, S extends InstanceSet<? extends I>, M extends ClusterMetadata> implements
    HierarchicalClusterer<I, S, M> {

  private final FlatClusterer<I, S, M> flatClusterer;

  private final TerminationCriterion terminationCriterion;

  private final boolean faultTolerant;

  private final int numThreads;

  private ClustererListener<? super M> listener;

  /**
   * Names pool threads "Clustering - Thread1", "Clustering - Thread2" and so on, in creation
   * order.
   */
  private static class ClusteringThreadFactory implements ThreadFactory {

    int threadCount = 0;

    @Override
    public Thread newThread(final Runnable r) {
      return new Thread(r, "Clustering - Thread" + (++threadCount));
    }

  }

  public TopDownHierarchicalClusterer(final FlatClusterer<I, S, M> flatClusterer,
      final TerminationCriterion terminationCriterion, final boolean faultTolerant, final int numThreads) {
    super();
    this.flatClusterer = flatClusterer;
    this.terminationCriterion = terminationCriterion;
    this.faultTolerant = faultTolerant;
    this.numThreads = numThreads;
  }

  public TopDownHierarchicalClusterer(final FlatClusterer<I, S, M> flatClusterer,
      final TerminationCriterion terminationCriterion, final boolean faultTolerant) {
    // Defaults to one thread, which selects the sequential path in performClustering.
    this(flatClusterer, terminationCriterion, faultTolerant, 1);
  }

  @Override
  public Clustering<M> cluster(final S instanceSet) throws ClusteringException {
    // Every task shares this counter, so result ids stay unique even when tasks run on several
    // threads.
    final AtomicInteger nextResultId = new AtomicInteger();
    final Queue<ClusteringTask<I, S, M>> clusteringTasks = this.createClusteringTasks(nextResultId);
    return this.performClustering(clusteringTasks, instanceSet, nextResultId);
  }

  private Clustering<M> performClustering(final Queue<ClusteringTask<I, S, M>> clusteringTasks,
      final S instanceSet, final AtomicInteger nextResultId) throws ClusteringException {
    // results are stored in a map, keyed by the result id
    final TIntObjectMap<Cluster<M>> results = new TIntObjectHashMap<Cluster<M>>(clusteringTasks.size());

    // Sequential path: the queue is first-in first-out, so follow-up tasks run after every task
    // queued before them. Any other count goes to the pool, where a count below 1 makes
    // newFixedThreadPool throw IllegalArgumentException.
    if (this.numThreads == 1) {
      while (!clusteringTasks.isEmpty()) {
        final ClusteringTask<I, S, M> task = clusteringTasks.remove();
        System.out.println("[EXECUTING] " + task);
        final List<ClusteringTask<I, S, M>> pendingTasks = task.cluster(instanceSet, results, nextResultId, this.faultTolerant);
        clusteringTasks.addAll(pendingTasks);
        System.out.println("# tasks: " + clusteringTasks.size());
      }
    } else {
      final ExecutorService executorService = Executors.newFixedThreadPool(this.numThreads,
          new ClusteringThreadFactory());
      // Pool threads add the futures of follow-up tasks while this thread drains the queue.
      final Queue<Future<List<ClusteringTask<I, S, M>>>> futureTasks = new ConcurrentLinkedQueue<Future<List<ClusteringTask<I, S, M>>>>();

      // Only the seed tasks are submitted here. Follow-up work reaches the pool through the
      // callables, which receive the executor for that purpose.
      for (final ClusteringTask<I, S, M> task : clusteringTasks) {
        final Future<List<ClusteringTask<I, S, M>>> futureResult = executorService
            .submit(new ClusteringTaskCallable<I, S, M>(executorService, futureTasks, task, instanceSet, results,
                nextResultId, this.faultTolerant));
        futureTasks.add(futureResult);
      }

      try {
        // get() blocks until each future completes and rethrows its failure. The loop ends only
        // once the queue is found empty after a get.
        while (!futureTasks.isEmpty()) {
          futureTasks.remove().get();
        }
        executorService.shutdown();
      } catch (final InterruptedException e) {
        executorService.shutdownNow();
        throw new ClusteringException("Error clustering instance set", e);
      } catch (final ExecutionException e) {
        executorService.shutdownNow();
        final Throwable cause = e.getCause();
        if (cause instanceof ClusteringException) {
          throw (ClusteringException) cause;
        } else {
          throw new ClusteringException("Error clustering instance set", e);
        }
      } finally {
        // Waits for the pool to finish after either kind of shutdown. After shutdownNow, running
        // tasks are interrupted first.
        try {
          executorService.awaitTermination(Long.MAX_VALUE, TimeUnit.MILLISECONDS);
        } catch (final InterruptedException e) {
          // ignored
        }
      }
    }

    // Id 0 is the root result made by createClusteringTasks; the clustering returned is that
    // root's children, or the root itself when it could not be split.
    final Cluster<M> cluster = results.get(0);
    return new Clustering<M>(cluster.isLeaf() ? new ArrayList<>(Collections.singletonList(cluster))
        : cluster.getChildren());
  }

  private Queue<ClusteringTask<I, S, M>> createClusteringTasks(final AtomicInteger nextResultId) {
    // The first id taken, 0, is the root result that performClustering reads at the end, so this
    // must run on a fresh counter. The second, 1, goes to the wrapped default task and is the only
    // id in resultIds.
    final int resultId = nextResultId.getAndIncrement();
    final int defaultResultId = nextResultId.getAndIncrement();

    final Queue<ClusteringTask<I, S, M>> tasks = new ArrayDeque<ClusteringTask<I, S, M>>();
    final TIntSet resultIds = new TIntHashSet();
    resultIds.add(defaultResultId);
    tasks.add(new HierarchicalClusteringTask<I, S, M>(new DefaultClusteringTask<I, S, M>(this.flatClusterer,
        null, defaultResultId), this.terminationCriterion, resultId, defaultResultId, resultIds));
    return tasks;
  }

  @Override
  public ClustererListener<? super M> getClustererListener() {
    return this.listener;
  }

  @Override
  public void setClustererListener(final ClustererListener<? super M> listener) {
    this.listener = listener;
  }

}
