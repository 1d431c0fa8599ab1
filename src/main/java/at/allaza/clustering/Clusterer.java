package at.allaza.clustering;

import at.allaza.clustering.events.ClustererListener;
import at.allaza.featureengineering.InstanceSet;

/**
 * Groups the instances of an instance set into clusters.
 *
 * @param <I> the instance data type
 * @param <S> the instance set type
 * @param <M> the cluster metadata type
 */
public interface Clusterer<I, S extends InstanceSet<? extends I>, M extends ClusterMetadata> {

	Clustering<M> cluster(S instanceSet) throws ClusteringException;

	/**
	 * The listener set here is the one a clusterer tells after each completed iteration.
	 */
	void setClustererListener(ClustererListener<? super M> listener);

	ClustererListener<? super M> getClustererListener();
}
