package at.allaza.featureengineering.functions;

/**
 * A general relatedness measure as a function of two objects. Implementing classes need to be symmetric: It must hold that
 * {@code calculate(a, b) = calculate(b, a)}.
 * 
 * @see SimilarityFunction
 * @see DistanceFunction
 * 
 * 
 */
public interface RelatednessFunction<T> {

	/**
	 * Return the relatedness between two objects.
	 * 
	 * @param a
	 * @param b
	 * @return
	 */
	public double calculate(T a, T b);

}
