/*
 * Tests the selector that starts from an initial k-means result and then splits loose clusters
 * with a 2-means splitter or merges close ones. Each step is judged by the fixture validity
 * function, and the metadata of merged clusters is combined by KMeansMetadataMerger. select builds
 * such a selector around a given initial clusterer and merge criterion and returns the clusterer
 * it chooses. The tests call cluster(null) on that clusterer and still expect the two groups, so
 * the chosen clusterer must not need the data again.
 */
package at.allaza.clustering.modelselection.splitandmerge;

import static at.allaza.clustering.ClusteringFixture.*;
import static org.junit.jupiter.api.Assertions.*;

import at.allaza.clustering.Clusterer;
import at.allaza.clustering.functions.ClusteringEvaluationFunction;
import at.allaza.clustering.kmeans.batch.KMeans;
import at.allaza.clustering.kmeans.batch.KMeansMetadata;
import at.allaza.clustering.kmeans.batch.KMeansMetadataMerger;
import at.allaza.clustering.kmeans.factory.KMeansFactory;
import at.allaza.clustering.kmeans.modelselection.splitandmerge.CentroidClusterDistance;
import at.allaza.clustering.kmeans.modelselection.splitandmerge.CentroidClusterSimilarity;
import at.allaza.clustering.kmeans.modelselection.splitandmerge.DefaultMergeCriterion;
import at.allaza.clustering.kmeans.modelselection.splitandmerge.DefaultSplitCriterion;
import at.allaza.clustering.kmeans.seedselection.IdSeedSelector;
import at.allaza.clustering.kmeans.seedselection.KMeansPlusPlusSelector;
import at.allaza.clustering.kmeans.seedselection.VectorSeedSelector;
import at.allaza.clustering.metadata.CentroidMetadata;
import at.allaza.clustering.modelselection.ModelSelectingClusterer;
import at.allaza.featureengineering.InstanceSet;
import at.allaza.featureengineering.functions.DistanceFunction;
import at.allaza.vectorization.Vector;
import at.allaza.vectorization.relatedness.DistanceFunctions;
import at.allaza.vectorization.relatedness.SimilarityFunctions;
import at.allaza.vectorization.vectors.DenseVector;
import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.Test;

public class SplitAndMergeTest {

	private static final DistanceFunction<Vector> EUCLIDEAN = DistanceFunctions.EUCLIDEAN_DISTANCE;
	/**
	 * Merges are judged by the Euclidean distance between cluster centroids.
	 */
	private static final DefaultMergeCriterion BY_DISTANCE = new DefaultMergeCriterion(new CentroidClusterDistance(EUCLIDEAN));

	private static KMeans kmeans(int k, int iterations, String... seeds) {
		// With no ids the seeds come from k-means++; select uses this form for its 2-means
		// splitter.
		return new KMeans(k, iterations, EUCLIDEAN, seeds.length > 0 ? new IdSeedSelector(seeds)
				: new KMeansPlusPlusSelector(EUCLIDEAN, 10, 9));
	}

	private static Clusterer<Vector, InstanceSet<? extends Vector>, KMeansMetadata> select(KMeans initial,
			ClusteringEvaluationFunction<Vector, InstanceSet<? extends Vector>, CentroidMetadata> merge) throws Exception {
		return new SplitAndMergeClusteringModelSelector<>(initial, kmeans(2, 5), new DefaultSplitCriterion(EUCLIDEAN), merge,
				validity(), new KMeansMetadataMerger()).selectClusteringModel(points());
	}

	@Test
	void splitsOneClusterIntoTheGroupsDroppingEmptyOnes() throws Exception {
		KMeansFactory factory = new KMeansFactory(5, EUCLIDEAN, new KMeansPlusPlusSelector(EUCLIDEAN, 10, 9));
		// The third seed (99,99) is far from every point and draws none, so splitting the single
		// cluster leaves an empty cluster that must be dropped.
		KMeans splitter = new KMeans(3, 5, EUCLIDEAN, new VectorSeedSelector(List.of(new DenseVector(new double[] { 10, 0 }),
				new DenseVector(new double[] { 0, 10 }), new DenseVector(new double[] { 99, 99 }))));
		// This form also takes the factory, and the selection comes back as a KMeans built with
		// the chosen count of 2.
		SplitAndMergeClusteringModelSelector<Vector, InstanceSet<? extends Vector>, KMeansMetadata> selector = new SplitAndMergeClusteringModelSelector<>(
				factory.createClusterer(1), splitter, new DefaultSplitCriterion(EUCLIDEAN), BY_DISTANCE, validity(),
				new KMeansMetadataMerger(), factory);
		assertEquals(2, ((KMeans) selector.selectClusteringModel(points())).getNumClusters());
		ModelSelectingClusterer.Flat<Vector, InstanceSet<? extends Vector>, KMeansMetadata> clusterer = new ModelSelectingClusterer.Flat<>(
				selector);
		List<Integer> passes = new ArrayList<Integer>();
		clusterer.setClustererListener(c -> passes.add(c.getClusters().size()));
		assertEquals(TWO_GROUPS, groups(clusterer.cluster(points())));
		// Five listener calls are expected; the factory builds its clusterers with 5 iterations.
		assertEquals(5, passes.size());
	}

	@Test
	void splitsTheLoosestCluster() throws Exception {
		// From seeds a1 and a2, a3 is nearer a1 (1 against 1.41), but b1, b2 and b3 are each
		// nearer a2; for b2 that is 12.73 against 13.45. The loose cluster {a2, b1, b2, b3} must
		// be split and regrouped.
		assertEquals(TWO_GROUPS, groups(select(kmeans(2, 1, "a1", "a2"), BY_DISTANCE).cluster(null)));
	}

	@Test
	void mergesTheClosestClustersByDistanceOrSimilarity() throws Exception {
		// Seeds a1 and a3 divide the a group into {a1,a2} and {a3}, scoring 0.5 + 0 + 4/3 + 15,
		// about 16.8. Merging the two a clusters drops the score to about 12.67.
		assertEquals(TWO_GROUPS, groups(select(kmeans(3, 5, "a1", "a3", "b1"), BY_DISTANCE).cluster(null)));
		DefaultMergeCriterion bySimilarity = new DefaultMergeCriterion(new CentroidClusterSimilarity(
				SimilarityFunctions.COSINE_SIMILARITY));
		// The same merge follows from cosine similarity, because the two a centroids point almost
		// the same way and the b centroid does not.
		assertEquals(TWO_GROUPS, groups(select(kmeans(3, 5, "a1", "a3", "b1"), bySimilarity).cluster(null)));
	}

	@Test
	void mergesSingletonsOverManyRounds() throws Exception {
		// Six singletons score 30 (zero distance plus 5 each), so several merge rounds must bring
		// them down to the two groups at about 12.67.
		assertEquals(TWO_GROUPS, groups(select(kmeans(6, 1, "a1", "a2", "a3", "b1", "b2", "b3"), BY_DISTANCE).cluster(null)));
	}
}
