package at.allaza.clustering.kmeans.streaming;

import at.allaza.clustering.Cluster;
import at.allaza.clustering.Clustering;
import at.allaza.clustering.ClusteringException;
import at.allaza.clustering.kmeans.seedselection.SeedSelector;
import at.allaza.featureengineering.Instance;
import at.allaza.featureengineering.InstanceSet;
import at.allaza.featureengineering.InstanceSetException;
import at.allaza.featureengineering.functions.RelatednessFunction;
import at.allaza.featureengineering.procedures.InstanceSetProcedure;
import at.allaza.vectorization.Vector;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

/**
 * Skeleton implementation for a Growing K-Means algorithm
 *
 * @param <M>  the cluster metadata type
 * @param <F>  the relatedness function used for the clustering
 */
public abstract class AbstractGrowingKMeans<M extends GrowingKMeansMetadata, F extends RelatednessFunction<Vector>> extends AbstractOnlineKMeans<M, F> {
	/**
	 * Creates the clusterer
	 *
	 * @param numClusters        the number of clusters
	 * @param iterations         the number of iterations for the clustering
	 * @param relatednessFunction   the relatedness function
	 * @param learningRate       the learning rate to use
	 */
	protected AbstractGrowingKMeans(int numClusters, int iterations, F relatednessFunction, double learningRate) {
		super(numClusters, iterations, relatednessFunction, learningRate);
	}

	/**
	 * Creates the clusterer
	 *
	 * @param numClusters        the number of clusters
	 * @param iterations         the number of iterations for the clustering
	 * @param relatednessFunction   the relatedness function
	 * @param seedSelector       the seed selector to use
	 * @param learningRate       the learning rate to use
	 */
	protected AbstractGrowingKMeans(int numClusters, int iterations, F relatednessFunction, double learningRate, SeedSelector seedSelector) {
		super(numClusters, iterations, relatednessFunction, learningRate, seedSelector);
	}

	private final Logger log = Logger.getLogger(getClass().getSimpleName());

	/** {@inheritDoc}  */
    public Clustering<M> cluster(InstanceSet<? extends Vector> instanceSet) throws ClusteringException {
        try {
			List<Vector> centroids = createCentroids(instanceSet);
			// Starts from exactly two centroids, either from the seed selector or from the first
			// two instances. Each later round adds one cluster by splitting.
			Clustering<M> clustering = createInitialClustering(centroids);

			// special handling first round
			long start = System.nanoTime();
			// The first pass runs before any split, because split() needs the dispersion and
			// farthest instance that this pass fills in.
			onlineUpdate(clustering, instanceSet);
			if (listener != null) {
				listener.iterationComplete(clustering);
			}
			log.info("completed iteration 1/" + (numClusters-1));

			// This runs numClusters - 2 times, so the result has numClusters clusters: 2 initial
			// clusters plus one per split. For example, numClusters = 5 gives 3 splits, 5 clusters
			// in total and 4 online passes. The iterations field is not used here.
			for (int i = 0; i < numClusters - 2; i++) {
				split(clustering);
				onlineUpdate(clustering, instanceSet);

				if (listener != null) {
					listener.iterationComplete(clustering);
				}

				log.info("completed iteration " + (i+1) + "/" + (numClusters-1));
			}

			log.info("clustering took: " + ((System.nanoTime()-start)/1e9f));

			return clustering;
		} catch (Throwable t) {
            // Every failure, including runtime errors from subclass hooks or the listener, is
            // wrapped in one ClusteringException.
            throw new ClusteringException("Failed to cluster FeatureSpace", t);
        }
    }

