/*
 * Keeps a two-way mapping between feature names and integer indices, gives each new name the next
 * free index, and saves the mapping to a binary stream and loads it back. The index-to-name and
 * name-to-index maps are updated together on every change. nextIndex holds the next index to
 * assign. The constructor, addFeature and setFeatureIndex keep it above every index they store,
 * while read takes it from the stream. Iteration runs over the index map and passes its results
 * through a caller-supplied FeatureProcedure.
 */
package at.allaza.vectorization;

import at.allaza.featureengineering.lookup.ModifiableFeatureLookup;
import at.allaza.featureengineering.procedures.FeatureProcedure;

import gnu.trove.iterator.TIntObjectIterator;
import gnu.trove.map.hash.TIntObjectHashMap;
import gnu.trove.map.hash.TObjectIntHashMap;
import gnu.trove.procedure.TIntObjectProcedure;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.io.Serializable;

public abstract class AbstractFeatureLookup implements ModifiableFeatureLookup, Serializable {

	private static final long serialVersionUID = -2486277823581526391L;

	/**
	 * Both maps are compacted when an addFeature leaves nextIndex at a multiple of this value, for
	 * example on the 10000th and 20000th new feature, which trims spare hash capacity.
	 */
	private static int COMPACT_FACTOR = 10000;

	private final TIntObjectHashMap<String> indexToName;

	private final TObjectIntHashMap<String> nameToIndex;

	/**
	 * The index addFeature will assign next, one above the highest known index: for example 4 when
	 * indices 0 and 3 exist.
	 */
	private int nextIndex = 0;

	public AbstractFeatureLookup() {
		this(new TIntObjectHashMap<String>());
	}

	/**
	 * The given map becomes the index-to-name map itself, so later additions also show up in it.
	 * The reverse map and nextIndex are rebuilt from its entries.
	 */
	public AbstractFeatureLookup(TIntObjectHashMap<String> featureIndices) {
		indexToName = featureIndices;
		nameToIndex = new TObjectIntHashMap<String>(featureIndices.size());
		if (!indexToName.isEmpty()) {
			indexToName.forEachEntry(new TIntObjectProcedure<String>() {
				@Override
				public boolean execute(int index, String name) {
					nameToIndex.put(name, index);
					if (index >= nextIndex) {
						nextIndex = index + 1;
					}
					return true;
				}
			});
		}

	}

	/**
	 * Gets the feature index for the specified name.
	 *
	 * @param name
	 *            the feature name
	 * @return the corresponding index, or -1 if no such index exists
	 */

	@Override
	public int getFeatureIndex(String name) {
		// Trove's get returns 0 for an absent name, so a 0 result is checked with containsKey to
		// tell a real index 0 from a missing feature.
		int index = nameToIndex.get(name);
		if (index == 0 && !nameToIndex.containsKey(name)) {
			return -1;
		}
		return index;
	}

	/**
	 * Gets the feature name for the specified index.
	 *
	 * @param index
	 *            the index
	 * @return the corresponding feature name
	 */

	@Override
	public String getFeatureName(int index) {
		// Returns null when no feature holds this index.
		return indexToName.get(index);
	}

	/**
	 * Adds the specified feature if not present and gets the index for the feature. If the feature has already a
	 * registered index, the index is returned.
	 *
	 * @param featureName
	 *            the feature name
	 * @return the corresponding index
	 */

	@Override
	public int addFeature(String featureName) {
		if (featureName == null) {
			throw new IllegalArgumentException("Feature must not be null");
		}
		int index = nameToIndex.get(featureName);
		// This is the same 0-versus-absent check as in getFeatureIndex, so only a name not yet
		// present receives nextIndex.
		if (index == 0 && !nameToIndex.containsKey(featureName)) {
			index = nextIndex++;
			nameToIndex.put(featureName, index);
			indexToName.put(index, featureName);
			if (nextIndex % COMPACT_FACTOR == 0) {
				indexToName.compact();
				nameToIndex.compact();
			}
		}
		return index;
	}

	@Override
	public void finishInstance() {
	}

	@Override
	public <P extends FeatureProcedure<E>, E extends Exception> P forEachFeature(final P procedure) throws E {
		// A Trove procedure cannot throw checked exceptions, so the caller's exception is wrapped
		// in a RuntimeException here and unwrapped in the catch below to be rethrown as E.
		try {
			indexToName.forEachEntry(new TIntObjectProcedure<String>() {
				@Override
				public boolean execute(int index, String name) {
					try {
						// The procedure's return value goes straight to Trove, so returning false
						// ends forEachEntry early.
						return procedure.processFeature(index, name);
					} catch (Exception e) {
						throw new RuntimeException(e);
					}
				}
			});
			return procedure;

		} catch (RuntimeException e) {
			Throwable cause = e.getCause();
			if (cause instanceof RuntimeException) {
				throw e;
			} else {
				throw (E) e.getCause();
			}
		}
	}

	/**
	 * Binds a name to a chosen index and fails if either one is already taken. Raising nextIndex
	 * past index can leave gaps: setting 7 while nextIndex is 2 makes it 8, and addFeature never
	 * fills 2 to 6.
	 */
	@Override
	public void setFeatureIndex(String feature, int index) {
		if (nameToIndex.containsKey(feature)) {
			throw new IllegalArgumentException("feature with name " + feature + " already has an index");
		}
		if (indexToName.containsKey(index)) {
			throw new IllegalArgumentException("index " + index + " is already in use");
		}
		nameToIndex.put(feature, index);
		indexToName.put(index, feature);
		if (nextIndex <= index) {
			nextIndex = index + 1;
		}
	}

	@Override
	public int getFeatureCount() {
		// Counted from the name map, which holds the same number of entries as the index map.
		return nameToIndex.size();
	}

	/**
	 * Replaces all current entries with those in the stream, laid out as write produces them: a
	 * count, then for each feature its index, its byte length and its UTF-8 bytes, then nextIndex.
	 */
	@Override
	public synchronized void read(DataInput in) throws IOException {
		indexToName.clear();
		nameToIndex.clear();
		int featureCount = in.readInt();
		for (int i = 0; i < featureCount; i++) {
			int featureIndex = in.readInt();
			int featureNameLength = in.readInt();
			byte[] stringBytes = new byte[featureNameLength];
			in.readFully(stringBytes);
			String featureName = new String(stringBytes, "UTF-8");
			indexToName.put(featureIndex, featureName);
			nameToIndex.put(featureName, featureIndex);
		}
		// nextIndex comes from the stream instead of being recomputed from the entries read.
		nextIndex = in.readInt();
	}

	@Override
	public synchronized void write(DataOutput out) throws IOException {
		// Entries go out in the map's iteration order, not sorted by index. Each length written is
		// the UTF-8 byte count, which can exceed the character count.
		out.writeInt(indexToName.size());
		TIntObjectIterator<String> iterator = indexToName.iterator();
		while (iterator.hasNext()) {
			iterator.advance();
			out.writeInt(iterator.key());
			byte[] bytes = iterator.value().getBytes("UTF-8");
			out.writeInt(bytes.length);
			out.write(bytes);
		}
		out.writeInt(nextIndex);
	}
}
