package at.allaza.watchdog;

import at.allaza.util.StopWatch;

/**
 * executes the given {@link OperationSpecification} until it succeeds, or the remaining patience/
 * countdown is zero. timeout is set with {@link #setTimoutParams(long, long)}
 * 
 * 
 */
public class LoopInvoker
{
	private OperationSpecification operation;

	private long waitTimeMillis;

	private long maxTimeoutMillis;

	/**
	 * {@link #run()} will loop until the {@link OperationSpecification#execute()} returns without
	 * exception or the timout is reached.
	 * 
	 * @param operation
	 *            the operation to execute
	 * @param waitTimeMillis
	 *            the time to wait between 2 retries of the operation<br>
	 * @param maxTimeoutMillis
	 *            the maximum time to keep TRYING to do the operation
	 */
	public LoopInvoker(OperationSpecification operation, long waitTimeMillis, long maxTimeoutMillis)
	{
		setTimoutParams(waitTimeMillis, maxTimeoutMillis);
		setOperation(operation);
	}

	/**
	 * {@link #run()} will loop until the {@link OperationSpecification#execute()} returns without
	 * exception or the timout is reached.
	 * 
	 * @param waitTimeMillis
	 *            the time to wait between 2 retries of the operation<br>
	 * @param maxTimeoutMillis
	 *            the maximum time to keep TRYING to do the operation
	 */
	public LoopInvoker(long waitTimeMillis, long maxTimeoutMillis)
	{
		setTimoutParams(waitTimeMillis, maxTimeoutMillis);
	}

	/**
	 * Set the Timeout params waitTimeMillis and max {@link #run()} time
	 * 
	 * @param waitTimeMillis
	 *            <li>the time to wait between 2 retries of the operation
	 * @param maxTimeoutMillis
	 *            <li>the maximum time to keep TRYING to do the operation
	 */
	private void setTimoutParams(long waitTimeMillis, long maxTimeoutMillis)
	{
		if (waitTimeMillis < 0)
			throw new IllegalArgumentException("Argument waitTimeMillis may not be negative. timeout="
					+ waitTimeMillis);
		if (maxTimeoutMillis < 0)
			throw new IllegalArgumentException("Argument maxTimeoutMillis may not be negative. timeout="
					+ maxTimeoutMillis);
		this.waitTimeMillis = waitTimeMillis;
		this.maxTimeoutMillis = maxTimeoutMillis;
	}

	/**
	 * @param operation
	 *            The operation to perform. May not be null
	 */
	public void setOperation(OperationSpecification operation)
	{
		if (operation == null)
			throw new IllegalArgumentException("Argument operation may not be null");
		this.operation = operation;
	}

	/**
	 * loop until the operation is done successfully or the patience (maxTimeoutMillis) is reached.
	 * 
	 * @throws Exception
	 *             if the operation did not succeed within maxTimeoutMillis, or the wait was interrupted
	 */
	public void run() throws Exception
	{
		Throwable exception = null;
		StopWatch stopWatch = new StopWatch();
		boolean succeeded;
		do
		{
			try
			{
				operation.execute();
				// With maxTimeoutMillis of 0 the operation still runs exactly once, because the
				// do-while checks the time only afterwards.
				succeeded = true;
			} catch (Throwable e)
			{
				exception = e;
				succeeded = false;
				// An interrupt during this sleep escapes as InterruptedException and ends the loop
				// without the wrapped failure.
				Thread.sleep(waitTimeMillis);
			}
		} while (succeeded == false && stopWatch.getMillisec() < maxTimeoutMillis);
		stopWatch.stop();
		if (succeeded == false)
		{
			String taskName = operation.name();
			String time = stopWatch.timeSinceStart();

			// Only the last failure is attached as the cause; earlier ones are dropped.
			throw new UnsupportedOperationException("Permanent exceptions executing task'" + taskName
					+ "'. Tried " + time, exception);
		}
	}

}
