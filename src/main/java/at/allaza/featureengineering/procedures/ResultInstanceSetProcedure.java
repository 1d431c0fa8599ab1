package at.allaza.featureengineering.procedures;

/**
 * {@link InstanceSetProcedure} that calculates one result of type {@code T}. Simplifies result computation in terms of the
 * result not being shared with other procedures.
 * 
 * 
 * @see InstanceSetProcedure
 * @see IntResultInstanceSetProcedure
 * @see DoubleResultInstanceSetProcedure
 * 
 * 
 * @param <T>
 */
public abstract class ResultInstanceSetProcedure<I, T, E extends Exception> implements InstanceSetProcedure<I, E> {

	/**
	 * @return the result of this procedure when all instances have been processed.
	 */
	protected abstract T computeResult() throws E;
}
