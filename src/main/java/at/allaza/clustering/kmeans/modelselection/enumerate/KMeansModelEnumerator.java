/*
 * Lazily enumerates K-Means candidate models, one for each cluster count k from minClusters to
 * maxClusters inclusive. Each call to enumerateClusteringModels gives the shared factory and
 * bounds to a fresh ModelIterator. Each next asks the factory for a clusterer built with the
 * current k, then advances k, so no model is built before it is requested. getModelCount derives
 * the same count from the bounds without iterating.
 */
package at.allaza.clustering.kmeans.modelselection.enumerate;

import at.allaza.clustering.Clusterer;
import at.allaza.clustering.kmeans.batch.AbstractKMeans;
import at.allaza.clustering.kmeans.batch.KMeansMetadata;
import at.allaza.clustering.kmeans.factory.KMeansFactoryParameters;
import at.allaza.clustering.modelselection.enumerate.ClusteringModelEnumerator;
import at.allaza.clustering.utils.ClustererFactory;
import at.allaza.featureengineering.InstanceSet;
import at.allaza.vectorization.Vector;

import java.util.Iterator;

/**
 * Model enumerator for K-Means clustering models.
 * Enumerates all models with <code>minClusters <= k <= maxClusters</code>.
 */
public class KMeansModelEnumerator implements ClusteringModelEnumerator<Vector, InstanceSet<? extends Vector>, KMeansMetadata> {

	private final ClustererFactory<? extends AbstractKMeans<?>, KMeansFactoryParameters> clustererFactory;

	private final int minClusters;
	private final int maxClusters;

	private static class ModelIterator implements Iterator<Clusterer<Vector, InstanceSet<? extends Vector>, KMeansMetadata>> {

		private final ClustererFactory<? extends AbstractKMeans<?>, KMeansFactoryParameters> clustererFactory;
		private final int maxClusters;
		/**
		 * The next k to build; it starts at minClusters and only grows, so an iterator cannot be
		 * rewound.
		 */
		private int current;

		public ModelIterator(ClustererFactory<? extends AbstractKMeans<?>, KMeansFactoryParameters> clustererFactory, int minClusters, int maxClusters) {
			this.clustererFactory = clustererFactory;
			this.current = minClusters;
			this.maxClusters = maxClusters;
		}

		@Override
		public boolean hasNext() {
			// The upper bound is inclusive; if maxClusters is below minClusters, the iterator is
			// empty from the start.
			return current <= maxClusters;
		}

		@Override
		public Clusterer<Vector, InstanceSet<? extends Vector>, KMeansMetadata> next() {
			final AbstractKMeans<?> kmeans = this.clustererFactory.createClusterer(new KMeansFactoryParameters(this.current));
			// Advancing after the factory call means the clusterer just returned carries the k
			// from before the increment.
			this.current++;
			return kmeans;
		}

		@Override
		public void remove() {
			throw new UnsupportedOperationException();
		}
	}

	public KMeansModelEnumerator(ClustererFactory<? extends AbstractKMeans<?>, KMeansFactoryParameters> clustererFactory, int minClusters, int maxClusters) {
		this.clustererFactory = clustererFactory;
		this.minClusters = minClusters;
		this.maxClusters = maxClusters;
	}

	@Override
	public Iterator<Clusterer<Vector, InstanceSet<? extends Vector>, KMeansMetadata>> enumerateClusteringModels() {
		return new ModelIterator(this.clustererFactory, this.minClusters, this.maxClusters);
	}

	@Override
	public int getModelCount() {
		// This is the size of the inclusive range: minClusters 2 and maxClusters 5 give 5 - 2 + 1
		// = 4 models (k = 2, 3, 4, 5).
		return this.maxClusters - this.minClusters + 1;
	}
}
