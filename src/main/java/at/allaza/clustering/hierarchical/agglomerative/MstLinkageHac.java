/*
 * Clusters instances bottom-up by first building a spanning tree over all pairwise distances and
 * then replaying its edges from shortest to longest as merges. cluster() loads every instance
 * through getInstances and gets the sorted edge list from calculateMinimumSpanningTree. It starts
 * with one singleton cluster per instance, and for each edge it joins the clusters that hold the
 * edge's endpoints, which it tracks with a disjoint-set forest. Merging stops at the first edge
 * whose weight reaches the distance threshold, or once the forest's size() is at or below the
 * requested cluster count. Each merged cluster keeps its two parts as children.
 */
package at.allaza.clustering.hierarchical.agglomerative;

import at.allaza.clustering.Cluster;
import at.allaza.clustering.Clustering;
import at.allaza.clustering.ClusteringException;
import at.allaza.featureengineering.Instance;
import at.allaza.featureengineering.InstanceSet;
import at.allaza.featureengineering.InstanceSetException;
import at.allaza.featureengineering.functions.DistanceFunction;
import at.allaza.featureengineering.procedures.InstanceSetProcedure;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;

public class MstLinkageHac<I> extends AbstractHac<I> {

	public MstLinkageHac(final int numClusters, final double distanceThreshold,
			final DistanceFunction<I> relatednessFunction, final ClusterSimilarity linkage) {
		super(numClusters, distanceThreshold, relatednessFunction, linkage);
	}

	// maybe use a different logger that waits for messages for a while before
	// flushing
	private Logger log = Logger.getLogger(this.getClass().getSimpleName());

	/**
	 * Spanning-tree edge between two instances. compareTo orders by weight alone, so
	 * Collections.sort puts edges in ascending distance, and equal weights compare as 0.
	 */
	private class Edge implements Comparable<Edge> {
		final public double weight;

		final public Instance<? extends I> instance1;

		final public Instance<? extends I> instance2;

		public Edge(final Instance<? extends I> instance1, final Instance<? extends I> instance2,
				final double weight) {
			this.weight = weight;
			this.instance1 = instance1;
			this.instance2 = instance2;
		}

		@Override
		public int compareTo(final Edge o) {
			return Double.compare(this.weight, o.weight);
		}
	}

	/**
	 * Heap entry for an instance not yet in the tree. Its value is the smallest distance seen so
	 * far to any tree instance, and closestMergedInstance is the tree instance that gave that
	 * distance, so a popped node directly yields an edge.
	 */
	private class DistanceNode extends BinaryHeap.Node {

		final Instance<? extends I> instance;
		Instance<? extends I> closestMergedInstance;

		public DistanceNode(final int index, final Instance<? extends I> instance,
				final Instance<? extends I> closest, final float value) {
			super(value);
			this.index = index;
			this.instance = instance;
			closestMergedInstance = closest;
		}
	}

	@Override
	public Clustering<HacMetadata> cluster(final InstanceSet<? extends I> instanceSet)
			throws ClusteringException {

		// get all instances
		List<Instance<? extends I>> instances = null;
		try {
			instances = getInstances(instanceSet);
		} catch (final InstanceSetException e) {
			throw new ClusteringException("Could not load instances: " + e.getMessage());
		}

		final int numInstances = instances.size();

		long start = System.nanoTime();
		// The merge loop relies on the edges being sorted ascending by weight, so that it can stop
		// at the first edge over the threshold.
		final List<Edge> sortedEdges = calculateMinimumSpanningTree(instances, distanceFunction);

		// initial clustering: every instance is in its own cluster
		final List<Cluster<HacMetadata>> clusters = new ArrayList<>(numInstances);
		// Keyed by instance id. After merges only the ids of disjoint-set representatives are
		// looked up, so on each merge both former representatives are remapped (see below).
		final Map<String, Cluster<HacMetadata>> clusterAssignment = new HashMap<>(numInstances);
		for (final Instance<? extends I> instance : instances) {
			final Set<String> instanceIds = new HashSet<>(1);
			instanceIds.add(instance.getId());
			final Cluster<HacMetadata> cluster = new Cluster<>(instanceIds);
			clusterAssignment.put(instance.getId(), cluster);
			clusters.add(cluster);
		}

		final DisjointSetForest<Instance<? extends I>> unionFind = new DisjointSetForest<>(instances);

		int iteration = 0;
		for (final Edge edge : sortedEdges) {

			iteration++;
			Instance<? extends I> instance1 = edge.instance1;
			Instance<? extends I> instance2 = edge.instance2;
			final double distance = edge.weight;

			// Example: with edges of weight 1 and 2 and a threshold of 1.5, the first edge merges,
			// and the loop stops at the second because 2 >= 1.5.
			if (distance >= distanceThreshold || unionFind.size() <= numClusters) {
				break;
			}

			// merge instance1 and instance2
			log.info(String.format("Iteration: %d: Merging %s - %s (%f)", iteration,
					instance1.getId(), instance2.getId(), distance));

			// Edge endpoints may already sit inside larger clusters, and the map is updated only
			// under representative ids, so each endpoint is replaced by its representative before
			// the lookup. Every spanning-tree edge joins two distinct components, so cluster1 and
			// cluster2 differ.
			instance1 = unionFind.find(instance1);
			instance2 = unionFind.find(instance2);

			// find the corresponding cluster for instance1
			final Cluster<HacMetadata> cluster1 = clusterAssignment.get(instance1.getId());

			// find the corresponding cluster for instance2
			final Cluster<HacMetadata> cluster2 = clusterAssignment.get(instance2.getId());

			// save new cluster
			final List<Cluster<HacMetadata>> children = new ArrayList<>(2);
			children.add(cluster1);
			children.add(cluster2);

			// remove old clusters and add new combined
			final Cluster<HacMetadata> newCluster = new Cluster<>();
			newCluster.setChildren(children);
			clusters.remove(cluster1);
			clusters.remove(cluster2);
			clusters.add(newCluster);

			// update cluster assignment
			clusterAssignment.put(instance1.getId(), newCluster);
			clusterAssignment.put(instance2.getId(), newCluster);
			unionFind.union(instance1, instance2);
		}

		log.info("finished clustering, " + (System.nanoTime() - start) / 1000000000.0);
		return new Clustering<>(clusters);
	}

