/*
 * Holds two values of possibly different types, with equality and hashing that accept null in
 * either slot.
 */
package at.allaza.util;

import java.io.Serializable;

/**
 * An immutable pair of two values.
 */
public class Pair<A, B> implements Serializable {

	private static final long serialVersionUID = 4787245521398617301L;

	private final A first;
	private final B second;

	public Pair(A first, B second) {
		this.first = first;
		this.second = second;
	}

	public A getFirst() {
		return first;
	}

	public B getSecond() {
		return second;
	}

	@Override
	public int hashCode() {
		// Null counts as 0, and first is weighted by 31 so swapped values usually hash apart;
		// Pair("a", null) gives 31 * 97 = 3007.
		return 31 * (first == null ? 0 : first.hashCode()) + (second == null ? 0 : second.hashCode());
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof Pair))
			return false;
		Pair<?, ?> other = (Pair<?, ?>) obj;
		return (first == null ? other.first == null : first.equals(other.first))
				&& (second == null ? other.second == null : second.equals(other.second));
	}

	@Override
	public String toString() {
		return "(" + first + ", " + second + ")";
	}
}
