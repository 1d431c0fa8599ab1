package at.allaza.featureengineering.cache;

import at.allaza.featureengineering.CriticalIterator;
import at.allaza.featureengineering.Instance;
import at.allaza.featureengineering.InstanceSet;
import at.allaza.featureengineering.InstanceSetException;
import at.allaza.featureengineering.procedures.InstanceSetProcedure;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * A caching decorator class for instance sets.
 * 
 * @param <I>	The type of data objects described by the instance set
 */
public class CachingInstanceSet<I> implements InstanceSet<I> {

	/**
	 * An {@link CriticalIterator} implementation merging iteratable instances
	 * from the underlying base set and the cache.
	 */
	private class InstanceIterator implements CriticalIterator<Instance<? extends I>, InstanceSetException> {

		private CriticalIterator<Instance<? extends I>, InstanceSetException> baseIterator;
		private Set<String> instanceIdsToFetch;
		private Iterator<String> idIterator;

		public InstanceIterator(Iterator<String> idIterator) {
			this.idIterator = idIterator;
		}

		/**
		 * Cached instances are returned first, while walking the ids, and misses are collected in
		 * id order. Once the ids run out, only the misses are read from the base set, so result
		 * order differs from id order. Instances read that way are not added to the cache.
		 */
		@Override
		public Instance<? extends I> next() throws InstanceSetException {
			Instance<? extends I> instance = null;

			// Iterate over instances in this set to find a cached instance
			while (this.idIterator.hasNext()) {
				String id = this.idIterator.next();

				// Try to fetch the instance from the cache
				instance = CachingInstanceSet.this.cache.get(id);

				// Cache miss: add the instance's ID to the set of instances to
				// fetch later using the base iterator
				if (instance == null) {
					// Created on the first miss only. If it stays null, every id was a cache hit.
					if (this.instanceIdsToFetch == null) {
						this.instanceIdsToFetch = new LinkedHashSet<String>();
					}

					this.instanceIdsToFetch.add(id);
				}

				// Instance found in cache: return instance
				if (instance != null) {
					return instance;
				}
			}

			// Initialize the base iterator
			if (this.baseIterator == null) {
				if (this.instanceIdsToFetch == null) {
					return null;
				}

				// Built once, after the id walk has finished, so the set of misses can no longer
				// grow.
				this.baseIterator = CachingInstanceSet.this.baseSet.subset(this.instanceIdsToFetch).iterator();
			}

			// Iterate over the base set to find a suitable instance
			return this.baseIterator.next();
		}
	}

	/**
	 * A decorator-based {@link InstanceSet} subset of a parent
	 * {@link CachingInstanceSet}. Requested instances are fetched from the
	 * cache where possible.
	 */
	private class Subset implements InstanceSet<I> {

		/** The instance IDs to include in this subset */
		private Set<String> instanceIds;

		public Subset(Set<String> instanceIds) {
			this.instanceIds = instanceIds;
		}

		/**
		 * Closes the containing instance set - not just the subset-based
		 * implementation.
		 */
		@Override
		public void close() throws InstanceSetException {
			CachingInstanceSet.this.baseSet.close();
		}

		@Override
		public <P extends InstanceSetProcedure<? super I, E>, E extends Exception> P forEachInstance(P procedure) throws InstanceSetException, E {
			return CachingInstanceSet.this.forEachInstance(this.instanceIds, procedure);
		}

		/**
		 * Goes straight to the base set; the cache is neither read nor filled here.
		 */
		@Override
		public Instance<? extends I> getInstance(String instanceId) throws InstanceSetException {
			if (!this.instanceIds.contains(instanceId)) {
				return null;
			}

			return CachingInstanceSet.this.baseSet.getInstance(instanceId);
		}

		@Override
		public int getInstanceCount() {
			return this.instanceIds.size();
		}

		@Override
		public Set<String> getInstanceIds() throws InstanceSetException {
			return this.instanceIds;
		}

		@Override
		public Class<?> getInstanceType() {
			return CachingInstanceSet.this.baseSet.getInstanceType();
		}

		@Override
		public CriticalIterator<Instance<? extends I>, InstanceSetException> iterator() throws InstanceSetException {
			return new InstanceIterator(this.instanceIds.iterator());
		}

		/**
		 * Unlike DefaultInstanceSet subsets, ids outside this subset are dropped silently rather
		 * than rejected.
		 */
		@Override
		public InstanceSet<I> subset(Collection<String> instanceIds) {
			// Return an intersection of this subset's instance IDs and the
			// given instance IDs
			Set<String> set = new HashSet<String>(this.instanceIds);
			set.retainAll(instanceIds);

			return new Subset(set);
		}
	}

