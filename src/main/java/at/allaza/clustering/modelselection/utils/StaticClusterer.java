/*
 * Wraps one fixed clustering, so a clustering found earlier can be used wherever a clusterer is
 * expected. Every call to cluster returns that same object, so callers share its live cluster
 * lists. The listener is only stored and handed back.
 */
package at.allaza.clustering.modelselection.utils;

import at.allaza.clustering.ClusterMetadata;
import at.allaza.clustering.Clusterer;
import at.allaza.clustering.Clustering;
import at.allaza.clustering.ClusteringException;
import at.allaza.clustering.events.ClustererListener;
import at.allaza.featureengineering.InstanceSet;

/**
 * Returns a clustering found before, whatever instance set it is given.
 */
public class StaticClusterer<I, S extends InstanceSet<? extends I>, M extends ClusterMetadata> implements
		Clusterer<I, S, M> {

	private final Clustering<M> clustering;
	private ClustererListener<? super M> listener;

	/**
	 * A null clustering is accepted here and only fails when cluster is called.
	 */
	public StaticClusterer(Clustering<M> clustering) {
		this.clustering = clustering;
	}

	@Override
	public Clustering<M> cluster(S instanceSet) throws ClusteringException {
		// The instance set is never read, so the clustering need not match it.
		if (clustering == null) {
			throw new ClusteringException("No clustering was selected");
		}
		return clustering;
	}

	@Override
	public void setClustererListener(ClustererListener<? super M> listener) {
		this.listener = listener;
	}

	@Override
	public ClustererListener<? super M> getClustererListener() {
		return listener;
	}
}
