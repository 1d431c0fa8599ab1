/*
 * Tests DefaultCompositeInstanceSet, which joins two string sets, under feature-space ids f1 and
 * f2, into Composite instances by shared instance id. The expected results show that child
 * positions follow the order of the feature-space ids and that a missing child stays null. The
 * count covers all three ids, iteration yields only a and b, and a direct lookup of a fails. A
 * subset for c still builds c, with a null f1 child.
 */
package at.allaza.featureengineering.composite;

import static at.allaza.featureengineering.DefaultInstanceSetTest.stringSet;
import static org.junit.jupiter.api.Assertions.*;

import at.allaza.featureengineering.CriticalIterator;
import at.allaza.featureengineering.Instance;
import at.allaza.featureengineering.InstanceSet;
import at.allaza.featureengineering.InstanceSetException;
import at.allaza.featureengineering.procedures.InstanceSetProcedure;
import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.Test;

class DefaultCompositeInstanceSetTest {

	@SuppressWarnings("unchecked")
	private static DefaultCompositeInstanceSet<Composite<String>, String> composed() throws InstanceSetException {
		return DefaultCompositeInstanceSet.create(String.class, new String[] { "f1", "f2" },
				new InstanceSet[] { stringSet("a", "b"), stringSet("b", "c") });
	}

	@Test
	void composesSetsById() throws Exception {
		DefaultCompositeInstanceSet<Composite<String>, String> set = composed();
		assertEquals(3, set.getInstanceCount());
		Composite<String> b = set.getInstance("b").getData();
		// b exists in both sets, so both children are filled, in f1, f2 order.
		assertArrayEquals(new String[] { "vb", "vb" }, b.getChildren());
		assertEquals("vb", b.getChild("f2"));
		assertNull(b.getChild("f3"));
		assertEquals(List.of("f1", "f2"), new ArrayList<String>(b.getFeatureSpaceIds()));
		// a exists only in the first set; direct lookup is expected to throw rather than return a
		// composite with a missing child.
		assertThrows(InstanceSetException.class, () -> set.getInstance("a"));
	}

	@Test
	void missingChildrenStayNull() throws Exception {
		DefaultCompositeInstanceSet<Composite<String>, String> set = composed();
		CriticalIterator<Instance<? extends Composite<String>>, InstanceSetException> it = set.iterator();
		int count = 0;
		for (Instance<? extends Composite<String>> i; (i = it.next()) != null; count++) {
			assertEquals("v" + i.getId(), i.getData().getChild("f1"));
			// a has no f2 child, so that stays null; b takes vb from the second set.
			assertEquals(i.getId().equals("a") ? null : "vb", i.getData().getChild("f2"));
		}
		// Two instances: only a and b, since c has no f1 value and would fail the first assertion.
		assertEquals(2, count);
		Composite<String> c = set.subset(List.of("c")).forEachInstance(new Last()).last;
		assertArrayEquals(new String[] { null, "vc" }, c.getChildren());
	}

	@Test
	void forEachInstanceStopsOnFalse() throws Exception {
		List<String> seen = new ArrayList<String>();
		composed().forEachInstance(new InstanceSetProcedure<Composite<String>, RuntimeException>() {
			public boolean processInstance(Instance<? extends Composite<String>> instance) {
				// seen.add returns true for a new id, so the negation returns false and stops the
				// run after the first instance.
				return !seen.add(instance.getId());
			}
		});
		assertEquals(1, seen.size());
	}

	/**
	 * Keeps the data of the last instance pushed, used here to read the single instance of a
	 * subset.
	 */
	private static class Last implements InstanceSetProcedure<Composite<String>, RuntimeException> {
		Composite<String> last;

		public boolean processInstance(Instance<? extends Composite<String>> instance) {
			last = instance.getData();
			return true;
		}
	}
}
