package at.allaza.featureengineering.functions;

/**
 * A similarity measure where higher values represent higher similarity. There is a suggested interval of that lies between -1
 * (totally dissimilar) and 1 (identical) for implementations, but this is not mandatory. All implementing functions need to be
 * <b>symmetric</b> ({@code calculate(a, b) = calculate(b, a)}) and have the {@code calculate(a, a) = 1}, e.g. the similarity
 * of an object with itself is {@code 1} (the highest).
 * 
 * @see RelatednessFunction
 * @see DistanceFunction
 * 
 * 
 */
public interface SimilarityFunction<T> extends RelatednessFunction<T> {

	/**
	 * Return a value of similarity between two objects, typically on the interval {@code [-1, 1]}. Implementations must obey
	 * that the higher the number, the more similar the objects. Also, if both objects are the same, {@code 1} needs to be
	 * returned.
	 * 
	 * @param a
	 * @param b
	 * @return
	 */
	public double calculate(T a, T b);

}
