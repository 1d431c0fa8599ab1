package at.allaza.vectorization.procedures;

/**
 * A visitor interface for vector components used in
 * {@link at.allaza.vectorization.Vector#forEachComponent(VectorProcedure)}.
 */
public interface VectorProcedure {

	/**
	 * Processes the next vector component. By returning {@code false}, the procedure can stop the iteration over all
	 * components.
	 *
	 * @param index
	 *            the component index
	 * @param value
	 *            the component value
	 * @return Whether to consume another pair
	 */
	boolean processComponent(int index, double value);
}
