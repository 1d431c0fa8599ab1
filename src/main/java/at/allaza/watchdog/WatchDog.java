package at.allaza.watchdog;

import at.allaza.util.MiscTools;

import java.util.logging.Logger;

/**
 * Implementation of a Watchdog to be used to hang up operations that don't finish in a given
 * time, thus raising a TIMEOUT. If timeout then the Thread is removed as good as possible.<p>
 * <b>IMPORTANT: If you ignore this or Threads time-out they might stay as a hanging Thread</b> until
 * the JVM ist shut down. This might lead to <b>thread starvation and other nasty things!!</b><p>
 * To use the watchdog: For a generic solution there is some indirection here again:<br>
 * <p>
 * <li>call {@link #setOperation(OperationSpecification, long)} to work in, then
 * <li>use either {@link #startBlocking()} to run it once (and also get the result) or
 * <li>{@link #setTimeout(long)} and run() to run it and fire the result to the operations
 * {@link OperationSpecification#getResult()}
 * 
 * 
 */
public class WatchDog<RESULT> implements Runnable, WatchDogMBean
{

	/**
	 * The Logger
	 */
	Logger log = Logger.getLogger(WatchDog.class.getName());

	/**
	 * the timeout to wait before starting a "hard" thread.stop() to kill the operation
	 */
	private long timeout;

	/**
	 * was the execution of the operation terminated, because the time was reached? If timeout
	 * exception, also if the exception was thrown, because the current thread was told to stop
	 * otherwise.
	 */
	private volatile boolean timeoutOccured;

	/**
	 * the operation to execute, is may not be null
	 */
	private OperationSpecification<RESULT> operation;

	/**
	 * the runnable executing the operation in the worker thread
	 */
	private ExecutionRunnable work;

	/**
	 * create the WatchDog without an operation, set it with
	 * {@link #setOperation(OperationSpecification, long)}
	 */
	public WatchDog()
	{
		init();
	}

	/**
	 * create the WatchDog<br>
	 * after you can also modify the operation and the timeout using (@link
	 * {@link #setOperation(OperationSpecification, long)}
	 * <ul>
	 * <li>operation The operation to perform. May not be null
	 * <li> timeoutMillis the timeout to stop work after this time, must not be negative
	 * </ul>
	 * 
	 */
	public WatchDog(OperationSpecification operation, long timeoutMillis)
	{
		init();
		setOperation(operation, timeoutMillis);
	}

	/**
	 * initialize the execution-thread
	 */
	private void init()
	{
		work = new ExecutionRunnable(this);
	}

	/**
	 * initialize the values for the timeout and the operation.
	 * 
	 * @param operation
	 *            <li>The operation to perform. May not be null
	 * @param timeoutMillis
	 *            <li> timeoutMillis the timeout to stop work after this time, must not be negative
	 */
	public void setOperation(OperationSpecification operation, long timeoutMillis)
	{
		if (timeoutMillis < 0)
			throw new IllegalArgumentException("Timeout may not be negative. timeout=" + timeoutMillis);
		if (operation == null)
			throw new IllegalArgumentException("opertion class to invoke may not be null");

		this.timeout = timeoutMillis;
		this.operation = operation;
		this.timeoutOccured = false;
		work.setOperation(operation);
	}

	/**
	 * as soon as the timeout is over stop the operation to run. First the current operation is
	 * informed that it should stop gracefully, then a thread.stop() is used to kill any work nd for
	 * good measure thread.interrupt() is also called befor the thread.join() waiting for the stop.
	 */
	@Override
	public void run()
	{
		// A fresh worker thread per run; the same ExecutionRunnable is reused, so runs of one
		// WatchDog must not overlap.
		Thread thread = new Thread(work, "workerthread");
		synchronized (this)
		{
			// Started while holding this monitor, so the worker's final notify cannot happen
			// before wait releases it and be lost. Marked running before the start, so a wait
			// that ends before the worker gets going still counts as a timeout.
			work.markStarted();
			thread.start();
			try
			{
				// A timeout of 0 waits until notified; forceTimeout or the worker's finish both
				// end the wait early.
				this.wait(timeout);// may be 0 --> infinite
			} catch (InterruptedException e)
			{
				timeoutOccured = true;
				// fall through, like timeout
			}
		}
		// see if worker is still running
		boolean workThreadRunning = work.isRunning();
		if (workThreadRunning)
		{
			try
			{
				// tell subclasses that someone whishes to stop their work
				work.stopWorking();

				// Effectively unbounded: each round interrupts, waits 200 ms, stops, and waits 500
				// ms until the thread dies.
				int loops = Integer.MAX_VALUE;// do as often as needed to kill the
												// thread
				for (int loopCounter = 0; loopCounter < loops && thread.isAlive(); loopCounter++)
				{
					thread.interrupt();
					thread.join(200);
					log.fine("interrupt did not work, trying a thread.stop()");
					// Thread.stop raises ThreadDeath in the worker, which its run method catches
					// and records as the exception.
					thread.stop();
					thread.join(500);
				}
			} catch (InterruptedException e)
			{
				e.printStackTrace();
			}
			// check if the kill was sucessful
			if (thread.isAlive())
				throw new IllegalArgumentException("unable to kill thread '" + work.toString());
			// Set only after the worker is confirmed dead; a normal finish clears it in the else
			// branch.
			timeoutOccured = true;
		} else
			timeoutOccured = false;
	}

	/**
	 * @return context information on every command
	 */
	private String printPrefix()
	{
		String time = MiscTools.getTimeAsString(true);
		return "[" + time + "] WATCHDOG " + work.toString() + ": ";
	}

	/**
	 * manually stop the running method
	 */
	public void forceTimeout()
	{
		synchronized (this)
		{
			// Wakes the wait in run, which then treats a still-running worker as timed out.
			this.notify();
		}
	}

	/**
	 * use this method to run this operation once and get its results
	 * 
	 * @return <RESULT>
	 */
	public RESULT startBlocking()
	{
		Thread t = new Thread(this);
		t.start();
		try
		{
			// wait until the watch dog thread is finished
			t.join();
		} catch (InterruptedException e)
		{
			throw new IllegalArgumentException("watchdog thread was interuped. This is not allowed", e);
		}
		// The result is read after the watchdog thread ends, even when the operation was killed,
		// so it may be partial or absent.
		return operation.getResult();
	}

	/**
	 * get the result class of the operation
	 * 
	 * @return <RESULT>
	 */
	public RESULT getResult()
	{
		return operation.getResult();
	}

	/**
	 * was a timeout exception occured?
	 * 
	 * @return is timeout occured
	 */
	public boolean isTimoutOccured()
	{
		return timeoutOccured;
	}

	/**
	 * @return the exception that was thrown during the operation execution. Null if NO exception was thrown.
	 */
	public Throwable getException()
	{
		if (work == null)
			return null;
		return work.getException();
	}

	/**
	 * @param timeoutMillis
	 *            the timeout to set in milliseconds
	 */
	public void setTimeout(long timeoutMillis)
	{
		this.timeout = timeoutMillis;
	}

	/**
	 * @return the timeout in millis-seconds
	 */
	public long getTimeout()
	{
		return timeout;
	}

}
