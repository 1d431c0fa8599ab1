/*
 * Tests a map keyed by typed keys: views filtered by the keys' value type, an unmodifiable live
 * view, and serialization that restores the very same key instances.
 */
package at.allaza.util.typedkey;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.SerializationUtils;
import org.junit.jupiter.api.Test;

class TypedMapTest {

	static final TypedKey<TypedMapTest, String> NAME = TypedKey.createKey(TypedMapTest.class, "name", String.class);
	static final TypedKey<TypedMapTest, Integer> AGE = TypedKey.createKey(TypedMapTest.class, "age", Integer.class);

	private static TypedMap<TypedMapTest> person() {
		TypedMap<TypedMapTest> map = new TypedMap<TypedMapTest>();
		map.put(NAME, "Ada");
		map.put(AGE, 36);
		return map;
	}

	@Test
	void viewsAreFilteredByTheKeysValueType() {
		TypedMap<TypedMapTest> map = person();
		// Only AGE has a value type (Integer) that is assignable to Number.
		assertEquals(Set.of(AGE), map.keySet(Number.class));
		assertEquals(List.of("Ada"), map.values(String.class));
		Map.Entry<TypedKey<TypedMapTest, Integer>, Integer> entry = map.entrySet(Integer.class).iterator().next();
		assertEquals(36, entry.getValue());
		// A null type means no filter, so both keys are returned.
		assertEquals(2, map.keySet(null).size());
		assertTrue(map.toString().contains("name=Ada"));
	}

	@Test
	void unmodifiableViewRefusesChangesButShowsThem() {
		TypedMap<TypedMapTest> map = person();
		TypedMap<TypedMapTest> view = TypedMap.unmodifiableMap(map);
		assertThrows(UnsupportedOperationException.class, () -> view.put(NAME, "Bob"));
		map.put(NAME, "Bob");
		// The view is read-only but live, so a change made through the backing map is visible in
		// it.
		assertEquals("Bob", view.get(NAME));
	}

	@Test
	void keysReadBackFromASerializedMapAreTheSameKeys() {
		TypedMap<TypedMapTest> copy = (TypedMap<TypedMapTest>) SerializationUtils.clone(person());
		assertEquals(person(), copy);
		// A freshly created key with the same owner, name and type finds the value.
		assertEquals("Ada", copy.get(TypedKey.createKey(TypedMapTest.class, "name", String.class)));
		// After deserialization the key is the same instance as NAME, not just an equal copy.
		assertSame(NAME, copy.keySet(String.class).iterator().next());
	}
}
