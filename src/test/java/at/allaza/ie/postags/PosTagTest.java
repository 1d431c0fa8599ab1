/*
 * Tests the part-of-speech tag enums for the Penn Treebank, STTS, French Treebank, Parole and Tani
 * tag sets. It covers parsing raw tag strings, falling back to UNKNOWN for unknown, mis-cased or
 * null input, and mapping to UnifiedTag. It also covers each tag set's factory, with its token
 * feature and list of tag names.
 */
package at.allaza.ie.postags;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import at.allaza.ie.BaseTypeSystem.TokenFeatures;

import org.junit.jupiter.api.Test;

class PosTagTest {

	@Test
	void tagsParseAndUnify() {
		// Punctuation tags such as the comma unify to PUNCTUATION, and the modal MD is unified as
		// a verb.
		assertEquals(UnifiedTag.PUNCTUATION, PennTreebankTag.fromString(",").toUnifiedTag());
		assertEquals(UnifiedTag.VERB, PennTreebankTag.fromString("MD").toUnifiedTag());
		assertEquals(PennTreebankTag.UNKNOWN, PennTreebankTag.fromString("XYZ"));
		assertEquals(STTSTag.COMMA, STTSTag.fromString("$,"));
		assertEquals(UnifiedTag.PREPOSITION, STTSTag.fromString("APPRART").toUnifiedTag());
		assertEquals(UnifiedTag.PRONOUN, FrenchTreebankTag.fromString("CL").toUnifiedTag());
		// null input gives UNKNOWN instead of an exception.
		assertEquals(FrenchTreebankTag.UNKNOWN, FrenchTreebankTag.fromString(null));
		assertEquals(ParoleTag.UNKNOWN, ParoleTag.fromString("X"));
		assertEquals(UnifiedTag.NOUN, ParoleTag.fromString("NP").toUnifiedTag());
		assertEquals(UnifiedTag.PROPER_NOUN, TaniTag.fromString("SWp").toUnifiedTag());
		// Parsing is case-sensitive: swp does not match SWp.
		assertEquals(TaniTag.UNKNOWN, TaniTag.fromString("swp"));
		// UnifiedTag parsing is case-sensitive too, so Noun does not give NOUN.
		assertEquals(UnifiedTag.UNKNOWN, UnifiedTag.fromString("Noun"));
	}

	@Test
	void pennAliasesOfRawTags() {
		// Raw tags with characters not allowed in Java names map to other constants: $ becomes S,
		// and the bracket tags -LRB- and -RRB- become OP and CP.
		assertEquals(PennTreebankTag.PRPS, PennTreebankTag.fromString("PRP$"));
		assertEquals(PennTreebankTag.WPS, PennTreebankTag.fromString("WP$"));
		assertEquals(UnifiedTag.PUNCTUATION, PennTreebankTag.fromString("''").toUnifiedTag());
		assertEquals(PennTreebankTag.OP, PennTreebankTag.fromString("-LRB-"));
		assertEquals(PennTreebankTag.CP, PennTreebankTag.fromString("-RRB-"));
	}

	@Test
	void factoriesNameTheirFeatureAndTags() {
		PartOfSpeechTagFactory<PennTreebankTag> penn = new PennTreebankTagFactory();
		assertSame(TokenFeatures.PosTagPennTreebank, penn.getTokenFeature());
		assertEquals(PennTreebankTag.NNS, penn.fromString("NNS"));
		// getTagNames lists raw tag strings such as `` and $(, which cannot be enum constant
		// names.
		assertTrue(penn.getTagNames().contains("``"));
		assertTrue(new STTSTagFactory().getTagNames().contains("$("));
		assertSame(TokenFeatures.PosTagSTTS, new STTSTagFactory().getTokenFeature());
		assertEquals(STTSTag.NE, new STTSTagFactory().fromString("NE"));
		assertSame(TokenFeatures.PosTagFrench, new FrenchTreebankTagFactory().getTokenFeature());
		assertEquals(FrenchTreebankTag.values().length, new FrenchTreebankTagFactory().getTagNames().size());
		assertEquals(ParoleTag.Fc, new ParoleTagFactory().fromString("Fc"));
		// Parole lists one tag name more than it has constants, while French has exactly one name
		// per constant.
		assertEquals(ParoleTag.values().length + 1, new ParoleTagFactory().getTagNames().size());
		assertSame(TokenFeatures.PosTagTani, new TaniTagFactory().getTokenFeature());
		// X is not among the Tani tag names.
		assertFalse(new TaniTagFactory().getTagNames().contains("X"));
	}
}
