/*
 * Stops further division of a cluster once its number of instance ids is at or below the minimum,
 * so with a minimum of 2, a two-member cluster is finished.
 */
package at.allaza.clustering.hierarchical.divisive.termination;

import at.allaza.clustering.Cluster;

public class MinimumSizeTerminationCriterion implements TerminationCriterion
{
	private final int minInstanceCount;
	
	public MinimumSizeTerminationCriterion(int minInstanceCount)
	{
		this.minInstanceCount = minInstanceCount;
	}

	@Override
	public boolean isFinished(Cluster<?> cluster)
	{
		return cluster.getInstanceIds().size() <= minInstanceCount;
	}
	
}
