/*
 * Base for vector procedures with a typed result, readable only by subclasses or within the
 * package.
 */
package at.allaza.vectorization.procedures;

public abstract class ResultVectorProcedure<T> implements VectorProcedure {

	protected abstract T computeResult();
}
