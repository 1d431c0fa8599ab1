/*
 * Carries only the cluster count that factories pass on to new clusterers.
 */
package at.allaza.clustering.kmeans.factory;

public class KMeansFactoryParameters
{
	private final int numClusters;

	public KMeansFactoryParameters(int numClusters)
	{
		this.numClusters = numClusters;
	}

	public int getNumClusters()
	{
		return numClusters;
	}
}
