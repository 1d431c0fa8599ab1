package at.allaza.clustering.kmeans.streaming;

import at.allaza.clustering.Cluster;
import at.allaza.clustering.Clustering;
import at.allaza.clustering.ClusteringException;
import at.allaza.clustering.FlatClusterer;
import at.allaza.clustering.RelatednessFunctionBasedClusterer;
import at.allaza.clustering.events.ClustererListener;
import at.allaza.clustering.kmeans.seedselection.SeedSelector;
import at.allaza.clustering.metadata.CentroidMetadata;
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
 * Skeleton implementation for an Online K-Means clusterer.
 *
 * @param <M>  the cluster metadata type
 * @param <F>  the relatedness function type
 */
public abstract class AbstractOnlineKMeans<M extends CentroidMetadata, F extends RelatednessFunction<Vector>> implements RelatednessFunctionBasedClusterer<Vector, InstanceSet<? extends Vector>, M, F>, FlatClusterer<Vector, InstanceSet<? extends Vector>, M> {
	protected final int numClusters;
	private final int iterations;
	protected F relatednessFunction;
	protected final SeedSelector seedSelector;
	protected final double learningRate;

	/**
	 * Creates a new online K-means clusterer with the given parameters. The clusterer will result in a flat clustering
	 * with exactly <tt>numClusters</tt> clusters and will perform exactly <tt>iterations</tt> steps. No seed selector
	 * is given, so the first <tt>numClusters</tt> entries of the FeatureSpace will be used.
	 *
	 * We suggest a learning rate of <code>[0,1]</code>.
	 *
	 * @param numClusters   the number of clusters to generate
	 * @param iterations    the number of iterations
	 * @param relatednessFunction  the relatedness function the clusterer should use
	 * @param learningRate  the learning rate to use
	 * @throws IllegalArgumentException if the learning rate is greater than 1 or numClusters is less than 2
	 */
	public AbstractOnlineKMeans(int numClusters, int iterations, F relatednessFunction, double learningRate) {
		this(numClusters, iterations, relatednessFunction, learningRate, null);
	}

	/**
	 * Creates a new online K-means clusterer with the given parameters. The clusterer will result in a flat clustering
	 * with exactly <tt>numClusters</tt> clusters and will perform exactly <tt>iterations</tt> steps. A seed selector
	 * is given to choose the initial centroids.
	 *
	 * @param numClusters   the number of clusters to generate
	 * @param iterations    the number of iterations
	 * @param relatednessFunction  the distance or similarity function the clusterer should use
	 * @param seedSelector  the seedselection to use to choose initial clusters
	 * @param learningRate  the learning rate to use
	 * @throws IllegalArgumentException if the learning rate is greater than 1 or numClusters is less than 2
	 */
	public AbstractOnlineKMeans(int numClusters, int iterations, F relatednessFunction, double learningRate, SeedSelector seedSelector) {
		// Validation runs before any field is assigned, so a rejected configuration never produces
		// an instance.
		if (learningRate > 1) {
			throw new IllegalArgumentException("Learning rate must be <= 1");
		}
		if (numClusters < 2) {
			throw new IllegalArgumentException("numClusters must be >= 2");
		}

		this.numClusters = numClusters;
		this.iterations = iterations;
		this.relatednessFunction = relatednessFunction;
		this.seedSelector = seedSelector;
		this.learningRate = learningRate;
	}

	/**
	 * Returns the number of clusters to produce when clustering
	 *
	 * @return the number of clusters
	 */
	public int getNumClusters() {
		return numClusters;
	}

	/**
	 * Returns the number of iterations performed by this clusterer
	 *
	 * @return the number of iterations
	 */
	public int getIterations() {
		return iterations;
	}

	/** {@inheritDoc}  */
	public F getRelatednessFunction() {
		return relatednessFunction;
	}

	/** {@inheritDoc}  */
	public void setRelatednessFunction(F relatednessFunction) {
		this.relatednessFunction = relatednessFunction;
	}

	/**
	 * Returns the seed selection used by this clusterer, if any. If none is given, <code>null</code>
	 * is returned.
	 *
	 * @return the used seed selector or <code>null</code>
	 */
	public SeedSelector getSeedSelector() {
		return seedSelector;
	}

	/**
	 * Returns the learning rate this clusterer is using.
	 *
	 * @return the learning rate
	 */
	public double getLearningRate() {
		return learningRate;
	}

	private Logger log = Logger.getLogger(getClass().getSimpleName());
	/**
	 * Notified after each completed pass with the live clustering. Null means no notification.
	 */
	protected ClustererListener<? super M> listener;

