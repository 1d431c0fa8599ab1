package at.allaza.featureengineering.procedures;

import at.allaza.featureengineering.Instance;

/**
 * A class that is capable of doing certain tasks on a set of instances, i.e. collecting some information or computing some
 * sort of summary for later return. In order to model this, both the {@link #processInstance(Instance)} method and the
 * constructor will have to be implemented on every design.
 * 
 * <p>
 * As a {@link #processInstance(Instance)} method is just provided with an amount of data one decides by oneself what to do
 * with it, providing the data to a processor is nothing you want to do without generic approaches. Instead, an object-oriented
 * programming style using the utility classes provided by this package should be used when designing extractors. Please refer
 * to {@link InstanceSetProcedure} and the {@link FeatureEngineering} class, which takes care of things like parallel
 * processing of the data.
 * </p>
 * <p>
 * Your implementation probably needs to implement the <em>finishing</em> method to actually return what you computed in the
 * extractor, e.g. {@code EuclideanSpace getVector()} returning a constructed vector as ready for work.
 * </p>
 * 
 * 
 * @param <I>
 *            instance type.
 * @param <E>
 *            {@link Throwable} thrown if {@link #processInstance(Instance)} is not successful.
 */
public interface InstanceSetProcedure<I, E extends Exception> {

	/**
	 * Iterate the instance set - do something with the {@code instance} and store the results.
	 * 
	 * @param instance
	 * @return {@code true} if the set of instances shall be further iterated, {@code false} if not. This allows to implement
	 *         i.e. procedures that are only interested in computing results based on the first 100 instances of a set.
	 * @throws E
	 */
	public boolean processInstance(Instance<? extends I> instance) throws E;

}
