/*
 * Keeps up to maxSize pairs of an int key and an int value in a 1-indexed binary min-heap on
 * parallel arrays. Once the heap is full, a push whose value is at least the current minimum drops
 * the minimum, so the largest values are retained. value() and key() read the root pair and return
 * 0 when the heap is empty.
 */
package at.allaza.util.collections;

public class IntIntBinaryHeap
{
	private int size = 0;
	private int[] values;
	private int[] keys;

	public IntIntBinaryHeap(int maxSize)
	{
		values = new int[maxSize+1];
		keys = new int[maxSize+1];
	}

	public void push(int key, int value)
	{
		if (isFull())
		{
			// A value equal to the minimum still replaces it. Only a strictly smaller value is
			// turned away.
			if (value < this.value()) return;
			pop();
		}
		int hole = ++size;
		
		for(; hole > 1 && value < values[hole/2]; hole /= 2)
		{
			values[hole] = values[hole/2];
			keys[hole] = keys[hole/2];
		}
		values[hole] = value;
		keys[hole] = key;
	}
	
	public int value()
	{
		if (this.isEmpty()) return 0;
		return values[1];
	}
	
	public int key()
	{
		if (this.isEmpty()) return 0;
		return keys[1];
	}

	public void pop()
	{
		if (isEmpty()) return;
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
		int intValue = values[hole];
		int key = keys[hole];
		int child;
		
		for(; hole * 2 <= size; hole = child)
		{
			child = hole * 2;
			// The smaller child is chosen, and the right child is used only when it exists. When
			// child equals size, the left child is the last filled slot.
			if (child != size && values[child+1] < values[child])
				child++;
			if(values[child] < intValue)
			{
				values[hole] = values[child];
				keys[hole] = keys[child];
			}
			else
				break;
		}
		values[hole] = intValue;
		keys[hole] = key;
	}
	
	public int size()
	{ 
		return size; 
	}
	
}
