/*
 * Tests the runnable wrappers: a task's return value or thrown Throwable is kept and read after
 * waitFinish, which blocks until run ends.
 */
package at.allaza.util.runnable;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;

import java.time.Duration;

import org.junit.jupiter.api.Test;

class RunnableTest {

	@Test
	void returnValueIsAvailableAfterWaitFinish() {
		RunnableWithReturn<String> task = new RunnableWithReturn<String>() {
			protected String runWithReturn() { return "done"; }
		};
		new Thread(task).start();
		// waitFinish blocks until run has completed, so the return value is set when it returns.
		task.waitFinish();
		assertEquals("done", task.getReturn());
	}

	@Test
	void waitFinishReturnsWhenTheTaskThrows() {
		RunnableWithReturn<String> task = new RunnableWithReturn<String>() {
			protected String runWithReturn() { throw new IllegalStateException("broken"); }
		};
		Thread thread = new Thread(task);
		// The handler stops the deliberately thrown exception from being printed.
		thread.setUncaughtExceptionHandler((t, e) -> { });
		thread.start();
		// waitFinish must return even though runWithReturn threw. The timeout turns a hang into a
		// test failure.
		assertTimeoutPreemptively(Duration.ofSeconds(5), task::waitFinish);
		assertFalse(task.hasReturn());
	}

	@Test
	void throwableIsKeptForTheCaller() {
		RunnableWithException task = new RunnableWithException() {
			// A checked exception from runWithException is kept for the caller instead of being
			// lost on the worker thread.
			protected void runWithException() throws Throwable { throw new java.io.IOException("io"); }
		};
		new Thread(task).start();
		task.waitFinish();
		assertInstanceOf(java.io.IOException.class, task.getThrowable());
	}
}
