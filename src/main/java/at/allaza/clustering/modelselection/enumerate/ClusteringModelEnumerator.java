/*
 * Declares a source of candidate clusterers to be tried in turn, plus how many candidates it
 * offers.
 */
package at.allaza.clustering.modelselection.enumerate;

import at.allaza.clustering.ClusterMetadata;
import at.allaza.clustering.Clusterer;
import at.allaza.featureengineering.InstanceSet;

import java.util.Iterator;

public interface ClusteringModelEnumerator<I, S extends InstanceSet<? extends I>, M extends ClusterMetadata> {

    Iterator<Clusterer<I, S, M>> enumerateClusteringModels();
    
    int getModelCount();
    
}
