package at.allaza.util;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.logging.Logger;

/**
 * Lightweight pooling class.<br>
 * 
 * See {@link #get()} and {@link Pool#release(Object, boolean)} method to get or release instances.<br>
 * You have to implement {@link #newInstance()} and {@link #dispose(Object)} method to implement pool behavior.
 * <hr> 
 * The dispose method is called if a released instance is returned broken.
 *
 */
public abstract class Pool<V>
{
	private static Logger log = Logger.getLogger(Pool.class.getName());
	
	private static final String CmdEmpty = "pool-is-empty";
	
	/** contain free instances. */
	private BlockingQueue<V> queue = new LinkedBlockingQueue<V>();
	/** contain currently used instances. */
	private final Set<V> usedInstances = new HashSet<V>();
	
	protected int corePoolSize;
	protected int maximumPoolSize;	
	private long keepAliveTime = 0;
	protected TimeUnit timeUnit = null;
	
	private final Object syncObj = new Object();
	private volatile boolean isInitialized = false;
	private volatile int poolSize;
	
	private ArrayBlockingQueue<String> commandQueue;

	public Pool()
	{
		this.maximumPoolSize = 0;
		this.isInitialized = false;
	}
	
	public Pool(int maximumPoolSize)
	{
		this.maximumPoolSize = maximumPoolSize;
		this.corePoolSize = maximumPoolSize;
		this.isInitialized = false;
		initialize();
	}

	public Pool(int corePoolSize, int maximumPoolSize, long keepAliveTime, TimeUnit timeUnit)
	{
		this.corePoolSize = corePoolSize;
		this.maximumPoolSize = maximumPoolSize;
		this.keepAliveTime = keepAliveTime;
		this.timeUnit = timeUnit;
		this.isInitialized = false;
		initialize();
	}

	public void initialize()
	{
		synchronized (syncObj)
		{
			if (isInitialized) return;
			
			if (maximumPoolSize < 1)
			{
				throw new UnsupportedOperationException("invalid maximumPoolSize '"+maximumPoolSize+"'. Must one or greater.");
			}
			if (corePoolSize < 0)
			{
				throw new UnsupportedOperationException("invalid corePoolSize '"+corePoolSize+"'. Must zero or greater.");
			}
	
			// Create the core instances eagerly, so the first get() calls do not have to build
			// them; poolSize counts created instances, whether free or in use.
			for (int i = 0; i < corePoolSize; i++)
			{
				addNewInstanceInternal();
			}
			poolSize = corePoolSize;
			
			isInitialized = true;
		}
		log.finer("pool instanciated, size="+maximumPoolSize);
	}
	
	/**
	 * queue.add on an unbounded LinkedBlockingQueue always returns true or throws, so the check
	 * below only documents the rule that newInstance() must not reuse objects.
	 */
	private V addNewInstanceInternal()
	{
		V newInst = newInstance();
		boolean changed = queue.add(newInst);
		if (!changed)
		{
			throw new UnsupportedOperationException("instance '"+newInst+"' already in the pool. newInstance() method is not properly implemented. It reauses instance, which is not allowed");				
		}		
		return newInst;
	}

	public int getMaximumPoolSize()
	{
		return maximumPoolSize;
	}
	
	/**
	 * implement this method to instanciate new pool instance
	 */
	protected abstract V newInstance();
	/**
	 * implement this method to dispose an pool instance
	 */
	protected abstract void dispose(V instance);
	/**
	 * will block, in case no free instance is immediately available.
	 */
	public V get() throws InterruptedException
	{
		initialize();
		
		synchronized (syncObj) {
			// Grow only when no free instance is waiting and the cap is not reached; the check and
			// increment share the lock so concurrent callers cannot exceed maximumPoolSize.
			if (queue.isEmpty() && poolSize < maximumPoolSize)
			{
				addNewInstanceInternal();			
				poolSize++;
			}
		}
		
		// get next element, will block until a instance become available
		V returnValue = queue.take();
		
		synchronized (syncObj) {
			// A duplicate here means the same instance was handed out twice, which would break the
			// one-user-per-instance rule.
			boolean changed = usedInstances.add(returnValue);
			if (!changed)
			{
				throw new UnsupportedOperationException("Logic error: value added was already in the set: "+returnValue);
			}		
			{
				String msg = "got instance, remaining free instances ="+queue.size()+", used instances="+usedInstances.size();
				log.finer(msg);
			}
		}
		return returnValue;
	}
	
