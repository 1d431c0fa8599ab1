/*
 * Keeps entries in a HashMap guarded by the instance's own lock, with a closed flag that makes
 * most operations throw once close has run. forEach and iterator first copy the keys under the
 * lock, then fetch each value through get outside it, so other threads may put or remove in the
 * meantime. Removed keys are skipped, and a close during a walk makes the next get throw. An entry
 * stored with a null value is invisible to walks, even though containsKey reports it.
 */
package at.allaza.storage.utils;

import at.allaza.storage.CriticalKeyValueIterator;
import at.allaza.storage.ModifiableStorage;
import at.allaza.storage.StorageException;
import at.allaza.storage.StorageProcedure;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class InMemoryStorage<K, V> implements ModifiableStorage<K, V> {

	private final Map<K, V> entries = new HashMap<K, V>();

	/**
	 * Set only by close and never cleared, so a closed storage cannot be reopened.
	 */
	private boolean closed;

	private void checkClosed() throws StorageException {
		if (this.closed) {
			throw new StorageException("Storage already closed");
		}
	}

	public synchronized boolean containsKey(K key) throws StorageException {
		checkClosed();
		return this.entries.containsKey(key);
	}

	public synchronized V get(K key) throws StorageException {
		checkClosed();
		return this.entries.get(key);
	}

	public <P extends StorageProcedure<? super K, ? super V, E>, E extends Exception> P forEach(P procedure) throws StorageException, E {
		final Set<K> keys = new HashSet<K>();
		synchronized (this) {
			checkClosed();
			// Working on the copy lets the procedure run without holding the lock, so the
			// procedure may call back into this storage.
			keys.addAll(this.entries.keySet());
		}
		for (K key : keys) {
			final V value = this.get(key);
			// Null means the key was removed after the copy was taken, or maps to null, so the
			// entry is skipped.
			if (value != null) {
				if (!procedure.processEntry(key, value)) {
					break;
				}
			}
		}
		return procedure;
	}

	public <P extends StorageProcedure<? super K, ? super V, E>, E extends Exception> P forEach(Set<K> keys, P procedure) throws StorageException, E {
		// There is no up-front closed check. get detects a closed storage at the first key, and an
		// empty set returns the procedure even when the storage is closed.
		for (K key : keys) {
			final V value = this.get(key);
			if (value != null) {
				if (!procedure.processEntry(key, value)) {
					break;
				}
			}
		}
		return procedure;
	}

	public synchronized int size() throws StorageException {
		checkClosed();
		return this.entries.size();
	}

	public synchronized void close() throws StorageException {
		try {
			// Closing a second time fails: the already-closed exception is wrapped and rethrown.
			checkClosed();
			this.closed = true;
		} catch (StorageException e) {
			throw new StorageException(e);
		}
	}

	public synchronized void put(K key, V value) throws StorageException {
		checkClosed();
		this.entries.put(key, value);
	}

	public synchronized V remove(K key) throws StorageException {
		checkClosed();
		return this.entries.remove(key);
	}

	/**
	 * Nothing is buffered, so flush and optimize only check that the storage is still open.
	 */
	public synchronized void flush() throws StorageException {
		checkClosed();
	}

	/**
	 * A copy of the keys taken under the lock, so later puts and removes do not reach it; it is not
	 * guarded by the closed check.
	 */
	public synchronized Set<K> getKeys() throws StorageException {
		return Collections.unmodifiableSet(new HashSet<K>(this.entries.keySet()));
	}

	public synchronized boolean isClosed() {
		return this.closed;
	}

	public synchronized void clear() throws StorageException {
		this.entries.clear();
	}

	public CriticalKeyValueIterator<K, V, StorageException> iterator() throws StorageException {
		final List<K> keys = new ArrayList<K>();
		synchronized (this) {
			checkClosed();
			keys.addAll(this.entries.keySet());
		}

		return new CriticalKeyValueIterator<K, V, StorageException>() {

			K key;
			V value;

			public boolean advance() throws StorageException {
				do {
					if (keys.size() == 0)
						return false;
					// Keys are taken from the front of the list. key() and value() return null
					// until the first successful advance, and they keep the last entry after
					// advance returns false.
					final K key = keys.remove(0);
					final V value = InMemoryStorage.this.get(key);
					if (value != null) {
						this.key = key;
						this.value = value;
						return true;
					}
				} while (true);
			}

			public K key() {
				return this.key;
			}

			public V value() {
				return this.value;
			}
		};
	}

	public CriticalKeyValueIterator<K, V, StorageException> iterator(Set<K> ids) throws StorageException {
		final List<K> keys = new ArrayList<K>();
		synchronized (this) {
			checkClosed();
			keys.addAll(ids);
		}

		return new CriticalKeyValueIterator<K, V, StorageException>() {

			K key;
			V value;

			public boolean advance() throws StorageException {
				do {
					if (keys.size() == 0)
						return false;
					final K key = keys.remove(0);
					final V value = InMemoryStorage.this.get(key);
					if (value != null) {
						this.key = key;
						this.value = value;
						return true;
					}
				} while (true);
			}

			public K key() {
				return this.key;
			}

			public V value() {
				return this.value;
			}
		};
	}

	@Override
	public synchronized void optimize() throws StorageException {
		checkClosed();
	}

}
