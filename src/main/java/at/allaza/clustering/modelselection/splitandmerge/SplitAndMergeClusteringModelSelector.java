/*
 * Chooses a cluster set by refining an initial flat clustering in two greedy phases, both judged
 * by validityMeasure. The split phase takes the cluster ranked best by splitCriterion, reclusters
 * only its instances with splitClusterer, and keeps the result when validity strictly improves.
 * The merge phase ranks every pair of current clusters by mergeCriterion, fuses the best pair with
 * metadataMerger, and keeps it on the same condition. Each phase ends at the first candidate that
 * does not improve validity. Criterion values are cached per cluster and per pair within each
 * phase.
 */
package at.allaza.clustering.modelselection.splitandmerge;

import at.allaza.clustering.Cluster;
import at.allaza.clustering.ClusterMetadata;
import at.allaza.clustering.Clusterer;
import at.allaza.clustering.Clustering;
import at.allaza.clustering.ClusteringException;
import at.allaza.clustering.FlatClusterer;
import at.allaza.clustering.functions.ClusterEvaluationFunction;
import at.allaza.clustering.functions.ClusteringEvaluationFunction;
import at.allaza.clustering.modelselection.ClusteringModelSelectionException;
import at.allaza.clustering.modelselection.ClusteringModelSelector;
import at.allaza.clustering.modelselection.utils.StaticClusterer;
import at.allaza.clustering.utils.MetadataMerger;
import at.allaza.featureengineering.InstanceSet;
import at.allaza.featureengineering.InstanceSetException;

