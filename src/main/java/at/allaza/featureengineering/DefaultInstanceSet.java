/*
 * Puts the instance set interface on top of a ModifiableStorage keyed by string IDs. Each stored
 * value is paired with its key as an Instance when read, and adds and removals go straight to the
 * storage. Iteration and forEachInstance are handed to the storage through two inner adapters that
 * wrap key/value pairs as Instances, and storage failures are rethrown as InstanceSetException. A
 * subset view holds a set of IDs and uses the same storage limited to those keys. Closing a subset
 * closes the whole set's storage.
 */
package at.allaza.featureengineering;

import at.allaza.featureengineering.procedures.InstanceSetProcedure;
import at.allaza.storage.CriticalKeyValueIterator;
import at.allaza.storage.ModifiableStorage;
import at.allaza.storage.StorageException;

import java.io.IOException;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

/**
 * A storage-based implementation of the {@link InstanceSet} interface
 * supporting flushing.
 *
 * @param <I>	The type of instances described by the instance set
 */
public class DefaultInstanceSet<I> implements ModifiableInstanceSet<I> {

	/**
	 * A {@link CriticalIterator} for instances returned by a {@link ModifiableStorage}
	 * supporting exception passing.
	 */
	private class InstanceIterator implements CriticalIterator<Instance<? extends I>, InstanceSetException> {

		private CriticalKeyValueIterator<String, I, StorageException> baseIterator;

		public InstanceIterator(CriticalKeyValueIterator<String, I, StorageException> baseIterator) {
			this.baseIterator = baseIterator;
		}

		@Override
		public Instance<? extends I> next() throws InstanceSetException {
			try {
				// A false result from advance ends the iteration, and null is the end signal that
				// CriticalIterator callers expect.
				if (!this.baseIterator.advance()) {
					return null;
				}
				else {
					// Key and value are read only after a successful advance, so they always
					// describe the same entry.
					return new Instance<I>(this.baseIterator.key(), baseIterator.value());
				}
			}
			catch (StorageException e) {
				throw createInstanceSetException(e);
			}
		}
	}

	/**
	 * Adapts an InstanceSetProcedure to the storage's procedure type. It passes the procedure's
	 * boolean result back to the storage unchanged.
	 */
	private class StorageProcedure<P extends InstanceSetProcedure<? super I, E>, E extends Exception> implements at.allaza.storage.StorageProcedure<String, I, E> {

		private P procedure;

		public StorageProcedure(P procedure) {
			this.procedure = procedure;
		}

		@Override
		public boolean processEntry(String id, I data) throws E {
			return this.procedure.processInstance(new Instance<I>(id, data));
		}
	}

	/**
	 * A subset of the parent {@link DefaultInstanceSet} based on the decorator
	 * pattern - all operations are forwarded to the parent.
	 */
	private class Subset implements InstanceSet<I> {

		/** Set of instance IDs */
		private final Set<String> instanceIds;

		/**
		 * Keeps the given set without copying it; both callers build a fresh HashSet first.
		 */
		public Subset(Set<String> instanceIds) {
			this.instanceIds = instanceIds;
		}

		/**
		 * Closes the containing instance set - not just the subset-based
		 * implementation.
		 */
		@Override
		public void close() throws InstanceSetException {
			DefaultInstanceSet.this.close();
		}

		@Override
		public <P extends InstanceSetProcedure<? super I, E>, E extends Exception> P forEachInstance(P procedure) throws InstanceSetException, E {
			try {
				StorageProcedure<P, E> storageProcedure = new StorageProcedure<P, E>(procedure);
				// Only entries whose keys are in this subset's ID set are visited.
				DefaultInstanceSet.this.storage.forEach(this.instanceIds, storageProcedure);

				return procedure;
			}
			catch (StorageException e) {
				throw createInstanceSetException(e);
			}
		}

		@Override
		public Instance<I> getInstance(String id) throws InstanceSetException {
			try {
				// An ID outside the subset gives null even if the storage holds it.
				if (!this.instanceIds.contains(id)) {
					return null;
				}

				I data = DefaultInstanceSet.this.storage.get(id);
				// An ID in the subset that the storage no longer holds also gives null.
				return data == null ? null : new Instance<I>(id, data);
			}
			catch (StorageException e) {
				throw createInstanceSetException(e);
			}
		}

		@Override
		public int getInstanceCount() {
			// Counts the subset's IDs without checking them against the storage, so the result can
			// include IDs the storage does not hold.
			return this.instanceIds.size();
		}

		@Override
		public Set<String> getInstanceIds() {
			// Returns the internal set itself, so changes made by a caller change this subset.
			return this.instanceIds;
		}

		@Override
		public Class<?> getInstanceType() {
			return DefaultInstanceSet.this.instanceType;
		}

