package at.allaza.featureengineering;

/**
 * An iterator type capable of throwing exceptions during iteration.
 *
 * @param <T>	The type of elements iterated
 * @param <E>	The type of exceptions thrown during iteration
 */
public interface CriticalIterator<T, E extends Exception> {

	/**
	 * Advance iterator.
	 * 
	 * @return the next element or null if no further elements are remaining
	 * @throws E
	 */
	public T next() throws E;
}
