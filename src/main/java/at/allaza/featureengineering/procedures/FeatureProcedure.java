package at.allaza.featureengineering.procedures;

/**
 * Apply a procedure to all features that can be provided by a certain instance. The order of testing is dependent on the
 * instance itself.
 * 
 * 
 */
public interface FeatureProcedure<E extends Exception> {

	/**
	 * Apply the procedure to the current feature.
	 * 
	 * @param featureIndex
	 * @param featureName
	 * @return {@code true} when iteration should continue, {@code false} if it should stop.
	 * @throws E
	 */
	public boolean processFeature(int featureIndex, String featureName) throws E;

}
