/*
 * Runs the same algebra checks on the dense, sparse and sorted vectors, and checks that a
 * composite vector maps its indices onto its children one after another.
 */
package at.allaza.vectorization.vectors;

import static org.junit.jupiter.api.Assertions.*;

import at.allaza.vectorization.Vector;
import at.allaza.vectorization.procedures.VectorProcedure;
import org.junit.jupiter.api.Test;

class VectorsTest {

	/**
	 * Counts how many components are visited when the procedure returns false at the first one.
	 * The result is 1 if iteration stops as asked.
	 */
	private static int visitFirst(Vector v) {
		int[] visited = { 0 };
		v.forEachComponent((VectorProcedure) (index, value) -> ++visited[0] < 1);
		return visited[0];
	}

	@Test
	void algebraOnDenseSparseAndSorted() {
		for (Vector v : new Vector[] { new DenseVector(), new SparseVector(4), new SortedVector() }) {
			String name = v.getClass().getSimpleName();
			assertEquals(-1, v.getHighestIndex(), name);
			v.set(0, 3);
			v.add(2, 4);
			// The components are 3 at index 0 and 4 at index 2, giving L2 = 5, L1 = 7 and L∞ = 4.
			assertEquals(5, v.getLNorm(2), name);
			assertEquals(7, v.getLNorm(1), name);
			assertEquals(4, v.getLNorm(Double.POSITIVE_INFINITY), name);

			Vector w = v.copy();
			assertEquals(2, w.getHighestIndex(), name);
			w.scale(2);
			// w = 2v, so v·w = 2·(9 + 16) = 50.
			assertEquals(50, v.dot(w), name);
			v.add(w);
			// At index 2: 4 + 8 = 12.
			assertEquals(12, v.get(2), name);
			v.sub(w);
			assertEquals(3, v.get(0), name);
			assertEquals(1, visitFirst(v), name);

			v.clear();
			assertEquals(-1, v.getHighestIndex(), name);
			// The copy of a cleared vector must be empty as well.
			assertEquals(-1, v.copy().getHighestIndex(), name);
		}
	}

	@Test
	void compositeVectorConcatenatesChildren() {
		CompositeVector c = new CompositeVector(new String[] { "a", "b" },
				new Vector[] { new DenseVector(new double[] { 1, 2 }), new SparseVector() }, new int[] { 1, 1 });
		// Child a holds indices 0 and 1, so index 2 is child b's index 0 and index 3 is its index
		// 1.
		c.set(2, 3);
		c.add(3, 4);
		assertEquals(3, c.getChild("b").get(0));
		assertEquals(2, c.get(1));
		assertEquals(3, c.getHighestIndex());
		// The dot product is 1 + 4 + 9 + 16 = 30.
		assertEquals(30, c.dot(c.copy()));
		c.scale(2);
		assertEquals(4, c.get(1));
		assertEquals(6, c.get(2));
		c.clear();
		assertEquals(-1, c.getHighestIndex());
	}
}
