/*
 * Tests that the loop invoker repeats a failing operation until it succeeds, and that when it
 * gives up it throws with the last failure as the cause.
 */
package at.allaza.watchdog;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.IOException;

import org.junit.jupiter.api.Test;

class LoopInvokerTest {

	static class Flaky implements OperationSpecification<Integer> {
		final int failures;
		int calls;

		Flaky(int failures) {
			this.failures = failures;
		}

		public String name() { return "flaky"; }
		/**
		 * Throws an IOException for each of the first failures calls, numbered by the call count,
		 * and returns normally after that.
		 */
		public void execute() throws IOException { if (++calls <= failures) throw new IOException("fail " + calls); }
		public void stopWorking() { }
		public Integer getResult() { return calls; }
	}

	@Test
	void retriesUntilTheOperationSucceeds() throws Exception {
		Flaky flaky = new Flaky(2);
		new LoopInvoker(flaky, 1, 5000).run();
		// Two failures and then a success make 3 calls.
		assertEquals(3, flaky.calls);
	}

	@Test
	void givesUpWithTheLastFailureAsCause() {
		Flaky flaky = new Flaky(Integer.MAX_VALUE);
		UnsupportedOperationException e = assertThrows(UnsupportedOperationException.class, () -> new LoopInvoker(flaky, 10, 50).run());
		// The cause's message carries the number of the last call, so it must be the final failure
		// and not an earlier one.
		assertEquals("fail " + flaky.calls, e.getCause().getMessage());
	}
}
