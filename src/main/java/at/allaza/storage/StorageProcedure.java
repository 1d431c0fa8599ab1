/*
 * Per-entry callback for forEach; InMemoryStorage stops walking once it returns false.
 */
package at.allaza.storage;

public interface StorageProcedure<K, V, E extends Exception> {

	public boolean processEntry(K key, V value) throws E;

}
