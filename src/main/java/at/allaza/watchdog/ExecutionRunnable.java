package at.allaza.watchdog;

/**
 * A runnable implementation that executes the given operation.<br>
 * use {@link #run()} to execute the operation of {@link WatchDog#setOperation(OperationSpecification, long)}
 * 
 * 
 */
class ExecutionRunnable implements Runnable
{

	/**
	 * The {@link WatchDog} that started this worker thread. Used to signal back if the Operation is done
	 */
	private WatchDog watchdog;

	/**
	 * The {@link OperationSpecification} to execute in the {@link ExecutionRunnable#run()} method
	 */
	private OperationSpecification operation;

	/**
	 * Written by the worker thread and read by the watchdog thread, so volatile keeps the failure
	 * visible without locking.
	 */
	private volatile Throwable exception;

	private volatile boolean running = false;

	/**
	 * create the worker thread initialized with given {@link WatchDog}. This is needed to be able to
	 * signal back to the {@link WatchDog} that the worker Thread is done
	 * 
	 * @param watchDog
	 *            the {@link WatchDog} that started this worker thread
	 */
	public ExecutionRunnable(WatchDog watchDog)
	{
		assert watchDog != null;
		this.watchdog = watchDog;
		this.exception = null;
	}

	/**
	 * configure the operation specification, it is executed in the {@link #run()} method
	 * 
	 * @param operation
	 *            the {@link OperationSpecification} to execute
	 */
	public void setOperation(OperationSpecification operation)
	{
		assert operation != null;
		this.operation = operation;
		this.exception = null;
	}

	/**
	 * Call this method to signal to this worker thread that it should stop working since the timeout has
	 * occured.
	 */
	public void stopWorking()
	{
		operation.stopWorking();
	}

	/**
	 * Marks the operation as running and clears the exception of an earlier run; the watchdog calls
	 * it before it starts the worker thread.
	 */
	void markStarted()
	{
		running = true;
		exception = null;
	}

	/**
	 * Execute the operation specified in {@link #setOperation(OperationSpecification)}.
	 * 
	 */
	@Override
	public void run()
	{
		// The flag is set while holding the watchdog's monitor, so the watchdog cannot be between
		// checking and waiting when the worker starts.
		synchronized (watchdog)
		{
			running = true;
		}
		try
		{
			operation.execute();
		} catch (Throwable e)
		{
			// Any Throwable, including errors and a ThreadDeath from a forced stop, is kept here
			// rather than escaping the worker thread.
			exception = e;
		} finally
		{
			synchronized (watchdog)
			{
				// Cleared and notified under the same monitor the watchdog waits on, so its timed
				// wait ends early when the operation finishes.
				running = false;
				watchdog.notify();
			}
		}
	}

	/**
	 * is the operation {@link #setOperation(OperationSpecification)} that is executed in the {@link #run()}
	 * method running?
	 * 
	 * @return if the operation is running
	 */
	public boolean isRunning()
	{
		return running;
	}

	/**
	 * If the operation threw an exception get that exception here
	 * 
	 * @return the exception if any happend, else null
	 */
	public Throwable getException()
	{
		return exception;
	}

}
