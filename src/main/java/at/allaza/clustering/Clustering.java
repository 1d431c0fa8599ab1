package at.allaza.clustering;

import java.util.ArrayList;
import java.util.List;

/**
 * The result of a clusterer: its top-level clusters, held in a live list.
 */
public class Clustering<M extends ClusterMetadata> {

	private final List<Cluster<M>> clusters;

	public Clustering() {
		this(new ArrayList<Cluster<M>>());
	}

	/**
	 * The list is kept as given, not copied, and getClusters returns that same list.
	 */
	public Clustering(List<Cluster<M>> clusters) {
		this.clusters = clusters;
	}

	public List<Cluster<M>> getClusters() {
		return clusters;
	}
}
