/*
 * A LinkedHashMap in access order that caps how many entries it holds and counts hits, misses and
 * evictions. The true flag passed to the super constructor moves each accessed entry to the end,
 * so the eldest entry is the least recently used one. After every insertion LinkedHashMap asks
 * removeEldestEntry, which evicts that entry once the size exceeds maxSize. It tells the optional
 * listener before the entry is actually removed.
 */
package at.allaza.util.collections;

import java.util.LinkedHashMap;
import java.util.Map;

public class LruMap<KeyType, ValueType> extends LinkedHashMap<KeyType, ValueType>
{
	private static final long serialVersionUID = 1L;
	
	private final int maxSize;
	
	private final LruMapListener<KeyType, ValueType> listener;
	
	private long hitCount;
	
	private long missCount;
	
	private long removeCount;

	
	public LruMap(int initialSize, int maxSize, float loadFactor, LruMapListener<KeyType, ValueType> listener)
	{
		super(initialSize, loadFactor, true);
		this.maxSize = maxSize;
		this.listener = listener;
	}


	@Override
	protected boolean removeEldestEntry(Map.Entry<KeyType, ValueType> eldest)
	{
		boolean remove;

		// With maxSize 2, inserting a third distinct key makes size 3 > 2, so the least recently
		// accessed entry is dropped.
		remove = size() > maxSize;
		if(remove)
			removeEldest(eldest);
		return remove;
	}

	private void removeEldest(Map.Entry<KeyType, ValueType> eldest)
	{
		removeCount++;
		if(listener != null)
			listener.onRemove(eldest.getKey(), eldest.getValue());
	}

	@Override
	public ValueType put(KeyType key, ValueType value)
	{
		// Because null values are refused here, a value stored through put cannot make get count a
		// miss for a key that is present.
		if(value == null)
			throw new NullPointerException("Cannot store a null pointer in a LRU map, key: " + key);
		return super.put(key, value);
	}

	
	@Override
	public ValueType get(Object key)
	{
		ValueType value;
		
		value = super.get(key);
		if(value != null)
			hitCount++;
		else
			missCount++;
		return value;
	}

	
	public long getRemoveCount()
	{
		return removeCount;
	}

	public long getHitCount() 
	{
		return hitCount;
	}

	public long getMissCount() 
	{
		return missCount;
	}

	/**
	 * The counters are plain longs and reset to zero together. They are not synchronized.
	 */
	public void resetStatistics()
	{
		hitCount = 0;
		missCount = 0;
		removeCount = 0;
	}
	
	public int getMaxSize()
	{
		return maxSize;
	}

	@Override
	public String toString()
	{
		return getClass().getSimpleName() + '<' + hitCount + ',' + missCount + ',' + removeCount + '>';
	}
}
