package at.allaza.clustering.kmeans.streaming;

import at.allaza.vectorization.Vector;

/**
 * Metadata implementation for the efficient growing spherical KMeans algorithm
 */
public class EfficientGrowingSphericalKMeansMetadata extends GrowingKMeansMetadata {
	private double squaredNormEstimate;
	private double normEstimate;

	/**
     * Creates a new cluster metadata for the given centroid vector. The estimated values will be
     * calculated using the given centroid values, but the centroid <em>will not</em> be normalized!
     *
     * @param centroid the centroid
     */
	public EfficientGrowingSphericalKMeansMetadata(Vector centroid) {
		super(centroid);
		// The norm is computed exactly once here. After that it is kept up to date only through
		// the incremental updates.
		normEstimate = centroid.getLNorm(2);
		squaredNormEstimate = normEstimate*normEstimate;
	}

	/**
     * Returns the estimated norm of the centroid
     *
     * @return the estimated norm
     */
	public double getNormEstimate() {
		return normEstimate;
	}

	/**
     * Updates the squared norm estimate by the given value
     *
     * @param value the value to add to the squared norm estimate
     */
	public void updateSquaredNormEstimate(double value) {
		// This changes only the squared estimate. getNormEstimate stays stale until
		// updateNormEstimate is called.
		squaredNormEstimate += value;
	}

	/**
     * Updates the norm estimate. Do not forget to call this after {@link #updateSquaredNormEstimate(double)}!
     */
	public void updateNormEstimate() {
		normEstimate = Math.sqrt(squaredNormEstimate);
	}

	/**
     * Normalizes the centroid vector and resets the estimations with the exact norm values.
     */
	public void normalize() {
		// A zero centroid has norm 0, so this scales by infinity and produces non-finite
		// components.
		centroid.scale(1.0/centroid.getLNorm(2));
		// The norm is recomputed after scaling, not assumed to be 1, so rounding error does not
		// build up in the estimate.
		normEstimate = centroid.getLNorm(2);
		squaredNormEstimate = normEstimate*normEstimate;
	}
}
