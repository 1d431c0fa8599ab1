/*
 * Checks model selection that runs each enumerated candidate clusterer and keeps the clustering
 * the fixture's validity function scores lowest. selecting wraps an enumerator into a flat
 * model-selecting clusterer, and kmeans builds a 2-means clusterer seeded by the given ids.
 * Failing candidates are skipped, and the selection fails only when every candidate fails.
 */
package at.allaza.clustering.modelselection.enumerate;

import static at.allaza.clustering.ClusteringFixture.*;
import static org.junit.jupiter.api.Assertions.*;

import at.allaza.clustering.ClusteringException;
import at.allaza.clustering.kmeans.batch.KMeans;
import at.allaza.clustering.kmeans.batch.KMeansMetadata;
import at.allaza.clustering.kmeans.factory.KMeansFactory;
import at.allaza.clustering.kmeans.modelselection.enumerate.KMeansModelEnumerator;
import at.allaza.clustering.kmeans.seedselection.IdSeedSelector;
import at.allaza.clustering.kmeans.seedselection.KMeansPlusPlusSelector;
import at.allaza.clustering.modelselection.ModelSelectingClusterer;
import at.allaza.featureengineering.InstanceSet;
import at.allaza.vectorization.Vector;
import at.allaza.vectorization.relatedness.DistanceFunctions;
import org.junit.jupiter.api.Test;

public class EnumeratingModelSelectionTest {

	private static ModelSelectingClusterer.Flat<Vector, InstanceSet<? extends Vector>, KMeansMetadata> selecting(
			ClusteringModelEnumerator<Vector, InstanceSet<? extends Vector>, KMeansMetadata> models) {
		return new ModelSelectingClusterer.Flat<>(new EnumeratingClusteringModelSelector<>(models, validity()));
	}

	private static KMeans kmeans(String... seeds) {
		return new KMeans(2, 5, DistanceFunctions.EUCLIDEAN_DISTANCE, new IdSeedSelector(seeds));
	}

	@Test
	void kMeansEnumeratorKeepsTheBestCount() throws Exception {
		KMeansFactory factory = new KMeansFactory(5, DistanceFunctions.EUCLIDEAN_DISTANCE, new KMeansPlusPlusSelector(
				DistanceFunctions.EUCLIDEAN_DISTANCE, 10, 5));
		// Counts 1 to 4 are tried. Two groups score about 12.67, while one cluster scores about
		// 307.7. Three clusters score at least about 16.8: a pair with 0.5, a singleton with 0,
		// the other group with 4/3, plus 15.
		assertEquals(TWO_GROUPS, groups(selecting(new KMeansModelEnumerator(factory, 1, 4)).cluster(points())));
	}

	@Test
	@SuppressWarnings("unchecked")
	void listedModelsSkipFailuresAndFailWhenAllFail() throws Exception {
		// The first candidate asks for two clusters from one seed id and is expected to fail; the
		// remaining candidates still give the two groups.
		assertEquals(TWO_GROUPS, groups(selecting(new DefaultClusteringModelEnumerator<>(kmeans("a1"), kmeans("a1", "a2"),
				kmeans("a1", "b1"))).cluster(points())));
		// With its only candidate failing, the selector throws ClusteringException.
		assertThrows(ClusteringException.class, () -> selecting(new DefaultClusteringModelEnumerator<>(kmeans("a1")))
				.cluster(points()));
	}
}
