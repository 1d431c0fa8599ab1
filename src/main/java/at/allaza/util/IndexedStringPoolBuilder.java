/*
 * Collects terms in a TreeSet, which drops duplicates and keeps the sorted order the pool needs.
 * build discards the set, so a builder can be used only once.
 */
package at.allaza.util;

import java.util.TreeSet;

public final class IndexedStringPoolBuilder {

	TreeSet<String> termSet = new TreeSet<String>();

	public void addTerm(String term) {
		termSet.add(term);
	}

	public IndexedStringPool build() {
		final String[] termList = new String[termSet.size()];
		int pos = 0;
		for (String termText : termSet)
			termList[pos++] = termText;

		termSet = null;

		return new IndexedStringPool(termList);
	}

}
