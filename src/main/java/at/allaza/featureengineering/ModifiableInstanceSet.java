package at.allaza.featureengineering;

import java.io.Flushable;

/**
 * An instance set supporting modification.
 *
 * @param <I>	The type of data objects described by the instance set
 */
public interface ModifiableInstanceSet<I> extends InstanceSet<I>, Flushable {

	/**
	 * Add the given instance to the instance set.
	 *
	 * @param instance
	 * @throws InstanceSetException
	 */
	public void addInstance(Instance<I> instance) throws InstanceSetException;

	/**
	 * Remove an instance from the instance set.
	 *
	 * @param instanceId
	 * @throws InstanceSetException
	 */
	public void removeInstance(String instanceId) throws InstanceSetException;

	/**
	 * Narrows the IOException of Flushable.flush to InstanceSetException, its subclass, so callers
	 * can handle instance-set errors alone.
	 */
	@Override
	public void flush() throws InstanceSetException;
}
