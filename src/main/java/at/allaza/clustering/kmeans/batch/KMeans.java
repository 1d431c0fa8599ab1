/*
 * Specializes the k-means loop for distances: smaller is better, the search starts at positive
 * infinity, and each new centroid is the mean of its members, so a summed (4,6) over two members
 * becomes (2,3).
 */
package at.allaza.clustering.kmeans.batch;

import at.allaza.clustering.Cluster;
import at.allaza.clustering.kmeans.seedselection.SeedSelector;
import at.allaza.featureengineering.functions.DistanceFunction;
import at.allaza.vectorization.Vector;

public class KMeans extends AbstractKMeans<DistanceFunction<Vector>>
{
	public KMeans(int numClusters, int iterations, DistanceFunction<Vector> distanceFunction,
			SeedSelector seedSelector)
	{
		super(numClusters, iterations, distanceFunction, seedSelector);
	}

	@Override
	protected double getMinimalRelatedness()
	{
        return Double.POSITIVE_INFINITY;
	}

	@Override
	protected boolean isMoreRelated(double relatedness, double otherRelatedness)
	{
		return relatedness < otherRelatedness;
	}

	@Override
	protected void normalizeCentroid(Vector centroid, Cluster<KMeansMetadata> cluster)
	{
		centroid.scale(1.0 / cluster.getMetadata().getVectors().size());
	}
}
