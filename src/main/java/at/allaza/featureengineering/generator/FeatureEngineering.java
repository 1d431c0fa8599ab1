package at.allaza.featureengineering.generator;

import at.allaza.featureengineering.CriticalIterator;
import at.allaza.featureengineering.Instance;
import at.allaza.featureengineering.InstanceSetException;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * Utilities to run {@link FeatureProcessor}s over instances.
 * 
 * 
 */
public class FeatureEngineering {

	/**
	 * Thread factory that uses descriptive thread names and does not set up anything else specially.
	 * 
	 * @see Executors#defaultThreadFactory()
	 * 
	 */
	private static class FeatureEngineeringThreadFactory implements ThreadFactory {

		/**
		 * Not synchronized; the counter only gives unique names if the pool creates threads from
		 * one thread at a time.
		 */
		int threadCount = 0;

		@Override
		public Thread newThread(Runnable runnable) {
			return new Thread(runnable, "Feature Engineering - Thread " + ++this.threadCount);
		}

	}

	/**
	 * Parallel processing task, which fetches data from the iterator and processes each instance with the associated processor.
	 * 
	 * 
	 * @param <I>
	 *            instance data type
	 * @param <E>
	 *            {@link Exception} thrown by instance source
	 */
	private static class ProcessingTask<I, E extends Exception> implements Callable<Void> {

		private CriticalIterator<? extends Instance<? extends I>, E> instanceIterator;

		private FeatureProcessor<I> processor;

		public ProcessingTask(CriticalIterator<? extends Instance<? extends I>, E> instanceIterator, FeatureProcessor<I> processor) {
			this.instanceIterator = instanceIterator;
			this.processor = processor;
		}

		@Override
		public Void call() throws Exception {
			Instance<? extends I> instance;
			// A null from the shared iterator ends this worker, so the iterator must keep
			// returning null once exhausted, since several workers reach the end.
			while ((instance = fetchNext()) != null) {
				this.processor.process(instance);
			}
			return null;
		}

		/**
		 * Fetch the next instance.
		 * 
		 * @return the next instance to process, or {@code null} if there are no instances left.
		 * @throws E
		 */
		private Instance<? extends I> fetchNext() throws E {
			Instance<? extends I> instance;
			// Only the fetch is serialized on the iterator; processing runs concurrently, so the
			// processor must tolerate calls from several threads at once.
			synchronized (this.instanceIterator) {
				instance = this.instanceIterator.next();
			}
			return instance;
		}

	}

	/**
	 * Process the instances provided by a {@link CriticalIterator} through a {@link FeatureProcessor} using a parallel
	 * approach. The computation will be done using at most {@code nThreads} threads.
	 * 
	 * @param nThreads
	 * @param instanceIterator
	 * @param processor
	 * @throws E
	 * @throws FeatureExtractionException
	 * @throws InstanceSetException
	 */
	public static <I, E extends Exception> void processParallel(final int nThreads, final CriticalIterator<? extends Instance<? extends I>, E> instanceIterator,
			final FeatureProcessor<I> processor) throws E, FeatureExtractionException, InstanceSetException {

		final ExecutorService executorService = Executors.newFixedThreadPool(nThreads, new FeatureEngineeringThreadFactory());

		// One task per thread; each task drains the shared iterator until it is empty.
		final List<Future<Void>> results = new ArrayList<>(nThreads);

		for (int i = 0; i < nThreads; i++) {
			results.add(executorService.submit(new ProcessingTask<>(instanceIterator, processor)));
		}

		try {
			for (final Future<Void> result : results) {
				// Waits in submission order, so a failure in a later task is only seen once
				// earlier tasks finish or fail.
				result.get();
			}
			executorService.shutdown();
		} catch (final ExecutionException e) {
			/*
			 * Stop the complete execution when an exception was caught.
			 */
			executorService.shutdownNow();
			/*
			 * Rethrow the original cause instead of the wrapping ExecutionException.
			 */
			final Throwable cause = e.getCause();
			if (cause instanceof RuntimeException)
				throw (RuntimeException) cause;
			if (cause instanceof FeatureExtractionException)
				throw (FeatureExtractionException) cause;
			if (cause instanceof InstanceSetException)
				throw (InstanceSetException) cause;
			if (cause instanceof Error)
				throw (Error) cause;

			// Any remaining checked cause is assumed to be the iterator's exception type; this
			// cast is unchecked.
			throw (E) cause;
		} catch (final InterruptedException e) {
			/*
			 * When the thread is interrupted, stop processing and report the failure.
			 */
			executorService.shutdownNow();
			// The interrupt is wrapped rather than rethrown, and the thread's interrupt flag is
			// not restored.
			throw new FeatureExtractionException("Error extracting features", e);
		} finally {
			try {
				// Blocks until all workers stop, even after a failure, so the processor is idle
				// when this method returns; an interrupt here is ignored.
				executorService.awaitTermination(Long.MAX_VALUE, TimeUnit.MILLISECONDS);
			} catch (final InterruptedException e) {
			}
		}

	}

	/**
	 * Process the instances provided by a {@link CriticalIterator} through a {@link FeatureProcessor}.
	 * 
	 * 
	 * @param instanceIterator
	 * @param processor
	 * @throws E
	 * @throws FeatureExtractionException
	 */
	public static <I, E extends Exception> void processSequential(final CriticalIterator<? extends Instance<? extends I>, E> instanceIterator,
			final FeatureProcessor<I> processor) throws E, FeatureExtractionException {

		Instance<? extends I> instance;
		// Runs on the calling thread; the first exception from the iterator or processor aborts
		// the remaining instances.
		while ((instance = instanceIterator.next()) != null) {
			processor.process(instance);
		}
	}

}
