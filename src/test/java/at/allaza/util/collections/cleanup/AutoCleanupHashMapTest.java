/*
 * Tests for a hash map that drops entries left unused past a timeout, reports each removal to its
 * listeners, and must be disposed when done.
 */
package at.allaza.util.collections.cleanup;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.Test;

class AutoCleanupHashMapTest {

	@Test
	void unusedEntriesExpireAndAreReported() throws InterruptedException {
		AutoCleanupHashMap<String, Integer> map = new AutoCleanupHashMap<String, Integer>(20, 300);
		List<String> removed = new CopyOnWriteArrayList<String>();
		map.addRemoveListener((RemoveListener<String, Integer>) (key, value) -> removed.add(key + "=" + value));
		map.put("a", 1);
		map.put("b", 2);
		// Polls up to 100 times, 20 ms apart, reading "b" each time so that only "a" goes unused
		// long enough to expire.
		for (int i = 0; i < 100 && removed.isEmpty(); i++) {
			Thread.sleep(20);
			map.get("b");
		}
		map.dispose();
		assertEquals(List.of("a=1"), removed);
		assertTrue(map.isEmpty());
	}

	@Test
	void keySetCanBeIteratedWhileExpiredEntriesAreRemoved() throws InterruptedException {
		AutoCleanupHashMap<String, Integer> map = new AutoCleanupHashMap<String, Integer>(60000, 0);
		map.put("a", 1);
		map.put("b", 2);
		Thread.sleep(5);
		for (String key : map.keySet())
			map.removedDeprecated();
		map.dispose();
		assertTrue(map.isEmpty());
	}
}