	/**
	 * The instance cache. Instances are kept in a hash map ordered by
	 * insertion time; the eldest entries are evicted first.
	 */
	protected class Cache extends LinkedHashMap<String, Instance<? extends I>> {

		private static final long serialVersionUID = 652664358187131557L;

		/** The maximum number of instances retained in this cache. */
		private int cacheSize;

		/**
		 * A negative size makes the LinkedHashMap constructor throw IllegalArgumentException. A
		 * size of 0 keeps nothing, since each new entry is evicted at once.
		 */
		public Cache(int cacheSize) {
			super(cacheSize);

			this.cacheSize = cacheSize;
		}

		/**
		 * Called after each insertion. Insertion order is used, so reads do not refresh an entry:
		 * with size 2, putting a, b and c evicts a even if a was just read.
		 */
		@Override
		protected boolean removeEldestEntry(Map.Entry<String, Instance<? extends I>> eldest) {
			return size() > this.cacheSize;
		}
	}

	/** The underlying (persistent) instance set. */
	protected InstanceSet<I> baseSet;

	/** The cache containing instances fetched from the base set. */
	protected Cache cache;

	/**
	 * Create a new caching instance set based on the given instance set.
	 *
	 * @param baseSpace
	 * @param cacheSize
	 */
	public CachingInstanceSet(InstanceSet<I> baseSpace, int cacheSize) {
		this.baseSet = baseSpace;
		this.cache = new Cache(cacheSize);
	}

	@Override
	public void close() throws InstanceSetException {
		this.baseSet.close();
	}

	@Override
	public <P extends InstanceSetProcedure<? super I, E>, E extends Exception> P forEachInstance(P procedure) throws InstanceSetException, E {
		return forEachInstance(this.baseSet.getInstanceIds(), procedure);
	}

	/**
	 * On a miss, the found instance is cached under its own getId(), not the requested id.
	 */
	@Override
	public Instance<? extends I> getInstance(String instanceId) throws InstanceSetException {
		// Try to get the instance from the cache
		Instance<? extends I> instance = this.cache.get(instanceId);

		// Cache miss
		if (instance == null) {

			// Fetch the instance from the base set
			instance = this.baseSet.getInstance(instanceId);

			// If the instance is not found, return null
			if (instance == null) {
				return null;
			}

			// Otherwise cache the instance for future access
			this.cache.put(instance.getId(), instance);
		}

		return instance;
	}

	/**
	 * Counts come from the base set; the cache is not consulted.
	 */
	@Override
	public int getInstanceCount() {
		return this.baseSet.getInstanceCount();
	}

	@Override
	public Set<String> getInstanceIds() throws InstanceSetException {
		return this.baseSet.getInstanceIds();
	}

	@Override
	public Class<?> getInstanceType() {
		return this.baseSet.getInstanceType();
	}

	@Override
	public CriticalIterator<Instance<? extends I>, InstanceSetException> iterator() throws InstanceSetException {
		return new InstanceIterator(this.baseSet.getInstanceIds().iterator());
	}

	@Override
	public InstanceSet<I> subset(Collection<String> instanceIds) {
		return new Subset(new HashSet<String>(instanceIds));
	}

	/**
	 * Processes cache hits first, in the order of instanceIds, then fetches all misses from the
	 * base set in one pass. A false return on a cached instance stops before any base access.
	 */
	private <P extends InstanceSetProcedure<? super I, E>, E extends Exception> P forEachInstance(Set<String> instanceIds, final P procedure) throws InstanceSetException, E {
		Set<String> instanceIdsToFetch = new LinkedHashSet<String>();

		for (String instanceId : instanceIds) {
			// Try to get the instance from the cache
			Instance<? extends I> instance = this.cache.get(instanceId);

			// If the instance is in the cache, process immediately
			if (instance != null) {
				if (!procedure.processInstance(instance)) {
					return procedure;
				}
			}

			// If the instance is not in the cache, write it's ID to the set of
			// instances to fetch later
			else {
				instanceIdsToFetch.add(instanceId);
			}
		}

		// Fetch all instances not found in the cache using a forEachInstance
		// call to the base set
		this.baseSet.subset(instanceIdsToFetch).forEachInstance(new InstanceSetProcedure<I, E>() {

			// Overwrite the processInstance method so that each read instance
			// can be cached
			@Override
			public boolean processInstance(Instance<? extends I> instance) throws E {
				// Cached before the procedure runs, so it stays cached even if the procedure
				// throws or stops the loop. A long pass can evict earlier entries.
				CachingInstanceSet.this.cache.put(instance.getId(), instance);

				return procedure.processInstance(instance);
			}
		});

		return procedure;
	}
}
