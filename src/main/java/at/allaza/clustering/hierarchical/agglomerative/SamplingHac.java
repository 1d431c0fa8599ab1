/*
 * Scales agglomerative clustering by clustering only centroids. A flat clusterer first groups the
 * instances, each non-empty group's centroid becomes an instance in an in-memory set, and an
 * InMemoryHac built with this object's settings clusters those centroids. While the centroid set
 * is built, a map from centroid id to the group's instance ids is filled. setDocuments then uses
 * that map to rewrite the resulting cluster tree, so that clusters list the original instance ids
 * instead of centroid ids.
 */
package at.allaza.clustering.hierarchical.agglomerative;

import at.allaza.clustering.Cluster;
import at.allaza.clustering.Clustering;
import at.allaza.clustering.ClusteringException;
import at.allaza.clustering.FlatClusterer;
import at.allaza.clustering.metadata.CentroidMetadata;
import at.allaza.featureengineering.DefaultInstanceSet;
import at.allaza.featureengineering.Instance;
import at.allaza.featureengineering.InstanceSet;
import at.allaza.featureengineering.InstanceSetException;
import at.allaza.featureengineering.ModifiableInstanceSet;
import at.allaza.featureengineering.functions.DistanceFunction;
import at.allaza.storage.utils.InMemoryStorage;
import at.allaza.vectorization.Vector;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;

public class SamplingHac extends AbstractHac<Vector> {

	public SamplingHac(final int numClusters, final double distanceThreshold,
			final DistanceFunction<Vector> relatednessFunction, final ClusterSimilarity linkage,
			final FlatClusterer<Vector, InstanceSet<? extends Vector>, ? extends CentroidMetadata> flatClusterer) {

		super(numClusters, distanceThreshold, relatednessFunction, linkage);

		this.flatClusterer = flatClusterer;
	}

	// maybe use a different logger that waits for messages for a while before
	// flushing
	private Logger log = Logger.getLogger(SamplingHac.class.getSimpleName());

	private final FlatClusterer<Vector, InstanceSet<? extends Vector>, ? extends CentroidMetadata> flatClusterer;

	@Override
	public Clustering<HacMetadata> cluster(final InstanceSet<? extends Vector> instanceSet)
			throws ClusteringException {

		final long start = System.nanoTime();

		// step 1: sample cluster centroids
		final Clustering<? extends CentroidMetadata> centroids = flatClusterer.cluster(instanceSet);

		// step 2: load centroids in feature space
		final ModifiableInstanceSet<Vector> centroidSet = new DefaultInstanceSet<Vector>(
				Vector.class, new InMemoryStorage<String, Vector>());

		// somehow we need to assign documents from the feature space to
		// centroids for later
		final Map<String, Set<String>> centroidsToDocuments = new HashMap<String, Set<String>>();
		int i = 0;
		for (final Cluster<? extends CentroidMetadata> cluster : centroids.getClusters()) {

			final Vector v = cluster.getMetadata().getCentroid();

			// Empty groups are skipped before the counter advances, so centroid ids stay
			// consecutive: groups of sizes 3, 0 and 5 become c0 and c1.
			if (cluster.getInstanceIds().size() == 0) {
				continue;
			}

			final Instance<Vector> instance = new Instance<Vector>("c" + i++, v);
			// remember which documents belong to this centroid
			centroidsToDocuments.put(instance.getId(), cluster.getInstanceIds());
			try {
				centroidSet.addInstance(instance);
			} catch (final InstanceSetException e) {
				throw new ClusteringException(
						"Couldn't add centroid to feature space, this should never happen");
			}
		}

		this.log.info("sampled centroids, took " + (System.nanoTime() - start) / 1000000000.0
				+ " secs");

		// step 3: hierarchical clustering
		final InMemoryHac<Vector> hac = new InMemoryHac<>(this.numClusters, this.distanceThreshold,
				this.distanceFunction, this.linkage);

		// Here numClusters and distanceThreshold limit the merging of centroids, not of individual
		// instances.
		final Clustering<HacMetadata> clustering = hac.cluster(centroidSet);

		// step 4: replace centroids with actual documents in the result
		for (final Cluster<HacMetadata> cluster : clustering.getClusters()) {
			this.setDocuments(cluster, centroidsToDocuments);
		}

		this.log.info("total time: " + (System.nanoTime() - start) / 1000000000.0 + " secs");
		return clustering;
	}

	/**
	 * Walks the tree depth-first and replaces each cluster's ids in place with the instance ids of
	 * its centroids. A centroid id that is missing from the map contributes nothing.
	 */
	private void setDocuments(final Cluster<HacMetadata> cluster,
			final Map<String, Set<String>> centroidsToDocuments) {
		// copy to avoid concurrent modification exception
		final Set<String> centroidIds = new HashSet<>(cluster.getInstanceIds());
		// The cluster's own id set is cleared and refilled, which is why the ids are read from the
		// copy above.
		cluster.getInstanceIds().clear();

		for (final String centroidId : centroidIds) {
			final Set<String> documentIds = centroidsToDocuments.get(centroidId);
			if (documentIds != null) {
				cluster.getInstanceIds().addAll(documentIds);
			}
		}

		// Recursing into the children converts every level of the hierarchy, not only the
		// top-level clusters.
		for (final Cluster<HacMetadata> child : cluster.getChildren()) {
			this.setDocuments(child, centroidsToDocuments);
		}
	}

	public FlatClusterer<Vector, InstanceSet<? extends Vector>, ? extends CentroidMetadata> getFlatClusterer() {
		return this.flatClusterer;
	}

}
