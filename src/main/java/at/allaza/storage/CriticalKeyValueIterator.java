package at.allaza.storage;

/**
 * Pull-style iterator whose advance may throw a checked exception of type E.
 */
public interface CriticalKeyValueIterator<K, V, E extends Exception> {

	/**
	 * @return false if iteration is finished
	 */
	public boolean advance() throws E;

	/**
	 * before calling advance key() should return null.
	 */
	public K key();

	/**
	 * before calling advance value() should return null.
	 */
	public V value();

}
