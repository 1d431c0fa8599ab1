/*
 * Tests the in-memory feature lookup, which maps names to dense indices: adding, looking up,
 * writing out and reading back. Also tests a read-only wrapper that ignores writes and a feature
 * iteration that can stop early.
 */
package at.allaza.vectorization;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import org.junit.jupiter.api.Test;

class FeatureLookupTest {

	@Test
	void lookupWriteReadAndUnmodifiableView() throws Exception {
		InMemoryFeatureLookup lookup = new InMemoryFeatureLookup();
		assertEquals(0, lookup.addFeature("x"));
		assertEquals(1, lookup.addFeature("ÿ"));
		// Adding an existing name returns its index and assigns no new one.
		assertEquals(0, lookup.addFeature("x"));
		assertEquals(-1, lookup.getFeatureIndex("z"));
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		lookup.write(new DataOutputStream(bytes));

		InMemoryFeatureLookup read = new InMemoryFeatureLookup();
		read.addFeature("old");
		// Reading replaces the previous content, so "old" is gone afterwards.
		read.read(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
		assertEquals("ÿ", read.getFeatureName(1));
		assertEquals(-1, read.getFeatureIndex("old"));
		// New features continue after the two read ones, at index 2.
		assertEquals(2, read.addFeature("z"));

		UnmodifiableFeatureLookup view = new UnmodifiableFeatureLookup(read);
		assertEquals(-1, view.addFeature("w"));
		// The view ignores this call, and the wrapped lookup stays unchanged.
		view.setFeatureIndex("w", 9);
		assertEquals(-1, read.getFeatureIndex("w"));
		assertEquals(3, view.getFeatureCount());
		int[] visited = { 0 };
		// The callback returns true for the first feature and false for the second, so iteration
		// stops after 2 of the 3 features.
		view.forEachFeature((index, name) -> ++visited[0] < 2);
		assertEquals(2, visited[0]);
	}
}
