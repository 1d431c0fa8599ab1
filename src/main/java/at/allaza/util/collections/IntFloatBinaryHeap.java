/*
 * Keeps up to maxSize pairs of an int key and a float value in a binary min-heap built on parallel
 * arrays. Slot 1 is the root, and slot i has children 2i and 2i+1. When the heap is full, a push
 * whose value is not below the minimum drops the minimum first, so the heap keeps the largest
 * values pushed.
 */
package at.allaza.util.collections;

public class IntFloatBinaryHeap
{
	private int size = 0;
	private float[] values;
	private int[] keys;

	public IntFloatBinaryHeap(int maxSize)
	{
		// Slot 0 is never used, so the arrays get one extra element.
		values = new float[maxSize+1];
		keys = new int[maxSize+1];
	}

	public void push(int key, float value)
	{
		if (isFull())
		{
			if (value < this.minFloat()) return;
			pop();
		}
		// This sifts a hole up instead of swapping. For example, pushing 1.0 onto the values [2.0,
		// 5.0] opens slot 3, moves 2.0 from slot 1 down into it, and writes 1.0 at the root.
		int hole = ++size;
		
		for(; hole > 1 && value < values[hole/2]; hole /= 2)
		{
			values[hole] = values[hole/2];
			keys[hole] = keys[hole/2];
		}
		values[hole] = value;
		keys[hole] = key;
	}
	
	public float minFloat()
	{
		// For an empty heap this returns 0, the same as a stored 0.0, so callers must check
		// isEmpty.
		if (this.isEmpty()) return 0f;
		return values[1];
	}
	
	public int minInt()
	{
		if (this.isEmpty()) return 0;
		return keys[1];
	}

	public void pop()
	{
		if (isEmpty()) return;
		// The last pair moves to the root and is then sifted down, which keeps slots 1 to size
		// filled with no gaps.
		values[1] = values[size];
		keys[1] = keys[size];
		--size;
		update(1);
	}

	public boolean isEmpty()
	{
		return size == 0; 
	}

	public boolean isFull()
	{
		return size == values.length-1;
	}

	private void update(int hole)
	{
		float floatValue = values[hole];
		int intValue = keys[hole];
		int child;
		
		for(; hole * 2 <= size; hole = child)
		{
			child = hole * 2;
			if (child != size && values[child+1] < values[child])
				child++;
			if(values[child] < floatValue)
			{
				values[hole] = values[child];
				keys[hole] = keys[child];
			}
			else
				break;
		}
		values[hole] = floatValue;
		keys[hole] = intValue;
	}
	
	public int size()
	{ 
		return size; 
	}
	
}
