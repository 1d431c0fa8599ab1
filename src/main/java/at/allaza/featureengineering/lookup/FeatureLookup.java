package at.allaza.featureengineering.lookup;

import at.allaza.featureengineering.procedures.FeatureProcedure;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 * A class that manages mappings between features names (as strings) and their indices, which i.e. used in feature vectors.
 * 
 * 
 */
public interface FeatureLookup {

	/**
	 * @param featureName
	 * @return its index, or negative number if not existing.
	 */
	public int getFeatureIndex(String featureName);

	/**
	 * @param index
	 * @return the feature name, or {@code null} if not existing.
	 */
	public String getFeatureName(int index);

	/**
	 * @return the amount of features contained in the lookup.
	 */
	public int getFeatureCount();

	/**
	 * Apply the procedure to all features that are provided by this instance.
	 * 
	 * @param p
	 * @return value as returned by {@code p}.
	 * @throws E
	 */
	public <P extends FeatureProcedure<E>, E extends Exception> P forEachFeature(P p) throws E;

	/**
	 * Serializes the name-to-index mapping; read must consume the same layout that write produces.
	 */
	public void write(DataOutput out) throws IOException;

	/**
	 * Restores a mapping that write stored; implementations decide whether existing entries are
	 * replaced or merged.
	 */
	public void read(DataInput in) throws IOException;
}
