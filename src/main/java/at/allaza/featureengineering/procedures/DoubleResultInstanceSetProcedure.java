package at.allaza.featureengineering.procedures;

/**
 * {@link InstanceSetProcedure} that calculates one result of type {@link Double}. Simplifies result computation in terms of
 * the result not being shared with other procedures.
 * 
 * @see InstanceSetProcedure
 * @see ResultInstanceSetProcedure
 * @see IntResultInstanceSetProcedure
 * 
 * 
 */
public abstract class DoubleResultInstanceSetProcedure<I, E extends Exception> implements InstanceSetProcedure<I, E> {

	/**
	 * @return the result of this procedure when all instances have been processed.
	 */
	protected abstract double computeResult() throws E;
}
