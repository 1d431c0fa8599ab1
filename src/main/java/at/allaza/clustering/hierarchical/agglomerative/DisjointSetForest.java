package at.allaza.clustering.hierarchical.agglomerative;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * Union-find over a fixed collection of elements, with path compression and union by rank.
 */
public class DisjointSetForest<T> {

	private final Map<T, T> parents = new HashMap<>();

	private final Map<T, Integer> ranks = new HashMap<>();

	private int setCount;

	public DisjointSetForest(final Collection<? extends T> elements) {
		for (final T element : elements) {
			this.parents.put(element, element);
			this.ranks.put(element, 0);
		}
		// Duplicate elements count once, since the map keeps one entry each.
		this.setCount = this.parents.size();
	}

	/**
	 * @return the representative of the element's set
	 */
	public T find(final T element) {
		final T parent = this.parents.get(element);
		if (parent == element) {
			return element;
		}
		final T root = find(parent);
		// Path compression: each element on the path now points straight to the root. Union by
		// rank keeps the recursion depth logarithmic in the set size.
		this.parents.put(element, root);
		return root;
	}

	public void union(final T a, final T b) {
		final T rootA = find(a);
		final T rootB = find(b);
		if (rootA == rootB) {
			return;
		}
		final int rankA = this.ranks.get(rootA);
		final int rankB = this.ranks.get(rootB);
		// The shallower tree goes under the deeper one; a rank grows only when two equal ranks
		// join.
		if (rankA < rankB) {
			this.parents.put(rootA, rootB);
		} else {
			this.parents.put(rootB, rootA);
			if (rankA == rankB) {
				this.ranks.put(rootA, rankA + 1);
			}
		}
		this.setCount--;
	}

	/**
	 * @return the number of disjoint sets
	 */
	public int size() {
		return this.setCount;
	}
}
