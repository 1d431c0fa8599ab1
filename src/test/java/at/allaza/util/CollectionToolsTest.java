/*
 * Tests typed lookups in a map of strings, where the type of the default picks how the stored text
 * is read. It also covers printing the map, saving it to a file and shuffling a list.
 */
package at.allaza.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CollectionToolsTest {

	@Test
	void typedMapValuesFallBackToTheDefault(@TempDir File dir) throws Exception {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("n", " 42 ");
		map.put("b", "TRUE");
		// The Integer default makes " 42 " trim and parse to 42; a missing key returns the default
		// 7.
		assertEquals(42, CollectionTools.getMapValue(map, "n", 7));
		assertEquals(7, CollectionTools.getMapValue(map, "x", 7));
		// With a String default the value comes back trimmed.
		assertEquals("42", CollectionTools.getMapValue(map, "n", "d"));
		// "TRUE" is read as the boolean true.
		assertEquals(true, CollectionTools.getMapValue(map, "b", false));
		// The output lists keys in the order b, n and shows " 42 " as "42".
		assertEquals("\"b\": \"TRUE\", \"n\": \"42\"", CollectionTools.printCollectionContent(map, false));

		File file = new File(dir, "map.ser");
		CollectionTools.save(file.getPath(), map);
		try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
			// The saved file starts with the entry count as a long, followed by the first key.
			assertEquals(2L, in.readLong());
			assertEquals("b", in.readObject());
		}

		List<String> list = Arrays.asList("a", "b", "c", "d");
		List<String> shuffled = new ArrayList<String>(CollectionTools.randomizeEntries(list));
		// Sorting the shuffled copy must give back the original list, so no entry is lost or
		// repeated.
		shuffled.sort(null);
		assertEquals(list, shuffled);
	}
}
