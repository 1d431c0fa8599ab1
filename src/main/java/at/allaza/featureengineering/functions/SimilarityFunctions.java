package at.allaza.featureengineering.functions;

/**
 * Utilities for creating differently shaped {@link RelatednessFunction}s.
 * 
 * 
 */
public class SimilarityFunctions {

	/**
	 * Adapter that transforms {@link DistanceFunction}s to {@link SimilarityFunction}s using {@code 1 / (1 + distance)}.
	 * 
	 * 
	 * @param <T>
	 */
	private static class DistanceToSimilarityFunctionAdapter<T> implements SimilarityFunction<T> {

		private final DistanceFunction<T> function;

		public DistanceToSimilarityFunctionAdapter(final DistanceFunction<T> function) {
			this.function = function;
		}

		@Override
		public double calculate(T a, T b) {

			final double dist = this.function.calculate(a, b);
			/*
			 * Identical objects have the highest similarity.
			 */
			if (dist == 0D)
				return 1D;

			return 1D / (1D + dist);
		}

	}

	/**
	 * Adapt a {@link DistanceFunction} to a {@link SimilarityFunction} using {@code 1 / (1 + distance)}.
	 * 
	 * @param distanceFunction
	 * @return
	 */
	public static final <T> SimilarityFunction<T> toSimilarityFunction(DistanceFunction<T> distanceFunction) {
		// Results stay in (0, 1] only for non-negative distances.
		return new DistanceToSimilarityFunctionAdapter<>(distanceFunction);
	}
}
