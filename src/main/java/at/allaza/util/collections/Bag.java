/*
 * A collection that can be iterated and also reports how many elements it holds.
 */
package at.allaza.util.collections;

public interface Bag<T> extends Iterable<T>
{
	public int size();
}
