/*
 * Exercises DefaultInstanceSet over an in-memory storage: adding, removing, flushing and closing,
 * pulling instances through a CriticalIterator, pushing them to a procedure that can stop early,
 * and subsets restricted to given ids. The stringSet helper is shared with the cache, composite
 * and generator tests, so their assertions rely on its rule that the data of id i is "v" + i.
 */
package at.allaza.featureengineering;

import static org.junit.jupiter.api.Assertions.*;

import at.allaza.featureengineering.procedures.IntResultInstanceSetProcedure;
import at.allaza.storage.utils.InMemoryStorage;
import java.util.List;
import org.junit.jupiter.api.Test;

public class DefaultInstanceSetTest {

	/** A set over an in-memory storage holding id i with data "v" + id. */
	public static DefaultInstanceSet<String> stringSet(String... ids) throws InstanceSetException {
		DefaultInstanceSet<String> set = new DefaultInstanceSet<String>(String.class, new InMemoryStorage<String, String>());
		for (String id : ids) {
			set.addInstance(new Instance<String>(id, "v" + id));
		}
		return set;
	}

	@Test
	void buildAndModifyOverStorage() throws Exception {
		DefaultInstanceSet<String> set = stringSet("a", "b");
		set.removeInstance("b");
		set.flush();
		assertEquals(1, set.getInstanceCount());
		assertEquals("va", set.getInstance("a").getData());
		assertNull(set.getInstance("b"));
		set.close();
		// After close, both reads and writes are expected to fail with InstanceSetException.
		assertThrows(InstanceSetException.class, () -> set.getInstance("a"));
		assertThrows(InstanceSetException.class, () -> set.addInstance(new Instance<String>("c", "vc")));
	}

	@Test
	void readPullAndPushWithResultProcedure() throws Exception {
		DefaultInstanceSet<String> set = stringSet("a", "b", "c");
		CriticalIterator<Instance<? extends String>, InstanceSetException> it = set.iterator();
		int pulled = 0;
		// The iterator signals exhaustion by returning null rather than throwing, and a further
		// call still returns null.
		while (it.next() != null) {
			pulled++;
		}
		assertEquals(3, pulled);
		assertNull(it.next());

		var firstTwo = new IntResultInstanceSetProcedure<String, RuntimeException>() {
			int count;

			public boolean processInstance(Instance<? extends String> instance) {
				// Returning false stops the iteration: count becomes 1 on the first instance
				// (true) and 2 on the second (false), so the third is never seen and the result is
				// 2.
				return ++count < 2;
			}

			public int computeResult() {
				return count;
			}
		};
		// The result is read from what forEachInstance returns.
		assertEquals(2, set.forEachInstance(firstTwo).computeResult());
	}

	@Test
	void subsetKeepsOnlyItsIds() throws Exception {
		// The id x is not in the base set, so the subset holds just a and b.
		InstanceSet<String> subset = stringSet("a", "b", "c").subset(List.of("a", "b", "x"));
		assertEquals("vb", subset.getInstance("b").getData());
		assertNull(subset.getInstance("c"));
		assertNull(subset.getInstance("x"));
		// A subset of a subset may only name ids the subset holds; c was left out, so asking for
		// it throws IllegalArgumentException.
		assertThrows(IllegalArgumentException.class, () -> subset.subset(List.of("c")));
		CriticalIterator<Instance<? extends String>, InstanceSetException> it = subset.iterator();
		assertNotNull(it.next());
		assertNotNull(it.next());
		assertNull(it.next());
	}
}
