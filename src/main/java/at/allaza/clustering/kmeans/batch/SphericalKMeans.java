/*
 * Specializes the k-means loop for similarities: larger is better, the search starts at -1, and
 * each summed centroid is scaled to unit L2 length.
 */
package at.allaza.clustering.kmeans.batch;

import at.allaza.clustering.Cluster;
import at.allaza.clustering.kmeans.seedselection.SeedSelector;
import at.allaza.featureengineering.functions.SimilarityFunction;
import at.allaza.vectorization.Vector;

public class SphericalKMeans extends AbstractKMeans<SimilarityFunction<Vector>>
{
	public SphericalKMeans(int numClusters, int iterations,
			SimilarityFunction<Vector> relatednessFunction, SeedSelector seedSelector)
	{
		super(numClusters, iterations, relatednessFunction, seedSelector);
	}

	@Override
	protected double getMinimalRelatedness()
	{
		
		return -1;
	}

	@Override
	protected boolean isMoreRelated(double relatedness, double otherRelatedness)
	{
		return relatedness > otherRelatedness;
	}

	@Override
	protected void normalizeCentroid(Vector centroid, Cluster<KMeansMetadata> cluster)
	{
		double len = centroid.getLNorm(2);
		
		// A zero-length centroid, for example from a cluster with no members, is left as is rather
		// than divided by zero.
		if(len == 0)
		{
			return;
		}
		
		// For example, a sum of (3,4) has length 5 and becomes (0.6,0.8).
		centroid.scale(1.0 / len);
	}
}
