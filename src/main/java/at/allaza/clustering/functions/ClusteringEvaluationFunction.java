package at.allaza.clustering.functions;

import at.allaza.clustering.Cluster;
import at.allaza.clustering.ClusterMetadata;
import at.allaza.featureengineering.InstanceSet;
import at.allaza.featureengineering.InstanceSetException;

import java.util.List;

/**
 * Scores a group of clusters of an instance set, such as a whole clustering.
 */
public abstract class ClusteringEvaluationFunction<I, S extends InstanceSet<? extends I>, M extends ClusterMetadata>
		extends EvaluationFunction {

	/**
	 * Takes any list of clusters, not only a whole clustering, so subsets can be scored; ordering
	 * follows getType.
	 */
	public abstract double calculate(S instanceSet, List<? extends Cluster<? extends M>> clusters)
			throws InstanceSetException;
}
