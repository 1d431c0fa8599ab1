/*
 * Interns objects: getFromPool returns the pooled instance equal to the argument, or adds the
 * argument and returns it. The backing WeakHashMap holds its keys weakly, so unused entries can
 * vanish after garbage collection. Each value is a WeakReference to its own key, because a strong
 * value pointing back at its key would keep the entry from ever being cleared.
 */
package at.allaza.util.collections;

import java.io.PrintStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

public class WeakObjectPool <T>
{
	private Map<T,WeakReference<T>> poolPA;
	
	/**
	 * This is shared by every pool instance, and only the two-argument getFromPool raises it.
	 */
	static volatile long counter = 0;
	
	public WeakObjectPool()
	{
		super();
		poolPA = new WeakHashMap<T,WeakReference<T>>();
	}
	
	public void clear()
	{
		poolPA.clear();
	}
	
	public T getFromPool(T a_object) 
	{
		WeakReference<T> l_return = poolPA.get(a_object);			
		if(l_return == null)
		{			
			poolPA.put(a_object,new WeakReference<T>(a_object));
			return a_object;
		}
		else
		{
			return l_return.get();
		}
	}
	
	public T getFromPool(T a_object, int poolID)
	{
		WeakReference<T> l_return = poolPA.get(a_object);
		if(l_return == null)
		{			
			poolPA.put(a_object,new WeakReference<T>(a_object));
			// This records the highest poolID seen, and only when a new object enters the pool.
			// For example, after counter 7, adding with ID 3 leaves 7.
			counter = Math.max(poolID,counter);
			return a_object;
		}
		else
		{
			return l_return.get();
		}
	}
	
	public long size()
	{
		return poolPA.size();
	}

	
	public void dump(PrintStream out)
	{
		ArrayList<String> list = new ArrayList<String> (poolPA.size());
		
		for (WeakReference<T> ref: poolPA.values())
		{
			list.add(ref.get().toString());
		}
		Collections.sort(list);		

		for (String s: list)
		{
			out.print(s + "\n");
		}
	}
	
	/**
	 * The lookup goes by equals, not by identity, just like getFromPool.
	 */
	public boolean contains(T key)
	{
		return poolPA.get(key) != null;
	}
	

}
