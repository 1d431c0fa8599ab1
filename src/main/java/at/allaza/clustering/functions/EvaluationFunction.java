package at.allaza.clustering.functions;

/**
 * Ordering shared by the cluster and clustering evaluation functions, following their type.
 */
public abstract class EvaluationFunction {

	public abstract EvaluationFunctionType getType();

	/**
	 * @return negative infinity when maximizing, positive infinity when minimizing
	 */
	public double getWorstValue() {
		return getType() == EvaluationFunctionType.MAXIMIZE ? Double.NEGATIVE_INFINITY : Double.POSITIVE_INFINITY;
	}

	/**
	 * @return a positive number if value is strictly better than other, a negative one if it is strictly
	 *         worse, else 0 (so NaN is never better)
	 */
	public int compare(double value, double other) {
		int sign = getType() == EvaluationFunctionType.MAXIMIZE ? 1 : -1;
		if (value > other) {
			return sign;
		}
		// With NaN both comparisons are false, so NaN ties with everything. Example when
		// minimizing: compare(1, 2) returns 1.
		return value < other ? -sign : 0;
	}
}
