package at.allaza.clustering.hierarchical.agglomerative;

import at.allaza.clustering.Cluster;
import at.allaza.clustering.Clustering;
import at.allaza.clustering.ClusteringException;
import at.allaza.featureengineering.Instance;
import at.allaza.featureengineering.InstanceSet;
import at.allaza.featureengineering.InstanceSetException;
import at.allaza.featureengineering.functions.DistanceFunction;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Agglomerative clustering over a full distance matrix held in memory: the two closest clusters
 * under the linkage are merged into a parent until numClusters clusters are left or the closest
 * pair is at least distanceThreshold apart.
 */
public class InMemoryHac<I> extends AbstractHac<I> {

	public InMemoryHac(final int numClusters, final double distanceThreshold,
			final DistanceFunction<I> distanceFunction, final ClusterSimilarity linkage) {
		super(numClusters, distanceThreshold, distanceFunction, linkage);
	}

	@Override
	public Clustering<HacMetadata> cluster(final InstanceSet<? extends I> instanceSet) throws ClusteringException {
		final List<Instance<? extends I>> instances = new ArrayList<>();
		try {
			final var iterator = instanceSet.iterator();
			// The iterator signals its end by returning null.
			for (Instance<? extends I> instance = iterator.next(); instance != null; instance = iterator.next()) {
				instances.add(instance);
			}
		} catch (final InstanceSetException e) {
			throw new ClusteringException("Could not load instances", e);
		}

		// one leaf per instance; a null entry marks a cluster that was merged away
		final int n = instances.size();
		final List<Cluster<HacMetadata>> clusters = new ArrayList<>(n);
		// n by n doubles, so memory grows with the square of the instance count: 10,000 instances
		// take 800 MB.
		final double[][] distances = new double[n][n];
		for (int i = 0; i < n; i++) {
			final Set<String> instanceIds = new HashSet<>(1);
			instanceIds.add(instances.get(i).getId());
			clusters.add(new Cluster<>(instanceIds));
			for (int j = 0; j < i; j++) {
				distances[i][j] = this.distanceFunction.calculate(instances.get(i).getData(), instances.get(j).getData());
				distances[j][i] = distances[i][j];
			}
		}

		// Each pass merges one pair. An empty instance set skips the loop and yields an empty
		// clustering.
		for (int remaining = n; remaining > Math.max(this.numClusters, 1); remaining--) {
			int first = -1;
			int second = -1;
			for (int i = 0; i < n; i++) {
				for (int j = i + 1; j < n; j++) {
					if (clusters.get(i) != null && clusters.get(j) != null
							&& (first < 0 || distances[i][j] < distances[first][second])) {
						first = i;
						second = j;
					}
				}
			}
			// The threshold is exclusive: a pair exactly at distanceThreshold is not merged.
			if (distances[first][second] >= this.distanceThreshold) {
				break;
			}

			// the merged cluster takes the first slot; its distances follow from the linkage
			final Cluster<HacMetadata> a = clusters.get(first);
			final Cluster<HacMetadata> b = clusters.get(second);
			for (int k = 0; k < n; k++) {
				// Sizes are taken before the merge, as the linkage expects. Entries for k equal to
				// first or second are overwritten too; the search never reads the diagonal or a
				// merged-away slot.
				distances[first][k] = this.linkage.update(distances[first][k], distances[second][k],
						a.getInstanceIds().size(), b.getInstanceIds().size());
				distances[k][first] = distances[first][k];
			}
			final List<Cluster<HacMetadata>> children = new ArrayList<>(2);
			children.add(a);
			children.add(b);
			final Cluster<HacMetadata> merged = new Cluster<>();
			merged.setChildren(children);
			clusters.set(first, merged);
			// Nulling instead of removing keeps each list index aligned with its matrix row.
			clusters.set(second, null);
		}

		final List<Cluster<HacMetadata>> result = new ArrayList<>();
		for (final Cluster<HacMetadata> cluster : clusters) {
			if (cluster != null) {
				result.add(cluster);
			}
		}
		return new Clustering<>(result);
	}
}
