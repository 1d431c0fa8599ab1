package at.allaza.featureengineering.lookup;

/**
 * Adds mutation to a lookup; indices already handed out stay tied to their names, and restoring
 * from storage goes through setFeatureIndex followed by finishInstance.
 */
public interface ModifiableFeatureLookup extends FeatureLookup {

	/**
	 * Add a feature to the lookup. If the provided feature name already exists, it shall be ignored and the
	 * <em>current or negative</em> feature index is returned instead.
	 * 
	 * @param featureName
	 * @return the (created) feature id, or the current index. Can be negative if the operation was not successful.
	 */
	public int addFeature(String featureName);

	/**
	 * Sets the index for a new feature, this method should <b>only</b> be used when a feature lookup index is restored from
	 * storage. Also make <b>sure</b>, that the maximum feature index is <b>updated</b> when using this method! Call
	 * {@link #finishInstance()} afterwards.
	 * 
	 * @param featureName
	 * @param index
	 */
	public void setFeatureIndex(String featureName, int index);

	/**
	 * Finish the feature processing of the current instance, e.g. apply changes to the lookup.
	 */
	public void finishInstance();

}
