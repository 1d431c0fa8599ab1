package at.allaza.clustering.kmeans.streaming;

import at.allaza.clustering.Cluster;
import at.allaza.clustering.Clustering;
import at.allaza.clustering.ClusteringException;
import at.allaza.clustering.kmeans.seedselection.SeedSelector;
import at.allaza.featureengineering.InstanceSet;
import at.allaza.featureengineering.functions.SimilarityFunction;
import at.allaza.vectorization.Vector;
import at.allaza.vectorization.procedures.VectorProcedure;
import at.allaza.vectorization.relatedness.SimilarityFunctions;

/**
 * This is an efficient streaming KMeans variant that uses the cosine similarity. When updating a centroid, the
 * achieved cosine similarity is <em>estimated</em> but not actually calculated, thus avoiding costly norm
 * calculations. Note that this means that the cosine similarity calculated with this might not be precise
 * and instances with very high or low values for the cosine similarity might not be assigned correctly.
 * Additionally, if negative values appear in the vectors it is likely to produce garbage output.<br/><br/>
 *
 * The learning rate for this method should be selected rather carefully, as the calculation of the
 * cosine similarity is faster but the precision is lower.
 */
public class EfficientGrowingSphericalKMeans extends AbstractGrowingKMeans<EfficientGrowingSphericalKMeansMetadata, SimilarityFunction<Vector>> {
	/**
	 * This is the norm estimate above which a centroid is rescaled to unit length. It is also
	 * returned as the maximal relatedness.
	 */
	private static final double NORMALIZE_THRESHOLD = 1e100;

	/**
     * Creates an efficient growing spherical K-means algorithm
     *
     * @param numClusters        the number of clusters
     * @param iterations         the number of iterations
	 * @param learningRate       the learning rate
     * @param  seedSelector      the seed selector to choose the initial centroids
     */
	public EfficientGrowingSphericalKMeans(int numClusters, int iterations, double learningRate, SeedSelector seedSelector) {
		super(numClusters, iterations, SimilarityFunctions.NORMALIZED_COSINE_SIMILARITY, learningRate, seedSelector);
	}

	/**
     * Creates an efficient growing spherical K-means algorithm
     *
     * @param numClusters        the number of clusters
     * @param iterations         the number of iterations
	 * @param learningRate       the learning rate
     */
	public EfficientGrowingSphericalKMeans(int numClusters, int iterations, double learningRate) {
		super(numClusters, iterations, SimilarityFunctions.NORMALIZED_COSINE_SIMILARITY, learningRate);
	}

	private class SumCentroidProcedure implements VectorProcedure {
		private final Vector centroid;
		private double sum = 0;

		public SumCentroidProcedure(Vector centroid) {
			this.centroid = centroid;
		}

        /**
         * Adds up the squared centroid components only at indices where the instance is nonzero.
         * Those are the only components the update changes, so the estimate can be adjusted
         * without computing a full norm.
         */
        public boolean processComponent(int index, double value) {
			if (value != 0) {
				double centroidValue = centroid.get(index);
				sum += centroidValue*centroidValue;
			}

			return true;
		}

		public double getSum() {
			return sum;
		}

		public void reset() {
			sum = 0;
		}
	}

    @Override
    protected double getMinimalRelatedness() {
		return -1;
	}

	@Override
	protected double getMaximalRelatedness() {
		return NORMALIZE_THRESHOLD;
	}

	@Override
	protected boolean isMoreRelated(double relatedness, double otherRelatedness) {
		return relatedness > otherRelatedness;
	}

	@Override
	protected void updateCentroid(final Vector centroid, Vector instance, Cluster<EfficientGrowingSphericalKMeansMetadata> cluster) {
		final EfficientGrowingSphericalKMeansMetadata metadata = cluster.getMetadata();
		// Steps: subtract the old squares at the touched indices, update the centroid, add the new
		// squares back, then take the square root. Together these keep the squared-norm estimate
		// equal to the real one on those indices.
		SumCentroidProcedure proc = new SumCentroidProcedure(centroid);

		proc.reset();
		instance.forEachComponent(proc);
		metadata.updateSquaredNormEstimate(-proc.getSum());

		instance.forEachComponent(new VectorProcedure() {
            public boolean processComponent(int index, double value) {
				// The step is scaled by the current norm estimate, so the move relative to the
				// centroid's length matches the learning rate. For example, rate 0.1, norm 4 and
				// value 1 give a step of 0.4.
				double updateStep = value * learningRate * metadata.getNormEstimate();
				centroid.add(index, updateStep);
				return true;
			}
		});

		proc.reset();
		instance.forEachComponent(proc);
		metadata.updateSquaredNormEstimate(proc.getSum());
		metadata.updateNormEstimate();

		// The centroid grows with every update. Rescaling above the threshold keeps its components
		// from overflowing.
		if (metadata.getNormEstimate() > NORMALIZE_THRESHOLD) {
			metadata.normalize();
		}
	}

	/** {@inheritDoc}  */
    @Override
    public Clustering<EfficientGrowingSphericalKMeansMetadata> cluster(InstanceSet<? extends Vector> instanceSet) throws ClusteringException {
        // A final normalization sets every centroid to unit length with an exact norm, clearing
        // any drift in the estimates.
        Clustering<EfficientGrowingSphericalKMeansMetadata> clustering = super.cluster(instanceSet);
		for (Cluster<EfficientGrowingSphericalKMeansMetadata> cluster : clustering.getClusters()) {
			cluster.getMetadata().normalize();
		}

		return clustering;
    }

    @Override
	protected EfficientGrowingSphericalKMeansMetadata createMetadata(Vector centroid) {
		return new EfficientGrowingSphericalKMeansMetadata(centroid);
	}

	@Override
	protected double postProcessDistance(double distance, Cluster<EfficientGrowingSphericalKMeansMetadata> cluster) {
		// estimate the actual value
		return distance / cluster.getMetadata().getNormEstimate();
	}
}
