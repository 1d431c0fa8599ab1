/*
 * Counts elements by walking iterator() once, so each size() call is linear; a null iterator
 * counts as zero.
 */
package at.allaza.util.collections;

import java.util.Iterator;

public abstract class LazyBag<T> implements Bag<T>
{
	public int size()
	{
		int result = 0;
		Iterator<T> iterator = iterator();
		
		if(iterator != null)
			while(iterator.hasNext())
			{
				iterator.next();
				result++;
			}
		return result;
	}
}
