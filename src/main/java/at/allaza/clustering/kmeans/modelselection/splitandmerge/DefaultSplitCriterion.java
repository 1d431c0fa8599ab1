/*
 * Scores one cluster by the mean relatedness over all unordered pairs of its member vectors, so a
 * loose cluster scores high under a distance and low under a similarity. calculate narrows the
 * instance set to the cluster's ids and copies those members into an array with getVectors. A
 * double loop then averages the pairwise values, and getType tells callers which direction marks
 * the better split.
 */
package at.allaza.clustering.kmeans.modelselection.splitandmerge;

import at.allaza.clustering.Cluster;
import at.allaza.clustering.ClusterMetadata;
import at.allaza.clustering.functions.ClusterEvaluationFunction;
import at.allaza.clustering.functions.EvaluationFunctionType;
import at.allaza.featureengineering.Instance;
import at.allaza.featureengineering.InstanceSet;
import at.allaza.featureengineering.InstanceSetException;
import at.allaza.featureengineering.functions.DistanceFunction;
import at.allaza.featureengineering.functions.RelatednessFunction;
import at.allaza.featureengineering.functions.SimilarityFunction;
import at.allaza.featureengineering.procedures.InstanceSetProcedure;
import at.allaza.vectorization.Vector;

public class DefaultSplitCriterion extends ClusterEvaluationFunction<Vector, InstanceSet<? extends Vector>, ClusterMetadata> {

    /**
     * Either a distance or a similarity; the chosen constructor sets it together with type, and
     * the two must stay in step.
     */
    private RelatednessFunction<Vector> relatednessFunction;
    private EvaluationFunctionType type;

    public DefaultSplitCriterion(DistanceFunction<Vector> distanceFunction) {
        this.relatednessFunction = distanceFunction;
        // The cluster with the highest mean distance, the loosest one, is the best to split.
        this.type = EvaluationFunctionType.MAXIMIZE;
    }

    public DefaultSplitCriterion(SimilarityFunction<Vector> similarityFunction) {
        this.relatednessFunction = similarityFunction;
        // The cluster with the lowest mean similarity, the loosest one, is the best to split.
        this.type = EvaluationFunctionType.MINIMIZE;
    }

    @Override
    public double calculate(InstanceSet<? extends Vector> instanceSet, Cluster<? extends ClusterMetadata> cluster) throws InstanceSetException {
        final Vector[] vectors = getVectors(instanceSet.subset(cluster.getInstanceIds()));
        int count = 0;
        double sum = 0.0;
        // j starts at i + 1, so each unordered pair is visited once and no vector is paired with
        // itself; 3 vectors give the pairs (0,1), (0,2) and (1,2), so count is 3.
        for (int i = 0; i < vectors.length; i++) {
            for (int j = i + 1; j < vectors.length; j++) {
                sum += relatednessFunction.calculate(vectors[i], vectors[j]);
                count++;
            }
        }
        // With fewer than two members, count stays 0, and 0.0 / 0 yields NaN.
        return sum / count;
    }

    @Override
    public EvaluationFunctionType getType() {
        return type;
    }

    private Vector[] getVectors(InstanceSet<? extends Vector> instanceSet) throws InstanceSetException {
        final Vector[] result = new Vector[instanceSet.getInstanceCount()];
        instanceSet.forEachInstance(new InstanceSetProcedure<Vector, RuntimeException>() {

            // This counter is a field of the anonymous procedure because a captured local variable
            // cannot be incremented.
            private int i = 0;

            @Override
            public boolean processInstance(Instance<? extends Vector> instance) {
                result[i++] = instance.getData();
                return true;
            }
        });
        return result;
    }
}
