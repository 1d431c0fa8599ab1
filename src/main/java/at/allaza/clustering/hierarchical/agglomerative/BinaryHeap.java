package at.allaza.clustering.hierarchical.agglomerative;

/**
 * Array-based binary heap of nodes keyed by a float value, whose keys can be changed in place.
 */
public class BinaryHeap<T extends BinaryHeap.Node> {

	/**
	 * A heap entry. The index is free for the user; the heap keeps the node's slot apart.
	 */
	public static class Node {

		protected int index;

		protected float value;

		/**
		 * Position in the nodes array, kept current by place; setValue uses it to find the node
		 * without a search.
		 */
		int slot;

		public Node(final float value) {
			this.value = value;
		}
	}

	private final Node[] nodes;

	private final boolean maxHeap;

	private int size;

	/**
	 * @param maxHeap true to pop the largest value first, false for the smallest
	 */
	public BinaryHeap(final int capacity, final boolean maxHeap) {
		this.nodes = new Node[capacity];
		this.maxHeap = maxHeap;
	}

	public void add(final T node) {
		// Capacity is fixed: adding beyond it throws ArrayIndexOutOfBoundsException, as the array
		// never grows.
		place(node, this.size++);
		siftUp(node.slot);
	}

	@SuppressWarnings("unchecked")
	public T pop() {
		// Precondition: the heap is not empty.
		final Node top = this.nodes[0];
		this.size--;
		if (this.size > 0) {
			// The last node fills the root and sinks; its old slot is cleared below so the array
			// keeps no stale reference.
			place(this.nodes[this.size], 0);
			siftDown(0);
		}
		this.nodes[this.size] = null;
		return (T) top;
	}

	public void setValue(final T node, final float value) {
		node.value = value;
		// Only one of the two sifts moves the node, depending on whether its value rose or fell;
		// the node must be in this heap.
		siftUp(node.slot);
		siftDown(node.slot);
	}

	private boolean before(final Node a, final Node b) {
		return this.maxHeap ? a.value > b.value : a.value < b.value;
	}

	private void place(final Node node, final int slot) {
		this.nodes[slot] = node;
		node.slot = slot;
	}

	private void siftUp(int slot) {
		final Node node = this.nodes[slot];
		while (slot > 0 && before(node, this.nodes[(slot - 1) / 2])) {
			place(this.nodes[(slot - 1) / 2], slot);
			slot = (slot - 1) / 2;
		}
		place(node, slot);
	}

	private void siftDown(int slot) {
		final Node node = this.nodes[slot];
		while (2 * slot + 1 < this.size) {
			int child = 2 * slot + 1;
			if (child + 1 < this.size && before(this.nodes[child + 1], this.nodes[child])) {
				child++;
			}
			if (!before(this.nodes[child], node)) {
				break;
			}
			place(this.nodes[child], slot);
			slot = child;
		}
		place(node, slot);
	}
}
