/*
 * Tests the vector similarity and distance functions, the adapters that turn one kind into the
 * other, and a composite similarity that averages per-child similarities with weights.
 */
package at.allaza.vectorization.relatedness;

import static at.allaza.vectorization.relatedness.DistanceFunctions.EUCLIDEAN_DISTANCE;
import static at.allaza.vectorization.relatedness.SimilarityFunctions.*;
import static org.junit.jupiter.api.Assertions.*;

import at.allaza.featureengineering.functions.SimilarityFunction;
import at.allaza.vectorization.Vector;
import at.allaza.vectorization.vectors.CompositeVector;
import at.allaza.vectorization.vectors.DenseVector;
import org.junit.jupiter.api.Test;

class RelatednessFunctionsTest {

	private final Vector a = new DenseVector(new double[] { 3, 4 });
	private final Vector b = new DenseVector(new double[] { 4, 3 });
	private final Vector three = new DenseVector(new double[] { 3 });

	@Test
	void similaritiesDistancesAndAdapters() {
		// The dot product is 3·4 + 4·3 = 24, and both norms are 5, so 24/25 = 0.96.
		assertEquals(0.96, COSINE_SIMILARITY.calculate(a, b), 1e-9);
		// The vectors are not rescaled, so the result is the plain dot product, 24.
		assertEquals(24, NORMALIZED_COSINE_SIMILARITY.calculate(a, b), 1e-9);
		// The missing second component of three counts as 0: √((3−3)² + (0−4)²) = 4.
		assertEquals(4, EUCLIDEAN_DISTANCE.calculate(three, a), 1e-9);
		// The distance is 1 − similarity, so 1 − 0.96 = 0.04.
		assertEquals(0.04, DistanceFunctions.toDistanceFunction(COSINE_SIMILARITY).calculate(a, b), 1e-9);
		SimilarityFunction<Vector> fromDistance = toSimilarityFunction(EUCLIDEAN_DISTANCE);
		// The similarity is 1/(1 + distance), so 1/(1 + 4) = 0.2. A distance of 0 gives 1.
		assertEquals(0.2, fromDistance.calculate(a, three), 1e-9);
		assertEquals(1, fromDistance.calculate(a, a));
	}

	@Test
	void compositeSimilarityIsWeightedMean() {
		String[] ids = { "x", "y" };
		int[] max = { 1, 1 };
		Vector ca = new CompositeVector(ids, new Vector[] { a, a }, max);
		Vector cb = new CompositeVector(ids, new Vector[] { b, a }, max);
		// Child x compares a with b (0.96, weight 2) and child y compares a with a (1, weight 1),
		// which gives (2·0.96 + 1)/3.
		assertEquals((2 * 0.96 + 1) / 3, newCompositeSimilarityFunction(COSINE_SIMILARITY, new double[] { 2, 1 }).calculate(ca, cb), 1e-9);
		// A plain vector on one side cannot be split into children, so the call is rejected.
		assertThrows(IllegalArgumentException.class, () -> newCompositeSimilarityFunction(COSINE_SIMILARITY, 2).calculate(a, cb));
	}
}
