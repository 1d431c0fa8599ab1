package at.allaza.featureengineering.functions;

/**
 * Utilities for creating differently shaped {@link RelatednessFunction}s.
 * 
 * 
 */
public abstract class DistanceFunctions {

	/**
	 * Adapter that transforms {@link SimilarityFunction}s of interval {@code [-1,1]} to {@link DistanceFunction}s of
	 * interval {@code [0, 2]}.
	 * 
	 * 
	 * @param <T>
	 */
	private static class SimilarityToDistanceFunctionAdapter<T> implements DistanceFunction<T> {

		private final SimilarityFunction<T> function;

		public SimilarityToDistanceFunctionAdapter(final SimilarityFunction<T> function) {
			this.function = function;
		}

		@Override
		public double calculate(T a, T b) {

			final double sim = this.function.calculate(a, b);
			// Equals 1 - sim, so a similarity of 1 maps to distance 0 and -1 maps to 2; a
			// similarity of 0.5 gives 0.5. Values outside [-1, 1] pass through the same formula
			// and leave [0, 2].
			return 2D - (sim + 1D);
		}

	}

	/**
	 * Adapt a {@link SimilarityFunction} of interval {@code [-1,1]} to a {@link DistanceFunction} of interval {@code [0, 2]}.
	 * 
	 * @param similarityFunction
	 * @return
	 */
	public static final <T> DistanceFunction<T> toDistanceFunction(SimilarityFunction<T> similarityFunction) {
		// The adapter keeps the given function as is and calls it on every calculation.
		return new SimilarityToDistanceFunctionAdapter<>(similarityFunction);
	}
}