	private void onlineUpdate(Clustering<M> clustering, InstanceSet<? extends Vector> vectors) throws ClusteringException {
		long start = System.nanoTime();
		// Per-pass statistics are reset so that split() sees only the assignments of the latest
		// pass. The farthest distance starts at the maximal relatedness, so the first instance
		// assigned always replaces it.
		for (Cluster<M> cluster : clustering.getClusters()) {
			cluster.getInstanceIds().clear();
			cluster.getMetadata().setDispersion(0);
			cluster.getMetadata().setFarthestDistance(getMaximalRelatedness());
			cluster.getMetadata().setFarthestInstance(null);
		}

        try {
			vectors.forEachInstance(new InstanceSetProcedure<Vector, RuntimeException>() {
                public boolean processInstance(Instance<? extends Vector> instance) throws RuntimeException {
					Cluster<M> closest = null;
					// The starting score only bounds the search. The "closest == null" test makes
					// sure the first cluster is always taken, even when its score is not more
					// related than the minimum.
					double closestDistance = getMinimalRelatedness();

					for (Cluster<M> cluster : clustering.getClusters()) {
						double distance = relatednessFunction.calculate(cluster.getMetadata().getCentroid(), instance.getData());
						distance = postProcessDistance(distance, cluster);

						if (isMoreRelated(distance, closestDistance) || closest == null) {
							closestDistance = distance;
							closest = cluster;
						}
					}

					// The centroid is moved before the distance is recorded. The farthest and
					// dispersion figures therefore use the distance measured before the update.
					updateCentroid(closest.getMetadata().getCentroid(), instance.getData(), closest);
					closest.getInstanceIds().add(instance.getId());

					M metadata = closest.getMetadata();
					// An instance counts as farthest when it is not more related than the current
					// farthest. On ties, the later instance wins.
					if (!isMoreRelated(closestDistance, metadata.getFarthestDistance())) {
						metadata.setFarthestDistance(closestDistance);
						metadata.setFarthestInstance(instance.getData());
					}

					// Dispersion is the sum of assignment scores. For a similarity function, a
					// bigger sum means more members or closer members, not a looser cluster.
					closest.getMetadata().setDispersion(closest.getMetadata().getDispersion() + closestDistance);

					return true;
				}
			});

			log.info("completed online update, " + ((System.nanoTime()-start)/1e9) + ", lambda: " + learningRate );
		} catch (Exception e) {
			throw new ClusteringException("Couldn't cluster instance set", e);
		}
	}

	/**
	 * Picks the cluster with the largest dispersion. Its new sibling's centroid is the midpoint of
	 * its centroid and its farthest instance. For example, centroid (1,0) and farthest (0,1) give
	 * (0.5,0.5).
	 */
	private void split(Clustering<M> clustering) {
		Cluster<M> splitCandidate = null;
		// Starting at negative infinity means any finite dispersion is chosen. If every dispersion
		// is NaN, no candidate is found and the following dereference fails.
		double biggestDispersion = Double.NEGATIVE_INFINITY;
		for (Cluster<M> cluster : clustering.getClusters()) {
			double dispersion = cluster.getMetadata().getDispersion();
			if (dispersion > biggestDispersion) {
				splitCandidate = cluster;
				biggestDispersion = dispersion;
			}
		}

		// The centroid is copied so that building the midpoint does not move the existing
		// cluster's centroid.
		Vector newCentroid = splitCandidate.getMetadata().getCentroid().copy();
		newCentroid.add(splitCandidate.getMetadata().getFarthestInstance());
		newCentroid.scale(0.5);

		Cluster<M> cluster = new Cluster<M>();
		// The new cluster has no members until the next onlineUpdate assigns instances.
		cluster.setMetadata(createMetadata(newCentroid));
		clustering.getClusters().add(cluster);
	}

	private List<Vector> createCentroids(InstanceSet<? extends Vector> vectors) throws InstanceSetException {
		long start = System.nanoTime();

		// we can use seedselection if there's a seed selector available
		if (seedSelector != null) {
			// This timing is logged before the seeds are selected, so it does not include the
			// selection time.
			log.info("selected centroids, " + ((System.nanoTime()-start)/1e9));
			return seedSelector.selectSeeds(getInstanceVectors(vectors), 2);
		}

		final List<Vector> centroids = new ArrayList<Vector>();
		vectors.forEachInstance(new InstanceSetProcedure<Vector, RuntimeException>() {
			// Takes copies of the first two instances. With fewer than two instances, fewer
			// centroids are returned and no error is raised.
			int selected = 0;

            public boolean processInstance(Instance<? extends Vector> instance) {
				centroids.add(instance.getData().copy());
				selected++;
				if (selected == 2) return false;

				return true;
			}
		});

		log.info("selected centroids, " + ((System.nanoTime()-start)/1e9));

		return centroids;
	}

	private List<Instance<? extends Vector>> getInstanceVectors(InstanceSet<? extends Vector> instanceSet) throws InstanceSetException {
        // Collects the Instance objects themselves, not copies, so the seed selector sees the live
        // data.
        final List<Instance<? extends Vector>> vectors = new ArrayList<Instance<? extends Vector>>(instanceSet.getInstanceCount());
        instanceSet.forEachInstance(new InstanceSetProcedure<Vector, RuntimeException>() {
            public boolean processInstance(Instance<? extends Vector> instance) {
                vectors.add(instance);
                return true;
            }
        });

        return vectors;
    }

