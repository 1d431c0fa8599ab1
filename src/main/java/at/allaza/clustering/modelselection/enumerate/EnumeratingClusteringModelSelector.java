/*
 * Picks a model by running every enumerated clusterer on the same instance set and scoring each
 * clustering with one evaluation function. The highest-ranked clustering is kept. A candidate
 * whose clustering or evaluation throws is reported on standard error and skipped, so one failing
 * model does not stop the search. The result is a clusterer that replays the winning clustering.
 */
package at.allaza.clustering.modelselection.enumerate;

import at.allaza.clustering.ClusterMetadata;
import at.allaza.clustering.Clusterer;
import at.allaza.clustering.Clustering;
import at.allaza.clustering.ClusteringException;
import at.allaza.clustering.functions.ClusteringEvaluationFunction;
import at.allaza.clustering.modelselection.ClusteringModelSelector;
import at.allaza.clustering.modelselection.utils.StaticClusterer;
import at.allaza.featureengineering.InstanceSet;
import at.allaza.featureengineering.InstanceSetException;

import java.util.Iterator;

public class EnumeratingClusteringModelSelector<I, S extends InstanceSet<? extends I>, M extends ClusterMetadata> implements ClusteringModelSelector<I, S, M> {

	private final ClusteringModelEnumerator<I, S, M> clustererEnumerator;
	private final ClusteringEvaluationFunction<I, S, ? super M> evaluationFunction;
	
	public EnumeratingClusteringModelSelector(ClusteringModelEnumerator<I, S, M> clustererEnumerator,
	        ClusteringEvaluationFunction<I, S, ? super M> evaluationFunction) {
		this.clustererEnumerator = clustererEnumerator;
		this.evaluationFunction = evaluationFunction;
	}

	@Override
	public Clusterer<I, S, M> selectClusteringModel(S instanceSet) {
		// Starting from the function's worst value means a candidate is kept only if it ranks
		// strictly better than that worst value.
		double bestValue = evaluationFunction.getWorstValue();
		Clustering<M> bestClustering = null;
		Iterator<Clusterer<I, S, M>> iterator = clustererEnumerator.enumerateClusteringModels();
		while (iterator.hasNext()) {
			Clusterer<I, S, M> clusterer = iterator.next();
			try {
                Clustering<M> clustering = clusterer.cluster(instanceSet);
                double value = evaluationFunction.calculate(instanceSet, clustering.getClusters());
                // The comparison is strict, so on a tie the earlier candidate in enumeration order
                // stays the best.
                if (evaluationFunction.compare(value, bestValue) > 0) {
                	bestValue = value;
                	bestClustering = clustering;
                }
            } catch (ClusteringException e) {
                System.err.println("Error performing clustering: " + e.getMessage());
            } catch (InstanceSetException e) {
                System.err.println("Error evaluating clustering: " + e.getMessage());
            }
		}
		// The winning clusterer is not returned; the clustering it already produced is wrapped so
		// later calls give that fixed result.
		return new StaticClusterer<I, S, M>(bestClustering);
	}
	
}
