/*
 * Scores one cluster, and extends EvaluationFunction, so getType decides whether higher or lower
 * scores are better and compare and getWorstValue rank results.
 */
package at.allaza.clustering.functions;

import at.allaza.clustering.Cluster;
import at.allaza.clustering.ClusterMetadata;
import at.allaza.featureengineering.InstanceSet;
import at.allaza.featureengineering.InstanceSetException;

/**
 * Scores a single cluster of an instance set.
 */
public abstract class ClusterEvaluationFunction<I, S extends InstanceSet<? extends I>, M extends ClusterMetadata>
		extends EvaluationFunction {

	/**
	 * May fail with InstanceSetException while reading the instance set.
	 */
	public abstract double calculate(S instanceSet, Cluster<? extends M> cluster) throws InstanceSetException;
}
