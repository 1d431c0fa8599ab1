/*
 * Tests CachingModifiableInstanceSet with a capacity of two over a DefaultInstanceSet: reads are
 * served from the cache even after the base changes, writes pass through to the base, and the
 * oldest cached entry is evicted first.
 */
package at.allaza.featureengineering.cache;

import static at.allaza.featureengineering.DefaultInstanceSetTest.stringSet;
import static org.junit.jupiter.api.Assertions.*;

import at.allaza.featureengineering.CriticalIterator;
import at.allaza.featureengineering.DefaultInstanceSet;
import at.allaza.featureengineering.Instance;
import at.allaza.featureengineering.InstanceSetException;
import at.allaza.featureengineering.procedures.InstanceSetProcedure;
import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.Test;

class CachingInstanceSetTest {

	@Test
	void cachesFifoAndWritesThrough() throws Exception {
		DefaultInstanceSet<String> base = stringSet("a", "b", "c");
		CachingModifiableInstanceSet<String> cached = new CachingModifiableInstanceSet<String>(base, 2);
		cached.getInstance("a");
		// a is removed from the base directly, bypassing the cache, yet the cached copy is still
		// returned.
		base.removeInstance("a");
		assertEquals("va", cached.getInstance("a").getData());

		cached.addInstance(new Instance<String>("d", "vd"));
		assertEquals("vd", base.getInstance("d").getData());
		cached.getInstance("b");
		// The cache held a, then the added d; reading b pushed out the oldest entry a, and since
		// the base no longer has a the lookup yields null.
		assertNull(cached.getInstance("a"));
		cached.removeInstance("d");
		assertNull(cached.getInstance("d"));

		List<String> pushed = new ArrayList<String>();
		cached.forEachInstance(new InstanceSetProcedure<String, RuntimeException>() {
			public boolean processInstance(Instance<? extends String> instance) {
				return pushed.add(instance.getId());
			}
		});
		// Only b and c remain in the base after a and d were removed, so exactly two instances are
		// pushed.
		assertEquals(2, pushed.size());
		CriticalIterator<Instance<? extends String>, InstanceSetException> it = cached.subset(List.of("b", "c")).iterator();
		assertNotNull(it.next());
		assertNotNull(it.next());
		assertNull(it.next());
	}
}