	private Clustering<M> createInitialClustering(List<Vector> centroids) {
		Clustering<M> clustering = new Clustering<M>();
		for (Vector centroid : centroids) {
			Cluster<M> cluster = new Cluster<M>();
			M metadata = createMetadata(centroid);
			cluster.setMetadata(metadata);
			clustering.getClusters().add(cluster);
		}

		return clustering;
	}

	/**
	 * Creates the metadata for the clusters. Subclasses should override this to create metadata of the
	 * correct type.
	 *
	 * @param centroid the centroid for the metadata
	 * @return the metadata for a cluster
	 */
	protected abstract M createMetadata(Vector centroid);

	/**
	 * Subclasses should return the minimal possible relatedness of the relatedness function. For instance, in the
	 * {@link at.allaza.vectorization.relatedness.SimilarityFunctions#COSINE_SIMILARITY}, this would be
	 * <tt>-1</tt>. If the relatedness function is not restricted, this should be <tt>Double.NEGATIVE_INFINITY</tt>.
	 *
	 * Implementations must be aware that the clusterer does not prevent that points are assigned to clusters using
	 * invalid relatedness values. This may happen for instance, if the cosine similarity function is used with a
	 * vector containing a component that is negative.
	 *
	 * @return the minimal relatedness score of the relatedness function
	 *
	 * @see at.allaza.featureengineering.functions.SimilarityFunction
	 * @see at.allaza.featureengineering.functions.DistanceFunction
	 */
	protected abstract double getMinimalRelatedness();

	/**
	 * Subclasses should return the maximum possible relatedness of the relatedness function. In contrast to
	 * {@link #getMinimalRelatedness()}, where a value of <tt>Double.NEGATIVE_INFINITY</tt> may be used if the relatedness
	 * function has no natural bounds, no unbound maximum possibility exists. Thus, a large,
	 * but feasible value should be returned. For instance, if the relatedness function returns relatedness values
	 * in the range of [-1;1], <code>1e12</code> could be used. If the maximum is not available up-front,
	 * you may return a large positive value and provide an implementation that dynamically handles out-of-bounds
	 * problems.
	 *
	 * Implementations must be aware that the clusterer does not prevent that points are assigned to clusters using
	 * invalid relatedness values. This may happen for instance, if the cosine similarity function is used with a
	 * vector containing a component that is negative.
	 *
	 * @return the maximum relatedness value. This must be a real, finite value
	 */
	protected abstract double getMaximalRelatedness();

	/**
	 * This method allows subclasses to postprocess a calculated distance. Each distance returned by the relatedness
	 * function is given to this method, together with the relevant cluster metadata, allowing implementations
	 * to adjust the value.
	 *
	 * By default, this simply passes through the value.
	 *
	 * @param distance the distance as calculated by the relatedness function
	 * @param cluster  the cluster for which the distance has been calculated
	 * @return the possibly adjusted distance value
	 */
	protected double postProcessDistance(double distance, Cluster<M> cluster) {
		return distance;
	}

	/**
	 * This method should be implemented by subclasses to determine if a relatedness function returned a "more
	 * relevant" or "more related" value . Implementations must think in terms of the relatedness function the clusterer
	 * is using. For instance, in the {@link at.allaza.vectorization.relatedness.SimilarityFunctions#EUCLIDEAN_DISTANCE} a smaller value
	 * means the instance is more similar to the centroid, thus this method would look like this:
	 *
	 * <code>
	 *     protected boolean isMoreRelated(double relatedness, double other) {
	 *	       return relatedness < other;
	 *	   }
	 * </code>
	 *
	 * @param relatedness      the cluster score
	 * @param otherRelatedness the other cluster score
	 */
	protected abstract boolean isMoreRelated(double relatedness, double otherRelatedness);

    /**
	 * This method is called to update the cluster centroid with the given instance data.
	 *
	 * @param centroid  the centroid
	 * @param instance   the updating data
	 * @param cluster    the cluster the instance has been assigned to
	 */
	protected abstract void updateCentroid(Vector centroid, Vector instance, Cluster<M> cluster);
}
