/*
 * Maps strings to their positions in a sorted array and back, using binary search for the lookup.
 * The array is kept as passed in.
 */
package at.allaza.util;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Set;

public class IndexedStringPool implements Serializable {

	private static final long serialVersionUID = 3464011890547834736L;

	private final String[] sortedStrings;

	/**
	 * 
	 * @param sortedStrings
	 * a sorted list of strings
	 */
	public IndexedStringPool(String[] sortedStrings) {
		super();
		this.sortedStrings = sortedStrings;
	}

	/**
	 * The array must be in natural String order. An absent string gives a negative value, so for
	 * {"a", "c"}, getIndex("b") is -2.
	 */
	public int getIndex(String text) {
		return Arrays.binarySearch(sortedStrings, text);
	}

	public String getString(int index) {
		return sortedStrings[index];
	}

	public int size() {
		return sortedStrings.length;
	}

	public static IndexedStringPool createFromSet(Set<String> strings) {
		final String[] array = strings.toArray(new String[strings.size()]);
		Arrays.sort(array);
		return new IndexedStringPool(array);
	}

}
