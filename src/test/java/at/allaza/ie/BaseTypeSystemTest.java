/*
 * Checks the human-readable descriptions BaseTypeSystem gives for type keys and for feature keys.
 */
package at.allaza.ie;

import static org.junit.jupiter.api.Assertions.assertEquals;

import at.allaza.util.typedkey.TypedKey;

import org.junit.jupiter.api.Test;

class BaseTypeSystemTest {

	@Test
	void typesAndFeaturesHaveDescriptions() {
		assertEquals("Named Entity", BaseTypeSystem.getTypeDescription(BaseTypeSystem.NamedEntity));
		assertEquals("Stem", BaseTypeSystem.getTypeDescription(BaseTypeSystem.TokenFeatures.Stem));
		// A freshly created key named ds still gets the Document Structure description.
		assertEquals("Document Structure", BaseTypeSystem.getTypeDescription(TypedKey.createKey(BaseTypeSystem.class, "ds", String.class)));
		assertEquals("POS Tag Unified", BaseTypeSystem.getFeatureDescriptor(BaseTypeSystem.TokenFeatures.PosTagUnified));
		assertEquals("Black Listed", BaseTypeSystem.getFeatureDescriptor(BaseTypeSystem.NamedEntityFeatures.BlackListed));
		// A key named Stem but typed Integer is not recognised as the Stem feature, so the value
		// type takes part in the match.
		assertEquals("Unknown Feature Key", BaseTypeSystem.getFeatureDescriptor(TypedKey.createKey(BaseTypeSystem.class, "Stem", Integer.class)));
	}
}
