package at.allaza.featureengineering.functions;

/**
 * A relatedness function that yields <a href="http://en.wikipedia.org/wiki/Metric_%28mathematics%29">distance metrics</a>. All
 * implementing functions need to be <b>symmetric</b> ({@code calculate(a, b) = calculate(b, a)}) and have the
 * {@code calculate(a, a) = 0}, e.g. the relatedness of an object with itself is {@code 0} (the closest).
 * 
 * @see SimilarityFunction
 * @see RelatednessFunction
 * 
 * 
 */
public interface DistanceFunction<T> extends RelatednessFunction<T> {

	/**
	 * Return the distance between two objects.
	 * 
	 * @param a
	 * @param b
	 * @return
	 */
	public double calculate(T a, T b);

}
