/*
 * Adds writes, removals, flushing and an optional space-reclaiming hint to the read-only Storage
 * contract, with failures reported as StorageException.
 */
package at.allaza.storage;

import java.io.Flushable;

public interface ModifiableStorage<K, V> extends Storage<K, V>, Flushable {

	public void put(K key, V value) throws StorageException;

	public V remove(K key) throws StorageException;

	public void flush() throws StorageException;

	/**
	 * hint to free wasted space - if supported
	 */
	public void optimize() throws StorageException;

}
