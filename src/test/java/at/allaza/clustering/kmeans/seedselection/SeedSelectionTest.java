/*
 * Tests each seed selector by letting 2-means with five passes cluster the fixture points from its
 * seeds and expecting the two groups. Some selectors are also checked directly through
 * selectSeeds. instances() lists the points in fixed id order so that index-based checks stay
 * stable. The last test covers the vector factories that build a seed from dense or composite
 * data.
 */
package at.allaza.clustering.kmeans.seedselection;

import static at.allaza.clustering.ClusteringFixture.*;
import static org.junit.jupiter.api.Assertions.*;

import at.allaza.clustering.kmeans.batch.KMeans;
import at.allaza.featureengineering.DefaultInstanceSet;
import at.allaza.featureengineering.Instance;
import at.allaza.vectorization.Vector;
import at.allaza.vectorization.relatedness.DistanceFunctions;
import at.allaza.vectorization.vectors.CompositeVector;
import at.allaza.vectorization.vectors.DenseVector;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import org.junit.jupiter.api.Test;

public class SeedSelectionTest {

	/**
	 * Labels follow the fixture groups: A for the a ids and B for the b ids.
	 */
	private static final Map<String, String> LABELS = Map.of("a1", "A", "a2", "A", "a3", "A", "b1", "B", "b2", "B",
			"b3", "B");

	private static void assertGroups(SeedSelector seeds, boolean composite) throws Exception {
		assertEquals(TWO_GROUPS, groups(new KMeans(2, 5, DistanceFunctions.EUCLIDEAN_DISTANCE, seeds).cluster(points(composite))));
	}

	private static List<Instance<? extends Vector>> instances() throws Exception {
		List<Instance<? extends Vector>> list = new ArrayList<Instance<? extends Vector>>();
		DefaultInstanceSet<Vector> set = points();
		// Fixed order, so subList(0, 3) below is exactly a1, a2, a3.
		for (String id : new String[] { "a1", "a2", "a3", "b1", "b2", "b3" }) {
			list.add(set.getInstance(id));
		}
		return list;
	}

	@Test
	void randomSeeds() throws Exception {
		assertGroups(new RandomSeedSelector(7), false);
	}

	@Test
	void randomSeedsAreUniform() throws Exception {
		List<Instance<? extends Vector>> three = instances().subList(0, 3);
		RandomSeedSelector selector = new RandomSeedSelector(42);
		int[] firstPicks = new int[3];
		for (int i = 0; i < 9000; i++) {
			Vector seed = selector.selectSeeds(three, 1).get(0);
			// Maps each a point to its own slot: a1 (10,0) gives 0, a2 (10,1) gives 0 + 1 = 1, and
			// a3 (11,0) gives 2·1 = 2.
			firstPicks[(int) (seed.get(1) + 2 * (seed.get(0) - 10))]++;
		}
		for (int count : firstPicks) {
			// 9000 draws over three points expect 3000 each; 200 is the allowed spread.
			assertEquals(3000, count, 200);
		}
	}

	@Test
	void kMeansPlusPlusSeeds() throws Exception {
		assertGroups(new KMeansPlusPlusSelector(DistanceFunctions.EUCLIDEAN_DISTANCE, 10, 3), false);
	}

	@Test
	void seedsByIdsAndByVectors() throws Exception {
		assertGroups(new IdSeedSelector("a2", "b3"), false);
		assertGroups(new VectorSeedSelector(List.of(new DenseVector(new double[] { 5, 0 }), new DenseVector(
				new double[] { 0, 5 }))), false);
	}

	@Test
	void seedsByLabels() throws Exception {
		assertGroups(new LabelSeedSelector(LABELS), false);
		// The A points average (31/3, 1/3); scaled by 3 that is (31, 1), whose coordinates sum to
		// 32.
		List<Vector> weighted = new LabelSeedSelector(LABELS, v -> v.scale(3)).selectSeeds(instances(), 2);
		assertEquals(32, weighted.get(0).get(0) + weighted.get(0).get(1), 1e-9);
		// One labelled instance per label still yields one seed per label.
		assertEquals(2, new LabelSeedSelector(Map.of("a1", "A", "b1", "B")).selectSeeds(instances(), 2).size());
	}

	@Test
	void denseAndCompositeSeedVectors() throws Exception {
		// Same child names and index array as the composite fixture points.
		int[] maxIndices = { 0, 0 };
		CompositeVectorFactory factory = new CompositeVectorFactory(new String[] { "x", "y" }, new DenseVectorFactory(),
				maxIndices);
		assertGroups(new IdSeedSelector(new String[] { "a1", "b1" }, factory), true);
		Vector base = points(true).getInstance("a2").getData();
		assertInstanceOf(CompositeVector.class, factory.newVector(base));
		// For a2 = (10, 1), index 1 is the y child's value, and both factories read it as 1 from
		// the composite base.
		assertEquals(1, factory.newVector(base).get(1));
		assertEquals(1, new DenseVectorFactory().newVector(base).get(1));
	}
}
