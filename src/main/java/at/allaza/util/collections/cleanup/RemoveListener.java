/*
 * A callback handed the key and value of each entry that AutoCleanupHashMap expires.
 */
package at.allaza.util.collections.cleanup;

public interface RemoveListener<K, V>
{
	public void removed(K key, V value);
}
