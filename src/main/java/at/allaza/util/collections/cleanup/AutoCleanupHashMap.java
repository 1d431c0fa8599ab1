/*
 * A Map whose entries expire after going unused for longer than expireTime milliseconds. Each
 * value sits in a Wrapper that records its last use, which put sets and get refreshes. A daemon
 * Timer started in the constructor calls removedDeprecated every checkInterval ms to drop stale
 * entries and notify the registered RemoveListeners. Every operation locks the inner HashMap.
 * keySet, values and entrySet return snapshots rather than live views. dispose clears the map and
 * cancels the timer.
 */
package at.allaza.util.collections.cleanup;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AutoCleanupHashMap<K, V> implements Map<K, V>
{
	private final Map<K, Wrapper<K, V>> map;
	
	private final long checkInterval;
	
	private final long expireTime;
	
	private final AutoCleanupScheduler scheduler;
	
	private final List<RemoveListener> listeners = new ArrayList<RemoveListener>();
	

	public AutoCleanupHashMap(long checkInterval, long expireTime)
	{
		this.checkInterval = checkInterval;
		this.expireTime = expireTime;
		this.map = new HashMap<K, Wrapper<K, V>>();
		// This must come after checkInterval is assigned, because the scheduler reads
		// getCheckInterval at once to schedule its task. java.util.Timer rejects a period of zero
		// or less with IllegalArgumentException.
		this.scheduler = new AutoCleanupScheduler(this);
	}


	public long getCheckInterval()
	{
		return checkInterval;
	}

	public long getExpireTime()
	{
		return expireTime;
	}

	public int removedDeprecated()
	{
		int removedCounter = 0;
		
		synchronized(map)
		{
			// Iterating over a copy lets the loop call map.remove without a
			// ConcurrentModificationException. The copy is identity-based because Wrapper does not
			// override equals.
			Iterator<Wrapper<K, V>> values = new HashSet<Wrapper<K, V>>(map.values()).iterator();
			long currentTime = System.currentTimeMillis();
	
			while(values.hasNext())
			{
				Wrapper<K, V> next = values.next();
				long lastUsed = next.getLastUsed();
				// For example, with expireTime 1000 and lastUsed 5000, a check at 6200 gives a
				// diff of 1200, so the entry is removed. A diff of exactly 1000 keeps it.
				long diff = currentTime - lastUsed;
				
				if(diff > expireTime)
				{
					
					Wrapper<K, V> value = map.remove(next.getKey());
					
					if (value!= null)
					{
						for (RemoveListener listener: listeners)
						{
							// Listeners run while the map lock is held, so other threads calling
							// into the map wait until every listener returns.
							listener.removed(next.getKey(), value.getValue());
						}
						removedCounter++;
					}
				}
			}
		}
		return removedCounter;
	}
	
	public void addRemoveListener(RemoveListener listener)
	{
		if (listener != null)
		{
			// The map lock also guards the listener list, because removedDeprecated walks that
			// list under the same lock.
			synchronized(map)
			{
				listeners.add(listener);
			}
		}
	}


	public int size()
	{
		synchronized(map)
		{
			return map.size();
		}
	}

	public boolean isEmpty()
	{
		synchronized(map)
		{
			return map.isEmpty();
		}
	}

	public boolean containsKey(Object key)
	{
		synchronized(map)
		{
			return map.containsKey(key);
		}
	}

	public boolean containsValue(Object value)
	{
		synchronized(map)
		{
			// wrappers carry no equals(), so compare the wrapped values directly
			for (Wrapper<K, V> wrapper: map.values())
			{
				if (value == null ? wrapper.getValue() == null : value.equals(wrapper.getValue()))
					return true;
			}
			return false;
		}
	}

	public V get(Object key)
	{
		synchronized(map)
		{
			Wrapper<K, V> wrapper = map.get(key);
			if(wrapper == null)
				return null;
			// Only get refreshes the timestamp. containsKey, containsValue and the snapshot
			// methods leave it unchanged.
			wrapper.usedNow();
			return wrapper.getValue();
		}
	}

	public V put(K key, V value)
	{
		synchronized(map)
		{
			// Replacing a key stores a new Wrapper, so its expiry clock starts over.
			Wrapper<K, V> wrapper = map.put(key, new Wrapper<K, V>(key, value));
			return wrapper == null ? null : wrapper.getValue();
		}
	}

	public V remove(Object key)
	{
		synchronized(map)
		{
			Wrapper<K, V> wrapper = map.remove(key);
			return wrapper == null ? null : wrapper.getValue();
		}
	}

	public void putAll(Map<? extends K, ? extends V> m)
	{
		synchronized(map)
		{
			if(m != null)
			{
				Iterator<? extends Map.Entry<? extends K, ? extends V>> iterator = m.entrySet().iterator();
				
				while(iterator.hasNext())
				{
					Map.Entry<? extends K, ? extends V> next = iterator.next();
					// Each entry copied in gets a fresh Wrapper and therefore a fresh last-used
					// time, just as with put.
					map.put(next.getKey(), new Wrapper<K, V>(next.getKey(), next.getValue()));
				}
			}
		}
	}

	public void clear()
	{
		synchronized(map)
		{
			// Entries cleared here, by remove or by dispose do not reach the RemoveListeners; only
			// expiry notifies them.
			map.clear();
		}
	}

	/**
	 * Returns a copied set of keys, not a live view.
	 */
	public Set<K> keySet()
	{
		synchronized(map)
		{
			return new HashSet<K>(map.keySet());
		}
	}

	public Collection<V> values()
	{
		synchronized(map)
		{
			// The values are copied into a list, so later changes to the map do not affect the
			// returned collection.
			Collection<Wrapper<K, V>> values = map.values();
			Collection<V> retValues = new ArrayList<V>(values.size());
			Iterator<Wrapper<K, V>> iterator = values.iterator();

			while(iterator.hasNext())
			{
				Wrapper<K, V> next = iterator.next();
				retValues.add(next.getValue());
			}
			return retValues;
		}
	}

	public Set<Map.Entry<K, V>> entrySet()
	{
		synchronized(map)
		{
			Set<Map.Entry<K, Wrapper<K, V>>> entries = map.entrySet();
			Set<Map.Entry<K, V>> ret = new HashSet<Map.Entry<K, V>>(entries.size());
			Iterator<Map.Entry<K, Wrapper<K, V>>> it = entries.iterator();
			
			while(it.hasNext())
			{
				Map.Entry<K, Wrapper<K, V>> next = it.next();
				// Each entry is a detached MyEntry whose setValue throws. Since MyEntry does not
				// override equals or hashCode, the returned HashSet holds the entries by identity.
				Map.Entry<K, V> entry = new MyEntry<K, V>(next.getKey(), next.getValue().getValue());
				ret.add(entry);
			}
			return ret;
		}
	}

	public void dispose()
	{
		synchronized(map)
		{
			map.clear();
			// After this the map can still be used, but nothing expires any more.
			if(scheduler != null)
				scheduler.setStopped(true);
		}
	}
	
	private static class MyEntry<K, V> implements Map.Entry<K, V>
	{
		private final K key;
		private final V value;
		
		private MyEntry(K key, V value)
		{
			this.key = key;
			this.value = value;
		}

		public K getKey()
		{
			return key;
		}

		public V getValue()
		{
			return value;
		}

		public V setValue(V value)
		{
			throw new UnsupportedOperationException("not implemented yet");
		}
	}
}
