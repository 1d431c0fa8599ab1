/*
 * Defines a closeable key-value store with lookups, key listing, size and clearing, and two ways
 * to walk entries. forEach pushes each entry into a StorageProcedure, while iterator hands out a
 * pull-style CriticalKeyValueIterator. Both have a variant limited to a given key set, and every
 * operation may fail with StorageException.
 */
package at.allaza.storage;

import java.io.Closeable;
import java.util.Set;

public interface Storage<K, V> extends Closeable {

	public boolean containsKey(K key) throws StorageException;

	public V get(K key) throws StorageException;

	public <P extends StorageProcedure<? super K, ? super V, E>, E extends Exception> P forEach(P procedure) throws StorageException, E;

	public <P extends StorageProcedure<? super K, ? super V, E>, E extends Exception> P forEach(Set<K> keys, P procedure) throws StorageException, E;

	public Set<K> getKeys() throws StorageException;

	public int size() throws StorageException;

	public void clear() throws StorageException;

	public boolean isClosed() throws StorageException;

	public CriticalKeyValueIterator<K, V, StorageException> iterator() throws StorageException;

	public CriticalKeyValueIterator<K, V, StorageException> iterator(Set<K> ids) throws StorageException;

	public void close() throws StorageException;

}
