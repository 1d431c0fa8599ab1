/*
 * Tests the NLP view classes that wrap an annotated document. NLPDocument exposes sentences,
 * tokens, named entities and structure elements, while Token, Sentence and NamedEntity read typed
 * values from annotation features. The constructor builds one fixture for "John sees Mary. She
 * smiles." with Penn and unified tags, lowercased forms, crude stems, one stop word, two
 * sentences, one entity and a paragraph. It also keeps the raw token annotations so the
 * TokenTextReader variants can be checked without the view layer.
 */
package at.allaza.ie.views.nlp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import at.allaza.ie.Annotation;
import at.allaza.ie.BaseTypeSystem;
import at.allaza.ie.BaseTypeSystem.DocumentStructureFeatures;
import at.allaza.ie.BaseTypeSystem.DocumentStructureFeatures.StructureTypeValue;
import at.allaza.ie.BaseTypeSystem.NamedEntityFeatures;
import at.allaza.ie.BaseTypeSystem.TokenFeatures;
import at.allaza.ie.impl.DefaultDocument;
import at.allaza.ie.postags.PennTreebankTag;
import at.allaza.ie.postags.STTSTag;
import at.allaza.ie.postags.UnifiedTag;
import at.allaza.ie.tools.StringPool;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import org.junit.jupiter.api.Test;

class NLPViewTest {

	// John sees Mary. She smiles.
	static final String[][] TOKENS = { { "John", "NNP" }, { "sees", "VBZ" }, { "Mary", "NNP" }, { ".", "." },
			{ "She", "PRP" }, { "smiles", "VBZ" }, { ".", "." } };

	/**
	 * JUnit creates a new instance for each test method by default, so every test gets its own
	 * fixture document.
	 */
	final DefaultDocument doc = new DefaultDocument();
	final List<Annotation> tokens = new ArrayList<Annotation>();

	NLPViewTest() {
		doc.setText("John sees Mary. She smiles.");
		int from = 0;
		for (String[] t : TOKENS) {
			// Searching from the end of the previous token keeps repeated strings apart: the
			// second "." is found at 26, not again at 14.
			int start = doc.getText().indexOf(t[0], from);
			from = start + t[0].length();
			Annotation token = doc.newAnnotation(start, from, BaseTypeSystem.Token);
			PennTreebankTag tag = PennTreebankTag.fromString(t[1]);
			token.setFeature(TokenFeatures.PosTagPennTreebank, tag);
			// The unified tag is derived from the Penn tag, so the VBZ tokens become VERB and NNP
			// becomes PROPER_NOUN.
			token.setFeature(TokenFeatures.PosTagUnified, tag.toUnifiedTag());
			token.setFeature(TokenFeatures.NormalizedForm, t[0].toLowerCase());
			// The stem drops only a final "s", so "sees" becomes "see" and "smiles" becomes
			// "smile".
			token.setFeature(TokenFeatures.Stem, t[0].toLowerCase().replaceAll("s$", ""));
			tokens.add(token);
		}
		// Only "She", at index 4, carries a StopWord value.
		tokens.get(4).setFeature(TokenFeatures.StopWord, "en");
		// The sentences [0,15) and [16,27) leave the space at 15 outside both.
		doc.newAnnotation(0, 15, BaseTypeSystem.Sentence);
		doc.newAnnotation(16, 27, BaseTypeSystem.Sentence);
		// The entity [0,4) covers "John" and lies inside the first sentence only.
		Annotation entity = doc.newAnnotation(0, 4, BaseTypeSystem.NamedEntity);
		entity.setFeature(NamedEntityFeatures.EntityInstance, "urn:john");
		entity.setFeature(NamedEntityFeatures.EntityClass, "Person");
		entity.setFeature(NamedEntityFeatures.Confidence, 0.9);
		entity.setFeature(NamedEntityFeatures.ManualAnnotation, Boolean.FALSE);
		// The paragraph spans the whole text, so both sentences fall inside it.
		Annotation paragraph = doc.newAnnotation(0, 27, BaseTypeSystem.DocumentStructure);
		paragraph.setFeature(DocumentStructureFeatures.StructureType, StructureTypeValue.Paragraph);
		paragraph.setFeature(DocumentStructureFeatures.StructureLevel, "1");
	}

	static List<String> texts(List<? extends NLPAnnotation> annotations) {
		List<String> texts = new ArrayList<String>();
		for (NLPAnnotation a : annotations)
			texts.add(a.getText());
		return texts;
	}

