/*
 * Runs batch and spherical k-means on the fixture points from seeds a1 and b1 and checks the
 * partition, centroid values and pass count. It also checks that the metadata merger combines the
 * centroids of a finished clustering.
 */
package at.allaza.clustering.kmeans.batch;

import static at.allaza.clustering.ClusteringFixture.*;
import static org.junit.jupiter.api.Assertions.*;

import at.allaza.clustering.Clustering;
import at.allaza.clustering.kmeans.seedselection.IdSeedSelector;
import at.allaza.vectorization.Vector;
import at.allaza.vectorization.relatedness.DistanceFunctions;
import at.allaza.vectorization.relatedness.SimilarityFunctions;
import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.Test;

public class KMeansTest {

	@Test
	void batchKMeansGroupsPointsAroundMeanCentroids() throws Exception {
		KMeans kmeans = new KMeans(2, 5, DistanceFunctions.EUCLIDEAN_DISTANCE, new IdSeedSelector("a1", "b1"));
		List<Integer> passes = new ArrayList<Integer>();
		// The listener records the cluster count on every call; five entries for five iterations
		// show that it fires once per pass.
		kmeans.setClustererListener(c -> passes.add(c.getClusters().size()));
		Clustering<KMeansMetadata> clustering = kmeans.cluster(points());
		assertEquals(TWO_GROUPS, groups(clustering));
		assertEquals(List.of(2, 2, 2, 2, 2), passes);
		Vector centroid = clustering.getClusters().get(0).getMetadata().getCentroid();
		// The a centroid (31/3, 1/3) and the b centroid (1/3, 31/3) both sum to 32/3, so the check
		// holds whichever group comes first.
		assertEquals(32.0 / 3, centroid.get(0) + centroid.get(1), 1e-9);
	}

	@Test
	void sphericalKMeansKeepsUnitCentroids() throws Exception {
		Clustering<KMeansMetadata> clustering = new SphericalKMeans(2, 5, SimilarityFunctions.COSINE_SIMILARITY,
				new IdSeedSelector("a1", "b1")).cluster(points());
		assertEquals(TWO_GROUPS, groups(clustering));
		// Spherical centroids are checked for unit Euclidean length.
		assertEquals(1, clustering.getClusters().get(1).getMetadata().getCentroid().getLNorm(2), 1e-9);
	}

	@Test
	void mergerAveragesCentroidsOfAFinishedClustering() throws Exception {
		Clustering<KMeansMetadata> clustering = new KMeans(2, 5, DistanceFunctions.EUCLIDEAN_DISTANCE,
				new IdSeedSelector("a1", "b1")).cluster(points());
		List<KMeansMetadata> metadata = List.of(clustering.getClusters().get(0).getMetadata(),
				clustering.getClusters().get(1).getMetadata());
		Vector merged = new KMeansMetadataMerger().merge(metadata).getCentroid();
		// Averaging (31/3, 1/3) and (1/3, 31/3) gives 16/3 = 32/6 per coordinate; both clusters
		// hold three points, so size weighting would give the same result.
		assertEquals(32.0 / 6, merged.get(0), 1e-9);
		assertEquals(32.0 / 6, merged.get(1), 1e-9);
	}
}
