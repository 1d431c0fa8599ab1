/*
 * Builds a flat clusterer set up to produce a given number of clusters.
 */
package at.allaza.clustering.modelselection.splitandmerge;

import at.allaza.clustering.FlatClusterer;

public interface FixedClusterNumberClustererFactory<C extends FlatClusterer<?, ?, ?>> {

	C createClusterer(int numberOfClusters);
	
}
