/*
 * Builds KMeans clusterers that share one configured iteration count, distance function and seed
 * selector. Only the cluster count varies between them, and it comes either from a parameter
 * object or passed directly; both paths build the same clusterer. Every clusterer created receives
 * the same function and selector instances rather than copies made here.
 */
package at.allaza.clustering.kmeans.factory;

import at.allaza.clustering.kmeans.batch.KMeans;
import at.allaza.clustering.kmeans.seedselection.SeedSelector;
import at.allaza.clustering.modelselection.splitandmerge.FixedClusterNumberClustererFactory;
import at.allaza.clustering.utils.ClustererFactory;
import at.allaza.featureengineering.functions.DistanceFunction;
import at.allaza.vectorization.Vector;

public class KMeansFactory implements ClustererFactory<KMeans, KMeansFactoryParameters>,
	FixedClusterNumberClustererFactory<KMeans>
{
	private final int iterations;
	private final DistanceFunction<Vector> distanceFunction;
	private final SeedSelector seedSelector;
		
	public KMeansFactory(int iterations, DistanceFunction<Vector> distanceFunction,
			SeedSelector seedSelector)
	{
		this.iterations = iterations;
		this.distanceFunction = distanceFunction;
		this.seedSelector = seedSelector;
	}

	@Override
	public KMeans createClusterer(KMeansFactoryParameters parameters)
	{
		return new KMeans(parameters.getNumClusters(), iterations, distanceFunction, seedSelector);
	}

	@Override
	public KMeans createClusterer(int numClusters)
	{
		return new KMeans(numClusters, iterations, distanceFunction, seedSelector);
	}
}
