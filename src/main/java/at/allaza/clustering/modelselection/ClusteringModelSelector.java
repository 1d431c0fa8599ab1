package at.allaza.clustering.modelselection;

import at.allaza.clustering.ClusterMetadata;
import at.allaza.clustering.Clusterer;
import at.allaza.featureengineering.InstanceSet;

/**
 * Picks a clusterer from the data itself, for example the number of clusters or the algorithm.
 */
public interface ClusteringModelSelector<I, S extends InstanceSet<? extends I>, M extends ClusterMetadata> {

    /**
     * Analyzes a given instance set and chooses a suiting clustering model for it.
     *
     * @param instanceSet an instance set
     * @return the selected clusterer
     */
    Clusterer<I, S, M> selectClusteringModel(S instanceSet) throws ClusteringModelSelectionException;

}
