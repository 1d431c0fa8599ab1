/*
 * Exercises divisive clustering in which a 2-means clusterer repeatedly splits the fixture points
 * and a minimum-size criterion decides when a cluster stays whole. topDown builds that pipeline
 * for a given seed selector, size bound, fault-tolerance flag and thread count, then runs it on
 * the dense fixture points. The tests cover splitting with one and two threads, failed splits with
 * and without fault tolerance, and a root whose split cannot separate the points.
 */
package at.allaza.clustering.hierarchical.divisive;

import static at.allaza.clustering.ClusteringFixture.*;
import static org.junit.jupiter.api.Assertions.*;

import at.allaza.clustering.Cluster;
import at.allaza.clustering.Clustering;
import at.allaza.clustering.ClusteringException;
import at.allaza.clustering.kmeans.batch.KMeans;
import at.allaza.clustering.kmeans.batch.KMeansMetadata;
import at.allaza.clustering.kmeans.seedselection.KMeansPlusPlusSelector;
import at.allaza.clustering.kmeans.seedselection.SeedSelector;
import at.allaza.clustering.kmeans.seedselection.VectorSeedSelector;
import at.allaza.clustering.hierarchical.divisive.termination.MinimumSizeTerminationCriterion;
import at.allaza.featureengineering.InstanceSet;
import at.allaza.vectorization.Vector;
import at.allaza.vectorization.relatedness.DistanceFunctions;
import at.allaza.vectorization.vectors.DenseVector;
import java.util.List;
import org.junit.jupiter.api.Test;

public class TopDownHierarchicalClustererTest {

	private static Clustering<KMeansMetadata> topDown(SeedSelector seeds, int minSize, boolean faultTolerant, int threads)
			throws Exception {
		KMeans kmeans = new KMeans(2, 5, DistanceFunctions.EUCLIDEAN_DISTANCE, seeds);
		return new TopDownHierarchicalClusterer<Vector, InstanceSet<? extends Vector>, KMeansMetadata>(kmeans,
				new MinimumSizeTerminationCriterion(minSize), faultTolerant, threads).cluster(points());
	}

	private static SeedSelector plusPlus() {
		// Builds a fresh selector on each call, so no selector state is shared between runs.
		return new KMeansPlusPlusSelector(DistanceFunctions.EUCLIDEAN_DISTANCE, 10, 4);
	}

	@Test
	void splitsUntilClustersAreSmallWithOneOrTwoThreads() throws Exception {
		for (int threads = 1; threads <= 2; threads++) {
			// With minimum size 2 each three-point group is split once more, which is why every
			// top-level group must show two children.
			Clustering<KMeansMetadata> tree = topDown(plusPlus(), 2, false, threads);
			assertEquals(TWO_GROUPS, groups(tree));
			for (Cluster<KMeansMetadata> group : tree.getClusters()) {
				assertEquals(2, group.getChildren().size());
			}
		}
	}

	@Test
	void failedSplitsBecomeLeavesOnlyWhenFaultTolerant() throws Exception {
		// With minimum size 0, splitting goes on until a split fails. Fault tolerance keeps the
		// failing cluster as a leaf, so the top level is still the two groups; without it the same
		// input throws ClusteringException.
		assertEquals(TWO_GROUPS, groups(topDown(plusPlus(), 0, true, 1)));
		assertThrows(ClusteringException.class, () -> topDown(plusPlus(), 0, false, 2));
		// Zero iterations cannot split anything, so under fault tolerance the root stays whole
		// with all six ids; this form of the constructor takes no thread count.
		KMeans noPasses = new KMeans(2, 0, DistanceFunctions.EUCLIDEAN_DISTANCE, plusPlus());
		Clustering<KMeansMetadata> whole = new TopDownHierarchicalClusterer<Vector, InstanceSet<? extends Vector>, KMeansMetadata>(
				noPasses, new MinimumSizeTerminationCriterion(1), true).cluster(points());
		assertEquals(6, whole.getClusters().get(0).getInstanceIds().size());
	}

	@Test
	void unsplittableRootIsReturnedWhole() throws Exception {
		// Every point lies far nearer (5,5) than (99,99); a1 is about 7.07 from the first seed and
		// about 133 from the second. The second cluster therefore stays empty, and the root comes
		// back whole without an exception.
		Clustering<KMeansMetadata> tree = topDown(new VectorSeedSelector(List.of(new DenseVector(new double[] { 5, 5 }),
				new DenseVector(new double[] { 99, 99 }))), 1, false, 1);
		assertEquals(1, tree.getClusters().size());
		assertEquals(6, tree.getClusters().get(0).getInstanceIds().size());
	}
}
