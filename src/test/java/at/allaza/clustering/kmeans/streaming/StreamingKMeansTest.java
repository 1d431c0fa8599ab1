/*
 * Runs the online, spherical and growing k-means variants on the fixture points from seeds a1 and
 * b1. The fixed-size variants must reproduce the two groups. The growing variants start from two
 * seeds and must end with three clusters that each stay within one group and together hold all six
 * ids. The numeric constructor arguments are passed as they stand.
 */
package at.allaza.clustering.kmeans.streaming;

import static at.allaza.clustering.ClusteringFixture.*;
import static org.junit.jupiter.api.Assertions.*;

import at.allaza.clustering.Cluster;
import at.allaza.clustering.Clustering;
import at.allaza.clustering.kmeans.seedselection.IdSeedSelector;
import at.allaza.featureengineering.functions.DistanceFunction;
import at.allaza.featureengineering.functions.SimilarityFunction;
import at.allaza.vectorization.Vector;
import at.allaza.vectorization.relatedness.DistanceFunctions;
import at.allaza.vectorization.relatedness.SimilarityFunctions;
import java.util.HashSet;
import java.util.Set;
import org.junit.jupiter.api.Test;

public class StreamingKMeansTest {

	private static final DistanceFunction<Vector> EUCLIDEAN = DistanceFunctions.EUCLIDEAN_DISTANCE;
	private static final SimilarityFunction<Vector> COSINE = SimilarityFunctions.COSINE_SIMILARITY;

	private static IdSeedSelector seeds() {
		return new IdSeedSelector("a1", "b1");
	}

	@Test
	void onlineKMeans() throws Exception {
		assertEquals(TWO_GROUPS, groups(new OnlineKMeans(2, 3, EUCLIDEAN, 0.5, seeds()).cluster(points())));
	}

	@Test
	void sphericalOnlineKMeans() throws Exception {
		assertEquals(TWO_GROUPS, groups(new OnlineSphericalKMeans(2, 3, COSINE, 0.5, seeds()).cluster(points())));
	}

	@Test
	void efficientOnlineKMeansEndsWithUnitCentroids() throws Exception {
		Clustering<EfficientOnlineSphericalKMeansMetadata> clustering = new EfficientOnlineSphericalKMeans(2, 3, 0.5,
				seeds()).cluster(points());
		assertEquals(TWO_GROUPS, groups(clustering));
		// The efficient spherical variant must leave its centroids at unit Euclidean length.
		assertEquals(1, clustering.getClusters().get(0).getMetadata().getCentroid().getLNorm(2), 1e-9);
	}

	/** Grows from two seeds to three clusters that still keep the groups apart. */
	private static void assertGrowsToThree(Clustering<? extends GrowingKMeansMetadata> clustering) {
		assertEquals(3, clustering.getClusters().size());
		Set<String> all = new HashSet<String>();
		for (Cluster<?> cluster : clustering.getClusters()) {
			Set<Character> kinds = new HashSet<Character>();
			// The first character of an id, a or b, names its group; a cluster may hold only one
			// kind.
			cluster.getInstanceIds().forEach(id -> kinds.add(id.charAt(0)));
			assertTrue(kinds.size() <= 1);
			all.addAll(cluster.getInstanceIds());
		}
		// The HashSet removes repeats, so this checks that every id appears somewhere, not that
		// clusters are disjoint.
		assertEquals(6, all.size());
	}

	@Test
	void growingKMeans() throws Exception {
		// Starting from two seeds, the result must grow to the three clusters that
		// assertGrowsToThree expects.
		assertGrowsToThree(new GrowingKMeans(3, 1, EUCLIDEAN, 0.5, seeds()).cluster(points()));
	}

	@Test
	void sphericalGrowingKMeans() throws Exception {
		assertGrowsToThree(new GrowingSphericalKMeans(3, 1, COSINE, 0.5, seeds()).cluster(points()));
	}

	@Test
	void efficientGrowingKMeans() throws Exception {
		assertGrowsToThree(new EfficientGrowingSphericalKMeans(3, 1, 0.5, seeds()).cluster(points()));
	}
}
