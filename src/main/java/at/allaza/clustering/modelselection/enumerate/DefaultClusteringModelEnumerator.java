/*
 * Offers a fixed list of clusterers as the candidates, in list order, and reports the list's size
 * as the model count.
 */
package at.allaza.clustering.modelselection.enumerate;

import at.allaza.clustering.ClusterMetadata;
import at.allaza.clustering.Clusterer;
import at.allaza.featureengineering.InstanceSet;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class DefaultClusteringModelEnumerator<I, S extends InstanceSet<? extends I>, M extends ClusterMetadata> implements
		ClusteringModelEnumerator<I, S, M> {

	private final List<Clusterer<I, S, M>> clusterers;
	
	public DefaultClusteringModelEnumerator(Clusterer<I, S, M>... clusterers) {
		// Arrays.asList gives a fixed-size list backed by the varargs array, so the candidate
		// order is the argument order.
		this(Arrays.asList(clusterers));
	}

	public DefaultClusteringModelEnumerator(List<Clusterer<I, S, M>> clusterers) {
		// The list is stored as given, so later changes the caller makes to it show up in both
		// enumeration and count.
		this.clusterers = clusterers;
	}

	@Override
	public Iterator<Clusterer<I, S, M>> enumerateClusteringModels() {
		return clusterers.iterator();
	}
	
	public int getModelCount() {
		return clusterers.size();
	}
	
}
