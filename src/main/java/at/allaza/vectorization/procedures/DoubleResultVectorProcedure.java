/*
 * Base for vector procedures whose outcome after iteration is a double.
 */
package at.allaza.vectorization.procedures;

public abstract class DoubleResultVectorProcedure implements VectorProcedure {

	public abstract double computeResult();
}
