/*
 * Base for vector procedures whose outcome after iteration is an int.
 */
package at.allaza.vectorization.procedures;

public abstract class IntResultVectorProcedure implements VectorProcedure {

	public abstract int computeResult();
}
