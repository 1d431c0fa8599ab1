package at.allaza.featureengineering;

import at.allaza.featureengineering.procedures.InstanceSetProcedure;

import java.io.Closeable;
import java.util.Collection;
import java.util.Set;

/**
 * A set of {@link Instance}s.
 * 
 * @param <I>	The type of data objects described by the instance set
 */
public interface InstanceSet<I> extends Closeable {

	/**
	 * Get the type of data objects contained in the instance set.
	 * 
	 * @return	The type of data objects contained in the instance set.
	 */
	public Class<?> getInstanceType();

	/**
	 * Perform an operation on each instance in the set.
	 *
	 * @param instanceConsumer	Object invoked with each instance
	 * @return The object passed in. Its state will have changed once the call
	 *		   terminates.
	 * @throws E				Derived exception class
	 * @throws InstanceSetException
	 */
	public <P extends InstanceSetProcedure<? super I, E>, E extends Exception> P forEachInstance(P instanceConsumer) throws InstanceSetException, E;

	/**
	 * Retrieve the instance for the given ID.
	 * 
	 * @param id				The ID of the instance to fetch
	 * @return					The instance for the given ID or null if no
	 *							instance with the given ID could be found
	 * @throws InstanceSetException	If an error occurred accessing the
	 *							instances
	 */
	public Instance<? extends I> getInstance(String id) throws InstanceSetException;

	/**
	 * Get the number of instances in the set.
	 *
	 * @see java.util.Map#size()
	 * @return number of instances or 0 in case of an error
	 */
	public int getInstanceCount();

	/**
	 * Get the IDs of the instances in the set.
	 * @return
	 * @throws InstanceSetException
	 */
	public Set<String> getInstanceIds() throws InstanceSetException;

	/**
	 * Subset the instance set to a subset of instances.
	 *
	 * @param instanceIds		The IDs of the instances included in the subset.
	 * @return
	 */
	public InstanceSet<I> subset(Collection<String> instanceIds);

	/**
	 * Retrieve a {@link CriticalIterator} for the instances contained in the
	 * instance set.
	 *
	 * @return
	 * @throws InstanceSetException
	 * @see #getInstance(String)
	 */
	public CriticalIterator<Instance<? extends I>, InstanceSetException> iterator() throws InstanceSetException;

	/**
	 * Overridden only to narrow the exception. InstanceSetException extends IOException, so this
	 * is a legal narrowing of Closeable.close, and callers can catch InstanceSetException alone.
	 * In DefaultInstanceSet and CachingInstanceSet, closing a subset closes its parent set too, so
	 * closing any subset ends use of the whole set.
	 */
	@Override
	public void close() throws InstanceSetException;
}
