/*
 * Holds one map entry together with the millisecond time it was last used. That time is set at
 * construction and again by usedNow. compareTo orders wrappers by the natural order of their
 * values, and a null argument or a null value sorts last. The casts throw ClassCastException for
 * values that are not Comparable.
 */
package at.allaza.util.collections.cleanup;

class Wrapper<K, V> implements Comparable<Wrapper>
{
	private long lastUsed;
	
	private final K key;

	private final V value;

	
	Wrapper(K key, V value)
	{
		this.key = key;
		this.value = value;
		// Stamping the time here starts the expiry clock for every new entry.
		usedNow();
	}

	public void usedNow()
	{
		this.lastUsed = System.currentTimeMillis();
	}

	public long getLastUsed()
	{
		return lastUsed;
	}

	public K getKey()
	{
		return key;
	}

	public V getValue()
	{
		return value;
	}

	public int compareTo(Wrapper w2)
	{
		int result;
		Comparable c1;
		Comparable c2;
		
		if(w2 == null)
			return -1;
		if(value == null)
			return 1;
		c1 = (Comparable)value;
		c2 = (Comparable)w2.value;
		result = c1.compareTo(c2);
		return result;
	}
}
