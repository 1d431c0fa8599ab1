/*
 * Checks the in-memory key-value storage: put, get and remove, forEach that stops early, iteration
 * limited to given keys, and failure of calls once the storage is closed.
 */
package at.allaza.storage.utils;

import static org.junit.jupiter.api.Assertions.*;

import at.allaza.storage.CriticalKeyValueIterator;
import at.allaza.storage.StorageException;
import at.allaza.storage.StorageProcedure;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import org.junit.jupiter.api.Test;

class InMemoryStorageTest {

	@Test
	void putGetIterateStopAndClose() throws Exception {
		InMemoryStorage<String, Integer> storage = new InMemoryStorage<String, Integer>();
		storage.put("a", 1);
		storage.put("b", 2);
		storage.put("c", 3);
		assertEquals(2, storage.get("b"));
		assertEquals(2, storage.remove("b"));

		List<String> seen = new ArrayList<String>();
		storage.forEach(new StorageProcedure<String, Integer, RuntimeException>() {
			public boolean processEntry(String key, Integer value) {
				seen.add(key);
				// Returning false ends forEach after the first entry, so one of the two remaining
				// keys is seen.
				return false;
			}
		});
		assertEquals(1, seen.size());

		// Keys that are not stored, here "x", are skipped, so only "a" comes back.
		CriticalKeyValueIterator<String, Integer, StorageException> it = storage.iterator(Set.of("a", "x"));
		assertTrue(it.advance());
		assertEquals("a", it.key());
		assertFalse(it.advance());

		storage.close();
		// After close, both get and a second close throw StorageException.
		assertThrows(StorageException.class, () -> storage.get("a"));
		assertThrows(StorageException.class, storage::close);
	}
}
