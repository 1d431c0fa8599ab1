/*
 * Measures throughput of a repeated operation and logs it at a fixed level. Each finishOperation
 * adds the nanoseconds since the last start to a running sum, then restarts the timer itself. Once
 * the sum exceeds nanosPerLog, a progress line with the rate is logged and the interval counters
 * reset. finished() reports the total count and the wall-clock time since construction. No field
 * is synchronized.
 */
package at.allaza.util;

import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * allows to log progress of longer operations that are performed repeatedly.
 * In default configuration, {@link Level#FINE} is used as log level and a log interval of 60 seconds is configured.
 *
 */
public class ProgressLogger {
	private final Logger logger;
	private final String message;
	private final Level level;

	private final long nanosPerLog;
	private long start;
	private int operationCount = 0;
	/**
	 * -1 means no interval is open; beginOperation lifts it to 0, and logProgress stays silent
	 * until at least one operation has finished since the last log.
	 */
	private int lastOperationCount = -1;

	/**
	 * Sums only timed operation spans, so idle time between an external beginOperation and the
	 * previous finish does not lower the rate.
	 */
	private double summedDuration;
	private long beginMillis;

	private String currentOperationName;

	public ProgressLogger(Logger logger, String message)
	{
		this(logger, message, Level.FINE);
	}

	public ProgressLogger(Logger logger, String message, Level level)
	{
		this(logger, message, level, TimeUnit.MINUTES.toNanos(1));
	}

	public ProgressLogger(Logger logger, String message, Level level, long nanosPerLog)
	{
		this.logger = logger;
		this.message = message;
		this.level = level;
		this.nanosPerLog = nanosPerLog;

		this.beginMillis = System.currentTimeMillis();
		beginOperation();
		logger.log(level, String.format("Start to %s.", message));
	}

	public void logProgress()
	{
		if (!logger.isLoggable(level)){
			return;
		}

		if (lastOperationCount > 0) {
			// Nanoseconds times 0.000001 give milliseconds, so 1000 * count / ms is operations per
			// second; e.g. 30 operations over 2e9 ns give 2000 ms and 15.00 operations/sec.
			logger.log(level, String.format("Progress for %s%s, total %d [%.2f operations/sec].", message,
					currentOperationName != null ? " (" + currentOperationName + ")" : "",
					operationCount, summedDuration > 0 ? 1000.0 * lastOperationCount / (0.000001 * summedDuration) : 0.0));
		}

		lastOperationCount = -1;
		summedDuration = 0;
	}

	public void finished()
	{
		if (!logger.isLoggable(level)){
			return;
		}

		logger.log(level, String.format("Finished to %s, total %d operations took %.3f seconds.", message,
				operationCount, (System.currentTimeMillis() - beginMillis) / 1000.0));

		lastOperationCount = -1;
		summedDuration = 0;
	}

	public void beginOperation() {
		beginOperation(null);
	}

	public void beginOperation(String operationName)
	{
		currentOperationName = operationName;

		start = System.nanoTime();
		if (lastOperationCount < 0) {
			lastOperationCount = 0;
		}
	}
	
	public void finishOperation() {
		finishOperation(null);
	}

	public void finishOperation(String operationName)
	{
		long duration = System.nanoTime() - start;
		summedDuration += duration;

		lastOperationCount++;
		operationCount++;

		if (operationName != null) {
			currentOperationName = operationName;
		}

		// Under the default one-minute interval, this logs on the first finish that pushes the
		// summed operation time past 60e9 ns.
		if (summedDuration > nanosPerLog) {
			logProgress();
		}

		beginOperation();
	}
}
