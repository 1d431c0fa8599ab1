/*
 * Tests a bounded object pool whose subclass supplies creation and disposal, and a string pool
 * built from terms and searched by binary search.
 */
package at.allaza.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

class PoolTest {

	@Test
	void growsToTheMaximumThenBlocksUntilARelease() throws Exception {
		List<Object> disposed = new ArrayList<Object>();
		// Here at most two instances are handed out at once, so a third get waits.
		Pool<Object> pool = new Pool<Object>(0, 2, 0, TimeUnit.SECONDS) {
			protected Object newInstance() { return new Object(); }
			protected void dispose(Object instance) { disposed.add(instance); }
		};
		Object a = pool.get();
		Object b = pool.get();
		assertNotSame(a, b);
		CompletableFuture<Object> third = CompletableFuture.supplyAsync(() -> {
			try { return pool.get(); } catch (InterruptedException e) { throw new IllegalStateException(e); }
		});
		// The pause gives the third get time to block before anything is released.
		Thread.sleep(100);
		assertEquals(false, third.isDone());
		pool.release(a, false);
		// Releasing a without discarding passes that same instance to the waiting caller.
		assertSame(a, third.get(5, TimeUnit.SECONDS));

		// Releasing with true sends b to dispose, and the next get builds a new object instead of
		// reusing b.
		pool.release(b, true);
		assertEquals(List.of(b), disposed);
		assertNotSame(b, pool.get());
		pool.release(a, false);
		// After a is released, only the instance from the last get is still in use.
		assertEquals(1, pool.getUsedInstances());
	}

	@Test
	void indexedStringPoolFindsTermsByBinarySearch() {
		IndexedStringPoolBuilder builder = new IndexedStringPoolBuilder();
		for (String term : new String[] {"pear", "apple", "fig", "apple"})
			builder.addTerm(term);
		IndexedStringPool pool = builder.build();
		// The duplicate "apple" is stored once, giving three terms, and an absent term yields -1.
		assertEquals(3, pool.size());
		assertEquals("fig", pool.getString(pool.getIndex("fig")));
		assertEquals(-1, pool.getIndex("aaa"));
	}
}
