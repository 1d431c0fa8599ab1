package at.allaza.clustering.functions;

/**
 * Whether an evaluation function's higher or lower values are better.
 */
public enum EvaluationFunctionType {
	/**
	 * EvaluationFunction.compare and getWorstValue read this to decide which direction is better.
	 */
	MAXIMIZE, MINIMIZE
}
