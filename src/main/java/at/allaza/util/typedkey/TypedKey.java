package at.allaza.util.typedkey;

import java.io.Serializable;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A key of a TypedMap: a name within a namespace, bound to the type of its value.
 * <br><br>
 * 
 * Keys are equal by namespace, name and value type. createKey returns one instance per
 * equal key, and a deserialized key is replaced by that instance, so keys may be compared
 * with ==.
 *
 * @param <N> the namespace
 * @param <T> the type of the value
 */
public final class TypedKey<N, T extends Serializable> implements Serializable, Comparable<TypedKey<?, ?>> {

	private static final long serialVersionUID = -3253470412187473529L;

	/**
	 * Holds every created or deserialized key; it is never cleared.
	 */
	private static final ConcurrentHashMap<TypedKey<?, ?>, TypedKey<?, ?>> keys = new ConcurrentHashMap<TypedKey<?, ?>, TypedKey<?, ?>>();

	private final Class<N> namespace;
	private final String name;
	private final Class<T> valueType;

	private TypedKey(Class<N> namespace, String name, Class<T> valueType) {
		// All three parts take part in equals and hashCode, hence the check.
		if(namespace == null || name == null || valueType == null)
			throw new IllegalArgumentException("namespace, name and valueType must not be null.");
		this.namespace = namespace;
		this.name = name;
		this.valueType = valueType;
	}

	@SuppressWarnings("unchecked")
	public static <N, T extends Serializable> TypedKey<N, T> createKey(Class<N> namespace, String name, Class<T> valueType) {
		return (TypedKey<N, T>) intern(new TypedKey<N, T>(namespace, name, valueType));
	}

	private static TypedKey<?, ?> intern(TypedKey<?, ?> key) {
		// putIfAbsent is atomic, so threads creating equal keys at once get the same instance.
		TypedKey<?, ?> known = keys.putIfAbsent(key, key);
		return known == null ? key : known;
	}

	/**
	 * Replaces a deserialized copy by the interned instance, keeping == valid across
	 * serialization.
	 */
	private Object readResolve() {
		return intern(this);
	}

	public Class<N> getNamespace() {
		return namespace;
	}

	public String getName() {
		return name;
	}

	public Class<T> getValueType() {
		return valueType;
	}

	@Override
	public int compareTo(TypedKey<?, ?> o) {
		// Orders by name first, then by the class names of namespace and value type.
		int result = name.compareTo(o.name);
		if(result == 0)
			result = namespace.getName().compareTo(o.namespace.getName());
		if(result == 0)
			result = valueType.getName().compareTo(o.valueType.getName());
		return result;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		// Hashes class names, which equal classes share, so it agrees with equals.
		int result = namespace.getName().hashCode();
		result = prime * result + name.hashCode();
		result = prime * result + valueType.getName().hashCode();
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!(obj instanceof TypedKey))
			return false;
		TypedKey<?, ?> other = (TypedKey<?, ?>) obj;
		return namespace.equals(other.namespace) && name.equals(other.name) && valueType.equals(other.valueType);
	}

	@Override
	public String toString() {
		// Only the name: keys of different namespaces or types print alike.
		return name;
	}
}
