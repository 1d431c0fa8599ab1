package at.allaza.clustering.kmeans.modelselection.splitandmerge;

import at.allaza.clustering.Cluster;
import at.allaza.clustering.metadata.CentroidMetadata;
import at.allaza.featureengineering.functions.SimilarityFunction;
import at.allaza.vectorization.Vector;

/**
 * Similarity between two clusters, based on the similarity between the centroids of the clusters.
 */
public class CentroidClusterSimilarity implements SimilarityFunction<Cluster<? extends CentroidMetadata>> {

	/**
	 * Clusters are compared only by their centroids; cluster sizes and members play no part.
	 */
	private final SimilarityFunction<Vector> similarityFunction;

	/**
	 * Creates a new cluster similarity function using the given vector similarity function.
	 *
	 * @param similarityFunction The vector similarity function.
	 */
	public CentroidClusterSimilarity(SimilarityFunction<Vector> similarityFunction) {
		this.similarityFunction = similarityFunction;
	}

	@Override
	public double calculate(Cluster<? extends CentroidMetadata> a, Cluster<? extends CentroidMetadata> b) {
		// Both clusters must carry centroid metadata; their centroids go to the vector similarity
		// in the order a, b.
		return similarityFunction.calculate(a.getMetadata().getCentroid(), b.getMetadata().getCentroid());
	}
}
