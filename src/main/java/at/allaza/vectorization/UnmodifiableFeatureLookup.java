/*
 * Wraps another lookup and forwards queries, iteration and the feature count to it. The two adding
 * methods are blocked: addFeature only reports an existing index and setFeatureIndex does nothing.
 * Stream reading and writing still pass through to the wrapped lookup.
 */
package at.allaza.vectorization;

import at.allaza.featureengineering.lookup.ModifiableFeatureLookup;
import at.allaza.featureengineering.procedures.FeatureProcedure;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public class UnmodifiableFeatureLookup implements ModifiableFeatureLookup {

	private final ModifiableFeatureLookup lookup;

	public UnmodifiableFeatureLookup(ModifiableFeatureLookup lookup) {
		this.lookup = lookup;
	}

	@Override
	public int getFeatureIndex(String name) {
		return lookup.getFeatureIndex(name);
	}

	@Override
	public String getFeatureName(int index) {
		return lookup.getFeatureName(index);
	}

	@Override
	public int addFeature(String featureName) {
		// Unknown names are not added. The result is whatever the wrapped lookup's getFeatureIndex
		// returns, which is -1 for AbstractFeatureLookup.
		return getFeatureIndex(featureName);
	}

	@Override
	public void finishInstance() {
	}

	@Override
	public <P extends FeatureProcedure<E>, E extends Exception> P forEachFeature(P procedure) throws E {
		return lookup.forEachFeature(procedure);
	}

	@Override
	public void setFeatureIndex(String featureName, int index) {
	}

	@Override
	public int getFeatureCount() {
		return lookup.getFeatureCount();
	}

	@Override
	public void read(DataInput in) throws IOException {
		// Unlike addFeature and setFeatureIndex, this replaces the wrapped lookup's contents.
		lookup.read(in);
	}

	@Override
	public void write(DataOutput out) throws IOException {
		lookup.write(out);
	}
}
