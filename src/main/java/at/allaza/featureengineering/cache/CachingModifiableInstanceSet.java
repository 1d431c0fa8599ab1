package at.allaza.featureengineering.cache;

import at.allaza.featureengineering.Instance;
import at.allaza.featureengineering.InstanceSetException;
import at.allaza.featureengineering.ModifiableInstanceSet;

/**
 * A caching decorator class for modifiable instance sets.
 *
 * @param <I>	The type of data objects described by the instance set
 */
public class CachingModifiableInstanceSet<I> extends CachingInstanceSet<I> implements ModifiableInstanceSet<I> {

	/**
	 * Requiring a ModifiableInstanceSet here is what makes the casts of baseSet below hold.
	 */
	public CachingModifiableInstanceSet(ModifiableInstanceSet<I> baseSpace, int cacheSize) {
		super(baseSpace, cacheSize);
	}

	/**
	 * The base set is written first, so a failed add leaves the cache untouched.
	 */
	@Override
	public void addInstance(Instance<I> instance) throws InstanceSetException {
		((ModifiableInstanceSet) this.baseSet).addInstance(instance);

		// Write the instance to the cache
		this.cache.put(instance.getId(), instance);
	}

	@Override
	public void flush() throws InstanceSetException {
		((ModifiableInstanceSet) this.baseSet).flush();
	}

	/**
	 * The cache entry is dropped only after the base removal succeeds.
	 */
	@Override
	public void removeInstance(String instanceId) throws InstanceSetException {
		((ModifiableInstanceSet) this.baseSet).removeInstance(instanceId);

		// Remove the instance from the cache
		this.cache.remove(instanceId);
	}
}