import gnu.trove.map.TObjectDoubleMap;
import gnu.trove.map.hash.TObjectDoubleHashMap;
import gnu.trove.set.hash.THashSet;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class SplitAndMergeClusteringModelSelector<I, S extends InstanceSet<? extends I>, M extends ClusterMetadata> implements
        ClusteringModelSelector<I, S, M> {

    private final FlatClusterer<I, S, M> initialClusterer;
    private final FlatClusterer<I, S, M> splitClusterer;
    private final FixedClusterNumberClustererFactory<? extends FlatClusterer<I, S, M>> finalClustererFactory;
    private final ClusterEvaluationFunction<I, S, ? super M> splitCriterion;
    private final ClusteringEvaluationFunction<I, S, ? super M> mergeCriterion;
    private final ClusteringEvaluationFunction<I, S, ? super M> validityMeasure;
    private final MetadataMerger<M> metadataMerger;

    /**
     * The shared type C ties the factory's output to the initial clusterer's type, so the final
     * clusterer is of the same kind as the initial one.
     */
    public <C extends FlatClusterer<I, S, M>> SplitAndMergeClusteringModelSelector(C initialClusterer,
            FlatClusterer<I, S, M> splitClusterer, ClusterEvaluationFunction<I, S, ? super M> splitCriterion,
            ClusteringEvaluationFunction<I, S, ? super M> mergeCriterion,
            ClusteringEvaluationFunction<I, S, ? super M> validityMeasure, MetadataMerger<M> metadataMerger,
            FixedClusterNumberClustererFactory<C> finalClustererFactory) {
        this.initialClusterer = initialClusterer;
        this.splitClusterer = splitClusterer;
        this.splitCriterion = splitCriterion;
        this.mergeCriterion = mergeCriterion;
        this.validityMeasure = validityMeasure;
        this.metadataMerger = metadataMerger;
        this.finalClustererFactory = finalClustererFactory;
    }
    
    public <C extends FlatClusterer<I, S, M>> SplitAndMergeClusteringModelSelector(C initialClusterer,
            FlatClusterer<I, S, M> splitClusterer, ClusterEvaluationFunction<I, S, ? super M> splitCriterion,
            ClusteringEvaluationFunction<I, S, ? super M> mergeCriterion,
            ClusteringEvaluationFunction<I, S, ? super M> validityMeasure, MetadataMerger<M> metadataMerger) {
    	// With no factory, the selected clusters themselves are returned, wrapped in a static
    	// clusterer.
    	this(initialClusterer, splitClusterer, splitCriterion, mergeCriterion, validityMeasure, metadataMerger, null);
    }

    @Override
    public Clusterer<I, S, M> selectClusteringModel(S instanceSet) throws ClusteringModelSelectionException {
        try {
            Clustering<M> clustering = initialClusterer.cluster(instanceSet);
            List<Cluster<M>> bestClusters = clustering.getClusters();
            // Empty clusters are dropped before any scoring, so neither criterion ever sees a
            // cluster without instances.
            removeEmptyClusters(bestClusters);

            // split
            TObjectDoubleMap<Cluster<M>> splitValues = new TObjectDoubleHashMap<Cluster<M>>();
            double bestValue = computeValidity(instanceSet, bestClusters);

            boolean changed = true;
            while (changed) {
                changed = false;
                // The split cache persists across iterations, so only clusters created by the last
                // accepted split are scored anew.
                Cluster<M> toSplit = selectClusterToSplit(splitValues, instanceSet, bestClusters);
                if (toSplit == null) {
                    break;
                }
                try {
                    // If this throws, changed stays false and the split phase ends after the
                    // warning.
                    List<Cluster<M>> splittedClusters = split(splitClusterer, instanceSet, toSplit);
                    removeEmptyClusters(splittedClusters);
                    // Capacity is the old count minus the replaced cluster plus its parts, e.g. 3
                    // clusters, one split into 2, gives 4.
                    List<Cluster<M>> clusters = new ArrayList<Cluster<M>>(bestClusters.size() + splittedClusters.size() - 1);
                    for (Cluster<M> c : bestClusters) {
                        if (!c.equals(toSplit)) {
                            clusters.add(c);
                        }
                    }
                    clusters.addAll(splittedClusters);
                    double value = computeValidity(instanceSet, clusters);
                    // A split that does not strictly improve validity leaves changed false, ending
                    // the phase with the previous clusters.
                    if (validityMeasure.compare(value, bestValue) > 0) {
                        bestValue = value;
                        bestClusters = clusters;
                        changed = true;
                    }
                } catch (ClusteringException e) {
                    System.err.println("[WARNING] Error splitting cluster: " + e.getMessage());
                }
            }

            // merge
            TObjectDoubleHashMap<List<Cluster<M>>> mergeValues = new TObjectDoubleHashMap<List<Cluster<M>>>();
            changed = true;
            // At least two clusters are needed to form a pair.
            while (changed && bestClusters.size() > 1) {
                changed = false;
                // For n clusters every unordered pair is scored, e.g. 4 clusters give 6 pairs.
                List<Cluster<M>> toMerge = selectClusterToMerge(mergeValues, instanceSet, bestClusters);
                if (toMerge == null) {
                    break;
                }
                Cluster<M> mergedCluster = merge(toMerge);
                // Capacity is the old count minus the pair plus the merged cluster, e.g. 5
                // clusters give 4.
                List<Cluster<M>> clusters = new ArrayList<Cluster<M>>(bestClusters.size() - toMerge.size() + 1);
                // The pair itself is a key in mergeValues, so a copy is emptied instead of it.
                List<Cluster<M>> unmatched = new ArrayList<Cluster<M>>(toMerge);
                for (Cluster<M> c : bestClusters) {
                    // Each cluster of the pair is removed from the copy once matched.
                    if (unmatched.contains(c)) {
                        unmatched.remove(c);
                    } else {
                        clusters.add(c);
                    }
                }
                clusters.add(mergedCluster);
                double value = computeValidity(instanceSet, clusters);
                // A merge that would leave a single cluster is never accepted, even if it scores
                // better.
                if (validityMeasure.compare(value, bestValue) > 0 && clusters.size() > 1) {
                    bestValue = value;
                    bestClusters = clusters;
                    changed = true;
                }
            }

            // The factory path returns a new clusterer for the chosen cluster count; the selected
            // clusters themselves are not returned on that path.
            if (finalClustererFactory != null) {
            	return finalClustererFactory.createClusterer(bestClusters.size());
            } else {
            	return new StaticClusterer<I, S, M>(new Clustering<M>(bestClusters));
            }
        } catch (ClusteringException e) {
            // Only the initial clustering can raise this here; split failures are caught inside
            // the loop, and criterion failures already arrive wrapped.
            throw new ClusteringModelSelectionException("Error performing intial clustering", e);
        }
    }

    /**
     * Removes entries in place through the iterator, so the list passed in must support removal.
     */
    private void removeEmptyClusters(List<Cluster<M>> clusters) {
        Iterator<Cluster<M>> iterator = clusters.iterator();
        while (iterator.hasNext()) {
            Cluster<M> cluster = iterator.next();
            if (cluster.getInstanceIds().isEmpty())
                iterator.remove();
        }
    }

    /**
     * Any evaluation failure is rethrown, so it aborts the whole selection rather than being
     * skipped like a failed split.
     */
    private double computeValidity(S instanceSet, List<Cluster<M>> bestClusters) throws ClusteringModelSelectionException {
        try {
            return validityMeasure.calculate(instanceSet, bestClusters);
        } catch (InstanceSetException e) {
            throw new ClusteringModelSelectionException("Error computing validity measure", e);
        }
    }

    /**
     * Combines a group of clusters into one whose instance IDs are the union of the members' IDs,
     * so shared IDs appear once, and whose metadata comes from metadataMerger applied to the
     * members' metadata in list order.
     */
    private Cluster<M> merge(List<Cluster<M>> clusters) {
        int size = 0;
        for (Cluster<M> cluster : clusters) {
            size += cluster.getInstanceIds().size();
        }
        // The summed member sizes give the set its largest possible size.
        Set<String> instanceIds = new THashSet<String>(size);
        List<M> metadata = new ArrayList<M>(size);
        for (Cluster<M> cluster : clusters) {
            instanceIds.addAll(cluster.getInstanceIds());
            metadata.add(cluster.getMetadata());
        }
        M mergedMetadata = metadataMerger.merge(metadata);
        Cluster<M> result = new Cluster<M>(instanceIds);
        result.setMetadata(mergedMetadata);
        return result;
    }

    /**
     * Scans pairs (i, j) with i < j in list order and returns the best-ranked pair, or null if
     * none ranks above the worst value.
     */
    private List<Cluster<M>> selectClusterToMerge(TObjectDoubleHashMap<List<Cluster<M>>> mergeValues, S instanceSet,
            List<Cluster<M>> clusters) throws ClusteringModelSelectionException {
        try {
            List<Cluster<M>> bestPair = null;
            double bestValue = mergeCriterion.getWorstValue();
            int size = clusters.size();
            for (int i = 0; i < size; i++) {
                for (int j = i + 1; j < size; j++) {
                    // A fresh two-element list is a valid cache key because list equality and
                    // hashing depend on the elements, not on the list object.
                    List<Cluster<M>> pair = new ArrayList<Cluster<M>>(2);
                    pair.add(clusters.get(i));
                    pair.add(clusters.get(j));
                    // the map yields 0.0 for absent keys, so only a miss is computed
                    double value = mergeValues.get(pair);
                    if (value == 0.0 && !mergeValues.containsKey(pair)) {
                        value = mergeCriterion.calculate(instanceSet, pair);
                        mergeValues.put(pair, value);
                    }
                    // The comparison is strict, so on a tie the earliest pair found is kept.
                    if (mergeCriterion.compare(value, bestValue) > 0) {
                        bestValue = value;
                        bestPair = pair;
                    }
                }
            }
            return bestPair;
        } catch (InstanceSetException e) {
            throw new ClusteringModelSelectionException("Error computing merge criterion", e);
        }
    }

    /**
     * Returns the cluster ranked best by splitCriterion, or null when the list is empty or no
     * cluster beats the worst value, which ends the split phase.
     */
    private Cluster<M> selectClusterToSplit(TObjectDoubleMap<Cluster<M>> clusterValues, S instanceSet, List<Cluster<M>> clusters)
            throws ClusteringModelSelectionException {
        try {
            Cluster<M> bestCluster = null;
            double bestValue = splitCriterion.getWorstValue();
            for (Cluster<M> cluster : clusters) {
                // the map yields 0.0 for absent keys, so only a miss is computed
                double value = clusterValues.get(cluster);
                if (value == 0.0 && !clusterValues.containsKey(cluster)) {
                    value = splitCriterion.calculate(instanceSet, cluster);
                    clusterValues.put(cluster, value);
                }
                if (splitCriterion.compare(value, bestValue) > 0) {
                    bestValue = value;
                    bestCluster = cluster;
                }
            }
            return bestCluster;
        } catch (InstanceSetException e) {
            throw new ClusteringModelSelectionException("Error computing split criterion", e);
        }
    }

    /**
     * Reclusters only the given cluster's instances by clustering the subset of the instance set
     * restricted to that cluster's IDs.
     */
    private List<Cluster<M>> split(Clusterer<I, S, M> clusterer, S instanceSet, Cluster<M> cluster) throws ClusteringException {
        // The subset is cast to S without a check; this relies on subset returning the same set
        // type as the input.
        S subset = (S) instanceSet.subset(cluster.getInstanceIds());
        return clusterer.cluster(subset).getClusters();
    }

}
