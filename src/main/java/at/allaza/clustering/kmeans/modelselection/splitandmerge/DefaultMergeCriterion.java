package at.allaza.clustering.kmeans.modelselection.splitandmerge;

import at.allaza.clustering.Cluster;
import at.allaza.clustering.functions.ClusteringEvaluationFunction;
import at.allaza.clustering.functions.EvaluationFunctionType;
import at.allaza.clustering.metadata.CentroidMetadata;
import at.allaza.featureengineering.InstanceSet;
import at.allaza.featureengineering.InstanceSetException;
import at.allaza.featureengineering.functions.DistanceFunction;
import at.allaza.featureengineering.functions.RelatednessFunction;
import at.allaza.featureengineering.functions.SimilarityFunction;
import at.allaza.vectorization.Vector;

import java.util.List;

/**
 * Default merge criterion function for K-Means clusters.
 *
 *
 */
public class DefaultMergeCriterion extends ClusteringEvaluationFunction<Vector, InstanceSet<? extends Vector>, CentroidMetadata> {

	private final RelatednessFunction<Cluster<? extends CentroidMetadata>> clusterRelatednessFunction;
	private final EvaluationFunctionType type;

	/**
	 * Constructor.
	 *
	 * @param clusterSimilarityFunction Function for calculating the similarity between clusters. Uses the sqrt of the smallest cluster size as weight.
	 */
	public DefaultMergeCriterion(
			SimilarityFunction<Cluster<? extends CentroidMetadata>> clusterSimilarityFunction
	) {
		this.clusterRelatednessFunction = clusterSimilarityFunction;
		// A similarity is better when higher, so candidate merges are maximized.
		this.type = EvaluationFunctionType.MAXIMIZE;
	}

	/**
	 * Constructor.
	 *
	 * @param clusterDistanceFunction Function for calculating the distance between clusters. Uses the sqrt of the smallest cluster size as weight.
	 */
	public DefaultMergeCriterion(
			DistanceFunction<Cluster<? extends CentroidMetadata>> clusterDistanceFunction
	) {
		this.clusterRelatednessFunction = clusterDistanceFunction;
		// A distance is better when lower, so candidate merges are minimized.
		this.type = EvaluationFunctionType.MINIMIZE;
	}

	@Override
	public double calculate(InstanceSet<? extends Vector> instanceSet, List<? extends Cluster<? extends CentroidMetadata>> clusters) throws InstanceSetException {
		// The criterion scores one candidate pair, so exactly two clusters are required.
		if (clusters.size() != 2) throw new IllegalArgumentException("Number of clusters must be 2!");

		final Cluster<? extends CentroidMetadata> c1 = clusters.get(0);
		final Cluster<? extends CentroidMetadata> c2 = clusters.get(1);

		final double value = this.clusterRelatednessFunction.calculate(c1, c2);
		// Uses the size of the smaller cluster, e.g. sizes 4 and 9 give sqrt(4) = 2. If either
		// cluster is empty this is 0, and a similarity divided by it becomes infinite or NaN.
		final double minChildrenSqrt = Math.sqrt(Math.min(c1.getInstanceIds().size(), c2.getInstanceIds().size()));
		// The weighting always makes the pair look worse as the smaller cluster grows: similarity
		// 0.8 at size 4 gives 0.4, distance 3 gives 6. This discourages merging large clusters.
		return this.type.equals(EvaluationFunctionType.MAXIMIZE) ? value / minChildrenSqrt : value * minChildrenSqrt;
	}

	@Override
	public EvaluationFunctionType getType() {
		return type;
	}
}
