/*
 * Runs AutoCleanupHashMap.removedDeprecated on a daemon Timer thread, first after checkInterval ms
 * and then every checkInterval ms, until setStopped cancels the timer.
 */
package at.allaza.util.collections.cleanup;

import java.util.Timer;
import java.util.TimerTask;

class AutoCleanupScheduler
{
	private volatile boolean stopped;

	private final AutoCleanupHashMap map;

	private final Timer timer;

	public AutoCleanupScheduler(AutoCleanupHashMap autoCleanupHashMap)
	{
		this.map = autoCleanupHashMap;
		// A daemon thread does not keep the JVM alive once other threads finish.
		this.timer = new Timer(true);
		TimerTask task = new TimerTask()
		{
			public void run()
			{
				AutoCleanupScheduler.this.map.removedDeprecated();
			}
		};
		long intervalMS = map.getCheckInterval();
		timer.schedule(task, intervalMS, intervalMS);
	}

	public boolean isStopped()
	{
		return stopped;
	}

	public void setStopped(boolean stopped)
	{
		this.stopped = stopped;
		// Any call cancels the timer, whatever the argument, and a cancelled Timer cannot schedule
		// again.
		timer.cancel();
	}
}