		@Override
		public CriticalIterator<Instance<? extends I>, InstanceSetException> iterator() throws InstanceSetException {
			try {
				return new InstanceIterator(DefaultInstanceSet.this.storage.iterator(this.instanceIds));
			}
			catch (StorageException e) {
				throw createInstanceSetException(e);
			}
		}

		@Override
		public InstanceSet<I> subset(Collection<String> instanceIds) {
			// Copying into a HashSet drops duplicate IDs before the containment check.
			Set<String> set = new HashSet<String>(instanceIds);

			// A nested subset must lie inside this one; for example, taking [b, c] from a subset
			// {a, b} throws because c is missing.
			if (!this.instanceIds.containsAll(set)) {
				throw new IllegalArgumentException("Set of instance IDs not contained in instance IDs of base set");
			}

			return new Subset(set);
		}
	}

	/** The type of instance stored in this instance set */
	private final Class<I> instanceType;

	/** The storage of this instance set */
	private ModifiableStorage<String, I> storage;

	/**
	 * Create a new instance set on top of the given storage.
	 * 
	 * @param instanceType	The type of instances stored in the set
	 * @param storage		The storage used by this instance set
	 */
	public DefaultInstanceSet(Class<I> instanceType, ModifiableStorage<String, I> storage) {
		// Only the storage is checked for null; instanceType is stored as given.
		if (storage == null) {
			throw new IllegalArgumentException("Storage must not be null");
		}

		this.instanceType = instanceType;
		this.storage = storage;
	}

	@Override
	public void addInstance(Instance<I> instance) throws InstanceSetException {
		try {
			// Adding an ID the storage already holds passes straight to put.
			this.storage.put(instance.getId(), instance.getData());
		}
		catch (StorageException e) {
			throw new InstanceSetException("Error adding Instance '" + instance.getId() + "'");
		}
	}

	@Override
	public void close() throws InstanceSetException {
		try {
			this.storage.close();
		}
		catch (IOException e) {
			throw new InstanceSetException("Error closing instance set", e);
		}
	}

	@Override
	public void flush() throws InstanceSetException {
		try {
			this.storage.flush();
		}
		catch (IOException e) {
			throw new InstanceSetException("Error flushing instance set", e);
		}
	}

	@Override
	public <P extends InstanceSetProcedure<? super I, E>, E extends Exception> P forEachInstance(P procedure) throws InstanceSetException, E {
		try {
			StorageProcedure<P, E> storageProcedure = new StorageProcedure<P, E>(procedure);
			// Visits every entry in the storage, with no ID filter.
			DefaultInstanceSet.this.storage.forEach(storageProcedure);

			return procedure;
		}
		catch (StorageException e) {
			throw createInstanceSetException(e);
		}
	}

	/**
	 * Returns null for an id the storage does not hold.
	 */
	@Override
	public Instance<I> getInstance(String id) throws InstanceSetException {
		try {
			I data = this.storage.get(id);
			// A null value from the storage counts as an absent instance.
			return data == null ? null : new Instance<I>(id, data);
		}
		catch (StorageException e) {
			throw createInstanceSetException(e);
		}
	}

	@Override
	public int getInstanceCount() {
		try {
			return this.storage.size();
		}
		catch (StorageException e) {
			// A size failure is reported as 0 instead of being thrown, as the InstanceSet contract
			// describes.
			return 0;
		}
	}

	@Override
	public Set<String> getInstanceIds() throws InstanceSetException {
		try {
			return this.storage.getKeys();
		}
		catch (StorageException e) {

			throw createInstanceSetException(e);

		}
	}

	@Override
	public Class<?> getInstanceType() {
		return this.instanceType;
	}

	@Override
	public CriticalIterator<Instance<? extends I>, InstanceSetException> iterator() throws InstanceSetException {
		try {
			// Iterates over the whole storage, unlike the subset version, which passes its ID set.
			return new InstanceIterator(DefaultInstanceSet.this.storage.iterator());
		}
		catch (StorageException e) {
			throw createInstanceSetException(e);
		}
	}

	@Override
	public void removeInstance(String instanceId) throws InstanceSetException {
		try {
			// Storage failures here keep the instance ID in the message along with the cause.
			this.storage.remove(instanceId);
		}
		catch (StorageException e) {
			throw new InstanceSetException(String.format("Error removing Instance \"%s\"", instanceId), e);
		}
	}

	@Override
	public InstanceSet<I> subset(Collection<String> instanceIds) {
		// Unlike Subset.subset, the IDs are not checked, so IDs the storage lacks are kept and
		// later give null from getInstance.
		return new Subset(new HashSet<String>(instanceIds));
	}

	/**
	 * Every storage read error uses this one message, so the cause is the only clue to which
	 * operation failed.
	 */
	private InstanceSetException createInstanceSetException(StorageException e) {
		return new InstanceSetException("Error accessing Instance storage", e);
	}
}
