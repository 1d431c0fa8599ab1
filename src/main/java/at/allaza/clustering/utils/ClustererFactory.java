package at.allaza.clustering.utils;

import at.allaza.clustering.Clusterer;

/**
 * Creates clusterers from parameters.
 *
 * @param <C> the clusterer type
 * @param <P> the parameters type
 */
public interface ClustererFactory<C extends Clusterer<?, ?, ?>, P> {

	/**
	 * The parameters type P is the factory's own; nothing here constrains it.
	 */
	C createClusterer(P parameters);
}