	/**
	 * release an instance and returns it to the pool for reuse.<br>
	 * If the instance was marked as broken, it will be replaced through a newly instantiated instance.
	 */
	public boolean release(V instance, boolean broken)
	{
		boolean returnValue = false;
		
		// on initialization process ignore
		if (instance == null || !isInitialized) return false;
		
		synchronized (syncObj) {
			// Instances not handed out by get(), or already released, are rejected, so a double
			// release never puts an object into the queue twice.
			boolean removed = usedInstances.remove(instance);
			if (!removed)
			{
				return false; // cannot remove not contained instances
			}
			if (broken)
			{
				// somehow broken connection. Close it
				dispose(instance);
				
				// create a new instance
				instance = newInstance();
			}
			boolean changed = queue.add(instance);
			if (!changed)
			{
				throw new UnsupportedOperationException("object was already in the queue: " + instance);
			}
			
			// Signals waitUntilPoolIsEmpty() once the last used instance has come back; the
			// capacity-one queue holds a single pending signal.
			if (commandQueue != null && usedInstances.isEmpty())
			{
				commandQueue.add(CmdEmpty);
			}
			
			log.finer("release instance done: Free instances ="+queue.size()+", used instances="+usedInstances+". done");
			
			// true: the instance was returned to the pool.
			returnValue =  true;
		} 
		return returnValue;
	}

	/**
	 * @return NUmber of instances, currently used and not available through the pool
	 */
	public int getUsedInstances()
	{
		return usedInstances.size();
	}

	/**
	 * Removes all free instances and disposes them.<br>
	 * Used instances are freed and disposed as well.
	 */
	public void clear()
	{
		if (!isInitialized)
			return;
		
		synchronized (syncObj) {
			// release all used instances first
			while (!usedInstances.isEmpty())
			{
				V inst = usedInstances.iterator().next();
				// release() reacquires syncObj; Java monitors are reentrant, so this does not
				// deadlock.
				release(inst, false);
			}
			
			// Iterates over a copy so that removing entries cannot disturb the iteration.
			List<V> list = new ArrayList<V>(queue);
			for (Iterator<V> iterator = list.iterator(); iterator.hasNext();)
			{
				V entry = iterator.next();
				boolean removed = queue.remove(entry);
				if (removed)
				{
					dispose(entry);
				}
			}
			// Resetting the flag lets a later get() rebuild the pool from the core size, but
			// poolSize keeps its old value.
			isInitialized = false;
		}
		log.finer("pool cleared");
	}
	
	/**
	 * will block until all delivered instances have been released
	 */
	public synchronized void waitUntilPoolIsEmpty()
	{
		synchronized (syncObj) {
			if (getUsedInstances() < 1)
				return;
			
			// If the last instance comes back between this block and take(), no signal is ever
			// sent; the signal is only posted while commandQueue is non-null.
			commandQueue = new ArrayBlockingQueue<String>(1);
		}		
		try
		{
			// blocks until a command occurs
			String cmd = commandQueue.take();
			
			if (!cmd.equals(CmdEmpty))
			{
				throw new UnsupportedOperationException("unknown command '"+cmd+"'");			
			}
		}
		catch (InterruptedException e)
		{
			throw new UnsupportedOperationException(e);
		}
		finally
		{
			// Cleared in every case so that release() stops posting signals.
			commandQueue = null;
		}
	}
	
	public boolean isWaitingForEmpty()
	{
		return commandQueue != null;
	}
	
	@Override
	public String toString()
	{
		int free = queue.size();
		return "Pool{" +
				"corePoolSize=" + corePoolSize +
				", maximumPoolSize=" + maximumPoolSize +				
				", free objects=" + free +
				", delivered objects=" + usedInstances.size() +
				", initialized (queue filled)=" + isInitialized +
				'}';
	}		

	@Override
	protected void finalize() throws Throwable
	{
		super.finalize();
	}

}
