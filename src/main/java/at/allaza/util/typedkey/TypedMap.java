package at.allaza.util.typedkey;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * A TypedMap provides type safety for values
 * of a key-value collection by using the Safe Heterogeneous
 * Container Object idiom.
 * 
 * TypedMap is very similar to Guava's ClassToInstanceMap.
 * <br><br>
 * 
 * This implementation does not deal with thread-safety.
 * <br><br>
 * 
 * This implementation is possible serializable.
 * 
 *
 * @param <Namespace>
 * @see <a href ="http://code.google.com/p/guava-libraries/">http://code.google.com/p/guava-libraries/</a>
 * 
 */
public class TypedMap<Namespace> implements Serializable {

	/**
	 * Fixed so serialized maps stay readable while the field layout stays compatible.
	 */
	private static final long serialVersionUID = 1012780106819585311L;

	private final Map<TypedKey<Namespace,?>, Object> map;
	
    public TypedMap() {
        map = new HashMap<TypedKey<Namespace,?>, Object>();        
    }
    
    public TypedMap(int initialCapacity) {
        map = new HashMap<TypedKey<Namespace,?>, Object>(initialCapacity);
    }
    
    /**
     * Used only by unmodifiableMap to wrap a view; the given map is shared, not copied.
     */
    private TypedMap(Map<TypedKey<Namespace, ?>, Object> map) {
    	this.map = map;
    }
    
	/**
	 * Put a type safe key value pair into the map.
	 * 
	 * @param key is of type TypedKey<Namespace, T>
	 * @param value is of type T
	 */
    public <T extends Serializable> T put(TypedKey<Namespace,T> key, T value) {
        // The cast is unchecked but holds because put only accepts a value matching the key's
        // type.
        return (T) map.put(key, value);
    }
    
	/**
	 * Put a Collection of TypedKey<Namespace,T> keys and type safe values into the map.
	 * 
	 */
	public void putAll(TypedMap<Namespace> mapToInsert) {
		// Entries with equal keys are overwritten by mapToInsert; its keys share the same
		// Namespace, so types stay consistent.
		map.putAll(mapToInsert.map);
	}
    
    /**
     * Returns the value of type T
     * @param <T>
     * @param key is of type TypedKey<Namespace,T>
     * @return the value of type T
     */
    public <T extends Serializable> T get(TypedKey<Namespace,T> key) {
       // Returns null both for a missing key and for a stored null value.
       return (T) map.get(key);
    }
    
    public <T extends Serializable> boolean containsKey(TypedKey<Namespace,T> key) {
    	return map.containsKey(key);
    }
    
    public <T extends Serializable> boolean containsValue(T value) {
    	return map.containsValue(value);    	
    }
    
    /**
	 * 
	 * @param typeFilter only keys whose value type is assignable to this type are returned.
	 * If it is null, Object.class or Serializable.class, the key set of the internal map
	 * is returned, which is more efficient because no set has to be created.
	 */
    @SuppressWarnings("unchecked")
	public <T extends Serializable> Set<TypedKey<Namespace,T>> keySet(Class<T> typeFilter) {
    	// The unfiltered case returns the live key set; changes to it act on this map, and in the
    	// unmodifiable wrapper they throw.
    	if(typeFilter == null || typeFilter.equals(Object.class) || typeFilter.equals(Serializable.class)) {
    		Set<?> result = map.keySet();
        	return (Set<TypedKey<Namespace, T>>) result;	
    	}
        
    	// The filtered result is a copy, so later changes to the map do not show up in it.
    	Set<TypedKey<Namespace,T>> result = new HashSet<TypedKey<Namespace,T>>(map.size());
    	for(TypedKey<Namespace,?> key : map.keySet()) {
    		// Filtering is by the key's declared value type, not the runtime class of the stored
    		// value.
    		if(typeFilter.isAssignableFrom(key.getValueType())) {
    			result.add((TypedKey<Namespace, T>) key);
    		}
    	}    	
    	
    	return result;
    }
    
    
    /**
     * Returns a collection of values based on the class type.
     * 
     * @param typeFilter only values whose key value type is assignable to this type are returned.
     * More efficient if the type filter is null, Serializable or Object.class, since no creation of a collection is
     * required.
     * For more see {@link #keySet(Class)}.
     * @return the matching values
     */
    @SuppressWarnings("unchecked")
	public <T extends Serializable> Collection<T> values(Class<T> typeFilter) {
    	if(typeFilter == null || typeFilter.equals(Object.class) || typeFilter.equals(Serializable.class)) {
    		// Live view of all values, including those of unrelated types, unchecked-cast to
    		// Collection<T>.
    		Collection<?> result = map.values();
        	return (Collection<T>) result;	
    	}
        
    	// Copy in map iteration order; values of keys whose type is not assignable are skipped.
    	Collection<T> result = new ArrayList<T>(map.size());
    	for(Map.Entry<TypedKey<Namespace,?>, Object> entry : map.entrySet()) {
    		if(typeFilter.isAssignableFrom(entry.getKey().getValueType())) {
    			result.add((T)entry.getValue());
    		}
    	} 
    	
    	return result;
    }
    
    
    /**
	 * 
	 * @param typeFilter only entries whose key value type is assignable to this type are returned.
	 * If it is null, Object.class or Serializable.class, the entry set of the internal map
	 * is returned, which is more efficient because no set has to be created.
	 */
    @SuppressWarnings("unchecked")
    public <T extends Serializable> Set<Map.Entry<TypedKey<Namespace,T>, T>> entrySet(Class<T> typeFilter) {
    	if(typeFilter == null || typeFilter.equals(Object.class) || typeFilter.equals(Serializable.class)) {
    		// Live entry set; setValue on these entries bypasses the key's type check.
    		Set<?> result = map.entrySet();
        	return (Set<Map.Entry<TypedKey<Namespace,T>, T>>) result;	
    	}
    	
    	Set<Map.Entry<TypedKey<Namespace,T>, T>> result = new HashSet<Map.Entry<TypedKey<Namespace,T>, T>>();
        for(Map.Entry<TypedKey<Namespace,?>, Object> entry : map.entrySet()) {
        	if(typeFilter.isAssignableFrom(entry.getKey().getValueType())) {
        		// Entries are added as-is, so the result still reflects later setValue calls on
        		// the map entries.
        		result.add((Map.Entry<TypedKey<Namespace,T>, T>) (Map.Entry<?, ?>) entry);
        	}
        }
    	
    	return result;
    }
    
    
	

	public void clear() {
		map.clear();
	}

	public int size() {
		return map.size();
	}

	public boolean isEmpty() {
		return map.isEmpty();
	}
		
	@Override
	public String toString() {
		return map.toString();
	}
		
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// map is final and always set by the constructors, so the null branch is never taken.
		result = prime * result + ((map == null) ? 0 : map.hashCode());
		return result;
	}
	
	
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		TypedMap other = (TypedMap) obj;
		if (map == null) {
			if (other.map != null)
				return false;
		} else if (!map.equals(other.map))
			return false;
		return true;
	}



	/**
	 * Mutating methods on the result throw UnsupportedOperationException; changes to originalMap
	 * remain visible through it.
	 */
	public static <Namespace> TypedMap<Namespace> unmodifiableMap(TypedMap<Namespace> originalMap) {
		Map<TypedKey<Namespace, ?>, Object> unmodifiableMap = Collections.unmodifiableMap(originalMap.map);
		return new TypedMap<Namespace>(unmodifiableMap);  
	}	
	
}
