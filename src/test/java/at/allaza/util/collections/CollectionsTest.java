/*
 * Tests for the bounded top-k structures (a priority queue and int/float/object binary heaps), a
 * least-recently-used map with a removal listener, and a weak pool of shared equal instances.
 */
package at.allaza.util.collections;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.junit.jupiter.api.Test;

class CollectionsTest {

	@Test
	void boundedQueueAndHeapsKeepTheTopK() {
		// With reverseOrder, "greatest" means smallest, so a capacity of 3 keeps 1, 3 and 5 out of
		// 5, 1, 9, 3 and 7. toList lists them best first.
		BoundedPriorityQueue<Integer> queue = new BoundedPriorityQueue<Integer>(3, Comparator.reverseOrder());
		for (int i : new int[] {5, 1, 9, 3, 7})
			queue.add(i);
		assertEquals(List.of(1, 3, 5), queue.toList());
		// 8 ranks below every kept element (the worst kept is 5), so it is rejected and add
		// returns false.
		assertFalse(queue.add(8));

		IntFloatBinaryHeap floats = new IntFloatBinaryHeap(2);
		IntIntBinaryHeap ints = new IntIntBinaryHeap(2);
		ObjectFloatBinaryHeap<String> objects = new ObjectFloatBinaryHeap<String>(2);
		float[] scores = {0.5f, 0.9f, 0.1f, 0.7f};
		for (int i = 0; i < scores.length; i++) {
			floats.push(i, scores[i]);
			ints.push(i, (int) (scores[i] * 10));
			objects.push("d" + i, scores[i]);
		}
		// A capacity of 2 keeps the two highest scores, 0.9 (index 1) and 0.7 (index 3). The
		// minimum is therefore index 3 with 0.7.
		assertEquals(3, floats.minInt());
		assertEquals(0.7f, floats.minFloat());
		assertEquals(3, ints.key());
		IntIntBinaryHeap large = new IntIntBinaryHeap(2);
		// These values differ by 1 above 2^24, where float cannot tell them apart. The heap must
		// compare them as ints for key 1 (20_000_001) to come out as the minimum of the two
		// largest.
		large.push(1, 20_000_001);
		large.push(2, 20_000_003);
		large.push(3, 20_000_000);
		assertEquals(1, large.key());
		assertEquals(20_000_001, large.value());
		assertEquals("d3", objects.minPayload());
		// Popping removes d3 (0.7), which leaves d1 (0.9) as the only entry.
		objects.pop();
		assertEquals("d1", objects.minPayload());
		assertEquals(1, objects.size());
	}

	@Test
	void fullBoundedQueueKeepsItsSizeWhenAnEqualElementIsAdded() {
		// A null comparator ranks by natural order, so the three largest are kept and listed
		// largest first.
		BoundedPriorityQueue<Integer> queue = new BoundedPriorityQueue<Integer>(3, null);
		// The second 8 arrives when the queue is full and equals a kept element. The size must
		// stay at 3 and 7 must not be pushed out.
		for (int i : new int[] {9, 8, 7, 8})
			queue.add(i);
		assertEquals(List.of(9, 8, 7), queue.toList());
		queue.add(10);
		assertEquals(List.of(10, 9, 8), queue.toList());
	}

	@Test
	void lruMapEvictsTheLeastRecentlyUsedAndTellsTheListener() {
		List<String> removed = new ArrayList<String>();
		LruMap<String, Integer> map = new LruMap<String, Integer>(4, 2, 0.75f, (key, value) -> removed.add(key + "=" + value));
		map.put("a", 1);
		map.put("b", 2);
		// Reading "a" makes it the most recently used, so putting "c" evicts "b" instead.
		map.get("a");
		map.put("c", 3);
		assertEquals(List.of("b=2"), removed);
		assertNull(map.get("b"));
		assertEquals("LruMap<1,1,1>", map.toString());
	}

	@Test
	void weakObjectPoolHandsOutTheFirstEqualInstance() {
		WeakObjectPool<String> pool = new WeakObjectPool<String>();
		String first = new String("term");
		assertSame(first, pool.getFromPool(first));
		// An equal but distinct String gets back the instance pooled first, and the pool still
		// holds one entry.
		assertSame(first, pool.getFromPool(new String("term")));
		assertEquals(1, pool.size());
	}
}
