/*
 * Checks the agglomerative clusterers on the fixture points: MST-based single linkage, the
 * in-memory variant under every linkage, and the sampling variant that builds its tree over
 * k-means clusters. Each constructor gets a cluster count and a distance threshold. The tests
 * either use NONE as the threshold so the count stops merging, or ask for one cluster with a
 * finite threshold so that distance stops merging first.
 */
package at.allaza.clustering.hierarchical.agglomerative;

import static at.allaza.clustering.ClusteringFixture.*;
import static org.junit.jupiter.api.Assertions.*;

import at.allaza.clustering.Cluster;
import at.allaza.clustering.Clustering;
import at.allaza.clustering.kmeans.batch.KMeans;
import at.allaza.clustering.kmeans.seedselection.IdSeedSelector;
import at.allaza.featureengineering.functions.DistanceFunction;
import at.allaza.vectorization.Vector;
import at.allaza.vectorization.relatedness.DistanceFunctions;
import java.util.Set;
import org.junit.jupiter.api.Test;

public class HacTest {

	private static final DistanceFunction<Vector> EUCLIDEAN = DistanceFunctions.EUCLIDEAN_DISTANCE;
	/**
	 * An infinite threshold never blocks a merge.
	 */
	private static final double NONE = Double.POSITIVE_INFINITY;

	@Test
	void mstLinkageStopsAtCountOrThreshold() throws Exception {
		Clustering<HacMetadata> tree = new MstLinkageHac<Vector>(2, NONE, EUCLIDEAN, ClusterSimilarity.SINGLE).cluster(points());
		assertEquals(TWO_GROUPS, groups(tree));
		// The first top-level cluster is itself a merge, so it has two child nodes.
		assertEquals(2, tree.getClusters().get(0).getChildren().size());
		// Groups lie at least about 12.7 apart (a2 to b2), while points within a group lie at most
		// 1.41 apart, so threshold 5 halts at two clusters although one was asked for.
		assertEquals(TWO_GROUPS, groups(new MstLinkageHac<Vector>(1, 5, EUCLIDEAN, ClusterSimilarity.SINGLE).cluster(points())));
	}

	@Test
	void inMemoryHacWithEachLinkage() throws Exception {
		for (ClusterSimilarity linkage : ClusterSimilarity.values()) {
			assertEquals(TWO_GROUPS, groups(new InMemoryHac<Vector>(2, NONE, EUCLIDEAN, linkage).cluster(points())));
		}
		// inside a group the pairs are 1, 1 and 1.41 apart: only complete linkage stops below 1.3
		assertEquals(2, new InMemoryHac<Vector>(1, 1.3, EUCLIDEAN, ClusterSimilarity.SINGLE).cluster(points()).getClusters().size());
		// Complete linkage: after one pair merges at distance 1, the third point is 1.41 from a
		// pair member, above 1.3, so each group stays a pair plus a singleton: 4 clusters. Average
		// linkage gives (1 + 1.41) / 2, about 1.21, so it merges.
		assertEquals(4, new InMemoryHac<Vector>(1, 1.3, EUCLIDEAN, ClusterSimilarity.COMPLETE).cluster(points()).getClusters().size());
		assertEquals(2, new InMemoryHac<Vector>(1, 1.3, EUCLIDEAN, ClusterSimilarity.AVERAGE).cluster(points()).getClusters().size());
	}

	@Test
	void samplingHacPutsDocumentsIntoTheCentroidTree() throws Exception {
		// From seeds a1, a3, b1 and b3, a2 lies 1 from a1 and 1.41 from a3, and b2 lies 1 from b1
		// and 1.41 from b3, so the flat clusters are {a1,a2}, {a3}, {b1,b2} and {b3}.
		KMeans flat = new KMeans(4, 5, EUCLIDEAN, new IdSeedSelector("a1", "a3", "b1", "b3"));
		Clustering<HacMetadata> tree = new SamplingHac(2, NONE, EUCLIDEAN, ClusterSimilarity.AVERAGE, flat).cluster(points());
		assertEquals(TWO_GROUPS, groups(tree));
		for (Cluster<HacMetadata> group : tree.getClusters()) {
			Set<String> ids = group.getChildren().get(0).getInstanceIds();
			// The first child of each group is one of those flat clusters: non-empty, at most two
			// ids, and inside its group.
			assertTrue(group.getInstanceIds().containsAll(ids) && !ids.isEmpty() && ids.size() < 3);
		}
	}
}
