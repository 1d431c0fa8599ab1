/*
 * Keeps up to maxSize payload objects, each ranked by a float, in a 1-indexed binary min-heap made
 * of parallel arrays. When the heap is full, a push whose float is at least the current minimum
 * first pops the minimum, so the heap retains the highest-ranked payloads. minFloat and minPayload
 * read the root and return 0 or null when the heap is empty.
 */
package at.allaza.util.collections;

public class ObjectFloatBinaryHeap<T>
{
	private int size = 0;
	private float[] floats;
	private T[] payloadValues;

	public ObjectFloatBinaryHeap(int maxSize)
	{
		floats = new float[maxSize+1];
		// Generic arrays cannot be created directly, so an Object array is cast. This works
		// because the array never leaves the class.
		payloadValues = (T[])new Object[maxSize+1];
	}

	public void push(T payload, float floatValue)
	{
		if (isFull())
		{
			if (floatValue < this.minFloat()) return;
			pop();
		}
		int hole = ++size;
		
		for(; hole > 1 && floatValue < floats[hole/2]; hole /= 2)
		{
			floats[hole] = floats[hole/2];
			payloadValues[hole] = payloadValues[hole/2];
		}
		floats[hole] = floatValue;
		payloadValues[hole] = payload;
	}
	
	public float minFloat()
	{
		if (this.isEmpty()) return 0f;
		return floats[1];
	}
	
	public T minPayload()
	{
		if (this.isEmpty()) return null;
		return payloadValues[1];
	}

	public void pop()
	{
		if (isEmpty()) return;
		floats[1] = floats[size];
		// Moving the last pair to the root and sifting it down keeps the tree complete. The
		// vacated slot past size keeps its stale payload reference.
		payloadValues[1] = payloadValues[size];
		--size;
		update(1);
	}

	public boolean isEmpty()
	{
		return size == 0; 
	}

	public boolean isFull()
	{
		return size == floats.length-1;
	}

	private void update(int hole)
	{
		float floatValue = floats[hole];
		T payload = payloadValues[hole];
		int child;
		
		for(; hole * 2 <= size; hole = child)
		{
			child = hole * 2;
			// Only a child that is strictly smaller moves up, so equal floats stop the sift and
			// stay where they are.
			if (child != size && floats[child+1] < floats[child])
				child++;
			if(floats[child] < floatValue)
			{
				floats[hole] = floats[child];
				payloadValues[hole] = payloadValues[child];
			}
			else
				break;
		}
		floats[hole] = floatValue;
		payloadValues[hole] = payload;
	}
	
	public int size()
	{ 
		return size; 
	}
	
}
