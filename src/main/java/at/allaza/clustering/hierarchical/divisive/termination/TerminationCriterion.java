package at.allaza.clustering.hierarchical.divisive.termination;

import at.allaza.clustering.Cluster;

/**
 * Decides per cluster when divisive clustering stops splitting it.
 */
public interface TerminationCriterion
{
	/**
	 * @param cluster a cluster MUST be supplied here
	 * @return whether the given cluster should not be divided any further
	 */	
	boolean isFinished(Cluster<?> cluster);
}
