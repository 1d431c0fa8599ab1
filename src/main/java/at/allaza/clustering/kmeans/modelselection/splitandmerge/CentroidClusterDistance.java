package at.allaza.clustering.kmeans.modelselection.splitandmerge;

import at.allaza.clustering.Cluster;
import at.allaza.clustering.metadata.CentroidMetadata;
import at.allaza.featureengineering.functions.DistanceFunction;
import at.allaza.vectorization.Vector;

/**
 * Distance between two clusters, based on the distance between the centroids of the clusters.
 */
public class CentroidClusterDistance implements DistanceFunction<Cluster<? extends CentroidMetadata>> {

	/**
	 * Clusters are compared only by their centroids; cluster sizes and members play no part.
	 */
	private final DistanceFunction<Vector> distanceFunction;

	/**
	 * Creates a new cluster distance function using the given vector distance function.
	 *
	 * @param distanceFunction The vector distance function.
	 */
	public CentroidClusterDistance(DistanceFunction<Vector> distanceFunction) {
		this.distanceFunction = distanceFunction;
	}

	@Override
	public double calculate(Cluster<? extends CentroidMetadata> a, Cluster<? extends CentroidMetadata> b) {
		// Both clusters must carry centroid metadata; their centroids go to the vector distance in
		// the order a, b.
		return distanceFunction.calculate(a.getMetadata().getCentroid(), b.getMetadata().getCentroid());
	}
}
