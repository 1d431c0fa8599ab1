/*
 * A callback told the key and value of each entry that LruMap evicts because of its size cap.
 */
package at.allaza.util.collections;

import java.io.Serializable;

public interface LruMapListener<KeyType, ValueType> extends Serializable
{
	public void onRemove(KeyType key, ValueType value);
}
