package at.allaza.util.collections;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/**
 * Keeps at most maxSize elements, the highest ranked by the comparator or natural order; iteration
 * runs from highest to lowest.
 */
public class BoundedPriorityQueue<T extends Comparable<T>> implements Iterable<T>
{
	private final TreeSet<T> set;
	private final int maxSize;
	private final Comparator<? super T> comparator; 
	private T first;

	public BoundedPriorityQueue(int maxSize, Comparator<? super T> comparator)
	{
		if(maxSize <= 0)
			throw new IllegalArgumentException("Argument 'maxSize' must be > 0, got: " + maxSize);
		this.maxSize = maxSize;
		this.comparator = comparator;
		set = (comparator != null ? new TreeSet<T>(comparator) : new TreeSet<T>());
	} 

	public boolean add(T element)
	{
		int compareResult;
		boolean added = true;
		
		// The backing set drops duplicates, so an equal element is not stored twice even though
		// added stays true.
		if(set.size() < maxSize)
			set.add(element);
		else
		{
			// queue is full: replace the smallest element if the new one ranks higher
			if(first == null)
				first = set.first();
			// Replacing only when the cached smallest ranks strictly below the new element means
			// ties keep the existing element; an element equal to a held one is not added either.
			compareResult = (comparator != null ? comparator.compare(first, element) : first.compareTo(element));
			if(compareResult < 0 && !set.contains(element))
			{
				set.remove(first);
				set.add(element);
				// The smallest changed, so it is cached again on the next add to a full queue.
				first = null;
			}
			else
				added = false;
		}
		return added;
	}
	
	public Iterator<T> iterator()
	{
		return set.descendingIterator();
	}
	
	public List<T> toList()
	{
		List<T> list = new ArrayList<T>(maxSize);

		for(Iterator<T> iter = set.descendingIterator(); iter.hasNext();)
			list.add(iter.next());
		return list;
	}
	
	public Set<T> toSortedSet()
	{
		return Collections.unmodifiableSortedSet(set);
	}
	
	public int size()
	{
		return set.size();
	}
}
