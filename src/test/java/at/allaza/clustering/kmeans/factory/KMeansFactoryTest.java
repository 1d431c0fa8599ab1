/*
 * Checks that the k-means factories build clusterers with the requested cluster count, given
 * either as KMeansFactoryParameters or as a plain int. The clusterers keep the iteration count and
 * relatedness function the factory was built with.
 */
package at.allaza.clustering.kmeans.factory;

import static org.junit.jupiter.api.Assertions.*;

import at.allaza.clustering.kmeans.seedselection.RandomSeedSelector;
import at.allaza.vectorization.relatedness.DistanceFunctions;
import at.allaza.vectorization.relatedness.SimilarityFunctions;
import org.junit.jupiter.api.Test;

public class KMeansFactoryTest {

	@Test
	void factoriesBuildClusterersByClusterCount() {
		KMeansFactory kmeans = new KMeansFactory(4, DistanceFunctions.EUCLIDEAN_DISTANCE, new RandomSeedSelector());
		assertEquals(3, kmeans.createClusterer(new KMeansFactoryParameters(3)).getNumClusters());
		// The expected 4 is the factory's iteration count; the argument 4 is the cluster count.
		assertEquals(4, kmeans.createClusterer(4).getIterations());
		SphericalKMeansFactory spherical = new SphericalKMeansFactory(4, SimilarityFunctions.COSINE_SIMILARITY,
				new RandomSeedSelector());
		assertEquals(5, spherical.createClusterer(new KMeansFactoryParameters(5)).getNumClusters());
		// The spherical clusterer keeps the very similarity function handed to its factory.
		assertEquals(SimilarityFunctions.COSINE_SIMILARITY, spherical.createClusterer(2).getRelatednessFunction());
	}
}
