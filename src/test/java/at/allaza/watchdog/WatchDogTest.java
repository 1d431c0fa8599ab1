/*
 * Tests the watchdog, which runs an operation with a timeout and calls stopWorking when the time
 * runs out, both when called directly and when run as an MBean on the platform server.
 */
package at.allaza.watchdog;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.management.ManagementFactory;

import javax.management.Attribute;
import javax.management.MBeanServer;
import javax.management.ObjectName;

import org.junit.jupiter.api.Test;

class WatchDogTest {

	/**
	 * The fields are volatile because the worker thread writes them while the test thread reads
	 * them.
	 */
	static class Sleep implements OperationSpecification<String> {
		final long millis;
		volatile String result;
		volatile boolean stopped;

		Sleep(long millis) {
			this.millis = millis;
		}

		public String name() { return "sleep " + millis; }
		public void execute() throws Exception { Thread.sleep(millis); result = "slept"; }
		public void stopWorking() { stopped = true; }
		public String getResult() { return result; }
	}

	@Test
	void returnsTheResultOfAnOperationThatFinishesInTime() {
		WatchDog<String> dog = new WatchDog<String>(new Sleep(0), 5000);
		assertEquals("slept", dog.startBlocking());
		assertFalse(dog.isTimoutOccured());
		assertNull(dog.getException());
	}

	@Test
	void stopsAnOperationThatRunsPastTheTimeout() {
		Sleep sleep = new Sleep(60000);
		WatchDog<String> dog = new WatchDog<String>(sleep, 100);
		// A 100 ms timeout against a 60 s sleep: no result comes back, stopWorking is called, and
		// the worker's interrupted sleep is kept as the exception.
		assertNull(dog.startBlocking());
		assertTrue(dog.isTimoutOccured());
		assertTrue(sleep.stopped);
		assertInstanceOf(InterruptedException.class, dog.getException());
	}

	@Test
	void aWaitEndingBeforeTheWorkerStartsStillStopsTheOperation() {
		Sleep sleep = new Sleep(60000);
		WatchDog<String> dog = new WatchDog<String>(sleep, 60000);
		// The pending interrupt makes the watchdog's wait end at once, before the worker has even
		// started.
		Thread.currentThread().interrupt(); // the wait ends at once
		dog.run();
		assertTrue(dog.isTimoutOccured());
		assertTrue(sleep.stopped);
	}

	@Test
	void runsAsMBeanOnThePlatformServer() throws Exception {
		MBeanServer server = ManagementFactory.getPlatformMBeanServer();
		ObjectName name = new ObjectName("at.allaza.watchdog:type=WatchDog,name=test");
		server.registerMBean(new WatchDog<String>(new Sleep(0), 1000), name);
		try {
			// Timeout is a writable long attribute, and startBlocking can be invoked through the
			// server with no arguments.
			server.setAttribute(name, new Attribute("Timeout", 2000L));
			assertEquals(2000L, server.getAttribute(name, "Timeout"));
			assertEquals("slept", server.invoke(name, "startBlocking", null, null));
		} finally {
			server.unregisterMBean(name);
		}
	}
}