	/**
	 * Prim-style construction. The tree starts as the first instance, and every other instance
	 * gets a heap node holding its distance to that instance. Each round pops a node, records its
	 * edge to its closest tree instance, and lowers the stored distance of any remaining instance
	 * that is closer to the newly added one. With n instances it produces n-1 edges and makes
	 * O(n^2) distance calls.
	 */
	private List<Edge> calculateMinimumSpanningTree(final List<Instance<? extends I>> instances,
			final DistanceFunction<I> distanceFunction) {

		final int numInstances = instances.size();

		// With an empty list this capacity is -1, and the ArrayList constructor throws
		// IllegalArgumentException.
		final List<Edge> result = new ArrayList<>(numInstances - 1);

		final BinaryHeap<DistanceNode> distanceHeap = new BinaryHeap<>(numInstances, false);

		final Map<Instance<? extends I>, DistanceNode> remainingInstances = new HashMap<>(
				numInstances);

		// fill the map with all distances to the first instance
		final int firstInstanceIndex = 0;
		final Instance<? extends I> firstInstance = instances.get(firstInstanceIndex);
		double distance = 0;
		for (int i = 1; i < numInstances; i++) {
			final Instance<? extends I> instance = instances.get(i);

			distance = distanceFunction.calculate(firstInstance.getData(), instance.getData());

			// Distances are narrowed to float in the heap, so the edge weights, and the threshold
			// comparison in cluster(), work at float precision.
			final DistanceNode node = new DistanceNode(i, instance, firstInstance, (float) distance);
			distanceHeap.add(node);
			remainingInstances.put(instance, node);
		}

		// while still not all instances are in the mst
		while (!remainingInstances.isEmpty()) {
			DistanceNode node = distanceHeap.pop();

			distance = node.value;
			final Instance<? extends I> nextInstance = node.instance;
			final Instance<? extends I> closestInstance = node.closestMergedInstance;

			result.add(new Edge(nextInstance, closestInstance, distance));

			remainingInstances.remove(nextInstance);

			// recalculate distances to all remaining instances to the new
			// instance
			for (final Instance<? extends I> instance : remainingInstances.keySet()) {

				distance = distanceFunction.calculate(instance.getData(), nextInstance.getData());

				node = remainingInstances.get(instance);
				// Example: if C was 4 from the tree and the new instance is 2 away from C, C's
				// node is re-keyed to 2 and its closest instance becomes the new one. A distance
				// of 4 or more leaves the node as it is.
				if (distance < node.value) {
					node.closestMergedInstance = nextInstance;
					distanceHeap.setValue(node, (float) distance);
				}

			}
		}
		// Edges are produced in the order instances join the tree, not by length, so this sort
		// puts them into weight order.
		Collections.sort(result);
		return result;
	}

	/**
	 * Collects every instance the set visits into a list and logs how long the fetch took, in
	 * seconds.
	 */
	private List<Instance<? extends I>> getInstances(final InstanceSet<? extends I> instanceSet)
			throws InstanceSetException {
		long start = System.nanoTime();
		final List<Instance<? extends I>> instances = new ArrayList<>(instanceSet.getInstanceCount());
		instanceSet.forEachInstance(new InstanceSetProcedure<I, RuntimeException>() {

			@Override
			public boolean processInstance(final Instance<? extends I> instance) {
				instances.add(instance);
				return true;
			}
		});
		log.info("fetched instances vectors, " + (System.nanoTime() - start) / 1000000000.0);
		return instances;
	}

}