	@Test
	void documentViewShowsSentencesTokensEntitiesAndStructure() {
		NLPDocument view = new NLPDocument(doc);
		List<Sentence> sentences = view.getSentences();
		assertEquals(List.of("John sees Mary.", "She smiles."), texts(sentences));
		assertEquals(List.of("She", "smiles", "."), texts(sentences.get(1).getTokens()));
		// The Penn lookup matches NNP on John and Mary, and the unified VERB lookup on the next
		// line matches both VBZ tokens.
		assertEquals(List.of("John", "Mary"), texts(view.getTokensByPosTag(PennTreebankTag.NNP)));
		assertEquals(List.of("sees", "smiles"), texts(view.getTokensByPosTag(UnifiedTag.VERB)));
		// No token has an STTS tag, and asking for one throws rather than returning an empty list.
		assertThrows(RuntimeException.class, () -> view.getTokensByPosTag(STTSTag.NN));
		// The range [20,27) limits the view to "smiles.", so one verb remains.
		assertEquals(List.of("smiles"), texts(new NLPDocument(doc, 20, 27).getTokensByPosTag(UnifiedTag.VERB)));

		// Entities are grouped by sentence, so the second sentence lists none.
		NamedEntity john = sentences.get(0).getNamedEntities().get(0);
		assertEquals("urn:john", john.getInstanceIdentifier());
		assertEquals("Person", john.getClassIdentifier());
		assertEquals(0.9, john.getConfidence());
		assertFalse(john.isManual());
		assertTrue(sentences.get(1).getNamedEntities().isEmpty());

		// Two elements are reported in all, and the Paragraph filter below picks out the one set
		// up in the constructor.
		assertEquals(2, view.getStructureElements().size());
		StructureElement paragraph = view.getStructureElements(StructureTypeValue.Paragraph).get(0);
		assertEquals(StructureTypeValue.Paragraph, paragraph.getStructureType());
		assertEquals("1", paragraph.getStructureLevel());
		// Both sentences lie within the paragraph's [0,27).
		assertEquals(2, paragraph.getSentences().size());
	}

	@Test
	void tokenViewReadsFeaturesAndOverlaps() {
		NLPDocument view = new NLPDocument(doc);
		List<Token> all = view.getTokens();
		// Index 2 is "Mary" in TOKENS order.
		Token mary = all.get(2);
		assertEquals("mary", mary.getNormalizedForm());
		assertEquals("smile", all.get(5).getStem());
		assertEquals(PennTreebankTag.NNP, mary.getPosTagPennTreebank());
		assertEquals(UnifiedTag.PROPER_NOUN, mary.getPosTagUnified());
		assertFalse(mary.isStopWord());
		// isStopWord is true only where a StopWord value is set.
		assertTrue(all.get(4).isStopWord());
		// A missing STTS feature makes the getter throw.
		assertThrows(RuntimeException.class, mary::getPosTagSTTS);

		Sentence first = view.getSentences().get(0);
		// Overlap holds in both directions, while "She" at [16,19) lies outside the first sentence
		// [0,15).
		assertTrue(mary.overlaps(first));
		assertTrue(first.overlaps(mary));
		assertFalse(first.overlaps(all.get(4)));
		assertTrue(first.contains(mary));
	}

	@Test
	void tokenTextReadersSkipAndPickTheirFeature() {
		Annotation john = tokens.get(0), sees = tokens.get(1), stop = tokens.get(3), she = tokens.get(4);
		// assertSame shows the stem is pooled: the reader returns the same instance that
		// StringPool gives for an equal new string.
		assertSame(StringPool.get(new String("john")), TokenTextReader.STEMS_WO_STOPWORDS.getTokenText(john));
		// Stop words yield null, and so does the "." token on the next line.
		assertNull(TokenTextReader.STEMS_WO_STOPWORDS.getTokenText(she));
		assertNull(TokenTextReader.STEMS_WO_STOPWORDS.getTokenText(stop));
		assertEquals("She", TokenTextReader.WORD_FORMS.getTokenText(she));
		assertEquals("she", TokenTextReader.NORMALIZED_FORMS.getTokenText(she));
		assertNull(TokenTextReader.NORMALIZED_WO_STOPWORDS.getTokenText(stop));
		assertEquals("sees", TokenTextReader.NORMALIZED_WO_STOPWORDS.getTokenText(sees));

		// The no-argument filter keeps the proper noun "John" in lowercase and drops the verb
		// "sees".
		TokenTextReader nouns = new TokenTextReader.TagFilter();
		assertEquals("john", nouns.getTokenText(john));
		assertNull(nouns.getTokenText(sees));
		// With both arguments null, the filter still drops the stop word "She" and returns the
		// normalized "sees".
		assertNull(new TokenTextReader.TagFilter(null, null).getTokenText(she));
		assertEquals("sees", new TokenTextReader.TagFilter(null, null).getTokenText(sees));
		// A VERB-only set read through the Stem feature turns "sees" into "see".
		assertEquals("see", new TokenTextReader.TagFilter(EnumSet.of(UnifiedTag.VERB), TokenFeatures.Stem).getTokenText(sees));
	}
}
