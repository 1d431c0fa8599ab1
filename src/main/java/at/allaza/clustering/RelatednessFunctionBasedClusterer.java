package at.allaza.clustering;

import at.allaza.featureengineering.InstanceSet;
import at.allaza.featureengineering.functions.RelatednessFunction;

/**
 * A clusterer driven by a distance or similarity function between instances.
 */
public interface RelatednessFunctionBasedClusterer<I, S extends InstanceSet<? extends I>, M extends ClusterMetadata, F extends RelatednessFunction<I>>
		extends Clusterer<I, S, M> {

	F getRelatednessFunction();

	void setRelatednessFunction(F relatednessFunction);
}
