/*
 * Hands clustering off to a clusterer that a model selector picks for each instance set. cluster
 * asks the selector, passes on the stored listener, runs the chosen clusterer, and drops clusters
 * that have no instance ids before returning the result. The nested Flat and Hierarchical
 * subclasses add only the matching clusterer interface type to this delegation.
 */
package at.allaza.clustering.modelselection;

import at.allaza.clustering.Cluster;
import at.allaza.clustering.ClusterMetadata;
import at.allaza.clustering.Clusterer;
import at.allaza.clustering.Clustering;
import at.allaza.clustering.ClusteringException;
import at.allaza.clustering.FlatClusterer;
import at.allaza.clustering.HierarchicalClusterer;
import at.allaza.clustering.events.ClustererListener;
import at.allaza.featureengineering.InstanceSet;

import java.util.Iterator;
import java.util.logging.Logger;

public abstract class ModelSelectingClusterer<I, S extends InstanceSet<? extends I>, M extends ClusterMetadata>
        implements Clusterer<I, S, M> {

    private Logger log = Logger.getLogger(getClass().getSimpleName());

    /**
     * This listener is passed to each selected clusterer at the start of cluster. It stays null
     * until it is set, and null is passed on unchanged.
     */
    private ClustererListener<? super M> listener;

    private final ClusteringModelSelector<I, S, M> modelSelector;

    /**
     * Adds nothing beyond the FlatClusterer type, so a flat clusterer can be backed by model
     * selection.
     */
    public static class Flat<I, S extends InstanceSet<? extends I>, M extends ClusterMetadata>
            extends ModelSelectingClusterer<I, S, M> implements FlatClusterer<I, S, M> {

        public Flat(ClusteringModelSelector<I, S, M> modelSelector) {
            super(modelSelector);
        }

    }

    /**
     * Adds nothing beyond the HierarchicalClusterer type, so a hierarchical clusterer can be
     * backed by model selection.
     */
    public static class Hierarchical<I, S extends InstanceSet<? extends I>, M extends ClusterMetadata>
            extends ModelSelectingClusterer<I, S, M> implements HierarchicalClusterer<I, S, M> {

        public Hierarchical(ClusteringModelSelector<I, S, M> modelSelector) {
            super(modelSelector);
        }

    }

    public ModelSelectingClusterer(ClusteringModelSelector<I, S, M> modelSelector) {
        this.modelSelector = modelSelector;
    }

    public Clustering<M> cluster(S instanceSet) throws ClusteringException {
        Clusterer<I, S, M> selectedClusterer;
        try {
            log.info("Selecting clustering model...");
            // The selector is given the same instance set that is clustered next.
            selectedClusterer = modelSelector.selectClusteringModel(instanceSet);
            log.info("Performing clustering using selected model...");
            selectedClusterer.setClustererListener(listener);
            // A ClusteringException thrown by the chosen clusterer is not caught below, so it
            // reaches the caller unwrapped.
            Clustering<M> clustering = selectedClusterer.cluster(instanceSet);
            //  Remove empty clusters from the result.
            Iterator<Cluster<M>> iterator = clustering.getClusters().iterator();
            // Removing through the iterator edits the returned clustering in place, so getClusters
            // must allow iterator removal. For example, clusters holding 3, 0 and 2 ids leave two
            // clusters.
            while(iterator.hasNext()) {
                if(iterator.next().getInstanceIds().isEmpty())
                    iterator.remove();
            }
            return clustering;
        } catch (ClusteringModelSelectionException e) {
            e.printStackTrace();
            throw new ClusteringException("Error selecting appropriate clustering model", e);
        }
    }

    /**
     * The listener is handed on to the selected clusterer before it runs.
     */
    public void setClustererListener(ClustererListener<? super M> listener) {
        this.listener = listener;
    }

    public ClustererListener<? super M> getClustererListener() {
        return listener;
    }

}
