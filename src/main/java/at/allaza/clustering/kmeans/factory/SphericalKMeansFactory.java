/*
 * Builds SphericalKMeans clusterers that share one configured iteration count, similarity function
 * and seed selector. Only the cluster count differs per clusterer, taken either from a
 * KMeansFactoryParameters object or given directly; both paths construct identical clusterers.
 * Each created clusterer holds the same function and selector instances that were passed to this
 * factory.
 */
package at.allaza.clustering.kmeans.factory;

import at.allaza.clustering.kmeans.batch.SphericalKMeans;
import at.allaza.clustering.kmeans.seedselection.SeedSelector;
import at.allaza.clustering.modelselection.splitandmerge.FixedClusterNumberClustererFactory;
import at.allaza.clustering.utils.ClustererFactory;
import at.allaza.featureengineering.functions.SimilarityFunction;
import at.allaza.vectorization.Vector;

public class SphericalKMeansFactory implements ClustererFactory<SphericalKMeans, KMeansFactoryParameters>,
		FixedClusterNumberClustererFactory<SphericalKMeans>
{
	private final int iterations;
	private final SimilarityFunction<Vector> similarityFunction;
	private final SeedSelector seedSelector;
		
	public SphericalKMeansFactory(int iterations, SimilarityFunction<Vector> similarityFunction,
			SeedSelector seedSelector)
	{
		this.iterations = iterations;
		this.similarityFunction = similarityFunction;
		this.seedSelector = seedSelector;
	}

	@Override
	public SphericalKMeans createClusterer(KMeansFactoryParameters parameters)
	{
		return new SphericalKMeans(parameters.getNumClusters(), iterations, similarityFunction, seedSelector);
	}

	@Override
	public SphericalKMeans createClusterer(int numClusters)
	{
		return new SphericalKMeans(numClusters, iterations, similarityFunction, seedSelector);
	}
}