	/** {@inheritDoc}  */
    public Clustering<M> cluster(InstanceSet<? extends Vector> instanceSet) throws ClusteringException {
        try {
			// Seed centroids are chosen before timing starts, so the logged duration covers only
			// the update passes.
			List<Vector> centroids = createCentroids(instanceSet);
			Clustering<M> clustering = createClustering(centroids);

			long start = System.nanoTime();

			// With iterations <= 0 no pass runs, and the clusters hold only their seed centroids
			// and no instance ids.
			for (int i = 0; i < iterations; i++) {
				onlineUpdate(clustering, instanceSet);
				if (listener != null) {
					listener.iterationComplete(clustering);
				}
				log.info("completed iteration " + (i+1) + "/" + iterations);
			}

			log.info("clustering took: " + ((System.nanoTime()-start)/1e9f));

			return clustering;
		} catch (Throwable t) {
            // Every failure, including runtime errors from subclass hooks or the listener, is
            // wrapped in one ClusteringException.
            throw new ClusteringException("Failed to cluster FeatureSpace", t);
        }
    }

	private List<Vector> createCentroids(InstanceSet<? extends Vector> vectors) throws InstanceSetException {
		long start = System.nanoTime();

		// we can use seedselection if there's a seed selector available
		if (seedSelector != null) {
			// This timing is logged before the seeds are selected, so it does not include the
			// selection time.
			log.info("selected centroids, " + ((System.nanoTime()-start)/1e9));
			return seedSelector.selectSeeds(getInstanceVectors(vectors), numClusters);
		}

		final List<Vector> centroids = new ArrayList<Vector>();
		// Without a seed selector, the first numClusters instances are copied. A smaller instance
		// set yields fewer clusters than requested, without an error.
		vectors.forEachInstance(new InstanceSetProcedure<Vector, RuntimeException>() {
			int selected = 0;

            public boolean processInstance(Instance<? extends Vector> instance) {
				// The copy keeps later centroid updates from changing the instance's own vector.
				centroids.add(instance.getData().copy());
				selected++;
				if (selected == numClusters) return false;

				return true;
			}
		});

		log.info("selected centroids, " + ((System.nanoTime()-start)/1e9));

		return centroids;
	}

	private void onlineUpdate(Clustering<M> clustering, InstanceSet<? extends Vector> vectors) throws ClusteringException {
		long start = System.nanoTime();
		for (Cluster<M> cluster : clustering.getClusters()) {
			// Memberships are rebuilt every pass, but centroids carry over between passes.
			cluster.getInstanceIds().clear();
		}

        try {
			vectors.forEachInstance(new InstanceSetProcedure<Vector, RuntimeException>() {
                public boolean processInstance(Instance<? extends Vector> instance) throws RuntimeException {
					Cluster<M> closest = null;
					// The starting score only bounds the search. The "closest == null" test makes
					// sure the first cluster is always taken.
					double closestDistance = getMinimalRelatedness();

					for (Cluster<M> cluster : clustering.getClusters()) {
						double distance = relatednessFunction.calculate(cluster.getMetadata().getCentroid(), instance.getData());
						distance = postProcessDistance(distance, cluster);

						// Clusters are scored with centroids that earlier instances in this same
						// pass have already moved, so the result depends on the order of
						// instances.
						if (isMoreRelated(distance, closestDistance) || closest == null) {
							closestDistance = distance;
							closest = cluster;
						}
					}

					// If there are no clusters at all, closest stays null and this throws, which
					// is wrapped as a ClusteringException.
					updateCentroid(closest.getMetadata().getCentroid(), instance.getData(), closest);
					closest.getInstanceIds().add(instance.getId());

					return true;
				}
			});

			log.info("completed online update, " + ((System.nanoTime()-start)/1e9) + ", lambda: " + learningRate );
		} catch (Exception e) {
			throw new ClusteringException("Couldn't cluster instance set", e);
		}
	}

	private Clustering<M> createClustering(List<Vector> centroids) {
		Clustering<M> clustering = new Clustering<M>();
		for (Vector centroid : centroids) {
			Cluster<M> cluster = new Cluster<M>();
			M metadata = createMetadata(centroid);
			cluster.setMetadata(metadata);
			clustering.getClusters().add(cluster);
		}

		return clustering;
	}

	private List<Instance<? extends Vector>> getInstanceVectors(InstanceSet<? extends Vector> featureSpace) throws InstanceSetException {
		final List<Instance<? extends Vector>> vectors = new ArrayList<Instance<? extends Vector>>(featureSpace.getInstanceCount());
		featureSpace.forEachInstance(new InstanceSetProcedure<Vector, RuntimeException>() {
            public boolean processInstance(Instance<? extends Vector> instance) {
				vectors.add(instance);
				return true;
			}
		});

		return vectors;
	}

	public void setClustererListener(ClustererListener<? super M> listener) {
		this.listener = listener;
	}

	public ClustererListener<? super M> getClustererListener() {
		return listener;
	}

	/**
	 * Creates the metadata for the clusters. Subclasses should override this to create metadata of the
	 * correct type.
	 *
	 * @param centroid  the centroid
	 * @return  the metadata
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
