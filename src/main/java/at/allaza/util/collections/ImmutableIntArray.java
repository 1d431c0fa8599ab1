/*
 * Wraps an int array and offers only indexed reads and the length. The caller's array itself is
 * stored rather than copied, so later changes made through that array show through.
 */
package at.allaza.util.collections;

public class ImmutableIntArray
{
	private final int[] values;
	
	public ImmutableIntArray(int[] values)
	{
		if(values == null)
			throw new IllegalArgumentException("Argument 'values' must not be null.");
		this.values = values;
	}
	
	public int get(int index)
	{
		return values[index];
	}
	
	public int size()
	{
		return values.length;
	}
}
